package com.sun.mail.smtp;

import java.io.PrintStream;

/**
 * Stand-in for the SMTP SASL authenticator that SMTPSaslCallbackHandler reads: android-mail has no
 * such class, and the desktop build keeps these fields private. Only the debug switch and the
 * stream for debug lines.
 */
class SMTPSaslAuthenticator {

	boolean debug;
	PrintStream out;
}

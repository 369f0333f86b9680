/*
 * Tests SMTPSaslCallbackHandler with a full DIGEST-MD5 exchange: the handler answers the callbacks
 * of the JDK's SASL client, and mServerHandler answers those of the JDK's SASL server. exchange
 * builds both sides and passes the challenges and responses between them. It then reports whether
 * both sides completed, and the tests read the user and realm that the server handler recorded.
 * The tests set the authenticator's debug and out fields and then check what debug output the
 * handler writes to out.
 */
package com.sun.mail.smtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.sasl.AuthorizeCallback;
import javax.security.sasl.RealmCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;
import javax.security.sasl.SaslServer;

import org.junit.Test;

/** The handler answers the JDK's DIGEST-MD5 client against the JDK's DIGEST-MD5 server. */
public class SMTPSaslCallbackHandlerTest {

	/**
	 * mServerRealm and mServerUser are set by the server handler during the latest exchange and
	 * overwritten by each new one.
	 */
	private String mServerRealm;
	private String mServerUser;

	/** The server's side: it knows one password and notes the user and realm it was given. */
	private final CallbackHandler mServerHandler = new CallbackHandler() {
		// The server accepts only the password "secret" and authorizes every identity it is asked
		// about.
		public void handle(Callback[] callbacks) {
			for (Callback callback : callbacks) {
				if (callback instanceof NameCallback) {
					mServerUser = ((NameCallback) callback).getDefaultName();
				} else if (callback instanceof RealmCallback) {
					mServerRealm = ((RealmCallback) callback).getDefaultText();
				} else if (callback instanceof PasswordCallback) {
					((PasswordCallback) callback).setPassword("secret".toCharArray());
				} else if (callback instanceof AuthorizeCallback) {
					((AuthorizeCallback) callback).setAuthorized(true);
				}
			}
		}
	};

	/**
	 * The password and realm go to the handler under test, and serverRealms is the space-separated
	 * list the server offers. The method returns false when the server rejects the client's
	 * response, for example after a wrong password.
	 */
	private boolean exchange(SMTPSaslAuthenticator authenticator, String password, String realm,
			String serverRealms) throws SaslException {
		Map<String, String> props = new HashMap<String, String>();
		props.put("com.sun.security.sasl.digest.realm", serverRealms);
		SaslServer server = Sasl.createSaslServer("DIGEST-MD5", "smtp", "mail.example.com", props, mServerHandler);
		SaslClient client = Sasl.createSaslClient(new String[] { "DIGEST-MD5" }, null, "smtp", "mail.example.com",
				null, new SMTPSaslCallbackHandler(authenticator, "taro", password, realm));
		// An empty initial response makes the server send its first challenge, since in DIGEST-MD5
		// the server speaks first.
		byte[] challenge = server.evaluateResponse(new byte[0]);
		try {
			// The server throws SaslException when the client's digest does not match, and that is
			// caught as a failed exchange.
			challenge = server.evaluateResponse(client.evaluateChallenge(challenge));
		} catch (SaslException e) {
			return false;
		}
		// The client checks the server's final challenge before both sides report being complete.
		client.evaluateChallenge(challenge);
		return server.isComplete() && client.isComplete();
	}

	@Test
	public void answersWithNamePasswordAndRealm() throws Exception {
		SMTPSaslAuthenticator authenticator = new SMTPSaslAuthenticator();
		assertTrue(exchange(authenticator, "secret", null, "example.com"));
		assertEquals("taro", mServerUser);
		assertEquals("example.com", mServerRealm);
		// A wrong password makes the server reject the response, so the exchange fails.
		assertFalse(exchange(authenticator, "wrong", null, "example.com"));
	}

	@Test
	public void configuredRealmIsChosenAmongServerRealms() throws Exception {
		SMTPSaslAuthenticator authenticator = new SMTPSaslAuthenticator();
		assertTrue(exchange(authenticator, "secret", "two.example.com", "one.example.com two.example.com"));
		assertEquals("two.example.com", mServerRealm);
		// With no realm configured, the first realm the server offers is used.
		assertTrue(exchange(authenticator, "secret", null, "one.example.com two.example.com"));
		assertEquals("one.example.com", mServerRealm);
	}

	@Test
	public void debugLinesGoToTheAuthenticatorsStream() throws Exception {
		SMTPSaslAuthenticator authenticator = new SMTPSaslAuthenticator();
		ByteArrayOutputStream lines = new ByteArrayOutputStream();
		// Autoflush writes each debug line into the buffer as soon as it is printed.
		authenticator.out = new PrintStream(lines, true);
		exchange(authenticator, "secret", null, "example.com");
		// With debug off, nothing is written.
		assertEquals("", lines.toString());
		authenticator.debug = true;
		exchange(authenticator, "secret", null, "example.com");
		// The DIGEST-MD5 client passes three callbacks, and the third one, at index 2, is the
		// PasswordCallback.
		assertTrue(lines.toString().startsWith("DEBUG SMTP SASL: callback length: 3"));
		assertTrue(lines.toString().contains("DEBUG SMTP SASL: callback 2: javax.security.auth.callback.PasswordCallback"));
	}
}

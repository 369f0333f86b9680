/*
 * Supplies credentials to a SASL client during SMTP authentication. Name, password and realm
 * callbacks are answered from the values given at construction. Each callback is logged when the
 * authenticator's debug flag is set. Callback types it does not recognize are passed over without
 * error. A configured realm takes precedence over what the server offers.
 */
package com.sun.mail.smtp;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.sasl.RealmCallback;
import javax.security.sasl.RealmChoiceCallback;

class SMTPSaslCallbackHandler
	implements CallbackHandler {

	private final String username;
	private final String password;
	private final String realm;
	/**
	 * Only its debug flag and output stream are used, for logging.
	 */
	private final SMTPSaslAuthenticator authenticator;

	// constructor
	SMTPSaslCallbackHandler(SMTPSaslAuthenticator sa,
	 String un, String pw, String r) {
		authenticator = sa;
		username = un;
		password = pw;
		realm = r;
	}

	public void handle(Callback[] callbacks) {
		if (authenticator.debug)
			authenticator.out.println(
			    "DEBUG SMTP SASL: callback length: " + callbacks.length);

		for (int i = 0; i < callbacks.length; i++) {
			if (authenticator.debug)
				authenticator.out.println(
				    "DEBUG SMTP SASL: callback " + i + ": " + callbacks[i]);

			if (callbacks[i] instanceof NameCallback) {
				NameCallback ncb = (NameCallback)callbacks[i];
				ncb.setName(username);
				
			} else if (callbacks[i] instanceof PasswordCallback) {
				PasswordCallback pcb = (PasswordCallback)callbacks[i];
				pcb.setPassword(password.toCharArray());

			} else if (callbacks[i] instanceof RealmCallback) {
				RealmCallback rcb = (RealmCallback)callbacks[i];
				String prompt = rcb.getDefaultText();
				// A null configured realm keeps the server's default text.
				if (realm != null)
					prompt = realm;	// override what server gave
				rcb.setText(prompt);	// use prompt
			} else if (callbacks[i] instanceof RealmChoiceCallback) {
				RealmChoiceCallback rcb = (RealmChoiceCallback)callbacks[i];
				// Without a configured realm, the server's default choice is accepted.
				if (realm != null) {
					// find the realm they asked for
					String[] choices = rcb.getChoices();
					for (int ch = 0; ch < choices.length; ch++) {
						// Case-sensitive exact match; if no choice matches, no index is set.
						if (choices[ch].equals(realm)) {
							rcb.setSelectedIndex(ch);
							break;
						}
					}
				} else  
					rcb.setSelectedIndex(rcb.getDefaultChoice());
			}
		}
	}
}

/*
 * Shared helpers for the Robolectric tests: they seed an in-memory contacts provider, write mail
 * files to disk, store shared preferences, read the resource an ImageView's drawable came from,
 * and pump the main looper. contacts registers ContactsStandIn under the contacts authority and
 * then inserts rows through the application's content resolver. mail builds a complete text
 * message and hands it to write, which creates the folders it needs.
 */
package com.prinofen.app.vmgemlreader.free;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Data;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.contacts.ContactsStandIn;

/** What the tests share: the phonebook, mail files and waiting for the app's own thread. */
public class VmgEmlReaderTestSupport {

	/** Registers the contacts stand-in holding each (name, email) pair given. */
	public static void contacts(String... nameThenEmail) {
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		// Arguments are read in pairs, with the name at i and the email at i + 1, so callers must
		// pass an even count; an odd count throws ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < nameThenEmail.length; i += 2) {
			ContentValues values = new ContentValues();
			// Tagging each row with the email mimetype lets a "mimetype = ?" query for
			// Email.CONTENT_ITEM_TYPE return it.
			values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
			values.put(Data.DISPLAY_NAME, nameThenEmail[i]);
			values.put(Data.DATA1, nameThenEmail[i + 1]);
			RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, values);
		}
	}

	/** A text mail with a base64 UTF-8 body, as phones write them. */
	public static File mail(File dir, String name, String date, String from, String subject,
			String messageId) throws IOException {
		// Headers are joined with CRLF and a blank line comes before the body, and the Message-ID
		// is wrapped in angle brackets; the body is the subject itself, base64-encoded UTF-8, so
		// subject "A" gives the body "QQ==".
		return write(new File(dir, name), "Date: " + date + "\r\nFrom: " + from
				+ "\r\nTo: me@example.com\r\nSubject: " + subject + "\r\nMessage-ID: <" + messageId
				+ ">\r\nMIME-Version: 1.0\r\nContent-Type: text/plain; charset=\"UTF-8\"\r\n"
				+ "Content-Transfer-Encoding: base64\r\n\r\n"
				+ Base64.getEncoder().encodeToString(subject.getBytes(StandardCharsets.UTF_8)) + "\r\n");
	}

	public static File write(File file, String text) throws IOException {
		// Missing parent folders are created so mail can write into a folder that does not exist
		// yet; the mkdirs result is not checked.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	/**
	 * Writes to the preferences file named after the package, the same file the tutorial test
	 * reads KEY_PREF_DIRECTORY from. Integers are stored as ints and any other value is cast to
	 * String, so another type throws ClassCastException; commit writes synchronously.
	 */
	public static void savePreference(String key, Object value) {
		Context app = RuntimeEnvironment.getApplication();
		if (value instanceof Integer) {
			app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
					.putInt(key, (Integer) value).commit();
		} else {
			app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
					.putString(key, (String) value).commit();
		}
	}

	public static int iconOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** Runs the main looper until done holds, for work that the app hands to its own thread. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// The check runs before each round, so a condition that already holds returns at once. At
		// most 500 rounds of a 10 ms sleep plus an idle allow about five seconds, and then the
		// method returns without failing, so callers must assert afterwards.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}

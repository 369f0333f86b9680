/*
 * Drives the two message screens under Robolectric, using five resource mails copied into a "mail"
 * folder on external storage. setUp fills mList with their paths and saves that folder as the
 * directory preference. open starts a screen the way the list does, picking the eml or vmg screen
 * by file suffix. show lets a test replace the first entry with a mail of its own. The checks
 * cover header and body rendering, HTML and image parts in the WebView, reply, forward and help,
 * wrapping navigation and fling, delete, the address dialog, the interstitial counter and the help
 * screen.
 */
package com.prinofen.app.vmgemlreader.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The message screens, their actions, the address dialog, the interstitial, help. */
@RunWith(RobolectricTestRunner.class)
public class VmgEmlReaderDisplayTest {

	/**
	 * Tests pick files by index: 0 is plain eml, 1 is HTML eml, 2 is plain vmg, 3 and 4 hold
	 * images. The wrap checks need position 4, the last one, to be a vmg.
	 */
	private static final String[] NAMES = { "text.eml", "html.eml", "text.vmg", "image.eml", "image.vmg" };
	/**
	 * Kept parallel to NAMES. show overwrites index 0, so after a call to show, position 0 is no
	 * longer text.eml.
	 */
	private final String[] mList = new String[NAMES.length];

	@Before
	public void setUp() throws Exception {
		// Dates are rendered in the default zone, so UTC makes a +0000 header show as the same
		// clock time, for example 09:07.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Registers one contact, so a matching sender shows as name plus address and the address
		// dialog hides its add-to-contacts button.
		VmgEmlReaderTestSupport.contacts("Taro", "taro@example.com");
		File dir = new File(Environment.getExternalStorageDirectory(), "mail");
		dir.mkdirs();
		for (int i = 0; i < NAMES.length; i++) {
			File file = new File(dir, NAMES[i]);
			try (InputStream in = getClass().getResourceAsStream("/mail/" + NAMES[i])) {
				// Copies the resource bytes unchanged, so the CRLF line endings inside each mail
				// stay as stored.
				Files.copy(in, file.toPath());
			}
			mList[i] = file.getPath();
		}
		// The screens read the mail folder from this preference.
		VmgEmlReaderTestSupport.savePreference(VmgEmlReaderCommon.KEY_PREF_DIRECTORY, dir.getPath());
	}

	/** Opens a message screen the way the list does. */
	private Activity open(int position) {
		// These are the same four extras the list sends. With them the screen can step through
		// mList on prev, next and fling.
		Intent intent = new Intent().putExtra(VmgEmlReaderCommon.KEY_CURRENT_FILE, mList[position])
				.putExtra(VmgEmlReaderCommon.KEY_CURRENT_POSITION, position)
				.putExtra(VmgEmlReaderCommon.KEY_LIST_OF_FILES, mList)
				.putExtra(VmgEmlReaderCommon.KEY_LENGTH_OF_LISTS, mList.length);
		// The suffix chooses the screen, as the list does: ".eml" goes to the eml screen and
		// anything else to the vmg screen.
		Class<? extends Activity> screen = mList[position].endsWith(".eml") ? VmgEmlReaderDisplayEml.class
				: VmgEmlReaderDisplayVmg.class;
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Runs work posted to the main looper so the views are filled before the asserts read
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String webViewData(Activity activity) {
		WebView web = activity.findViewById(R.id.mail_content);
		// HTML content must appear in mail_content while the plain-text view mail_content2 is
		// hidden.
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.mail_content2).getVisibility());
		// Returns the exact markup last passed to loadDataWithBaseURL, which is the string the
		// user sees rendered.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Writes a mail beside the others and opens it as the first of the list. */
	private Activity show(String name, String mail) throws Exception {
		// Written into the same folder as the other mails, so its path stays under the saved
		// directory.
		mList[0] = VmgEmlReaderTestSupport.write(new File(new File(mList[0]).getParent(), name), mail).getPath();
		return open(0);
	}

	private static String vmg(String mail) {
		// Wraps a mail in VMSG, VENV and VBODY blocks with CRLF line ends, so the same mail can
		// also be checked through the vmg screen.
		return "BEGIN:VMSG\r\nVERSION:1.1\r\nBEGIN:VENV\r\nBEGIN:VBODY\r\n" + mail + "END:VBODY\r\nEND:VENV\r\nEND:VMSG\r\n";
	}

	/**
	 * To and Cc each hold two addresses so the tests can check how address lists are joined. The
	 * +0000 date in a UTC zone reads 09:07.
	 */
	private static final String HEAD = "Date: Wed, 5 Mar 2014 09:07:00 +0000\r\nFrom: ken@example.com\r\n"
			+ "To: a@example.com, b@example.com\r\nCc: c@example.com, d@example.com\r\nSubject: Cafe\r\n";

	/**
	 * Finds start, then skips to the blank line after it (+4 for CRLFCRLF) and cuts up to end,
	 * removing line breaks. The expected data URIs then use the resource's own base64 text.
	 */
	private static String resourceBase64(String name, String start, String end) throws Exception {
		try (InputStream in = VmgEmlReaderDisplayTest.class.getResourceAsStream("/mail/" + name)) {
			String all = new String(in.readAllBytes(), "US-ASCII");
			int from = all.indexOf("\r\n\r\n", all.indexOf(start)) + 4;
			return all.substring(from, all.indexOf(end, from)).replace("\r\n", "");
		}
	}

	@Test
	public void textMailShowsHeadersAndBody() {
		Activity eml = open(0);
		// The date is shown as yyyy/MM/dd(EEE) HH:mm. The sender matches the registered contact,
		// so it appears as name<address>.
		assertEquals("2014/03/05(Wed) 09:07", text(eml, R.id.mail_date));
		assertEquals("Taro<taro@example.com>", text(eml, R.id.mail_from));
		assertEquals("hana@example.com", text(eml, R.id.mail_to));
		assertEquals("ken@example.com", text(eml, R.id.mail_cc));
		assertEquals(View.VISIBLE, eml.findViewById(R.id.id_ll_cc).getVisibility());
		assertEquals("Lunch", text(eml, R.id.mail_subject));
		assertEquals("Lunch", text(eml, R.id.id_title_subject));
		// Plain text goes to mail_content2, and the WebView stays gone.
		assertEquals("See you at noon.\nお昼にね", text(eml, R.id.mail_content2));
		assertEquals(View.GONE, eml.findViewById(R.id.mail_content).getVisibility());

		Activity vmg = open(2);
		assertEquals("2014/03/07(Fri) 08:15", text(vmg, R.id.mail_date));
		assertEquals("ken@example.com", text(vmg, R.id.mail_from));
		assertEquals("Call me", text(vmg, R.id.id_title_subject));
		assertEquals("Please call me back.", text(vmg, R.id.mail_content2));
		// A mail without Cc hides the whole Cc row.
		assertEquals(View.GONE, vmg.findViewById(R.id.id_ll_cc).getVisibility());
	}

	@Test
	public void htmlMailShowsInWebViewWithInlineImage() throws Exception {
		Activity eml = open(1);
		assertEquals("花子<hana@docomo.ne.jp>", text(eml, R.id.mail_from));
		assertEquals(View.GONE, eml.findViewById(R.id.id_ll_cc).getVisibility());
		// The cid reference is replaced in place by a data URI made from the related image part's
		// base64.
		assertEquals("<html><body><p>写真です</p><img src=\"data:image/gif;base64,"
				+ resourceBase64("html.eml", "Content-ID", "--REL--") + "\"></body></html>", webViewData(eml));
		// Forward is disabled for this HTML mail. replyForwardAndHelpOnBothScreens checks that it
		// stays enabled for plain text.
		assertFalse(eml.findViewById(R.id.id_forward).isEnabled());
	}

	@Test
	public void htmlPartKeepsItsCharsetAndMarkupAndRunsNoScript() throws Exception {
		// Non-ASCII text, a percent sign and a style attribute check that the UTF-8 charset is
		// honoured and the markup passes through untouched.
		String html = "<html><body style=\"color:#333\"><p>Café 100%</p><img src=\"cid:i1\"></body>";
		String gif = "R0lGODlhAQABAIAAAP///wAAACwAAAAAAQABAAACAkQBADs=";
		String mail = HEAD + "Content-Type: multipart/related; boundary=\"REL\"\r\n\r\n--REL\r\n"
				+ "Content-Type: text/html; charset=UTF-8\r\nContent-Transfer-Encoding: base64\r\n\r\n"
				+ Base64.getEncoder().encodeToString(html.getBytes("UTF-8")) + "\r\n\r\n--REL\r\n"
				+ "Content-Type: image/gif\r\nContent-Transfer-Encoding: base64\r\nContent-ID: <i1>\r\n\r\n"
				+ gif + "\r\n--REL--\r\n";
		// Only the cid: reference may change; every other character must match.
		String shown = html.replace("cid:i1", "data:image/gif;base64," + gif);
		assertEquals(shown, webViewData(show("utf8.eml", mail)));
		Activity vmg = show("utf8.vmg", vmg(mail));
		assertEquals(shown, webViewData(vmg));
		// The vmg screen's WebView runs with JavaScript disabled.
		assertFalse(((WebView) vmg.findViewById(R.id.mail_content)).getSettings().getJavaScriptEnabled());
	}

	@Test
	public void plainBodyFollowsItsTypeEncodingAndCharset() throws Exception {
		// Quoted-printable with a soft break: "=\r\n" joins "5" and "pm", "=E9" becomes é under
		// ISO-8859-1, and the trailing CRLF is kept.
		assertEquals("Café at 5pm.\r\n", text(show("qp.eml", HEAD + "Content-Type: text/plain; charset=ISO-8859-1; "
				+ "format=flowed\r\nContent-Transfer-Encoding: quoted-printable\r\n\r\nCaf=E9 at 5=\r\npm.\r\n"), R.id.mail_content2));
		// With no Content-Type the body is shown as is, blank line included.
		assertEquals("Hello\r\n\r\nKen\r\n", text(show("7bit.eml", HEAD + "\r\nHello\r\n\r\nKen\r\n"), R.id.mail_content2));
		String base64 = "Content-Transfer-Encoding: base64\r\n\r\n";
		Activity vmg = show("plain.vmg", vmg(HEAD + "Content-Type: text/plain\r\n" + base64 + "Q2FsbCBtZQ==\r\n"));
		assertEquals("Call me", text(vmg, R.id.mail_content2));
		// On the vmg screen each address in a list is followed by a comma, the last one included.
		assertEquals("a@example.com,b@example.com,", text(vmg, R.id.mail_to));
		assertEquals("c@example.com,d@example.com,", text(vmg, R.id.mail_cc));
		// A base64 body is decoded with its declared ISO-8859-1 charset.
		assertEquals("Café", text(show("latin.vmg", vmg(HEAD + "Content-Type: text/plain; charset=ISO-8859-1\r\n" + base64
				+ "Q2Fm6Q==\r\n")), R.id.mail_content2));
	}

	@Test
	public void multipartShowsItsFirstPartWithQuotedOrBareBoundary() throws Exception {
		String part = "Content-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: base64\r\n\r\n";
		// The boundary parameter is bare here, while the HTML tests quote it. Only the first of
		// the two parts is shown.
		String mail = HEAD + "Content-Type: multipart/mixed; boundary=MIX\r\n\r\n--MIX\r\n" + part
				+ "SGVsbG8=\r\n--MIX\r\n" + part + "S2Vu\r\n--MIX--\r\n";
		assertEquals("Hello", text(show("mixed.eml", mail), R.id.mail_content2));
		assertEquals("Hello", text(show("mixed.vmg", vmg(mail)), R.id.mail_content2));
	}

	@Test
	public void imagePartShowsInWebViewAndVmgStoresIt() throws Exception {
		// Takes the image part's base64 from after the first boundary's headers up to the closing
		// boundary.
		String png = resourceBase64("image.eml", "--MIX", "--MIX--");
		String html = "<HTML><HEAD></HEAD><BODY><IMG src=\"data:image/png;base64," + png + "\"></BODY></HTML>";
		// Both screens wrap an image part in the same minimal upper-case HTML page.
		assertEquals(html, webViewData(open(3)));
		assertEquals(html, webViewData(open(4)));
		// The vmg screen also stores the decoded image as test.jpg under IMG_PATH; this compares
		// its bytes with the decoded part.
		assertArrayEquals(Base64.getDecoder().decode(png),
				Files.readAllBytes(new File(VmgEmlReaderCommon.IMG_PATH, "test.jpg").toPath()));
	}

	@Test
	public void replyForwardAndHelpOnBothScreens() {
		// Positions 0 and 2 are the plain eml and the plain vmg.
		for (int position : new int[] { 0, 2 }) {
			Activity activity = open(position);
			String from = position == 0 ? "taro@example.com" : "ken@example.com";
			String subject = text(activity, R.id.mail_subject);
			activity.findViewById(R.id.id_reply).performClick();
			Intent reply = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_SENDTO, reply.getAction());
			assertEquals("mailto", reply.getData().getScheme());
			// Reply addresses the bare sender address, without the contact name shown in the
			// header.
			assertEquals(from, reply.getData().getSchemeSpecificPart());
			assertEquals("Re:" + subject, reply.getStringExtra(Intent.EXTRA_SUBJECT));

			assertTrue(activity.findViewById(R.id.id_forward).isEnabled());
			activity.findViewById(R.id.id_forward).performClick();
			Intent forward = shadowOf(activity).getNextStartedActivity();
			assertEquals("Fw:" + subject, forward.getStringExtra(Intent.EXTRA_SUBJECT));
			// Forward carries the displayed plain body as its text.
			assertEquals(text(activity, R.id.mail_content2), forward.getStringExtra(Intent.EXTRA_TEXT));

			activity.findViewById(R.id.id_btn_help).performClick();
			// The help button only shows a toast pointing to the paid version.
			assertEquals(activity.getString(R.string.str_to_paid_version), ShadowToast.getTextOfLatestToast());
		}
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void previousNextAndFlingWrapAroundTheList() {
		Activity eml = open(0);
		// Prev at position 0 wraps to 4, the last index. Because that file ends in .vmg, the vmg
		// screen opens.
		eml.findViewById(R.id.id_btn_prev).performClick();
		Intent intent = next(eml);
		assertEquals(VmgEmlReaderDisplayVmg.class.getName(), intent.getComponent().getClassName());
		assertEquals(mList[4], intent.getStringExtra(VmgEmlReaderCommon.KEY_CURRENT_FILE));
		assertEquals(4, intent.getIntExtra(VmgEmlReaderCommon.KEY_CURRENT_POSITION, -1));
		eml.findViewById(R.id.id_btn_next).performClick();
		// Next then lands on 0, which is where next from 4 wraps to. So the screen's position
		// follows the earlier prev click.
		assertEquals(mList[0], next(eml).getStringExtra(VmgEmlReaderCommon.KEY_CURRENT_FILE));

		Activity vmg = open(4);
		vmg.findViewById(R.id.id_btn_next).performClick();
		// Next from the last position wraps to 0, an eml.
		assertEquals(VmgEmlReaderDisplayEml.class.getName(), next(vmg).getComponent().getClassName());

		// A left-to-right move of 290 pixels (x 10 to 300) at a constant y of 100.
		MotionEvent left = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0);
		MotionEvent right = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 100, 0);
		VmgEmlReaderDisplayEml fling = (VmgEmlReaderDisplayEml) open(1);
		// The fling direction depends on the saved sort order. With 1 the fling moves forward from
		// position 1 to 2.
		VmgEmlReaderTestSupport.savePreference(VmgEmlReaderCommon.KEY_SORT_ORDER, 1);
		assertTrue(fling.onFling(left, right, 1000, 10));
		assertEquals(mList[2], next(fling).getStringExtra(VmgEmlReaderCommon.KEY_CURRENT_FILE));
		// With -1 the same fling moves backward. The screen now sits at 2, so it opens 1.
		VmgEmlReaderTestSupport.savePreference(VmgEmlReaderCommon.KEY_SORT_ORDER, -1);
		assertTrue(fling.onFling(left, right, 1000, 10));
		assertEquals(mList[1], next(fling).getStringExtra(VmgEmlReaderCommon.KEY_CURRENT_FILE));
		// An x velocity of 200 is too slow, so the fling is not handled.
		assertFalse(fling.onFling(left, right, 200, 10));
	}

	@Test
	public void confirmedDeleteRemovesFileAndRefreshesList() {
		// The list is built first so the refresh after the delete can be seen in its ListView.
		VmgEmlReader list = Robolectric.buildActivity(VmgEmlReader.class).setup().get();
		Activity eml = open(1);
		eml.findViewById(R.id.id_delete).performClick();
		// Pressing the positive button confirms the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(mList[1]).exists());
		assertEquals(eml.getString(R.string.toast_delete_file_success), ShadowToast.getTextOfLatestToast());
		assertTrue(eml.isFinishing());
		// Five files minus the deleted one.
		assertEquals(4, ((ListView) list.findViewById(R.id.list)).getCount());

		Activity vmg = open(2);
		// The file is removed beforehand so the delete fails. The fail toast appears and the
		// screen still finishes.
		new File(mList[2]).delete();
		vmg.findViewById(R.id.id_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(vmg.getString(R.string.toast_delete_file_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(vmg.isFinishing());
	}

	/**
	 * A tap opens the address dialog as a fragment. Idling lets it show before the latest dialog
	 * is fetched.
	 */
	private static Dialog tapAddress(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void addressDialogCopiesAndOffersContactsForUnknownAddress() {
		Activity eml = open(1);
		Dialog dialog = tapAddress(eml, R.id.mail_from);
		// The dialog splits the header's name<address> into separate name and address fields.
		assertEquals("花子", ((TextView) dialog.findViewById(R.id.id_conf_name)).getText().toString());
		assertEquals("hana@docomo.ne.jp", ((TextView) dialog.findViewById(R.id.id_conf_addr)).getText().toString());
		dialog.findViewById(R.id.id_conf_add_phonebook).performClick();
		Intent insert = shadowOf(eml).getNextStartedActivity();
		assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
		assertEquals("hana@docomo.ne.jp", insert.getCharSequenceExtra(ContactsContract.Intents.Insert.EMAIL).toString());
		assertEquals(Email.TYPE_MOBILE, insert.getIntExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, -1));
		dialog.findViewById(R.id.id_conf_copy_address).performClick();
		ClipboardManager clipboard = (ClipboardManager) eml.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hana@docomo.ne.jp", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(eml.getString(R.string.success_copy), ShadowToast.getTextOfLatestToast());

		Activity text = open(0);
		dialog = tapAddress(text, R.id.mail_from);
		assertEquals("Taro", ((TextView) dialog.findViewById(R.id.id_conf_name)).getText().toString());
		// The sender matches a saved contact, so add-to-contacts is hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.id_conf_add_phonebook).getVisibility());
		dialog.findViewById(R.id.id_conf_cancel).performClick();
		assertFalse(dialog.isShowing());
		dialog = tapAddress(text, R.id.mail_to);
		dialog.findViewById(R.id.id_conf_add_phonebook).performClick();
		assertEquals(Email.TYPE_HOME, shadowOf(text).getNextStartedActivity()
				.getIntExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, -1));

		// Built directly with an empty name, to check that the name row is hidden.
		VmgEmlReaderConfirmAddress noName = new VmgEmlReaderConfirmAddress();
		Bundle args = new Bundle();
		args.putString(VmgEmlReaderCommon.KEY_CONF_ADDR_NAME, "");
		args.putString(VmgEmlReaderCommon.KEY_CONF_ADDR_ADDR, "ken@example.com");
		noName.setArguments(args);
		noName.show(text.getFragmentManager(), "confirm_address");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.id_conf_name).getVisibility());
	}

	@Test
	public void everyFifthScreenShowsTheInterstitial() {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		for (int i = 1; i <= 5; i++) {
			// Alternates positions 1 and 0, both eml screens.
			open(i % 2);
			// The saved counter reads 1, 2, 3, 4 and then 0 on the fifth screen, which follows i %
			// 5.
			assertEquals(i % 5, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
					.getInt(VmgEmlReaderCommon.KEY_CNT_SHOULD_AD_SHOW, -1));
		}
	}

	@Test
	public void helpSendsFileToSupportAndBackCloses() {
		// The help screen gets the file to send through KEY_HELP_PATH.
		Intent intent = new Intent().putExtra(VmgEmlReaderCommon.KEY_HELP_PATH, mList[0]);
		VmgEmlReaderHelp help = Robolectric.buildActivity(VmgEmlReaderHelp.class, intent).setup().get();
		help.findViewById(R.id.id_btn_send).performClick();
		Intent send = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { VmgEmlReaderCommon.PRINOFEN_EMAIL },
				send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(help.getString(R.string.str_mail_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(help.getString(R.string.str_mail_text), send.getStringExtra(Intent.EXTRA_TEXT));
		// The attachment URI must point at the same file that was passed in.
		assertEquals(new File(mList[0]), new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
		help.findViewById(R.id.id_btn_back).performClick();
		assertTrue(help.isFinishing());
	}
}

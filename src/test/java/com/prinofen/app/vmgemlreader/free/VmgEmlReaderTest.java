/*
 * Covers the message list over a folder holding two eml files, one vmg, a text file and a
 * subfolder with its own mail. Each test opens the list through open after setUp saves the folder
 * as the directory preference. The checks cover row contents and icons, tap handling, entering a
 * subfolder, the sort menu, the path menu and deleting duplicate Message-IDs through a
 * confirmation dialog.
 */
package com.prinofen.app.vmgemlreader.free;

import static com.prinofen.app.vmgemlreader.free.VmgEmlReaderTestSupport.iconOf;
import static com.prinofen.app.vmgemlreader.free.VmgEmlReaderTestSupport.mail;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinofen.app.vmgemlreader.free.tutorial.VmgEmlReaderTutorial;

import java.io.File;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The message list, its sort order, the path setting and deleting duplicates. */
@RunWith(RobolectricTestRunner.class)
public class VmgEmlReaderTest {

	private File mDir;
	private File mOld;
	private File mNew;
	private File mVmg;
	private File mOther;
	private File mSub;

	@Before
	public void setUp() throws Exception {
		// UTC lets the +0000 dates render as the expected clock times.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// The registered contact makes the matching sender show as name<address>.
		VmgEmlReaderTestSupport.contacts("Taro", "taro@example.com");
		mDir = new File(Environment.getExternalStorageDirectory(), "mail");
		mOld = mail(mDir, "old.eml", "Wed, 5 Mar 2014 09:07:00 +0000", "taro@example.com", "Old news", "1@x");
		mNew = mail(mDir, "new.eml", "Mon, 10 Mar 2014 18:30:00 +0000",
				"=?Shift_JIS?B?idSOcQ==?= <hana@example.com>", "New news", "2@x");
		mVmg = mail(mDir, "phone.vmg", "Sat, 1 Mar 2014 08:00:00 +0000", "ken@example.com", "Phone", "3@x");
		// A non-mail file is still listed, with the file icon and no date.
		mOther = VmgEmlReaderTestSupport.write(new File(mDir, "notes.txt"), "notes");
		mSub = new File(mDir, "sub");
		// Inside the subfolder, so only the folder row appears at the top level.
		mail(mSub, "inner.eml", "Sat, 1 Mar 2014 08:00:00 +0000", "ken@example.com", "Inner", "4@x");
		VmgEmlReaderTestSupport.savePreference(VmgEmlReaderCommon.KEY_PREF_DIRECTORY, mDir.getPath());
	}

	private VmgEmlReader open() {
		VmgEmlReader reader = Robolectric.buildActivity(VmgEmlReader.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return reader;
	}

	private static File fileAt(ListView list, int position) {
		return ((VmgEmlInfo) list.getItemAtPosition(position)).getSrcFile();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int positionOf(ListView list, File file) {
		for (int i = 0; i < list.getCount(); i++) {
			if (fileAt(list, i).equals(file)) {
				return i;
			}
		}
		throw new AssertionError(file + " is not listed");
	}

	@Test
	public void listShowsMailNewestFirstAndOpensWhatIsTapped() {
		VmgEmlReader reader = open();
		ListView list = reader.findViewById(R.id.list);
		// Five rows: three mails, the text file and the subfolder. inner.eml appears only after
		// the folder is opened.
		assertEquals(5, list.getCount());
		// Newest first by sent date: 10 Mar, then 5 Mar, then 1 Mar.
		assertEquals(mNew, fileAt(list, 0));
		assertEquals(mOld, fileAt(list, 1));
		assertEquals(mVmg, fileAt(list, 2));

		// A null convertView makes the adapter build a fresh row.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("2014/03/05(Wed) 09:07", text(row, R.id.text_date));
		assertEquals("Taro<taro@example.com>", text(row, R.id.text_from));
		assertEquals("Old news", text(row, R.id.text_subject));
		assertEquals(R.drawable.mail_eml, iconOf((ImageView) row.findViewById(R.id.folder)));
		assertEquals("花子<hana@example.com>", text(list.getAdapter().getView(0, null, list), R.id.text_from));
		assertEquals("ken@example.com", text(list.getAdapter().getView(2, null, list), R.id.text_from));
		assertEquals(R.drawable.mail_vmg, iconOf((ImageView) list.getAdapter().getView(2, null, list)
				.findViewById(R.id.folder)));
		row = list.getAdapter().getView(positionOf(list, mOther), null, list);
		// A non-mail row shows its file name in the sender field and hides the date.
		assertEquals("notes.txt", text(row, R.id.text_from));
		assertEquals(View.GONE, row.findViewById(R.id.text_date).getVisibility());
		assertEquals(R.drawable.file, iconOf((ImageView) row.findViewById(R.id.folder)));
		assertEquals(R.drawable.folder, iconOf((ImageView) list.getAdapter()
				.getView(positionOf(list, mSub), null, list).findViewById(R.id.folder)));

		// A tap sends the tapped position, the list length and every listed path to the screen.
		list.performItemClick(null, 1, 0);
		Intent started = shadowOf(reader).getNextStartedActivity();
		assertEquals(VmgEmlReaderDisplayEml.class.getName(), started.getComponent().getClassName());
		assertEquals(mOld.getPath(), started.getStringExtra(VmgEmlReaderCommon.KEY_CURRENT_FILE));
		assertEquals(1, started.getIntExtra(VmgEmlReaderCommon.KEY_CURRENT_POSITION, -1));
		assertEquals(5, started.getIntExtra(VmgEmlReaderCommon.KEY_LENGTH_OF_LISTS, -1));
		assertEquals(mNew.getPath(), started.getStringArrayExtra(VmgEmlReaderCommon.KEY_LIST_OF_FILES)[0]);
		list.performItemClick(null, 2, 0);
		assertEquals(VmgEmlReaderDisplayVmg.class.getName(),
				shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

		// Tapping a non-mail file opens nothing.
		list.performItemClick(null, positionOf(list, mOther), 0);
		assertNull(shadowOf(reader).getNextStartedActivity());
		// Back returns false here and leaves the list open.
		assertFalse(reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(reader.isFinishing());

		// Tapping a folder reloads the list in place: the path label and the rows change.
		list.performItemClick(null, positionOf(list, mSub), 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mSub.getPath(), ((TextView) reader.findViewById(R.id.id_path)).getText().toString());
		assertEquals(1, list.getCount());
		assertEquals("inner.eml", fileAt(list, 0).getName());
	}

	@Test
	public void sortActionFlipsSavedOrderIconAndRows() {
		VmgEmlReader reader = open();
		ListView list = reader.findViewById(R.id.list);
		// Menu item id 3 is sort.
		RoboMenuItem sort = new RoboMenuItem(3);
		reader.onOptionsItemSelected(sort);
		shadowOf(Looper.getMainLooper()).idle();
		// One tap saves ascending order, and the icon becomes the desc drawable.
		assertEquals(VmgEmlReaderCommon.SORT_ORDER_ASC, reader.getSharedPreferences(reader.getPackageName(),
				Context.MODE_PRIVATE).getInt(VmgEmlReaderCommon.KEY_SORT_ORDER, 0));
		assertEquals(R.drawable.ic_menu_sort_by_desc, shadowOf(sort.getIcon()).getCreatedFromResId());
		// Ascending puts the newest mail last, at index 4.
		assertEquals(mNew, fileAt(list, 4));
		assertEquals(mOld, fileAt(list, 3));

		reader.onOptionsItemSelected(sort);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.ic_menu_sort_by_asc, shadowOf(sort.getIcon()).getCreatedFromResId());
		assertEquals(mNew, fileAt(list, 0));
	}

	@Test
	public void pathSettingOpensTutorialAndClosesList() {
		VmgEmlReader reader = open();
		// Menu item id 0 is the path setting.
		reader.onOptionsItemSelected(new RoboMenuItem(0));
		assertEquals(VmgEmlReaderTutorial.class.getName(),
				shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		assertTrue(reader.isFinishing());
	}

	private static void answerDeleteDialog(VmgEmlReader reader, int button) throws Exception {
		// Menu item id 1 asks to delete duplicates.
		reader.onOptionsItemSelected(new RoboMenuItem(1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Waits until a toast appears, because the outcome is reported only by a toast once the
		// deletion is done.
		VmgEmlReaderTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void deleteDuplicatesKeepsOneOfEachMessageId() throws Exception {
		// Repeats the first mail's Message-ID with a different case ("1@X" against "1@x"), and is
		// still treated as a duplicate.
		File copy = mail(mDir, "copy.eml", "Wed, 5 Mar 2014 09:07:00 +0000", "taro@example.com", "Old news", "1@X");
		VmgEmlReader reader = open();
		answerDeleteDialog(reader, AlertDialog.BUTTON_POSITIVE);
		// The toast starts with the number of files removed, here 1.
		assertEquals("1" + reader.getString(R.string.successdelete_duplicate), ShadowToast.getTextOfLatestToast());
		// Exactly one of the pair remains; which one is not fixed.
		assertTrue(mOld.exists() != copy.exists());
		assertTrue(mNew.exists() && mVmg.exists() && mOther.exists());
		// Still five rows after the refresh, since one of the six files is gone.
		assertEquals(5, ((ListView) reader.findViewById(R.id.list)).getCount());
		// Lists every descriptor the process holds open, to check that no file under the mail
		// folder is left open after the scan.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(fd.getCanonicalPath(), fd.getCanonicalPath().startsWith(mDir.getCanonicalPath()));
		}

		ShadowToast.reset();
		// A second run finds nothing left to delete.
		answerDeleteDialog(reader, AlertDialog.BUTTON_POSITIVE);
		assertEquals(reader.getString(R.string.noavailabledelete), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteDuplicatesPassesOverFileWithoutMessageId() throws Exception {
		File dir = new File(mDir, "noid");
		mail(dir, "a.eml", "Wed, 5 Mar 2014 09:07:00 +0000", "taro@example.com", "A", "1@x");
		mail(dir, "b.eml", "Wed, 5 Mar 2014 09:07:00 +0000", "taro@example.com", "B", "2@x");
		// the file listed first, which is compared first, has no Message-ID
		VmgEmlReaderTestSupport.write(new File(dir, dir.list()[0]), "Date: Wed, 5 Mar 2014 09:07:00 +0000\r\n\r\nx\r\n");
		VmgEmlReaderTestSupport.savePreference(VmgEmlReaderCommon.KEY_PREF_DIRECTORY, dir.getPath());
		VmgEmlReader reader = open();
		// The id-less file is skipped and the remaining id is unique, so the no-duplicates toast
		// is expected.
		answerDeleteDialog(reader, AlertDialog.BUTTON_POSITIVE);
		assertEquals(reader.getString(R.string.noavailabledelete), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelledDeleteLeavesFiles() throws Exception {
		File copy = mail(mDir, "copy.eml", "Wed, 5 Mar 2014 09:07:00 +0000", "taro@example.com", "Old news", "1@x");
		VmgEmlReader reader = open();
		reader.onOptionsItemSelected(new RoboMenuItem(1));
		// Negative cancels: no toast appears and both files remain.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		assertArrayEquals(new boolean[] { true, true }, new boolean[] { mOld.exists(), copy.exists() });
	}
}

/*
 * Robolectric tests of the first-run tutorial: the first screen's two buttons, the auto display
 * listing candidate folders from VmgEmlReaderTutorialDetection, the manual folder browser, and the
 * confirm screen. Screens hand over through Intents that carry KEY_KIND_TUTORIAL (auto or manual)
 * and KEY_TUTORIAL_INITIAL_PATH. Each test reads the next started activity from the shadow, checks
 * its extras and sometimes builds that screen from the same Intent. Because the detection's
 * candidate list is static, setUp clears it before building the tutorial, so every test starts
 * with no candidates.
 */
package com.prinofen.app.vmgemlreader.free.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prinofen.app.vmgemlreader.free.R;
import com.prinofen.app.vmgemlreader.free.VmgEmlInfo;
import com.prinofen.app.vmgemlreader.free.VmgEmlReader;
import com.prinofen.app.vmgemlreader.free.VmgEmlReaderCommon;
import com.prinofen.app.vmgemlreader.free.VmgEmlReaderTestSupport;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

/** The tutorial, the detected folders, browsing folders and confirming one. */
@RunWith(RobolectricTestRunner.class)
public class VmgEmlReaderTutorialTest {

	private VmgEmlReaderTutorial mTutorial;

	@Before
	public void setUp() {
		// The detection keeps its candidates in a static list, which outlives one test.
		new VmgEmlReaderTutorialDetection().getListPath().clear();
		// setup drives the activity through create, start and resume so that its views exist and
		// can be clicked.
		mTutorial = Robolectric.buildActivity(VmgEmlReaderTutorial.class).setup().get();
	}

	@Test
	public void autoButtonScansStorageAndListsFolderWithCounts() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "mail");
		dir.mkdirs();
		// Four files give one .vmg and two .eml that differ only in case, plus one .txt, so the
		// expected "VMG: 1\t\t\tEML: 2" shows that matching ignores case and skips other
		// extensions.
		for (String name : new String[] { "a.vmg", "b.eml", "c.EML", "d.txt" }) {
			new File(dir, name).createNewFile();
		}
		PausedExecutorService executor = new PausedExecutorService();
		// AsyncTask work is routed to a paused executor, so the scan runs only at runAll; the idle
		// that follows then delivers the results posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(executor);

		mTutorial.findViewById(R.id.id_tutorial_1_btn_1).performClick();
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(mTutorial).getNextStartedActivity();
		assertEquals(VmgEmlReaderTutorialAutoDisplay.class.getName(), started.getComponent().getClassName());
		// The auto button starts the auto display and finishes the first screen.
		assertTrue(mTutorial.isFinishing());
		VmgEmlReaderTutorialAutoDisplay auto = Robolectric
				.buildActivity(VmgEmlReaderTutorialAutoDisplay.class, started).setup().get();
		ListView list = auto.findViewById(R.id.file_list);
		assertEquals(1, list.getCount());
		// A ListView makes no child views until it is laid out, so without this call getChildAt(0)
		// would be null.
		list.layout(0, 0, 480, 800);
		assertEquals(dir.getPath() + "/", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText());
		assertEquals("VMG: 1\t\t\tEML: 2",
				((TextView) list.getChildAt(0).findViewById(R.id.txtSubTitle)).getText().toString());
		// a second scan lists the folder once
		new VmgEmlReaderTutorialDetection().searchFiles();
		// Each new detection instance sees the same static list, so a size of 1 after the second
		// scan shows the folder was not added twice.
		assertEquals(1, new VmgEmlReaderTutorialDetection().getListPath().size());
	}

	@Test
	public void manualButtonOpensFolderBrowserAndCloses() {
		mTutorial.findViewById(R.id.id_tutorial_1_btn_2).performClick();
		assertEquals(VmgEmlReaderTutorialManualDisplay.class.getName(),
				shadowOf(mTutorial).getNextStartedActivity().getComponent().getClassName());
		assertTrue(mTutorial.isFinishing());
	}

	/**
	 * Builds the Intent the auto and manual screens send to the confirm screen, so that screen can
	 * be tested on its own.
	 */
	private static Intent confirmIntent(int kind, String path) {
		return new Intent().putExtra(VmgEmlReaderCommon.KEY_KIND_TUTORIAL, kind)
				.putExtra(VmgEmlReaderCommon.KEY_TUTORIAL_INITIAL_PATH, path);
	}

	@Test
	public void detectedFolderIsPickedBeforeSetOpensConfirmScreen() {
		// The candidate is placed in the static list directly with a path and two counts, so no
		// scan is needed.
		new VmgEmlReaderTutorialDetection().getListPath().add(new VmgEmlReaderTutorialCandidate("/sd/mail/", 3, 4));
		VmgEmlReaderTutorialAutoDisplay auto = Robolectric.buildActivity(VmgEmlReaderTutorialAutoDisplay.class)
				.setup().get();
		ListView list = auto.findViewById(R.id.file_list);
		Button set = auto.findViewById(R.id.btn_tutorial_2_set);
		assertEquals(View.GONE, auto.findViewById(R.id.ll_not_found).getVisibility());
		assertFalse(set.isEnabled());
		// With a candidate listed, Back is consumed (dispatchKeyEvent returns true) and the screen
		// stays open.
		assertTrue(auto.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(auto.isFinishing());

		list.layout(0, 0, 480, 800);
		// Picking a row is what enables Set; before this the button is disabled.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(set.isEnabled());
		set.performClick();
		Intent started = shadowOf(auto).getNextStartedActivity();
		assertEquals(VmgEmlReaderTutorialConfirmPath.class.getName(), started.getComponent().getClassName());
		// The confirm Intent carries the auto kind and the picked path unchanged, trailing slash
		// included.
		assertEquals(VmgEmlReaderCommon.KIND_TUTORIAL_FROM_AUTO,
				started.getIntExtra(VmgEmlReaderCommon.KEY_KIND_TUTORIAL, -1));
		assertEquals("/sd/mail/", started.getStringExtra(VmgEmlReaderCommon.KEY_TUTORIAL_INITIAL_PATH));
	}

	@Test
	public void noDetectedFolderOffersManualChoice() {
		// The list is empty here because setUp cleared it, so the list is hidden and the not-found
		// panel is shown.
		VmgEmlReaderTutorialAutoDisplay auto = Robolectric.buildActivity(VmgEmlReaderTutorialAutoDisplay.class)
				.setup().get();
		assertEquals(View.GONE, auto.findViewById(R.id.file_list).getVisibility());
		assertEquals(View.VISIBLE, auto.findViewById(R.id.ll_not_found).getVisibility());
		auto.findViewById(R.id.id_btn_not_found_man).performClick();
		assertEquals(VmgEmlReaderTutorialManualDisplay.class.getName(),
				shadowOf(auto).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps the row of the given file in the browser's list. */
	private static void tap(ListView list, File file) {
		// Rows are matched by VmgEmlInfo.getSrcFile, so the browser's adapter items must be
		// VmgEmlInfo. The click passes a null view, and the idle lets any work it posts run. If
		// the file is not listed, an AssertionError naming it is thrown.
		for (int i = 0; i < list.getCount(); i++) {
			if (((VmgEmlInfo) list.getItemAtPosition(i)).getSrcFile().equals(file)) {
				list.performItemClick(null, i, 0);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(file + " is not listed");
	}

	@Test
	public void browserWalksUpToRootAndDownToFolderThenConfirms() throws Exception {
		// Registers the contacts provider with no rows.
		VmgEmlReaderTestSupport.contacts();
		File dir = new File(Environment.getExternalStorageDirectory(), "mail");
		File mail = VmgEmlReaderTestSupport.mail(dir, "a.eml", "Wed, 5 Mar 2014 09:07:00 +0000",
				"a@example.com", "A", "a@id");
		VmgEmlReaderTutorialManualDisplay manual = Robolectric
				.buildActivity(VmgEmlReaderTutorialManualDisplay.class).setup().get();
		Button upper = manual.findViewById(R.id.id_btn_pref_setdirectory_upper);
		Button ok = manual.findViewById(R.id.id_btn_pref_setdirectory_ok);
		ListView list = manual.findViewById(R.id.list);
		// From /storage/emulated/0 up to the root, where upper turns itself off.
		for (int i = 0; i < 4; i++) {
			// Each click moves one folder up and is idled before the next, and the upper button is
			// expected to be disabled once the root is reached.
			upper.performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(upper.isEnabled());
		File path = dir.getAbsoluteFile();
		java.util.List<File> chain = new java.util.ArrayList<File>();
		// The chain runs from the top folder below the root down to dir, because the loop stops at
		// the root, whose parent is null; for /storage/emulated/0/mail it is [/storage,
		// /storage/emulated, /storage/emulated/0, /storage/emulated/0/mail].
		for (File f = path; f.getParentFile() != null; f = f.getParentFile()) {
			chain.add(0, f);
		}
		// Tapping each folder in order goes down one level per tap, from the root to the mail
		// folder.
		for (File f : chain) {
			tap(list, f);
		}
		assertTrue(upper.isEnabled());
		// Inside the mail folder only a.eml is listed.
		assertEquals(1, list.getCount());

		ok.performClick();
		Intent started = shadowOf(manual).getNextStartedActivity();
		assertEquals(VmgEmlReaderTutorialConfirmPath.class.getName(), started.getComponent().getClassName());
		assertEquals(VmgEmlReaderCommon.KIND_TUTORIAL_FROM_MAN,
				started.getIntExtra(VmgEmlReaderCommon.KEY_KIND_TUTORIAL, -1));
		// The manual path is the folder's plain path with no trailing slash, unlike the auto path
		// "/sd/mail/".
		assertEquals(path.getPath(), started.getStringExtra(VmgEmlReaderCommon.KEY_TUTORIAL_INITIAL_PATH));

		// After a mail file is tapped, OK still sends the same folder path.
		tap(list, mail.getAbsoluteFile());
		ok.performClick();
		assertEquals(path.getPath(), shadowOf(manual).getNextStartedActivity()
				.getStringExtra(VmgEmlReaderCommon.KEY_TUTORIAL_INITIAL_PATH));
	}

	@Test
	public void confirmYesSavesFolderAndOpensList() {
		VmgEmlReaderTutorialConfirmPath confirm = Robolectric.buildActivity(VmgEmlReaderTutorialConfirmPath.class,
				confirmIntent(VmgEmlReaderCommon.KIND_TUTORIAL_FROM_AUTO, "/sd/mail/")).setup().get();
		assertEquals("/sd/mail/", ((TextView) confirm.findViewById(R.id.id_initial_path)).getText().toString());
		confirm.findViewById(R.id.id_yes_accept).performClick();
		// Yes stores the path under KEY_PREF_DIRECTORY in the package-named preferences and opens
		// the VmgEmlReader activity.
		assertEquals("/sd/mail/", confirm.getSharedPreferences(confirm.getPackageName(), Context.MODE_PRIVATE)
				.getString(VmgEmlReaderCommon.KEY_PREF_DIRECTORY, null));
		assertEquals(VmgEmlReader.class.getName(),
				shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void confirmNoCancelsManualChoiceAndEndsAppOtherwise() {
		// In the manual kind, No is labelled cancel and only finishes the screen; the process is
		// not killed.
		VmgEmlReaderTutorialConfirmPath confirm = Robolectric.buildActivity(VmgEmlReaderTutorialConfirmPath.class,
				confirmIntent(VmgEmlReaderCommon.KIND_TUTORIAL_FROM_MAN, "/sd/mail/")).setup().get();
		Button no = confirm.findViewById(R.id.id_no_finish_app);
		assertEquals(confirm.getString(R.string.cancel), no.getText().toString());
		no.performClick();
		assertTrue(confirm.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// In the auto kind, No kills the process, which ShadowProcess records, and no folder is
		// saved.
		confirm = Robolectric.buildActivity(VmgEmlReaderTutorialConfirmPath.class,
				confirmIntent(VmgEmlReaderCommon.KIND_TUTORIAL_FROM_AUTO, "/sd/mail/")).setup().get();
		confirm.findViewById(R.id.id_no_finish_app).performClick();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(confirm.getSharedPreferences(confirm.getPackageName(), Context.MODE_PRIVATE)
				.getString(VmgEmlReaderCommon.KEY_PREF_DIRECTORY, null));
	}
}

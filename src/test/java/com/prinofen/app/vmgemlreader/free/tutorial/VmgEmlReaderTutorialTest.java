package com.prinofen.app.vmgemlreader.free.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.prinofen.app.vmgemlreader.free.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J2: the tutorial's auto and manual buttons. */
@RunWith(RobolectricTestRunner.class)
public class VmgEmlReaderTutorialTest {

	private VmgEmlReaderTutorial mTutorial;

	@Before
	public void setUp() {
		// The detection keeps its candidates in a static list, which outlives one test.
		new VmgEmlReaderTutorialDetection().getListPath().clear();
		mTutorial = Robolectric.buildActivity(VmgEmlReaderTutorial.class).setup().get();
	}

	@Test
	public void autoButtonScansStorageAndListsFolderWithCounts() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "mail");
		dir.mkdirs();
		for (String name : new String[] { "a.vmg", "b.eml", "c.EML", "d.txt" }) {
			new File(dir, name).createNewFile();
		}
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);

		mTutorial.findViewById(R.id.id_tutorial_1_btn_1).performClick();
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(mTutorial).getNextStartedActivity();
		assertEquals(VmgEmlReaderTutorialAutoDisplay.class.getName(), started.getComponent().getClassName());
		assertTrue(mTutorial.isFinishing());
		VmgEmlReaderTutorialAutoDisplay auto = Robolectric
				.buildActivity(VmgEmlReaderTutorialAutoDisplay.class, started).setup().get();
		ListView list = auto.findViewById(R.id.file_list);
		assertEquals(1, list.getCount());
		list.layout(0, 0, 480, 800);
		assertEquals(dir.getPath() + "/", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText());
		assertEquals("VMG: 1\t\t\tEML: 2",
				((TextView) list.getChildAt(0).findViewById(R.id.txtSubTitle)).getText().toString());
	}

	@Test
	public void manualButtonOpensFolderBrowserAndCloses() {
		mTutorial.findViewById(R.id.id_tutorial_1_btn_2).performClick();
		assertEquals(VmgEmlReaderTutorialManualDisplay.class.getName(),
				shadowOf(mTutorial).getNextStartedActivity().getComponent().getClassName());
		assertTrue(mTutorial.isFinishing());
	}
}

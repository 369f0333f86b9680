/*
 * Checks the launcher screen: after its 2-second delay it requests the four permissions unless all
 * are granted. It then opens the tutorial when no folder is saved, or the list when one is. Any
 * denial in the answer shows a warning toast, opens nothing and finishes the screen.
 */
package com.prinofen.app.vmgemlreader.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.prinofen.app.vmgemlreader.free.tutorial.VmgEmlReaderTutorial;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The splash checks the permissions after 2 s and opens the tutorial or the list. */
@RunWith(RobolectricTestRunner.class)
public class VmgEmlReaderSplashTest {

	/**
	 * assertArrayEquals compares against the request in this exact order.
	 */
	private static final String[] PERMISSIONS = { Manifest.permission.INTERNET,
			Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_EXTERNAL_STORAGE };

	private VmgEmlReaderSplash startSplash() {
		VmgEmlReaderSplash splash = Robolectric.buildActivity(VmgEmlReaderSplash.class).setup().get();
		// Advances the main looper by 2 s so the delayed permission check runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return splash;
	}

	@Test
	public void allGrantedOpensTutorialWithoutFolderAndListWithOne() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(PERMISSIONS);
		VmgEmlReaderSplash splash = startSplash();
		// When everything is already granted, no request is made.
		assertNull(shadowOf(splash).getLastRequestedPermission());
		assertEquals(VmgEmlReaderTutorial.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// commit writes synchronously, so the next splash reads the saved folder and opens the
		// list instead.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
				.putString(VmgEmlReaderCommon.KEY_PREF_DIRECTORY, "/storage/emulated/0/mail").commit();
		splash = startSplash();
		assertEquals(VmgEmlReader.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void missingPermissionsAreRequestedAndTheAnswerDecides() {
		VmgEmlReaderSplash splash = startSplash();
		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		assertArrayEquals(PERMISSIONS, request.requestedPermissions);
		// The request itself shows as a started activity.
		shadowOf(splash).clearNextStartedActivities();

		// A single GRANTED entry is enough for the splash to go on to the tutorial.
		splash.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(VmgEmlReaderTutorial.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// Both a lone denial and one denial among grants count as refusal.
		int[][] denials = { { PackageManager.PERMISSION_DENIED }, { PackageManager.PERMISSION_GRANTED,
				PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED } };
		for (int[] denial : denials) {
			splash = startSplash();
			shadowOf(splash).clearNextStartedActivities();
			ShadowToast.reset();
			// Request code 0 is enough here; the test checks the answer array.
			splash.onRequestPermissionsResult(0, PERMISSIONS, denial);
			assertEquals(splash.getString(R.string.str_warning_permission), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(splash).getNextStartedActivity());
			assertTrue(splash.isFinishing());
		}
	}
}

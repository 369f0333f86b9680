/*
 * Calls the image and list helpers directly: the converter's type sniffing, HTML wrapping and
 * resizing, VmgEmlInfo's title and date parsing, the comparator under both saved sort orders, and
 * VmgEmlReader.isMultipart. Mails and images are written into folders on Robolectric's external
 * storage.
 */
package com.prinofen.app.vmgemlreader.free;

import static com.prinofen.app.vmgemlreader.free.VmgEmlReaderTestSupport.mail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The image helpers and the list helpers. */
@RunWith(RobolectricTestRunner.class)
public class VmgEmlReaderHelperTest {

	private final VmgEmlReaderImageConvert mConvert = new VmgEmlReaderImageConvert();

	/**
	 * Casts each int to a byte, so signature values above 127 such as 0x89 and 0xff can be written
	 * as literals.
	 */
	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	@Test
	public void imageKindComesFromLeadingBytesAndIsWrappedInHtml() {
		// The full eight-byte PNG signature, reused below as the payload to wrap in HTML.
		byte[] png = bytes(0x89, 'P', 'N', 'G', 0x0d, 0x0a, 0x1a, 0x0a);
		// The kind is judged from the leading bytes. Text with no known signature gives NO_IMAGE.
		assertEquals(VmgEmlReaderImageConvert.JPG_IMAGE, mConvert.checkKindImage(bytes(0xff, 0xd8, 0xff, 0xe0)));
		assertEquals(VmgEmlReaderImageConvert.GIF_IMAGE, mConvert.checkKindImage(bytes('G', 'I', 'F', '8', '9', 'a')));
		assertEquals(VmgEmlReaderImageConvert.PNG_IMAGE, mConvert.checkKindImage(png));
		assertEquals(VmgEmlReaderImageConvert.NO_IMAGE, mConvert.checkKindImage("Hello, world".getBytes()));

		// The eight signature bytes encode to the 12-character base64 string placed in the data
		// URI.
		assertEquals("<HTML><HEAD></HEAD><BODY><IMG src=\"data:image/png;base64,iVBORw0KGgo=\"></BODY></HTML>",
				mConvert.convertContentsFromImgBinary(png, VmgEmlReaderImageConvert.PNG_IMAGE));
		// The kind argument alone sets the MIME type; the bytes are not sniffed again, so PNG
		// bytes passed as JPG get image/jpeg.
		assertTrue(mConvert.convertContentsFromImgBinary(png, VmgEmlReaderImageConvert.JPG_IMAGE)
				.contains("data:image/jpeg;base64,"));
		assertTrue(mConvert.convertContentsFromImgBinary(png, VmgEmlReaderImageConvert.GIF_IMAGE)
				.contains("data:image/gif;base64,"));
	}

	/**
	 * Writes a blank PNG of the given pixel size under external storage.
	 */
	private static File image(String name, int width, int height) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void onlyImagesWiderThanWindowGetScaledCopy() throws Exception {
		Activity activity = Robolectric.buildActivity(VmgEmlReaderHelp.class).setup().get();
		// Window width in dp, rounded: pixels divided by density plus 0.5, then truncated.
		int window = (int) (activity.getWindowManager().getDefaultDisplay().getWidth()
				/ activity.getResources().getDisplayMetrics().density + 0.5f);
		// Twice the window width, so the scaled copy halves: its width equals the window and its
		// height drops from 100 to 50.
		File wide = image("wide.png", window * 2, 100);
		mConvert.resizeImage(activity, wide);
		// The scaled copy is written beside the source, with "_" appended to the path.
		Bitmap copy = BitmapFactory.decodeFile(wide.getPath() + "_");
		assertEquals(window, copy.getWidth());
		assertEquals(50, copy.getHeight());

		File narrow = image("narrow.png", window - 1, 100);
		mConvert.resizeImage(activity, narrow);
		// An image narrower than the window gets no copy.
		assertFalse(new File(narrow.getPath() + "_").exists());
	}

	@Test
	public void infoIsReadOnceWithDefaultsForFoldersAndOtherFiles() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		File dir = new File(Environment.getExternalStorageDirectory(), "info");
		File eml = mail(dir, "a.eml", "Wed, 5 Mar 2014 21:07:00 +0000", "a@example.com", "Hello", "1@x");
		VmgEmlInfo info = new VmgEmlInfo(eml);
		// The file is deleted before the fields are read, which shows the constructor reads
		// everything up front.
		eml.delete();
		assertEquals("Hello", info.title);
		// DATE_FORMAT_SIMPLE yields yyyy/MM/dd(EEE) HH:mm. Other patterns, such as yyyyMMdd, are
		// applied as given.
		assertEquals("2014/03/05(Wed) 21:07", info.getSentDate(VmgEmlInfo.DATE_FORMAT_SIMPLE));
		assertEquals("20140305", info.getSentDate("yyyyMMdd"));
		// A folder and a non-mail file both give an empty title and a sent time of epoch zero.
		for (File other : new File[] { dir, VmgEmlReaderTestSupport.write(new File(dir, "b.txt"), "Subject: x\r\n") }) {
			assertEquals("", new VmgEmlInfo(other).title);
			assertEquals(0, new VmgEmlInfo(other).sentTime.getTime());
		}
	}

	@Test
	public void comparatorOrdersByAgeOrTitleInSavedDirection() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File dir = new File(Environment.getExternalStorageDirectory(), "sort");
		VmgEmlInfo older = new VmgEmlInfo(mail(dir, "1.eml", "Wed, 5 Mar 2014 09:07:00 +0000", "a@x", "Zebra", "1@x"));
		VmgEmlInfo newer = new VmgEmlInfo(mail(dir, "2.eml", "Thu, 6 Mar 2014 09:07:00 +0000", "a@x", "Apple", "2@x"));
		List<VmgEmlInfo> list = new ArrayList<VmgEmlInfo>(Arrays.asList(older, newer));
		VmgEmlReaderComparator byAge = new VmgEmlReaderComparator(VmgEmlReaderComparator.D_COMPARATOR_AGE, context);
		VmgEmlReaderComparator byTitle = new VmgEmlReaderComparator(VmgEmlReaderComparator.D_COMPARATOR_TITLE, context);

		// With no saved order the sort is descending: newer first by age, and "Zebra" before
		// "Apple" by title.
		Collections.sort(list, byAge);
		assertEquals(Arrays.asList(newer, older), list);
		Collections.sort(list, byTitle);
		assertEquals(Arrays.asList(older, newer), list);
		// Saving ascending reverses both comparators.
		VmgEmlReaderTestSupport.savePreference(VmgEmlReaderCommon.KEY_SORT_ORDER, VmgEmlReaderCommon.SORT_ORDER_ASC);
		Collections.sort(list, byAge);
		assertEquals(Arrays.asList(older, newer), list);
		Collections.sort(list, byTitle);
		assertEquals(Arrays.asList(newer, older), list);
	}

	@Test
	public void multipartMeansMixedWithHtml() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "multi");
		String mixed = "Content-Type: multipart/mixed; boundary=\"B\"\r\n\r\n--B\r\nContent-Type: text/html; charset=\"UTF-8\"\r\n\r\n";
		// Counts as multipart only when the type is multipart/mixed and an HTML part follows.
		assertTrue(VmgEmlReader.isMultipart(VmgEmlReaderTestSupport.write(new File(dir, "a.eml"), mixed + "<HTML>hi</HTML>\r\n--B--\r\n")));
		assertFalse(VmgEmlReader.isMultipart(VmgEmlReaderTestSupport.write(new File(dir, "b.eml"), mixed + "hi\r\n--B--\r\n")));
		// multipart/related with HTML does not count.
		assertFalse(VmgEmlReader.isMultipart(VmgEmlReaderTestSupport.write(new File(dir, "c.eml"),
				"Content-Type: multipart/related; boundary=\"B\"\r\n\r\n<html>hi</html>\r\n")));
		// A missing file gives false rather than an exception.
		assertFalse(VmgEmlReader.isMultipart(new File(dir, "missing.eml")));
	}
}

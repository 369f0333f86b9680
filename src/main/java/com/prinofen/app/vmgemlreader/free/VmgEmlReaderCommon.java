/*
 * Shared constants and small string helpers: preference and intent-extra keys, sort multipliers,
 * MIME type and extension names, and header fragments that the list adapter and other screens
 * compare against, plus header parsing and body decoding built on JavaMail. The case-insensitive
 * helpers upper-case both sides before comparing. getCharset and decodeBody together turn a raw
 * header line and body text into a decoded string. Every member is static and most strings are
 * public but not final, so any caller can reassign them for the whole process.
 */
package com.prinofen.app.vmgemlreader.free;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

public class VmgEmlReaderCommon {
	
	public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	/**
	 * Recipient the help screen puts in EXTRA_EMAIL when it builds its send intent; it is not
	 * final.
	 */
	public static String PRINOFEN_EMAIL="support@mail.example";

	/**
	 * Each key carries the package prefix, so it stays distinct from keys of other packages placed
	 * in the same Intent or preference file.
	 */
	public final static String KEY_CURRENT_FILE = "com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_current_file";

	public final static String KEY_CURRENT_POSITION = "com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_current_position";

	public final static String KEY_LIST_OF_FILES = "com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_list_of_files";

	public final static String KEY_LENGTH_OF_LISTS = "com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_length_of_lists";

	/**
	 * Multipliers, not indexes: the comparator multiplies each compare result by the stored order,
	 * so 1 keeps the natural order and -1 reverses it, while a stored 0 would make every pair
	 * equal.
	 */
	public static final int SORT_ORDER_ASC = 1;

	public static final int SORT_ORDER_DESC = (-1);
	
	/**
	 * Evaluated once when the class loads, from the external storage root at that moment; it ends
	 * in a slash so a file name can be appended directly.
	 */
	public static String IMG_PATH = Environment.getExternalStorageDirectory()+"/VmgEmlReader/";

	public static String KEY_CONF_ADDR_NAME = "com.prinofen.app.vmgemlreader.free.KEY_CONF_ADDR_NAME";
	public static String KEY_CONF_ADDR_ADDR = "com.prinofen.app.vmgemlreader.free.KEY_CONF_ADDR_ADDR";


	public final static String KEY_PREF_DIRECTORY = "com.prinofen.app.vmgemlreader.free.key_pref_directory";

	public final static String KEY_PREF_DIRECTORY_PREV = "com.prinofen.app.vmgemlreader.free.key_pref_directory_prev";

	/**
	 * The comparator reads this key on every compare and falls back to SORT_ORDER_DESC when it is
	 * unset.
	 */
	public final static String KEY_SORT_ORDER = "com.prinofen.app.vmgemlreader.free.key_sort_order";

	public final static String KEY_HELP_PATH = "com.prinofen.app.vmgemlreader.free.key_help_path";

	/**
	 * Matched through endsWithIgnoreCase, so names ending in .EML or .Vmg match too.
	 */
	public final static String EXTENSION_VMG = ".vmg";

	public final static String EXTENSION_EML = ".eml";

	public static String STR_DOUBLE_DASH = "--";

	public final static String KEY_CNT_SHOULD_AD_SHOW = "com.prinofen.app.vmgemlreader.free.VmgEmlReader.KEY_CNT_SHOULD_AD_SHOW";

	public static String STR_BRACKET_BEGIN = "<";

	public static String STR_BRACKET_END = ">";

	public static String STR_CID = "cid:";

	public static String STR_DATA = "data:";

	public static String STR_BASE64 = ";base64,";

	public static String MAP_CONTENTID = "ContentID";

	public static String MAP_FILENAME = "fileName";

	public static String MAP_MIMETYPE = "mimeType";

	public static String MAP_BYTE = "imageByte";

	public static String MIMETYPE_BMP = "image/bmp";
	public static String MIMETYPE_GIF = "image/gif";
	public static String MIMETYPE_JPG = "image/jpeg";
	public static String MIMETYPE_PNG = "image/png";
	public static String MIMETYPE_TIFF = "image/tiff";
	public static String MIMETYPE_XBMP = "image/x-bmp";
	public static String MIMETYPE_XPNG = "image/x-png";
	public static String MIMETYPE_XTIFF = "image/x-tiff";

	public static String EXTENSION_BMP = ".bmp";
	public static String EXTENSION_GIF = ".gif";
	public static String EXTENSION_PNG = ".png";
	public static String EXTENSION_JPG = ".jpg";
	public static String EXTENSION_TIFF = ".tiff";

	/**
	 * Codes run 1 to 5 in the same order as the extension constants above.
	 */
	public static int FILETYPE_BMP = 1;
	public static int FILETYPE_GIF = 2;
	public static int FILETYPE_PNG = 3;
	public static int FILETYPE_JPG = 4;
	public static int FILETYPE_TIFF = 5;

	public static String CONTENTTYPE = "Content-Type:";

	public static String CONTENT_ID = "Content-ID:";

	public static String SHIFT_JIS = "Shift_JIS";
	public static String UTF_8 = "UTF-8";

	public static String TEXT_PLAIN = "text/plain";

	public static String MULTIPART_MIXED = "multipart/mixed";

	public static String MULTIPART_RELATED = "multipart/related";

	public static String CONTENTTYPE_TEXTHTML = "Content-Type: text/html;";

	/**
	 * With END_ENCODE_STR this brackets a Base64 Shift_JIS encoded word; the adapter tests for
	 * this prefix ignoring case and decodes what lies between it and the last "?=".
	 */
	public static String ENCODE_STR_SHIFT_JIS = "=?Shift_JIS?B?";

	public static String END_ENCODE_STR = "?=";

	/**
	 * The adapter's cutAddress keeps the text between the last of these and the last END_DETAIL as
	 * the bare address.
	 */
	public static String START_DETAIL = "<";

	public static String END_DETAIL = ">";

	public static String DIST_SEMI_COLON = ";";

	public static String TAG_END_VBODY = "END:VBODY";

	public static String TAG_END_OF_HTML = "</HTML>";

	public final static String KEY_KIND_TUTORIAL = "com.prinofen.app.vmgemlreader.free.key_kind_tutorial";

	public static String KEY_TUTORIAL_INITIAL_PATH = "key_tutorial_initial_path";

	public static int KIND_TUTORIAL_FROM_MAN = 1;

	public static int KIND_TUTORIAL_FROM_AUTO = 0;

	/**
	 * Throws NullPointerException when aSrc is null, while a null aDest just gives false.
	 */
	public static boolean equalsIgnoreCase(String aSrc, String aDest) {
		return aSrc.equalsIgnoreCase(aDest);
	}

	/**
	 * Upper-cases both strings with the default locale before comparing, so neither may be null.
	 */
	public static boolean startsWithIgnoreCase(String aSrc, String aPrefix) {
		aSrc = aSrc.toUpperCase();
		aPrefix = aPrefix.toUpperCase();
		return aSrc.startsWith(aPrefix);
	}

	/**
	 * Same approach as startsWithIgnoreCase applied to the end; an empty suffix always matches.
	 */
	public static boolean endsWithIgnoreCase(String aSrc, String aSuffix) {
		aSrc = aSrc.toUpperCase();
		aSuffix = aSuffix.toUpperCase();
		return aSrc.endsWith(aSuffix);
	}

	/**
	 * The charset parameter of a Content-Type header line, quoted or not and wherever it stands
	 * among the parameters, or aDefault when the line names none.
	 */
	public static String getCharset(String aLine, String aDefault) {
		try {
			// Only the text after the first colon is parsed, and with no colon indexOf gives -1,
			// so the whole line is parsed. For "Content-Type: text/plain; charset=Shift_JIS" the
			// result is Shift_JIS.
			String charset = new ContentType(aLine.substring(aLine.indexOf(':') + 1)).getParameter("charset");
			return charset == null ? aDefault : charset;
		} catch (ParseException e) {
			// A line ContentType cannot parse falls back to the default just like a missing
			// parameter.
			return aDefault;
		}
	}

	/**
	 * Decodes a body whose lines were joined with CRLF by its transfer encoding (7bit when the
	 * message names none), then reads the bytes in aCharset. Base64 skips the line breaks and
	 * quoted-printable joins its soft breaks.
	 */
	public static String decodeBody(String aBody, String aEncoding, String aCharset)
			throws IOException, MessagingException {
		// The body is first turned back into bytes with aCharset. An unknown charset name fails
		// here as an IOException, and an encoding MimeUtility does not know raises
		// MessagingException.
		InputStream in = MimeUtility.decode(new ByteArrayInputStream(aBody.getBytes(aCharset)),
				aEncoding == null ? "7bit" : aEncoding);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies one byte at a time until the decoder reports end of stream with -1.
		for (int b = in.read(); b != -1; b = in.read()) {
			out.write(b);
		}
		return out.toString(aCharset);
	}
}

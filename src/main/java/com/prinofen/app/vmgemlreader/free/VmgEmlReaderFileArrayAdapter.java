/*
 * Fills each row of a file list from an array of VmgEmlInfo: .eml and .vmg files are parsed as
 * MIME messages with JavaMail to show date, sender and subject, while any other entry shows just
 * its name. For mail files readContent opens the file, builds a MimeMessage and hands it to
 * findDate, findFrom and findSubject in that order, each writing its own TextView. Any exception
 * while reading is caught, leaving the fields not yet written as the layout had them.
 * Non-directories also get an icon chosen by extension.
 */
package com.prinofen.app.vmgemlreader.free;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class VmgEmlReaderFileArrayAdapter extends ArrayAdapter {
	private Context mContext = null;
	private LayoutInflater inflater;
	private final String SPACE = " ";

	public VmgEmlReaderFileArrayAdapter(Context context, int resource, VmgEmlInfo[] objects) {
		super(context, resource, objects);
		mContext = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cv;
		TextView textView, subject;

		VmgEmlInfo emlInfo = (VmgEmlInfo) getItem(position);
		File file = emlInfo.getSrcFile();
		cv = inflater.inflate(R.layout.list, null);
		// The extension test ignores case, so .EML and .VMG rows are parsed too; both mail
		// branches run the same steps.
		if (VmgEmlReaderCommon.endsWithIgnoreCase(file.getName(), VmgEmlReaderCommon.EXTENSION_EML)) {
			textView = cv.findViewById(R.id.text_date);
			textView.setVisibility(View.VISIBLE);
			textView = cv.findViewById(R.id.text_subject);
			textView.setVisibility(View.VISIBLE);
			try {
				readContent(file, cv);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} else if (VmgEmlReaderCommon.endsWithIgnoreCase(file.getName(), VmgEmlReaderCommon.EXTENSION_VMG)) {
			textView = cv.findViewById(R.id.text_date);
			textView.setVisibility(View.VISIBLE);
			textView = cv.findViewById(R.id.text_subject);
			textView.setVisibility(View.VISIBLE);
			try {
				readContent(file, cv);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Other entries show their name in the sender field; the date view is removed from the
			// layout while the subject view is hidden but keeps its space.
			textView = cv.findViewById(R.id.text_from);
			textView.setText(file.getName());
			textView = cv.findViewById(R.id.text_date);
			textView.setVisibility(View.GONE);
			subject = cv.findViewById(R.id.text_subject);
			subject.setVisibility(View.INVISIBLE);
		}
		// Directories keep whatever icon the layout gives them.
		if (!file.isDirectory()) {
			ImageView iv = cv.findViewById(R.id.folder);
			if (VmgEmlReaderCommon.endsWithIgnoreCase(file.getName(), VmgEmlReaderCommon.EXTENSION_EML)) {
				iv.setImageResource(R.drawable.mail_eml);
			} else if (VmgEmlReaderCommon
					.endsWithIgnoreCase(file.getName(), VmgEmlReaderCommon.EXTENSION_VMG)) {
				iv.setImageResource(R.drawable.mail_vmg);
			} else {
				iv.setImageResource(R.drawable.file);
			}
		}
		return cv;
	}

	/*
	 * read from file
	 */
	private void readContent(File aSrc, View cv) throws IOException {
		// call by file input stream and build Mimemessage class
		InputStream source = null;
		Session session;
		MimeMessage mm;

		try {

			source = new FileInputStream(aSrc);
			// getDefaultInstance returns one Session shared by the process, built from the system
			// properties on first use.
			session = Session.getDefaultInstance(System.getProperties(), null);
			mm = new MimeMessage(session, source);

			// sent date
			findDate(cv, mm);

			// find from
			findFrom(cv, mm);

			// find subject
			findSubject(cv, mm);

			// Closed here on success and in the catch on any Exception; a close that fails in the
			// catch reaches getView as an IOException.
			source.close();
		} catch (Exception e) {
			if (source != null) {
				source.close();
			}
		}
	}

	/*
	 * find date
	 */
	private void findDate(View aSrc, MimeMessage mimeMessage) {
		String date = "";
		Date sentDate = null;

		try {

			// getSentDate parses the Date header and gives null when it is missing, which leaves
			// the date field empty.
			sentDate = mimeMessage.getSentDate();

		} catch (MessagingException e) {

			e.printStackTrace();

		}

		if (sentDate != null) {

			String year, month, day, hour, minute;
			String sep = "/";
			int dayOfWeek;
			int resId = 0;
			int tmp;
			// Date's fields are offsets: getYear counts from 1900 and getMonth from 0, so a
			// getMonth() of 8 becomes "09" and 9 becomes "10"; day, hour and minute are padded to
			// two digits below 10 in the same way.
			tmp = sentDate.getYear();
			year = Integer.toString(tmp + 1900);

			tmp = sentDate.getMonth();
			if (tmp < 9) {
				month = "0" + Integer.toString(tmp + 1);
			} else {
				month = Integer.toString(tmp + 1);
			}

			tmp = sentDate.getDate();
			if (tmp < 10) {
				day = "0" + Integer.toString(tmp);
			} else {
				day = Integer.toString(tmp);
			}

			tmp = sentDate.getHours();
			if (tmp < 10) {
				hour = "0" + Integer.toString(tmp);
			} else {
				hour = Integer.toString(tmp);
			}

			tmp = sentDate.getMinutes();
			if (tmp < 10) {
				minute = "0" + Integer.toString(tmp);
			} else {
				minute = Integer.toString(tmp);
			}

			// Calendar's DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so each possible value maps
			// to one weekday string resource.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(sentDate);
			dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			switch (dayOfWeek) {
			case Calendar.SUNDAY:
				resId = R.string.date_sun;
				break;
			case Calendar.MONDAY:
				resId = R.string.date_mon;
				break;
			case Calendar.TUESDAY:
				resId = R.string.date_tue;
				break;
			case Calendar.WEDNESDAY:
				resId = R.string.date_wed;
				break;
			case Calendar.THURSDAY:
				resId = R.string.date_thu;
				break;
			case Calendar.FRIDAY:
				resId = R.string.date_fri;
				break;
			case Calendar.SATURDAY:
				resId = R.string.date_sat;
				break;
			default:
				break;
			}

			// The text reads year/month/day, then the weekday string with no gap, a space, and
			// HH:mm.
			date = year + sep + month + sep + day + aSrc.getResources().getString(resId) + SPACE + hour
					+ ":" + minute;
		}

		TextView textView = aSrc.findViewById(R.id.text_date);
		textView.setText(date);

	}

	/*
	 * find from
	 */

	private void findFrom(View aSrc, MimeMessage mimeMessage) {
		TextView text;
		String from = "";
		InternetAddress[] fromAddresses;
		try {
			// getFrom reads the From header, falls back to Sender, and returns null when neither
			// exists.
			fromAddresses = (InternetAddress[]) mimeMessage.getFrom();
			if (fromAddresses == null) {
				text = aSrc.findViewById(R.id.text_from);
				text.setText("");
				return;
			} else {
				// every sender is kept in "from"
				for (InternetAddress fromAddress : fromAddresses) {
					// InternetAddress.toString gives the header form, in which a non-ASCII
					// personal name stays an encoded word before the angle-bracketed address; the
					// prefix check below relies on that.
					from += fromAddress.toString();
					if (fromAddresses.length > 1) {
						// With several senders, each address is followed by a comma, as on the
						// message screens.
						from += ",";
					}
				}
			}

		} catch (MessagingException e) {
			// On failure from keeps whatever was collected so far, possibly empty.
			e.printStackTrace();
		}
		text = aSrc.findViewById(R.id.text_from);
		String name;
		VmgEmlReaderSearchPhonebook searchPhonebook = new VmgEmlReaderSearchPhonebook(
				mContext);
		// The whole from string, personal name included, goes to the lookup; the branches below
		// treat a result equal to from, ignoring case, as meaning no separate name.
		name = searchPhonebook.getNameFromEmail(from);
		// Only a from that starts with the Shift_JIS encoded-word prefix is split: for
		// =?Shift_JIS?B?X?= <addr> the name comes from decoding X and from becomes addr.
		if (name.equalsIgnoreCase(from) && isNeedToDecode(from)) {
			name = decodeAddress(from);
			from = cutAddress(from);
		}
		// A separate name is shown as name<address>, with no space between them.
		if (!name.equalsIgnoreCase(from)) {
			from = name + "<" + from + ">";
		}
		text.setText(from);
	}

	private String decodeAddress(String aSrc) {
		String ret = "";
		// Takes the text between the prefix and the last "?=" as Base64; the cut is by prefix
		// length, so it relies on the caller's prefix check.
		int endIndex = aSrc.lastIndexOf(VmgEmlReaderCommon.END_ENCODE_STR);

		byte[] byteArray = Base64.decode(
				aSrc.substring(
						VmgEmlReaderCommon.ENCODE_STR_SHIFT_JIS.length(),
						endIndex), Base64.DEFAULT);
		try {
			// If Shift_JIS is unsupported the method returns an empty string.
			ret = new String(byteArray, VmgEmlReaderCommon.SHIFT_JIS);
		} catch (UnsupportedEncodingException e) {

		}
		return ret;
	}

	private String cutAddress(String aSrc) {
		int startIndex = aSrc.lastIndexOf(VmgEmlReaderCommon.START_DETAIL);
		int endIndex = aSrc.lastIndexOf(VmgEmlReaderCommon.END_DETAIL);
		// With several angle-bracket pairs only the last pair is used.
		return aSrc.substring(startIndex + VmgEmlReaderCommon.START_DETAIL.length(),
				endIndex);
	}

	private boolean isNeedToDecode(String src) {
		if (VmgEmlReaderCommon.startsWithIgnoreCase(src,
				VmgEmlReaderCommon.ENCODE_STR_SHIFT_JIS)) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * find subject
	 */
	void findSubject(View aSrc, MimeMessage mimeMessage) {

		String subject = "";

		try {

			// getSubject decodes encoded words and gives null when the message has no Subject
			// header.
			subject = mimeMessage.getSubject();

		} catch (MessagingException e) {
			e.printStackTrace();
		}
		TextView textView = aSrc.findViewById(R.id.text_subject);
		textView.setText(subject);

	}

}

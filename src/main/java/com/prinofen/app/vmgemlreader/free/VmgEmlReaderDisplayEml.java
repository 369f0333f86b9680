package com.prinofen.app.vmgemlreader.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

@SuppressWarnings("deprecation")
public class VmgEmlReaderDisplayEml extends Activity implements GestureDetector.OnGestureListener {
	
	private final String SPACE = " ";
	WebView mTxtContents = null;
	private String mFrom = null;
	private String mFromName = null;
	private String mTo = null;
	private String mToName = null;
	private String mCc = null;
	private String mCcName = null;
	private String mSubject = null;

	private Button mBtnFwd = null;
	private TextView mTvFwd = null;
	private String mStrFwd = null;

	private File mCurrentFile = null;
	private int mCurrentPosition = 0;
	private String[] mListData = null;
	private int mLengthOfLists = 0;
	private final int DIALOG_DELETE_FILE = 81;
	private List<Map<String, String>> mMapList = null;
	VmgEmlReaderInterstitial mInterstitial = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// xml resource, unused title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// xml resource
		setContentView(R.layout.mail);

		// These extras come from the list screen or from startLaunchMode. A missing file name
		// makes new File(null) throw NullPointerException.
		Intent intent = getIntent();
		String filename = intent.getStringExtra("com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_current_file");
		mCurrentPosition = intent.getIntExtra(
				"com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_current_position", 0);
		mListData = intent
				.getStringArrayExtra("com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_list_of_files");
		mLengthOfLists = intent.getIntExtra(
				"com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_length_of_lists", 0);

		mCurrentFile = new File(filename);

		// Created once per instance, with the application context.
		if ( mInterstitial == null ) {
			mInterstitial = new VmgEmlReaderInterstitial( getApplicationContext() );
		}
		mInterstitial.initialInterstitial();
	}

	@Override
	public void onResume() {
		super.onResume();

		if ( mGd == null ) {
			// detect swipe
			mGd = new GestureDetector(this, this);
		}
		Button btnReply = findViewById(R.id.id_reply);
		Button btnFwd = findViewById(R.id.id_forward);
		Button btnDelete = findViewById(R.id.id_delete);
		Button btnPrevious = findViewById(R.id.id_btn_prev);
		Button btnNext = findViewById(R.id.id_btn_next);
		Button btnHelp = findViewById(R.id.id_btn_help);

		// on reply handler
		btnReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( mFrom == null ) {
					mFrom = "";
				}
				// mFrom is null until findFrom has run; "" keeps the address part of the mailto
				// URI non-null.
				Uri dest = Uri.fromParts("mailto", mFrom, null);
				Intent i = new Intent(Intent.ACTION_SENDTO, dest);
				i.putExtra(Intent.EXTRA_EMAIL, mTo);
				i.putExtra(Intent.EXTRA_SUBJECT, "Re:" + mSubject);
				startActivity(i);
		    }
		});

		// on forward handler
		btnFwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The body is mStrFwd, which only displayWindow sets. findContent disables this
				// button until plain text is shown, and the HTML path leaves it disabled.
				Uri dest = Uri.fromParts("mailto", "", null);
				Intent i = new Intent(Intent.ACTION_SENDTO, dest);
				i.putExtra(Intent.EXTRA_SUBJECT, "Fw:" + mSubject);
				i.putExtra(Intent.EXTRA_TEXT, mStrFwd);
				startActivity(i);
		    }
		});
		mBtnFwd = btnFwd;

		// on delete handler
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCurrentFile != null) {
					showDialog(DIALOG_DELETE_FILE);
				}
		    }
		});

		// previous button handler
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPrevMessage();
			}
		});

		// next button handler
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewNextMessage();
			}
		});

		// help button handler
		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), R.string.str_to_paid_version, Toast.LENGTH_LONG).show();
		    }
		});

		// Listeners and content are set up again on every resume, so returning from another screen
		// re-reads the file.
		try {
			readContent(mCurrentFile);
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), getString(R.string.failonreading), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Enabling and the label colour change together: grey when disabled, dark blue when enabled.
	 * This does nothing before onResume has stored mBtnFwd.
	 */
	private void setEnabledFwdButton( boolean b ) {
		if (mBtnFwd != null) {
			mBtnFwd.setEnabled(b);
			if ( mTvFwd == null ) {
				mTvFwd = findViewById(R.id.tv_fwd_btn);
			}
			int color_disable = Color.rgb(146, 146, 146);
			int color = color_disable;
			if ( b ) {
				color = Color.rgb(35, 59, 108);
			}
			mTvFwd.setTextColor(color);
		}
	}
    @Override
    public Dialog onCreateDialog(int id) {
       super.onCreateDialog(id);
       AlertDialog.Builder builder = new AlertDialog.Builder(VmgEmlReaderDisplayEml.this);
       if ( id == DIALOG_DELETE_FILE ) {
	       // Add the buttons
	       builder.setTitle(R.string.confirm_delete_file_title);
	       builder.setMessage(R.string.confirm_delete_file_msg);
	       builder.setPositiveButton(R.string.confirm_delete_file_delete, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
            	   if ( mCurrentFile != null ) {
            		   if ( mCurrentFile.delete() ) {
            			   File dir = mCurrentFile.getParentFile();
            			   VmgEmlReader notifier = new VmgEmlReader();
            			   notifier.setDir(getApplicationContext(), dir);
            			   Toast.makeText(getApplicationContext(), R.string.toast_delete_file_success, Toast.LENGTH_LONG).show();
            		   } else {
            			   Toast.makeText(getApplicationContext(), R.string.toast_delete_file_fail, Toast.LENGTH_LONG).show();
            		   }
            	   } else {
            		   Toast.makeText(getApplicationContext(), R.string.toast_delete_file_fail, Toast.LENGTH_LONG).show();
            	   }
                   VmgEmlReaderDisplayEml.this.finish();
               }
           });
	       builder.setNegativeButton(R.string.confirm_delete_file_cancel, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   // User cancelled the dialog
               }
           });
       }
       // Create the AlertDialog
       return builder.create();
    }

	/**
	 * Parses the headers with JavaMail from one stream. It then reopens the file with the detected
	 * charset and collects every line from the first one starting with <html> (case ignored) to
	 * the end, each followed by CRLF. A file that cannot be opened returns without touching any
	 * view. Exceptions inside the parsing block close the streams and reach the caller's toast.
	 */
	private void readContent(File file) throws IOException {
		String txt = "";
		// read all content in the file
		String line;
		InputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		InputStream is = null;

		try {
			fis = new FileInputStream(file);
		} catch (Exception e) {
			if (br != null) {
				br.close();
			}
			if (isr != null) {
				isr.close();
			}
			if (fis != null) {
				fis.close();
			}
			if (is != null) {
				is.close();
			}
			return;
		}

		MimeMessage mms = null;
		String strCharset = "";

		try {
			Session session = Session.getDefaultInstance(System.getProperties(),null);
			mms = new MimeMessage(session, fis);
			// Charset
			strCharset = getTextContentType(file);

			// Date
			findDate(mms);
			// From
			findFrom(mms);
			// To
			findTo(mms);
			// Cc
			findCc(mms);

			is = new FileInputStream(file);
			isr = new InputStreamReader(is, strCharset);
			br = new BufferedReader(isr);
			boolean isFind = false;

			while ((line = br.readLine()) != null) {
				if ((!VmgEmlReaderCommon.startsWithIgnoreCase(line, "<html>") && !isFind)) {
					continue;
				} else {
					// append line
					txt += line + "\r\n";
					if (!isFind) {
						isFind = true;
					}
				}
			} // end while
			// Subject
			findSubject(txt, mms);
			// Content
			findContent(file.toString(), mms);

			// close stream
			br.close();
			isr.close();
			fis.close();
			is.close();
		} catch (Exception e) {
			if (br != null) {
				br.close();
			}
			if (isr != null) {
				isr.close();
			}
			if (fis != null) {
				fis.close();
			}
			if (is != null) {
				is.close();
			}
			throw new IOException(e);
		}
	}

	/**
	 * Takes the charset from the first line containing exactly "Content-Type: text/plain;", with
	 * case and spacing matching. The quoted form charset="ISO-2022-JP" gives ISO-2022-JP. The
	 * unquoted form charset=Shift_JIS gives Shift_JIS, also when other parameters follow. No
	 * matching line gives "UTF-8". A matching line with no charset gives "". The header is read
	 * with the platform default charset.
	 */
	private String getTextContentType(File file) {
		InputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
		}

		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader br = new BufferedReader(isr);
		String line;
		String strCharset = "";

		try {
			while ((line = br.readLine()) != null) {
				int idx = line.indexOf("Content-Type: text/plain;");

				if (idx >= 0) {
					idx = line.indexOf("\"",
							idx + "Content-Type: text/plain;".length());
					if (idx > 0) {
						// content-type="charset"
						// Charsetから文字コードを取得する
						idx++;
						int idx2 = line.indexOf(
								"\"", idx);
						strCharset = line.substring(idx, idx2);
					} else {
						// Content-Type: text/plain; charset=charset; format=flowed
						// Charsetから文字コードを取得する
						strCharset = VmgEmlReaderCommon.getCharset(line, "");
					}
					if (fis != null) {
						fis.close();
					}
					return strCharset;

				} else {
					continue;
				}
			}
		} catch (IOException e) {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e1) {
				}
			}
			e.printStackTrace();
		}
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
			}
		}
		return "UTF-8";
	}

	/**
	 * Formats the sent date in local time as year/month/day, then the day-of-week label, a space
	 * and HH:mm. A missing date clears the view. Date's getters count years from 1900 and months
	 * from 0. For example, getMonth() 2, getDate() 7, hour 9 and minute 5 give "03", "07" and
	 * "09:05".
	 */
	void findDate(MimeMessage mms) {
		Date d = null;
		String dateString = "";
		String time = "";
		try {
			d = mms.getSentDate();
		} catch (MessagingException e) {
			e.printStackTrace();
		}

		if (d != null) {
			int yy = d.getYear();
			int mth = d.getMonth();
			int day = d.getDate();
			int hh = d.getHours();
			int mm = d.getMinutes();

			String year = Integer.toString(yy + 1900);
			String month = "";
			// mth is zero-based, so below 9 means a one-digit printed month: mth 8 prints "09" and
			// mth 9 prints "10".
			if (mth < 9) {
				month = "0";
			}
			month += Integer.toString(mth + 1);
			String date = "";
			if (day < 10) {
				date = "0";
			}
			date += Integer.toString(day);
			String hour = "";
			if (hh < 10) {
				hour = "0";
			}
			hour += Integer.toString(hh);
			String minute = "";
			if (mm < 10) {
				minute = "0";
			}
			minute += Integer.toString(mm);

			time = hour + ":" + minute;

			// day of week
			String dayofweek = "";
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			// day is [1,7] as sunday is first day of week
			int day1to7 = cal.get(Calendar.DAY_OF_WEEK);

			switch (day1to7) {
			case Calendar.SUNDAY:
				dayofweek = getString(R.string.date_sun);
				break;
			case Calendar.MONDAY:
				dayofweek = getString(R.string.date_mon);
				break;
			case Calendar.TUESDAY:
				dayofweek = getString(R.string.date_tue);
				break;
			case Calendar.WEDNESDAY:
				dayofweek = getString(R.string.date_wed);
				break;
			case Calendar.THURSDAY:
				dayofweek = getString(R.string.date_thu);
				break;
			case Calendar.FRIDAY:
				dayofweek = getString(R.string.date_fri);
				break;
			case Calendar.SATURDAY:
				dayofweek = getString(R.string.date_sat);
				break;
			}

			dateString = year + "/" + month + "/" + date + dayofweek + SPACE + time;
		}

		TextView tv = findViewById(R.id.mail_date);
		tv.setText(dateString);
	}

	/**
	 * Joins all From addresses. When there is more than one, every address including the last gets
	 * a trailing comma, so two give "a,b,". A null list leaves mFrom as "" and the view without
	 * text or click handler. The phonebook lookup uses the joined string.
	 */
	void findFrom(MimeMessage mms) {
		String from = "";
		InternetAddress[] addresses;
		String next = "";
		try {
			addresses = (InternetAddress[]) mms.getFrom();
			if (addresses == null)
			{
				mFrom = "";
				return;
			}
			for (InternetAddress address : addresses) {
				next = address.toString();
				if (addresses.length > 1) {
					next += ",";
				}
				from += next;
			}
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		mFrom = from;
		TextView tv = findViewById(R.id.mail_from);

		// find name from Phonebook
		VmgEmlReaderSearchPhonebook spb = new VmgEmlReaderSearchPhonebook(
				VmgEmlReaderDisplayEml.this);
		String name = spb.getNameFromEmail(from);
		mFromName = name;
		// set handler
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmAddress(mFromName, mFrom);
			}
		});
		// decode
		if (name.equalsIgnoreCase(from) && isNeedToDecode(from)) {
			name = decodeAddress(from);
			from = cutAddress(from);
		}

		// The text is shown as name<address> only when a different name was found or decoded.
		if (!name.equalsIgnoreCase(from)) {
			from = name + "<" + from + ">";
		}
		// set text
		tv.setText(from);
	}

	private void findTo(MimeMessage mms) {
		String to = "";
		InternetAddress[] addresses;
		String next = "";
		try {
			addresses = (InternetAddress[]) mms.getRecipients(Message.RecipientType.TO);
			if (addresses == null) {
				mTo = "";
				return;
			}
			for (InternetAddress address : addresses) {
				next = address.toString();
				if (addresses.length > 1) {
					next += ",";
				}
				to += next;
			}
		} catch (MessagingException e) {
			e.printStackTrace();
		}

		TextView tv = findViewById(R.id.mail_to);
		mTo=to;
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmAddress(mToName, mTo);
			}
		});
		// find name from Phonebook
		VmgEmlReaderSearchPhonebook spb = new VmgEmlReaderSearchPhonebook(VmgEmlReaderDisplayEml.this);
		String name = spb.getNameFromEmail(to);
		mToName = name;
		// decode
		if (name.equalsIgnoreCase(to) && isNeedToDecode(to)) {
			name = decodeAddress(to);
			to = cutAddress(to);
		}
		if (!name.equalsIgnoreCase(to)) {
			to = name + "<" + to + ">";
		}
		// set text
		tv.setText(to);
	}

	void findCc(MimeMessage mms) {
		String cc = "";
		InternetAddress[] addresses;
		String next = "";
		try {
			addresses = (InternetAddress[]) mms.getRecipients(Message.RecipientType.CC);
			// With no Cc header the whole Cc row is hidden, and mCc and mCcName stay null.
			if (addresses == null) {
				// hide the area if there is no address input
				LinearLayout ll = findViewById(R.id.id_ll_cc);
				ll.setVisibility(View.GONE);
				return;
			}
			for (InternetAddress address : addresses) {
				next = address.toString();
				if (addresses.length > 1) {
					next += ",";
				}
				cc += next;
			}
		} catch (MessagingException e) {
			e.printStackTrace();
		}

		mCc = cc;
		TextView tv = findViewById(R.id.mail_cc);
		getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// find name from Phonebook
		VmgEmlReaderSearchPhonebook spb = new VmgEmlReaderSearchPhonebook(VmgEmlReaderDisplayEml.this);
		String name = spb.getNameFromEmail(cc);
		mCcName = name;

		// decode
		if (name.equalsIgnoreCase(cc) && isNeedToDecode(cc)) {
			name = decodeAddress(cc);
			cc = cutAddress(cc);
		}

		if (!name.equalsIgnoreCase(cc)) {
			cc = name + "<" + cc	+ ">";
		}
		// set text
		tv.setText(cc);
	}

	/**
	 * Reads the subject from the headers; a missing subject becomes "". mSubject keeps the result
	 * for the reply and forward subjects.
	 */
	void findSubject(String allcontent, MimeMessage mms) {
		String subject = "";
		try {
			subject = mms.getSubject();
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		if (subject == null) {
			subject = "";
		}

		String new_subject = "";
		// rebuild the subject code point by code point through the default charset
		for (int i = 0; i < subject.length(); i = subject.offsetByCodePoints(i, 1)) {
			String a = subject.substring(i, subject.offsetByCodePoints(i, 1));
			byte[] b = a.getBytes();
			String c = new String(b, 0, b.length);
			new_subject += c;
		}
		TextView tv = findViewById(R.id.mail_subject);
		tv.setText(new_subject);
		tv = findViewById(R.id.id_title_subject);
		tv.setText(new_subject);
		mSubject = new_subject;
	}

	private String getContentTypeWithBoundary(Message mms0) {
		String contentType = "";
		try {
			contentType = mms0.getContentType();
		} catch (MessagingException e) {
		}
		return contentType;
	}

	/**
	 * Returns the text before the first DIST_SEMI_COLON, or the whole value when it has no
	 * parameters.
	 */
	private String getContentType(Message mms0) {
		String strWithBoundary = getContentTypeWithBoundary(mms0);
		int idx = strWithBoundary.indexOf(VmgEmlReaderCommon.DIST_SEMI_COLON);
		return idx < 0 ? strWithBoundary : strWithBoundary.substring(0,idx);
	}

	/**
	 * Takes what follows "boundary=" without its quotes, so boundary="abc" and boundary=abc both
	 * give abc. The line must end with the boundary.
	 */
	private String getBoundary(String strWithBoundary) {
		int idx = strWithBoundary.indexOf("boundary=");
		return strWithBoundary.substring(idx + "boundary=".length()).replace("\"", "");
	}

	/**
	 * Walks the file line by line and picks a display path from the message's top Content-Type. A
	 * text/plain body is decoded by its transfer encoding and charset and shown as text.
	 * multipart/mixed and multipart/related go to the HTML path. The display step at the end sits
	 * inside the outer loop, so it runs again after every line the loop consumes.
	 */
	private void findContent(String filename, Message mms0) {
		String boundaryStr = "";
		String text = "";
		boolean isDisplayWebView = false;

		setEnabledFwdButton(false);

		FileInputStream fis;
		try {
			fis = new FileInputStream(filename);
			InputStreamReader isr;
			isr = new InputStreamReader(fis, getTextContentType(new File(filename)));
			BufferedReader br = new BufferedReader(isr);

			// read all content in file
			String line;
			mMapList = new ArrayList<Map<String, String>>();
			while ((line = br.readLine()) != null) {
				// Multipart check
				if (VmgEmlReaderCommon.endsWithIgnoreCase(line, getContentTypeWithBoundary(mms0))) {
					boundaryStr = getBoundary(line);
				}

				// The header block ends at the first empty line. The body is every following line
				// to the end of the file, each followed by CRLF.
				if (VmgEmlReaderCommon.TEXT_PLAIN.equalsIgnoreCase(getContentType(mms0))) {
					// skip information of contents. (from, to, subject, date..)
					isDisplayWebView = false;
					while ((line = br.readLine()) != null && !line.isEmpty()) {
						// skip
					}

					if (line != null) {
						// read one more line
						line = br.readLine();
						String c = "";
						while (line != null) {
							c += line + "\r\n";

							line = br.readLine();
						}
						text = VmgEmlReaderCommon.decodeBody(c, ((MimeMessage) mms0).getEncoding(),
								getTextContentType(new File(filename)));
					}
				} else if (VmgEmlReaderCommon.MULTIPART_MIXED.equalsIgnoreCase(getContentType(mms0)) ||
						   VmgEmlReaderCommon.MULTIPART_RELATED.equalsIgnoreCase(getContentType(mms0))) {
					isDisplayWebView = true;
					text = displayWebViewMultipart(br, line, mms0);
				}

				// The HTML path has read br to the end, so the file is reopened to collect inline
				// parts. Each part with a Content-ID before the next line starting with
				// STR_DOUBLE_DASH is stored through addInlinePart for later cid replacement.
				if (isDisplayWebView) {
					// Multipart: read the file again from the start
					br.close();
					br = resetBufferedReader(filename);

					// get content base64
					while ((line = br.readLine()) != null) {
						String imTxt = "";
						// Content-Type
						if (VmgEmlReaderCommon.startsWithIgnoreCase(line,
								VmgEmlReaderCommon.CONTENTTYPE)) {
							int idx = line
									.indexOf(VmgEmlReaderCommon.DIST_SEMI_COLON);
							// The mime type is the text between CONTENTTYPE and the first
							// DIST_SEMI_COLON or the line's end, with spaces removed.
							String mimeType = line.substring(
									VmgEmlReaderCommon.CONTENTTYPE.length(), idx < 0 ? line.length() : idx);
							mimeType = mimeType.replace(SPACE,
									"");
							// Content-ID
							while (!VmgEmlReaderCommon.startsWithIgnoreCase(line,
									VmgEmlReaderCommon.CONTENT_ID)) {
								if (VmgEmlReaderCommon.startsWithIgnoreCase(line,
										VmgEmlReaderCommon.STR_DOUBLE_DASH)) {
									break;
								}
								line = br.readLine();
							}
							if (VmgEmlReaderCommon.startsWithIgnoreCase(line,
									VmgEmlReaderCommon.CONTENT_ID)) {
								String contentId = getContentId(line);
								while (!line.isEmpty()) {
									// skip
									line = br.readLine();
								}

								line = br.readLine();
								// Body lines are joined until an empty line or a line starting
								// with STR_DOUBLE_DASH.
								while (!line.isEmpty()) {
									imTxt += line;
									line = br.readLine();
									if (VmgEmlReaderCommon.startsWithIgnoreCase(line,
											VmgEmlReaderCommon.STR_DOUBLE_DASH)) {
										break;
									}
								}

								// save byte data to hashMap
								try {
									addInlinePart(contentId, imTxt, mimeType);
								} catch (Exception e) {
								}

							}

						}
					}

				}
				// This is the plain multipart body. After the opening STR_DOUBLE_DASH + boundary
				// line, the part headers end at the first empty line. The body then runs up to the
				// next boundary line; only the first part is shown.
				if (!isDisplayWebView && !boundaryStr.isEmpty() && text.isEmpty()
						&& ((VmgEmlReaderCommon.STR_DOUBLE_DASH + boundaryStr)
								.equalsIgnoreCase(line))) {
					String c = "";

					while ((line = br.readLine()) != null) {
						if (line.isEmpty()) {
							// read one more line
							line = br.readLine();
							while (!VmgEmlReaderCommon.startsWithIgnoreCase(line,
									VmgEmlReaderCommon.STR_DOUBLE_DASH + boundaryStr)) {
								c += line;

								line = br.readLine();
							}

							byte[] b = Base64.decode(c, Base64.DEFAULT);
							text = new String(b, getTextContentType(new File(filename)));
							break;
						}
					}
				}

				// Non-empty HTML goes to the WebView. Otherwise the first multipart part is shown
				// as text or as a converted image.
				if (isDisplayWebView) {
					if (!text.isEmpty()) {
						displayWebView(text);
					} else {
						// Text/plain
						displayWindowMultipartMixedText(filename, mms0);
					}
				} else {
					displayWindow(text);
				}
			}
			br.close();

		} catch (IOException | MessagingException e) {
		}
	}

	/**
	 * Decodes the first part, up to the next boundary line. Bytes that checkKindImage recognises
	 * (any result but NO_IMAGE) are converted by VmgEmlReaderImageConvert and shown in the WebView.
	 * Everything else is read as text in the file's text/plain charset and shown in the text view.
	 */
	private void displayWindowMultipartMixedText(String filename,
			Message mms0) {
		BufferedReader br_multi = resetBufferedReader(filename);

		String line = "";
		String text = "";
		String boundaryStr = "";
		int rtnKind = VmgEmlReaderImageConvert.NO_IMAGE;
		try {
			// read all contents in file
			while ((line = br_multi.readLine()) != null) {
				// Multipart check
				if (VmgEmlReaderCommon.endsWithIgnoreCase(line,
						getContentTypeWithBoundary(mms0))) {
					boundaryStr = getBoundary(line);
				}
				if ((!boundaryStr.isEmpty()) && text.isEmpty()
						&& ((VmgEmlReaderCommon.STR_DOUBLE_DASH + boundaryStr)
								.equalsIgnoreCase(line))) {
					String c = "";

					while ((line = br_multi.readLine()) != null) {
						if (line.isEmpty()) {
							// read one more line
							line = br_multi.readLine();
							while (!VmgEmlReaderCommon.startsWithIgnoreCase(line,
									VmgEmlReaderCommon.STR_DOUBLE_DASH + boundaryStr)) {
								c += line;

								line = br_multi.readLine();
							}

							byte[] b = Base64.decode(c, Base64.DEFAULT);

							// base64 image convert
							VmgEmlReaderImageConvert vic = new VmgEmlReaderImageConvert();
							rtnKind = vic.checkKindImage(b);
							if (rtnKind != VmgEmlReaderImageConvert.NO_IMAGE) {
								// image
								text = vic.convertContentsFromImgBinary(b,
										rtnKind);
							} else {
								text = new String(b, getTextContentType(new File(filename)));
							}

							break;
						}
					}
				}

			}
			br_multi.close();
		}
		// normal message
		catch (IOException e) {
		}
		if (rtnKind == VmgEmlReaderImageConvert.NO_IMAGE) {
			displayWindow(text);
		} else {
			displayWebView(text);
		}

	}

	/**
	 * Returns null when the file cannot be opened or its charset name is rejected.
	 */
	private BufferedReader resetBufferedReader(String filename) {
		FileInputStream fis = null;
		BufferedReader br = null;

		try {
			fis = new FileInputStream(filename);
			InputStreamReader isr;
			isr = new InputStreamReader(fis, getTextContentType(new File(
					filename)));
			br = new BufferedReader(isr);
		} catch (Exception e) {
		}
		return br;
	}

	/**
	 * Returns the text between the first STR_BRACKET_BEGIN and the last STR_BRACKET_END.
	 */
	private String getContentId(String text) {
		int start = text.indexOf(VmgEmlReaderCommon.STR_BRACKET_BEGIN);
		int end = text.lastIndexOf(VmgEmlReaderCommon.STR_BRACKET_END);

		int len = VmgEmlReaderCommon.STR_BRACKET_BEGIN.length();

		return text.substring(start + len, end);
	}

	/**
	 * Handles each part whose header line starts with CONTENTTYPE_TEXTHTML. It collects the base64
	 * lines after the part's first empty line up to the next empty line and decodes them in the
	 * part's charset, Shift_JIS when it names none. The passed-in line is overwritten at once, and
	 * br is read to the end.
	 */
	private String displayWebViewMultipart(BufferedReader br, String line,
			Message mms0) {
		String content = "";
		String text2 = "";

		try {
			while ((line = br.readLine()) != null) {
				if (VmgEmlReaderCommon.startsWithIgnoreCase(line,
						VmgEmlReaderCommon.CONTENTTYPE_TEXTHTML)) {
					String charset = VmgEmlReaderCommon.getCharset(line, VmgEmlReaderCommon.SHIFT_JIS);
					// Skip content type
					while (true) {
						if (line.isEmpty()) {
							break;
						}
						// skip
						line = br.readLine();
					}

					line = br.readLine();
					while (!(line.isEmpty())) {
						content += line;
						line = br.readLine();
					}
					byte[] b = Base64.decode(content, Base64.DEFAULT);
					text2 = new String(b, charset);
				}
			}
		} catch (IOException e) {
		}
		return text2;
	}

	/**
	 * Replaces each STR_CID + Content-ID reference with an inline data URI built from STR_DATA,
	 * the mime type, STR_BASE64 and the base64 body. After each replacement, anything past the
	 * last TAG_END_OF_HTML, where there is one, is cut off. With no inline parts the HTML passes
	 * through unchanged.
	 */
	private String replaceFileName(String html) {
		String content = html;
		for (int i = 0; i < mMapList.size(); i++) {
			String contentId = mMapList.get(i).get(VmgEmlReaderCommon.MAP_CONTENTID);
			String fileName = mMapList.get(i).get(VmgEmlReaderCommon.MAP_FILENAME);
			String mimeType = mMapList.get(i).get(VmgEmlReaderCommon.MAP_MIMETYPE);
			String bytes = mMapList.get(i).get(VmgEmlReaderCommon.MAP_BYTE);

			content = content.replace(VmgEmlReaderCommon.STR_CID + contentId,
					VmgEmlReaderCommon.STR_DATA + mimeType
							+ VmgEmlReaderCommon.STR_BASE64 + bytes);

			// drop anything after the closing html tag, found in any case as "<html>" is
			int endPos = content.toUpperCase().lastIndexOf(VmgEmlReaderCommon.TAG_END_OF_HTML)
					+ VmgEmlReaderCommon.TAG_END_OF_HTML.length();
			if (endPos >= VmgEmlReaderCommon.TAG_END_OF_HTML.length() && endPos < content.length()) {
				content = content.substring(0, endPos);
			}

		}

		return content;
	}

	private void displayWebView(String text) {

		TextView txtContents = findViewById(R.id.mail_content2);
		txtContents.setVisibility(View.GONE);
		mTxtContents = findViewById(R.id.mail_content);
		mTxtContents.setVisibility(View.VISIBLE);
		// inline cid: images as base64 data
		String html = replaceFileName(text);

		mTxtContents.getSettings().setJavaScriptEnabled(false);
		// The HTML goes in as it is; loadData would read '#' and '%' as URL escapes.
		mTxtContents.loadDataWithBaseURL(null, html, "text/html", VmgEmlReaderCommon.UTF_8, null);
	}

	private void displayWindow(String text) {
		mTxtContents = findViewById(R.id.mail_content);
		mTxtContents.setVisibility(View.GONE);

		TextView txtContents = findViewById(R.id.mail_content2);
		txtContents.setVisibility(View.VISIBLE);
		txtContents.setText(text);
		setEnabledFwdButton(true);
		mStrFwd = text;
	}

	/**
	 * Unlike the vmg screen, this writes no file: it only makes sure IMG_PATH exists and records
	 * the part in mMapList for replaceFileName. The file type is guessed from the Content-ID text,
	 * not from the mime type.
	 */
	private void addInlinePart(String contentId, String bytes, String mimeType)
			throws Exception {
		if (!new File(VmgEmlReaderCommon.IMG_PATH).exists()) {
			new File(VmgEmlReaderCommon.IMG_PATH).mkdir();
		}

		int filetype = getKindFileType(contentId);

		String fileName = contentId + getKindFileExtension(filetype);
		// Hash map
		Map<String, String> map = new HashMap<String, String>();
		map.put(VmgEmlReaderCommon.MAP_CONTENTID, contentId);
		map.put(VmgEmlReaderCommon.MAP_FILENAME, fileName);
		map.put(VmgEmlReaderCommon.MAP_MIMETYPE, mimeType);
		map.put(VmgEmlReaderCommon.MAP_BYTE, bytes);

		mMapList.add(map);
	}

	/**
	 * The image directory is emptied on every pause.
	 */
	@Override
	public void onPause() {
		super.onPause();
		deleteFile();
	}

	/**
	 * Removes every plain file in IMG_PATH; subdirectories and the directory itself stay. When
	 * listFiles returns null, nothing is removed.
	 */
	private void deleteFile() {
		File[] at = (new File(VmgEmlReaderCommon.IMG_PATH)).listFiles();

		if ( at == null )
			return;

		for (File f : at) {
			if (f.exists() && f.isFile()) {
				f.delete();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Files are cleared again and the WebView is released. mTxtContents is still null if no
		// content was displayed.
		deleteFile();
		if (mTxtContents != null) {
			mTxtContents.stopLoading();
			mTxtContents.setWebChromeClient(null);
			mTxtContents.setWebViewClient(null);
			mTxtContents.destroy();
			mTxtContents = null;
		}
	}

	// ========================================================================================
	// Swipe events
	// ========================================================================================
	private GestureDetector mGd = null;

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	/**
	 * A fling counts only when it is mostly horizontal and faster than 300 pixels per second
	 * horizontally. With sort order 1, the default, a left-to-right swipe goes to the next
	 * message; any other value reverses this. Returns true only when it navigated.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float absX = Math.abs(velocityX);
		float absY = Math.abs(velocityY);

		SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		int sort = pref.getInt("com.prinofen.app.vmgemlreader.free.key_sort_order", VmgEmlReaderCommon.SORT_ORDER_ASC);

		if (absX > absY && absX > 300) {
			if ( e1.getX() < e2.getX() ) {
				if ( sort == VmgEmlReaderCommon.SORT_ORDER_ASC ) {
					// to next
					viewNextMessage();
				} else {
					// to prev
					viewPrevMessage();
				}
			} else {
				if ( sort == VmgEmlReaderCommon.SORT_ORDER_ASC ) {
					// to prev
					viewPrevMessage();
				} else {
					// to next
					viewNextMessage();
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Moves back with wrap-around, so position 0 in a list of 5 goes to 4. Requires mLengthOfLists
	 * to be at least 1 and no larger than mListData.length.
	 */
	private void viewPrevMessage() {
		int idx = (mCurrentPosition - 1);
		if (idx < 0) {
			idx = mLengthOfLists - 1;
		}

		mCurrentPosition = idx;
		startLaunchMode(new File(mListData[mCurrentPosition]));
	}

	/**
	 * Moves forward with wrap-around, so position 4 of 5 goes to 0.
	 */
	private void viewNextMessage() {
		int idx = (mCurrentPosition + 1);
		if (idx >= mLengthOfLists) {
			idx = 0;
		}

		mCurrentPosition = idx;
		startLaunchMode(new File(mListData[mCurrentPosition]));
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * mGd is created in onResume. Every touch is reported as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		mGd.onTouchEvent(event);

		return true;
	}

	/**
	 * Passes the list, the new position and its file under the same keys onCreate reads. The
	 * target activity follows the extension, .eml or .vmg, with case ignored.
	 * FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance of the target in the
	 * task.
	 */
	private void startLaunchMode(File file) {
		Intent nextact = new Intent();
		nextact.putExtra("com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_list_of_files", mListData);
		nextact.putExtra("com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_current_position", mCurrentPosition);
		nextact.putExtra("com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_length_of_lists", mLengthOfLists);
		nextact.putExtra("com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_current_file", mListData[mCurrentPosition]);
		String filename = file.getPath();

		if (VmgEmlReaderCommon.endsWithIgnoreCase(filename,
				".eml")) {
			nextact.setClass(getApplicationContext(),
					VmgEmlReaderDisplayEml.class);
		} else if (VmgEmlReaderCommon.endsWithIgnoreCase(filename,
				".vmg")) {
			nextact.setClass(getApplicationContext(),
					VmgEmlReaderDisplayVmg.class);
		}

		nextact.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(nextact);
	}

	// ----------------------------------------------
	// common methods for Name, date, subject and content
	// ----------------------------------------------
	private boolean isNeedToDecode(String strSrc) {
		return VmgEmlReaderCommon.startsWithIgnoreCase(strSrc,
				VmgEmlReaderCommon.ENCODE_STR_SHIFT_JIS);
	}

	/**
	 * Decodes the text between the ENCODE_STR_SHIFT_JIS prefix and the last END_ENCODE_STR as
	 * base64 Shift_JIS. An unsupported charset gives "".
	 */
	private String decodeAddress(String strSrc) {
		int end = strSrc.lastIndexOf(VmgEmlReaderCommon.END_ENCODE_STR);
		String a = strSrc.substring(
				VmgEmlReaderCommon.ENCODE_STR_SHIFT_JIS.length(), end);
		byte[] b = Base64.decode(a, Base64.DEFAULT);
		String c = "";
		try {
			c = new String(b, VmgEmlReaderCommon.SHIFT_JIS);
		} catch (UnsupportedEncodingException e) {
		}
		return c;
	}

	/**
	 * Returns the text between the last START_DETAIL and the last END_DETAIL.
	 */
	private String cutAddress(String strSrc) {
		int start = strSrc.lastIndexOf(VmgEmlReaderCommon.START_DETAIL);
		int end = strSrc.lastIndexOf(VmgEmlReaderCommon.END_DETAIL);
		return strSrc.substring(start + VmgEmlReaderCommon.START_DETAIL.length(),
				end);
	}
	
	/**
	 * The stored name may still be in encoded form. It is decoded here, and the address is cut
	 * down to match, before both go to the dialog.
	 */
	private void confirmAddress( String name, String address ) {
		VmgEmlReaderConfirmAddress confirmAddress = new VmgEmlReaderConfirmAddress();
		Bundle args = new Bundle();
		if ( isNeedToDecode(name) ) {
			name = decodeAddress(name);
			address = cutAddress(address);
		}
		args.putString( VmgEmlReaderCommon.KEY_CONF_ADDR_NAME, name );
		args.putString( VmgEmlReaderCommon.KEY_CONF_ADDR_ADDR, address );
		confirmAddress.setArguments(args);
		confirmAddress.show(getFragmentManager(), "confirm_address");
	}

	private int getKindFileType(String data) {
		int kind = 6;
		// Matches by substring in the order BMP, JPG, PNG, GIF, TIFF; the first hit wins.
		if (data.contains(VmgEmlReaderCommon.MIMETYPE_BMP) ||
			data.contains(VmgEmlReaderCommon.MIMETYPE_XBMP)) {
			kind = VmgEmlReaderCommon.FILETYPE_BMP;
		} else if (data.contains(VmgEmlReaderCommon.MIMETYPE_JPG)) {
			kind = VmgEmlReaderCommon.FILETYPE_JPG;
		} else if (data.contains(VmgEmlReaderCommon.MIMETYPE_PNG) ||
				   data.contains(VmgEmlReaderCommon.MIMETYPE_XPNG)) {
			kind = VmgEmlReaderCommon.FILETYPE_PNG;
		} else if (data.contains(VmgEmlReaderCommon.MIMETYPE_GIF)) {
			kind = VmgEmlReaderCommon.FILETYPE_GIF;
		} else if (data.contains(VmgEmlReaderCommon.MIMETYPE_TIFF) || 
				   data.contains(VmgEmlReaderCommon.MIMETYPE_XTIFF)) {
			kind = VmgEmlReaderCommon.FILETYPE_TIFF;
		}
		return kind;
	}

	/**
	 * Returns "" for a kind that matches none of the FILETYPE constants.
	 */
	private String getKindFileExtension(int data) {
		String sLabel = "";
		if (data == VmgEmlReaderCommon.FILETYPE_BMP) {
			sLabel = VmgEmlReaderCommon.EXTENSION_BMP;
		} else if (data == VmgEmlReaderCommon.FILETYPE_JPG) {
			sLabel = VmgEmlReaderCommon.EXTENSION_JPG;
		} else if (data == VmgEmlReaderCommon.FILETYPE_PNG) {
			sLabel = VmgEmlReaderCommon.EXTENSION_PNG;
		} else if (data == VmgEmlReaderCommon.FILETYPE_GIF) {
			sLabel = VmgEmlReaderCommon.EXTENSION_GIF;
		} else if (data == VmgEmlReaderCommon.FILETYPE_TIFF) {
			sLabel = VmgEmlReaderCommon.EXTENSION_TIFF;
		}
		return sLabel;
	}
}

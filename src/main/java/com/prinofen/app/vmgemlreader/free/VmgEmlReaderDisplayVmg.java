/*
 * Shows one saved mail file, whose path comes with the Intent, split into date, From, To, CC,
 * subject and body. JavaMail parses the headers, but the body is found by rereading the file line
 * by line with the charset of its first text/plain header. Plain text goes to a TextView. HTML
 * with inline parts goes to a WebView, after each part's Content-ID reference has been swapped for
 * inline Base64 data gathered in mMapList. All reading runs in onResume. Prev/next buttons and
 * horizontal flings relaunch the activity on a neighbouring path from the list in the Intent,
 * wrapping at either end.
 */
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
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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

public class VmgEmlReaderDisplayVmg extends Activity implements
		GestureDetector.OnGestureListener {

	/**
	 * Created lazily in onResume. onTouchEvent hands every event to it, so it must exist before
	 * touches arrive.
	 */
	private GestureDetector mGd;
	/**
	 * Separator between the date part and the HH:MM part built in findDate.
	 */
	private final String SPACE = " ";

	/**
	 * WebView used for HTML bodies. It is looked up again by both display methods and torn down in
	 * onDestroy.
	 */
	WebView mTxtContents = null;
	/**
	 * Joined From addresses from findFrom. The reply button and the From address dialog read it at
	 * click time.
	 */
	private String mFrom = null;
	/**
	 * Name the phonebook lookup returned for mFrom, before any decoding.
	 */
	private String mFromName = null;
	private String mTo = null;
	private String mToName = null;
	private String mCc = null;
	private String mCcName = null;
	private String mSubject = null;
	/**
	 * Kept from onResume so setEnabledFwdButton can toggle it. While it is null that method does
	 * nothing.
	 */
	private Button mBtnFwd = null;
	private TextView mTvFwd = null;
	/**
	 * Plain-text body set by displayWindow. The forward button sends it as the message text.
	 */
	private String mStrFwd = null;
	private File mCurrentFile = null;
	/**
	 * Index of the shown file in mListData. viewNextMessage and viewPrevMessage move it with
	 * wrap-around.
	 */
	private int mCurrentPosition = 0;
	private String[] mListData = null;
	/**
	 * Entry count used for wrapping, taken from the Intent rather than from mListData.length, so
	 * the two must agree.
	 */
	private int mLengthOfLists = 0;
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	private final int DIALOG_DELETE_FILE = 81;
	/**
	 * One map per inline part that writeDataFile saved: Content-ID, file name, MIME type and
	 * Base64 text. findContent replaces it before each parse, and replaceFileName reads it.
	 */
	private List<Map<String, String>> mMapList = null;

	VmgEmlReaderInterstitial mInterstitial = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.mail);

		Intent intent = getIntent();
		// Every extra is written by startLaunchMode under the same keys. The file path is required
		// because a File is built from it at once.
		String path = intent
				.getStringExtra("com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_current_file");
		mCurrentPosition = intent.getIntExtra(
				"com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_current_position", 0);
		mListData = intent
				.getStringArrayExtra("com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_list_of_files");
		mLengthOfLists = intent.getIntExtra(
				"com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_length_of_lists", 0);
		mCurrentFile = new File(path);

		// Kept across configuration-free resumes. initialInterstitial still runs on every
		// onCreate.
		if (mInterstitial == null) {
			mInterstitial = new VmgEmlReaderInterstitial(getApplicationContext());
		}
		mInterstitial.initialInterstitial();
	}

	@Override
	public void onResume() {
		// Listeners are set again and the file is reread on each resume, so returning to the
		// screen refreshes every view.
		super.onResume();

		if (mGd == null) {
			mGd = new GestureDetector(this, this);
		}

		final Button btnReply = findViewById(R.id.id_reply);
		final Button btnFwd = findViewById(R.id.id_forward);
		// delete file
		final Button btnDeleteFile = findViewById(R.id.id_delete);
		final Button btnPrev = findViewById(R.id.id_btn_prev);
		final Button btnNext = findViewById(R.id.id_btn_next);
		final Button btnHelp = findViewById(R.id.id_btn_help);

		btnReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uri.fromParts rejects a null scheme-specific part. mFrom stays null when
				// readContent fails before findFrom runs.
				if (mFrom == null) {
					mFrom = "";
				}
				Uri uri = Uri.fromParts("mailto", mFrom, null);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra(Intent.EXTRA_EMAIL, mTo);
				intent.putExtra(Intent.EXTRA_SUBJECT, "Re:" + mSubject);
				startActivity(intent);
			}
		});

		btnFwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty recipient, so the mail app lets the user choose where to forward.
				Uri uri = Uri.fromParts("mailto", "", null);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				// customize to subject
				intent.putExtra(Intent.EXTRA_SUBJECT, "Fw:" + mSubject);

				// customize to contents
				intent.putExtra(Intent.EXTRA_TEXT, mStrFwd);
				// don't need to send attach file
				startActivity(intent);
			}
		});
		// Must be stored before readContent below, because findContent calls setEnabledFwdButton
		// and needs the button.
		this.mBtnFwd = btnFwd;

		btnDeleteFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only offer deletion while a file is loaded.
				if (mCurrentFile != null) {
					showDialog(DIALOG_DELETE_FILE);
				}
			}
		});

		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPrevMessage();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewNextMessage();
			}
		});

		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(),
						R.string.str_to_paid_version, Toast.LENGTH_LONG).show();
			}
		});

		// readContent wraps every failure in IOException, so any parse error ends in this toast
		// and leaves the views as they were.
		try {
			readContent(mCurrentFile);
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.failonreading), Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Disables the forward button and greys its separate label TextView. Enabling restores the
	 * normal label colour. The label is looked up only once.
	 */
	private void setEnabledFwdButton(boolean isEnable) {
		// ボタンの有効・無効
		if (mBtnFwd != null) {
			mBtnFwd.setEnabled(isEnable);
			int disableColorText = Color.rgb(146, 146, 146);
			int normalColorText = Color.rgb(35, 59, 108);
			if (mTvFwd == null) {
				mTvFwd = findViewById(R.id.tv_fwd_btn);
			}
			int colorText = disableColorText;
			if (isEnable) {
				colorText = normalColorText;
			}
			mTvFwd.setTextColor(colorText);
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Only DIALOG_DELETE_FILE gets a title, message and buttons. Any other id yields an empty
		// dialog from the bare builder.
		super.onCreateDialog(id);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		case DIALOG_DELETE_FILE:
			builder.setTitle(R.string.confirm_delete_file_title);
			builder.setMessage(R.string.confirm_delete_file_msg);

			builder.setPositiveButton(R.string.confirm_delete_file_delete,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							boolean isDeleted = false;
							if (mCurrentFile != null) {
								// On success the parent folder is handed to VmgEmlReader.setDir.
								// Failure only shows a toast.
								isDeleted = mCurrentFile.delete();
								if (isDeleted) {
									File listDir = mCurrentFile
											.getParentFile();
									VmgEmlReader vmgeml = new VmgEmlReader();
									vmgeml.setDir(getApplicationContext(),
											listDir);
									Toast.makeText(
											getApplicationContext(),
											R.string.toast_delete_file_success,
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(
											getApplicationContext(),
											R.string.toast_delete_file_fail,
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										R.string.toast_delete_file_fail,
										Toast.LENGTH_LONG).show();
							}
							// The viewer closes whatever the outcome, so a deleted file is never
							// left on screen.
							finish();
						}
					});
			// Cancel has no action. The dialog just dismisses and the mail stays shown.
			builder.setNegativeButton(R.string.confirm_delete_file_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			break;
		}
		return builder.create();
	}

	/**
	 * Opens the file twice: one stream feeds JavaMail for the headers, the other is read as text
	 * in the charset found by getTextContentType. Header views are filled first, then subject,
	 * then body. findContent opens the file again itself.
	 */
	private void readContent(File selectFile) throws IOException {
		FileInputStream fis = null;
		BufferedReader reader = null;

		FileInputStream fis2 = null;
		InputStreamReader isr2 = null;

		try {
			fis = new FileInputStream(selectFile);
			// Headers are parsed with the process-wide default JavaMail session built from the
			// system properties.
			Session session = Session.getDefaultInstance(
					System.getProperties(), null);
			MimeMessage mime = new MimeMessage(session, fis);

			String strCode = getTextContentType(selectFile);

			findDate(mime);
			findFrom(mime);
			findTo(mime);
			findCc(mime);

			String str = "";

			fis2 = new FileInputStream(selectFile);
			isr2 = new InputStreamReader(fis2, strCode);
			reader = new BufferedReader(isr2);

			int flagForHtml = 0;

			// Collects every line from the first line starting with "<html>" (any case) to the end
			// of the file. Lines before it are skipped. flagForHtml stays 1 once set.
			while (true) {
				String buf = reader.readLine();
				if (buf == null)
					break;

				// <html> 行以降のみを取り込む
				if (!VmgEmlReaderCommon.startsWithIgnoreCase(buf, "<html>")
						&& flagForHtml != 1) {
					continue;
				}

				str += buf + "\r\n";
				flagForHtml = 1;
			}

			findSubject(str, mime);
			findContent(selectFile.toString(), mime);

			reader.close();
			isr2.close();
			fis.close();
			fis2.close();
		} catch (Exception e) {
			if (reader != null)
				reader.close();
			if (isr2 != null)
				isr2.close();
			if (fis != null)
				fis.close();
			if (fis2 != null)
				fis2.close();
			throw new IOException(e);
		}
	}

	/**
	 * Returns the charset of the first line containing "Content-Type: text/plain;", or "UTF-8"
	 * when no line has it. The scan itself uses the platform default charset. Each path closes the
	 * stream before returning.
	 */
	private String getTextContentType(File selectFile) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(selectFile);
		} catch (FileNotFoundException e) {
		}
		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader reader = new BufferedReader(isr);

		String contentType = "";
		// 文字コードを獲得
		try {
			String buffer = "";
			while ((buffer = reader.readLine()) != null) {
				if (buffer.contains("Content-Type: text/plain;")) {
					// Looks for a quote after the marker. indexOf gives -1 when there is none, so
					// testPos becomes 0 and the unquoted branch runs. For charset="ISO-2022-JP"
					// the text between the quotes, ISO-2022-JP, is taken.
					int testPos = buffer.indexOf("\"", buffer.indexOf("Content-Type: text/plain;")
							+ "Content-Type: text/plain;".length()) + 1;
					if (testPos > 0) {
						int testPos2 = buffer.indexOf("\"", testPos);
						contentType = buffer.substring(testPos, testPos2);
					} else {
						// charset=charset; format=flowed
						contentType = VmgEmlReaderCommon.getCharset(buffer, "");
					}
					if (fis != null) {
						fis.close();
					}
					return contentType;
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
	 * Message から受信日を獲得。 VMG/EMLはsentDateから 日付を取得し、 文字列を作成する。
	 * 
	 * @param message
	 *            メッセージ
	 */
	void findDate(MimeMessage message) {

		// Fills the date view from the Sent date, or clears it when there is none or it cannot be
		// read.
		Date sentDate = null;
		try {
			sentDate = message.getSentDate();
		} catch (MessagingException e1) {
			e1.printStackTrace();
		}
		if (sentDate != null) {
			// The deprecated Date getters give local-time fields. getYear counts from 1900 and
			// getMonth from 0, so both are corrected below.
			int intDateY = sentDate.getYear();
			int intDateTM = sentDate.getMonth();
			int intDateD = sentDate.getDate();
			int intDateH = sentDate.getHours();
			int intDateM = sentDate.getMinutes();
			String strDateY = Integer.toString(intDateY + 1900);
			// The month index is zero-based, so indexes 0 to 8 (months 1 to 9) get a leading zero.
			// Index 2 gives "03", index 11 gives "12".
			String strDateTM = ((intDateTM < 9) ? "0" : "")
					+ Integer.toString(intDateTM + 1);
			String strDateD = ((intDateD < 10) ? "0" : "")
					+ Integer.toString(intDateD);
			String strDateH = ((intDateH < 10) ? "0" : "")
					+ Integer.toString(intDateH);
			String strDateM = ((intDateM < 10) ? "0" : "")
					+ Integer.toString(intDateM);

			String strDate = strDateH + ":" + strDateM;

			int dayNumber = 0;
			int idSentDate = 0;
			Calendar daycal = Calendar.getInstance();
			daycal.setTime(sentDate);
			dayNumber = daycal.get(Calendar.DAY_OF_WEEK);
			// Calendar.DAY_OF_WEEK is always 1 to 7, so one of the seven weekday strings is
			// chosen.
			switch (dayNumber) {
			case Calendar.SUNDAY:
				idSentDate = R.string.date_sun;
				break;
			case Calendar.MONDAY:
				idSentDate = R.string.date_mon;
				break;
			case Calendar.TUESDAY:
				idSentDate = R.string.date_tue;
				break;
			case Calendar.WEDNESDAY:
				idSentDate = R.string.date_wed;
				break;
			case Calendar.THURSDAY:
				idSentDate = R.string.date_thu;
				break;
			case Calendar.FRIDAY:
				idSentDate = R.string.date_fri;
				break;
			case Calendar.SATURDAY:
				idSentDate = R.string.date_sat;
				break;
			default:
				break;
			}
			strDateY = strDateY + "/";
			strDateTM = strDateTM + "/";
			strDateD = strDateD + getString(idSentDate);
			// Result is year/month/day, the weekday string right after the day, SPACE, then
			// hours:minutes. For example, day 5, hour 9 and minute 7 give "05" followed by the
			// weekday, then " 09:07".
			strDate = strDateY + strDateTM + strDateD + this.SPACE + strDate;
			TextView date = this.findViewById(R.id.mail_date);
			date.setText(strDate);
		} else {
			TextView date = this.findViewById(R.id.mail_date);
			date.setText("");
		}
	}

	/**
	 * Builds the From text and stores it in mFrom. It then shows the phonebook name, or a decoded
	 * name, as name<address> whenever that name differs from the address.
	 */
	void findFrom(MimeMessage message) {
		InternetAddress[] addressArray;
		String strFrom = "";
		try {
			addressArray = (InternetAddress[]) message.getFrom();
			if (addressArray == null) {
				// No From header: mFrom becomes empty, and the view and its click listener are
				// left untouched.
				mFrom = (strFrom);
				return;
			}
			// With more than one address a comma follows each one, so two addresses give "a,b,". A
			// single address gets no comma.
			for (int i = 0; i < addressArray.length; ++i) {
				strFrom += addressArray[i].toString();
				if (addressArray.length > 1) {
					strFrom = strFrom + ",";
				}
			}
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		mFrom = strFrom;
		TextView from = this.findViewById(R.id.mail_from);
		VmgEmlReaderSearchPhonebook sp = new VmgEmlReaderSearchPhonebook(this);
		String name = sp.getNameFromEmail(strFrom);

		mFromName = name;
		// Reads the fields when clicked, not local copies, so the dialog shows what the last load
		// stored.
		from.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmAddress(mFromName, mFrom);
			}
		});

		// When the lookup gave back the address itself and it starts with the Shift_JIS
		// encoded-word prefix, the shown name is decoded and only the bracketed address part is
		// kept.
		if (name.equalsIgnoreCase(strFrom) && isNeedToDecode(strFrom)) {
			name = decodeAddress(strFrom);
			strFrom = cutAddress(strFrom);
		}
		if (!name.equalsIgnoreCase(strFrom)) {
			name = name + "<" + strFrom + ">";
		}
		from.setText(name);
	}

	/**
	 * Same steps as findFrom for the To header. mTo and mToName feed the reply button and the To
	 * address dialog.
	 */
	private void findTo(MimeMessage message) {
		InternetAddress[] addressArray;
		String strTo = "";
		try {
			addressArray = (InternetAddress[]) message
					.getRecipients(Message.RecipientType.TO);
			// No To header: mTo is emptied and the view and listener are left as they were.
			if (addressArray == null) {
				mTo = (strTo);
				return;
			}
			for (int i = 0; i < addressArray.length; ++i) {
				strTo += addressArray[i].toString();
				if (addressArray.length > 1) {
					strTo = strTo + ",";
				}
			}
		} catch (MessagingException e) {
			e.printStackTrace();
		}

		TextView to = this.findViewById(R.id.mail_to);
		mTo = (strTo);

		to.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmAddress(mToName, mTo);
			}
		});

		VmgEmlReaderSearchPhonebook sp = new VmgEmlReaderSearchPhonebook(this);
		String name = sp.getNameFromEmail(strTo);
		mToName = name;
		if (name.equalsIgnoreCase(strTo) && isNeedToDecode(strTo)) {
			name = decodeAddress(strTo);
			strTo = cutAddress(strTo);
		}
		if (!name.equalsIgnoreCase(strTo)) {
			name = name + "<" + strTo + ">";
		}
		// 返ってきた値を表示
		to.setText(name);
	}

	/**
	 * Same joining and naming as findFrom for CC. With no CC header the whole CC row is hidden
	 * instead.
	 */
	void findCc(MimeMessage message) {
		InternetAddress[] addressArray;
		String strCc = "";
		try {
			addressArray = (InternetAddress[]) message
					.getRecipients(Message.RecipientType.CC);
			if (addressArray == null) {
				// Hidden here, and never shown again by this class for a later file.
				LinearLayout llCc = findViewById(R.id.id_ll_cc);
				llCc.setVisibility(View.GONE);
				return;
			}
			for (int i = 0; i < addressArray.length; ++i) {
				strCc += addressArray[i].toString();
				if (addressArray.length > 1) {
					strCc = strCc + ",";
				}
			}
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		TextView cc = this.findViewById(R.id.mail_cc);
		mCc = strCc;

		getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		VmgEmlReaderSearchPhonebook spb = new VmgEmlReaderSearchPhonebook(this);
		String name = spb.getNameFromEmail(strCc);
		mCcName = name;
		if (name.equalsIgnoreCase(strCc) && isNeedToDecode(strCc)) {
			name = decodeAddress(strCc);
			strCc = cutAddress(strCc);
		}
		if (!name.equalsIgnoreCase(strCc)) {
			name = name + "<" + strCc + ">";
		}
		cc.setText(name);
	}

	/**
	 * Message からSubjectを獲得。
	 * 
	 * @param message
	 *            メッセージ
	 */
	void findSubject(String mBody, MimeMessage message) {
		// A missing subject becomes "", so the views and the "Re:"/"Fw:" prefixes never see null.
		String strSubject = "";
		try {
			strSubject = message.getSubject();
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		// 内容を設定
		if (strSubject == null) {
			strSubject = "";
		}
		TextView subject = this.findViewById(R.id.mail_subject);
		subject.setText(strSubject);

		TextView title_subject = (TextView) this
				.findViewById(R.id.id_title_subject);
		// The subject is shown in both the mail header and the title bar.
		title_subject.setText(strSubject);
		mSubject = strSubject;
	}

	/**
	 * Full Content-Type value, parameters included, or "" when JavaMail cannot read it.
	 * findContent compares file lines against this whole value.
	 */
	private String getContentTypeWithBoundary(Message message) {
		String boundary = "";
		try {
			boundary = message.getContentType();
		} catch (MessagingException e) {
		}
		return boundary;
	}

	/**
	 * Media type only: the text before the first DIST_SEMI_COLON.
	 */
	private String getContentType(Message message) {
		String tmpContentType = getContentTypeWithBoundary(message);
		int testPos = tmpContentType.indexOf(VmgEmlReaderCommon.DIST_SEMI_COLON);
		// a type without parameters is the whole value
		return testPos < 0 ? tmpContentType : tmpContentType.substring(0, testPos);
	}

	/**
	 * Everything after "boundary=" to the end of the line, with quotes removed.
	 */
	private String getBoundary(String buf) {
		// quoted or not, boundary="abc" and boundary=abc give abc
		return buf.substring(buf
				.indexOf("boundary=")
				+ "boundary=".length()).replace("\"", "");
	}

	/**
	 * Decides how to show the body from the top-level content type while reading the file line by
	 * line. The display step runs at the end of every pass of the outer loop, so the views end up
	 * showing whatever the last pass left.
	 */
	private void findContent(String path, Message message) {
		String buf = "";
		// 境界値
		String boundary = "";

		// Only displayWindow turns forwarding back on, so bodies shown in the WebView leave it
		// disabled.
		setEnabledFwdButton(false);

		try {
			FileInputStream fs = new FileInputStream(path);
			InputStreamReader isr = new InputStreamReader(fs,
					getTextContentType(new File(path)));
			BufferedReader reader = new BufferedReader(isr);
			// Fresh list per parse, so Content-ID data from an earlier file is never substituted
			// into this one.
			mMapList = new ArrayList<Map<String, String>>();

			String strContents = "";
			boolean hasImage = false;

			while ((buf = reader.readLine()) != null) {
				// A line ending with the whole Content-Type value is taken as the header line that
				// carries the boundary.
				if (VmgEmlReaderCommon.endsWithIgnoreCase(buf,
						getContentTypeWithBoundary(message))) {
					boundary = getBoundary(buf);
				}
				if (VmgEmlReaderCommon.TEXT_PLAIN
						.equalsIgnoreCase(getContentType(message))) {

					// 本文を把握
					while ((buf = reader.readLine()) != null) {
						if (buf.isEmpty()) {
							break;
						}
					}
					if (buf != null) {
						String base64Contents = "";
						buf = reader.readLine();
						// 本文終了まで
						while (buf != null && !buf
								.equalsIgnoreCase(VmgEmlReaderCommon.TAG_END_VBODY)) {
							base64Contents += buf + "\r\n";
							buf = reader.readLine();
						}
						// decode by the transfer encoding and the charset
						strContents = VmgEmlReaderCommon.decodeBody(base64Contents,
								((MimeMessage) message).getEncoding(), getTextContentType(new File(path)));
					}

				} else if (VmgEmlReaderCommon.MULTIPART_MIXED
						.equalsIgnoreCase(getContentType(message))
						|| VmgEmlReaderCommon.MULTIPART_RELATED
								.equalsIgnoreCase(getContentType(message))) {

					// 画像ありの場合
					strContents = displayWebViewMultipart(reader, buf, message);
					hasImage = true;
				}

				// 画像ありの場合HTMLに一旦展開後、
				// 画像描写
				if (hasImage) {
					// displayWebViewMultipart consumed the stream, so the file is reopened from
					// the start to gather the inline parts.
					reader.close();
					reader = resetBufferedReader(path);
					while ((buf = reader.readLine()) != null) {
						String base64Contents = "";
						if (VmgEmlReaderCommon.startsWithIgnoreCase(buf,
								VmgEmlReaderCommon.CONTENTTYPE)) {
							// まず、繰り返しParts毎に格納
							int testPos = buf
									.indexOf(VmgEmlReaderCommon.DIST_SEMI_COLON);
							// Media type between the CONTENTTYPE prefix and the separator, with
							// spaces removed. It is used later for the extension and the data
							// reference.
							String contentType = buf.substring(
									VmgEmlReaderCommon.CONTENTTYPE.length(),
									testPos < 0 ? buf.length() : testPos);
							contentType = contentType.replace(" ", "");
							// Advances to the part's Content-ID line, or to a "--" line when the
							// part has none. Only parts with a Content-ID are saved.
							while (!VmgEmlReaderCommon.startsWithIgnoreCase(buf,
									VmgEmlReaderCommon.CONTENT_ID)
									&& !VmgEmlReaderCommon.startsWithIgnoreCase(buf,
											VmgEmlReaderCommon.STR_DOUBLE_DASH)) {
								buf = reader.readLine();
							}
							if (VmgEmlReaderCommon.startsWithIgnoreCase(buf,
									VmgEmlReaderCommon.CONTENT_ID)) {
								// 「<」 「>」なし
								String contentId = getContentId(buf);
								// Skips the rest of the part headers. The Base64 body follows the
								// empty line and ends at the next empty line or "--" line.
								while (!buf.isEmpty()) {
									buf = reader.readLine();
								}
								buf = reader.readLine();
								while (!buf.isEmpty()) {
									base64Contents += buf;
									buf = reader.readLine();
									if (VmgEmlReaderCommon.startsWithIgnoreCase(buf,
											VmgEmlReaderCommon.STR_DOUBLE_DASH)) {
										break;
									}
								}
								// A part that cannot be saved or recorded is simply left out of
								// mMapList.
								try {
									writeDataFile(contentId, base64Contents,
											contentType);
								} catch (Exception e) {
									// 画像じゃないのでスキップ
								}
							}
						}
					}
				}

				// without images, the first part only, up to the next boundary
				if (!hasImage
						&& !boundary.isEmpty() && strContents.isEmpty()
						&& ((VmgEmlReaderCommon.STR_DOUBLE_DASH + boundary)
								.equalsIgnoreCase(buf))) {
					while ((buf = reader.readLine()) != null) {
						if (buf.isEmpty()) {
							break;
						}
					}
					if (buf != null) {
						String base64Contents = "";
						buf = reader.readLine();
						// 本文終了まで
						while (!VmgEmlReaderCommon.startsWithIgnoreCase(buf,
								VmgEmlReaderCommon.STR_DOUBLE_DASH + boundary)) {
							base64Contents += buf;
							buf = reader.readLine();
						}
						// 読み取れた内容をデコード
						byte[] asByte = Base64.decode(base64Contents, Base64.DEFAULT);
						String strCode = getTextContentType(new File(path));
						strContents = new String(asByte, strCode);
					}
				}

				// With inline parts, decoded HTML goes to the WebView. With no HTML text, the
				// first part is reread as a possible image.
				if (hasImage) {
					if (!strContents.isEmpty()) {
						displayWebView(strContents);
					} else {
						// vmg処理 -> ここで画像表示
						displayWindowMultipartMixedText(path, message);
					}
				} else {
					// テキストの場合
					displayWindow(strContents);
				}
			}
			reader.close();
		} catch (IOException | MessagingException e) {
			// Failures are only logged. The views keep what earlier steps set.
			Log.e(getPackageName(), "Contents could not be created.");
		}
	}

	/**
	 * Readerをリセット ＞MULTIPART_MIXEDの画像対応部分の処理
	 */
	private void displayWindowMultipartMixedText(String path, Message message) {
		// Rereads from the start. It decodes the first part after the boundary that yields
		// non-empty text, shows images through the WebView and text through displayWindow, and the
		// last kind found picks the view.
		BufferedReader reader = resetBufferedReader(path);
		String strContents = "";
		String buf;
		int kind_image = VmgEmlReaderImageConvert.NO_IMAGE;
		try {
			// 境界値
			String boundary = "";

			while ((buf = reader.readLine()) != null) {
				if (VmgEmlReaderCommon.endsWithIgnoreCase(buf,
						getContentTypeWithBoundary(message))) {
					boundary = getBoundary(buf);
				}
				// the first part only
				if ((!boundary.isEmpty()) && strContents.isEmpty()
						&& ((VmgEmlReaderCommon.STR_DOUBLE_DASH + boundary)
								.equalsIgnoreCase(buf))) {
					String base64Contents = "";
					while ((buf = reader.readLine()) != null) {
						if (buf.isEmpty()) {
							break;
						}
					}
					// A part with no empty line after its headers is skipped.
					if (buf == null) {
						continue;
					}
					buf = reader.readLine();
					// up to the next boundary
					while (!VmgEmlReaderCommon.startsWithIgnoreCase(buf,
							VmgEmlReaderCommon.STR_DOUBLE_DASH + boundary)) {
						base64Contents += buf;
						buf = reader.readLine();
					}
					// The loop exits only on a boundary line, so spaces are always stripped from
					// the collected Base64 text before decoding.
					if (VmgEmlReaderCommon.startsWithIgnoreCase(buf,
							VmgEmlReaderCommon.STR_DOUBLE_DASH)) {
						base64Contents = base64Contents.replace(" ", "");
					}

					// 読み取れた内容をデコード
					byte[] asByte = Base64.decode(base64Contents, Base64.DEFAULT);
					VmgEmlReaderImageConvert convert = new VmgEmlReaderImageConvert();

					kind_image = convert.checkKindImage(asByte);
					// Whatever the file name or detected kind, the image is saved as test.jpg with
					// type image/jpeg. The HTML shown comes from convertContentsFromImgBinary.
					if (kind_image != VmgEmlReaderImageConvert.NO_IMAGE) {
						String fileName = getFileNameFromMessage(message);
						String mimeType = "image/jpeg";
						fileName = "test.jpg";
						storedImageFiles(mimeType, fileName, base64Contents);
						strContents = convert
								.convertContentsFromImgBinary(asByte, kind_image);
					} else {
						String strCode = getTextContentType(new File(path));
						strContents = new String(asByte, strCode);
					}
				}
			}
			reader.close();
		} catch (IOException e) {
			Log.e(getPackageName(), "Image could not be created.(" + kind_image
					+ ")");
		}
		if (kind_image == VmgEmlReaderImageConvert.NO_IMAGE) {
			displayWindow(strContents);
		} else {
			displayWebView(strContents);
		}
	}

	private String getFileNameFromMessage(Message message) {
		String disposition = "";
		try {
			disposition = message.getDisposition();
		} catch (MessagingException e) {
		}
		return disposition;
	}

	/**
	 * New reader from the file start, in the charset of getTextContentType. Returns null when
	 * opening fails.
	 */
	private BufferedReader resetBufferedReader(String path) {
		FileInputStream fs = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;
		try {
			fs = new FileInputStream(path);
			isr = new InputStreamReader(fs, getTextContentType(new File(path)));
			reader = new BufferedReader(isr);
		} catch (Exception e) {
		}
		return reader;
	}

	/**
	 * Text between the first STR_BRACKET_BEGIN and the last STR_BRACKET_END, so the Content-ID
	 * comes without its brackets.
	 */
	private String getContentId(String buf) {
		return buf.substring(
				buf.indexOf(VmgEmlReaderCommon.STR_BRACKET_BEGIN)
						+ VmgEmlReaderCommon.STR_BRACKET_BEGIN.length(),
				buf.lastIndexOf(VmgEmlReaderCommon.STR_BRACKET_END));
	}

	/**
	 * Reads to the end of the given reader. Each part whose line starts with CONTENTTYPE_TEXTHTML
	 * is Base64-decoded from after its header block up to the next empty line. The result is the
	 * last such part's text, or "" if there is none or the read fails.
	 */
	private String displayWebViewMultipart(BufferedReader reader, String buf,
			Message message) {
		String base64Contents = "";
		String strContents = "";
		try {
			while ((buf = reader.readLine()) != null) {
				// テキストコンテンツ
				if (VmgEmlReaderCommon.startsWithIgnoreCase(buf,
						VmgEmlReaderCommon.CONTENTTYPE_TEXTHTML)) {
					// the part's charset, Shift_JIS when it names none
					String strCode = VmgEmlReaderCommon.getCharset(buf, VmgEmlReaderCommon.SHIFT_JIS);
					while (!buf.isEmpty()) {
						buf = reader.readLine();
					}
					buf = reader.readLine();
					while (!buf.isEmpty()) {
						base64Contents += buf;
						buf = reader.readLine();
					}
					byte[] asByte = Base64.decode(base64Contents, Base64.DEFAULT);
					strContents = new String(asByte, strCode);
				}
			}
		} catch (IOException e) {
		}
		return strContents;
	}

	/**
	 * For each saved part, every STR_CID reference to its Content-ID becomes inline data built
	 * from STR_DATA, the MIME type, STR_BASE64 and the Base64 text. The HTML then needs no file
	 * access. Needs mMapList from findContent.
	 */
	private String replaceFileName(String orgcon) {
		String response = orgcon;
		for (int i = 0; i < mMapList.size(); i++) {
			String cId = mMapList.get(i).get(VmgEmlReaderCommon.MAP_CONTENTID);
			String fName = mMapList.get(i).get(VmgEmlReaderCommon.MAP_FILENAME);
			String mType = mMapList.get(i).get(VmgEmlReaderCommon.MAP_MIMETYPE);
			String base64Data = mMapList.get(i).get(VmgEmlReaderCommon.MAP_BYTE);
			response = response.replace(VmgEmlReaderCommon.STR_CID + cId,
					VmgEmlReaderCommon.STR_DATA + mType
							+ VmgEmlReaderCommon.STR_BASE64 + base64Data);
		}
		return response;
	}

	/**
	 * Decodes the Base64 text and writes it to IMG_PATH plus fileName. Write errors are ignored,
	 * and the stream is closed if it was opened.
	 */
	private void storedImageFiles(String mimeType, String fileName,
			String base64Data) {
		FileOutputStream fos = null;
		try {
			// The image part of a multipart/mixed mail comes here without writeDataFile's mkdir.
			new File(VmgEmlReaderCommon.IMG_PATH).mkdirs();
			File outFile = new File(VmgEmlReaderCommon.IMG_PATH + fileName);
			// A name taken from the mail, such as one containing "../", that resolves outside
			// IMG_PATH is not written.
			if (isInsideDirectory(new File(VmgEmlReaderCommon.IMG_PATH),
					outFile)) {
				fos = new FileOutputStream(outFile);
				byte[] wbyte = Base64.decode(base64Data, Base64.DEFAULT);
				fos.write(wbyte, 0, wbyte.length);
			}
		} catch (IOException e) {
		}
		try {
			if (fos != null) {
				fos.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * The added separator keeps siblings from matching. With base /a/img, /a/img/x passes, but
	 * /a/img2/x fails.
	 */
	private boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	private void displayWebView(String contents) {
		TextView txt = findViewById(R.id.mail_content2);
		txt.setVisibility(View.GONE);
		mTxtContents = this.findViewById(R.id.mail_content);
		mTxtContents.setVisibility(View.VISIBLE);
		String changeContent = replaceFileName(contents);
		WebSettings ws = mTxtContents.getSettings();
		// a received mail's script does not run
		ws.setJavaScriptEnabled(false);
		// as it is; loadData would read '#' and '%' as URL escapes
		mTxtContents.loadDataWithBaseURL(null, changeContent, "text/html",
				VmgEmlReaderCommon.UTF_8, null);
	}

	/**
	 * Shows the text view in place of the WebView and stores the text as the forward body. It is
	 * the only place that enables forwarding.
	 */
	private void displayWindow(String strContents) {
		mTxtContents = this.findViewById(R.id.mail_content);
		mTxtContents.setVisibility(View.GONE);
		TextView txt = findViewById(R.id.mail_content2);
		txt.setVisibility(View.VISIBLE);
		txt.setText(strContents);
		setEnabledFwdButton(true);
		this.mStrFwd = strContents;
	}

	/**
	 * Saves the part under its Content-ID plus the extension for its MIME type, then records it in
	 * mMapList for replaceFileName.
	 */
	private void writeDataFile(String contentId, String base64Data,
			String mimeType) throws Exception {

		File exFile = new File(VmgEmlReaderCommon.IMG_PATH);
		if (!exFile.exists()) {
			exFile.mkdir();
		}

		// A type that matches none of the checks keeps kind 6, and its extension comes from
		// getKindFileExtension.
		int fileKind = getKindFileType(mimeType);

		String fileName = contentId + getKindFileExtension(fileKind);

		storedImageFiles(mimeType, fileName, base64Data);

		Map<String, String> map = new HashMap<String, String>();
		map.put(VmgEmlReaderCommon.MAP_CONTENTID, contentId);
		map.put(VmgEmlReaderCommon.MAP_FILENAME, fileName);
		map.put(VmgEmlReaderCommon.MAP_MIMETYPE, mimeType);
		map.put(VmgEmlReaderCommon.MAP_BYTE, base64Data);
		mMapList.add(map);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 作成したファイルを削除
	 */
	private void deleteFile() {
		// Deletes only regular files directly inside IMG_PATH. listFiles gives null when the
		// folder is missing or unreadable.
		File file = new File(VmgEmlReaderCommon.IMG_PATH);
		File[] files = file.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].exists() && files[i].isFile()) {
				files[i].delete();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops loading, detaches the clients and destroys the WebView, then drops the reference
		// so it is not used again.
		if (mTxtContents != null) {
			mTxtContents.stopLoading();
			mTxtContents.setWebChromeClient(null);
			mTxtContents.setWebViewClient(null);
			mTxtContents.destroy();
			mTxtContents = null;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Navigates on a fling that is more horizontal than vertical and faster than 300 pixels per
	 * second. Returning true consumes it.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float absVelocityX = Math.abs(velocityX);
		float absVelocityY = Math.abs(velocityY);

		SharedPreferences sp = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		// Sort order read from preferences, ascending by default. It flips which direction means
		// next.
		int sortOrder = sp.getInt("com.prinofen.app.vmgemlreader.free.key_sort_order", VmgEmlReaderCommon.SORT_ORDER_ASC);

		float swipable = 300;

		if (absVelocityX > absVelocityY && absVelocityX > swipable) {

			// In ascending order a left-to-right flick opens the next file. Descending order
			// reverses both directions.
			if (e1.getX() < e2.getX()) {
				// left to right flick
				if (sortOrder == VmgEmlReaderCommon.SORT_ORDER_ASC) {
					viewNextMessage();
				} else {
					viewPrevMessage();
				}
			} else {
				// right to left flick
				if (sortOrder == VmgEmlReaderCommon.SORT_ORDER_ASC) {
					viewPrevMessage();
				} else {
					viewNextMessage();
				}
			}
			return true;

		} else {
			return false;
		}
	}

	/**
	 * 次のメッセージを表示
	 */
	private void viewNextMessage() {
		// Wraps to the start: with 5 entries, position 4 gives 5, which becomes 0.
		int nextPosition = mCurrentPosition + 1;
		if (nextPosition >= mLengthOfLists) {
			nextPosition = 0;
		}
		mCurrentPosition = nextPosition;
		startLaunchMode(new File(mListData[mCurrentPosition]));
	}

	/**
	 * 前のメッセージを表示
	 */
	private void viewPrevMessage() {
		// Wraps to the end: with 5 entries, position 0 gives -1, which becomes 4.
		int prevPosition = mCurrentPosition - 1;
		if (prevPosition < 0) {
			prevPosition = mLengthOfLists - 1;
		}
		mCurrentPosition = prevPosition;
		startLaunchMode(new File(mListData[mCurrentPosition]));
	}

	/**
	 * Activityを再起動
	 */
	private void startLaunchMode(File file) {

		// Passes the same list, count and new position under the keys onCreate reads, so the new
		// screen can keep navigating.
		Intent intent = new Intent();
		intent.putExtra("com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_list_of_files", mListData);
		intent.putExtra("com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_current_position",
				mCurrentPosition);
		intent.putExtra("com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_length_of_lists",
				mLengthOfLists);
		intent.putExtra("com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_current_file",
				mListData[mCurrentPosition]);

		// The viewer class follows the file extension, ignoring case: .eml and .vmg files each
		// open their own activity.
		if (VmgEmlReaderCommon.endsWithIgnoreCase(file.getPath(), ".eml")) {
			intent.setClass(getApplicationContext(),
					VmgEmlReaderDisplayEml.class);
		} else if (VmgEmlReaderCommon.endsWithIgnoreCase(file.getPath(), ".vmg")) {
			intent.setClass(getApplicationContext(),
					VmgEmlReaderDisplayVmg.class);
		}
		// With FLAG_ACTIVITY_CLEAR_TOP an existing instance of the target class and anything above
		// it are cleared, rather than a new screen being stacked for every step.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * True when the text starts with the Shift_JIS encoded-word prefix.
	 */
	private boolean isNeedToDecode(String address) {
		return VmgEmlReaderCommon.startsWithIgnoreCase(address, VmgEmlReaderCommon.ENCODE_STR_SHIFT_JIS);
	}

	/**
	 * Base64-decodes the text between that prefix and the last END_ENCODE_STR as Shift_JIS.
	 * Returns "" if the charset is unsupported.
	 */
	private String decodeAddress(String address) {
		int endIndex = address.lastIndexOf(VmgEmlReaderCommon.END_ENCODE_STR);
		String toDecode = address.substring(
				VmgEmlReaderCommon.ENCODE_STR_SHIFT_JIS.length(), endIndex);
		byte[] asByte = Base64.decode(toDecode, Base64.DEFAULT);
		String decodeStr = "";
		try {
			decodeStr = new String(asByte, VmgEmlReaderCommon.SHIFT_JIS);
		} catch (UnsupportedEncodingException e) {
		}
		return decodeStr;
	}

	/**
	 * Text between the last START_DETAIL and the last END_DETAIL, which is the bare address out of
	 * a name-plus-address string.
	 */
	private String cutAddress(String address) {
		int start = address.lastIndexOf(VmgEmlReaderCommon.START_DETAIL);
		int end = address.lastIndexOf(VmgEmlReaderCommon.END_DETAIL);
		return address.substring(start
				+ VmgEmlReaderCommon.START_DETAIL.length(), end);
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector and is reported as handled.
		mGd.onTouchEvent(event);
		return true;
	}

	private void confirmAddress(String name, String address) {

		VmgEmlReaderConfirmAddress dialFragment = new VmgEmlReaderConfirmAddress();
		Bundle bun = new Bundle();
		// An encoded name is decoded for the dialog, and only the bracketed address is passed with
		// it.
		if (isNeedToDecode(name)) {
			name = decodeAddress(name);
			address = cutAddress(address);
		}
		bun.putString(VmgEmlReaderCommon.KEY_CONF_ADDR_NAME, name);
		bun.putString(VmgEmlReaderCommon.KEY_CONF_ADDR_ADDR, address);
		dialFragment.setArguments(bun);
		dialFragment.show(getFragmentManager(), "confirm_address");
	}

	/**
	 * First match wins, by substring of the MIME type, checking BMP, JPG, PNG, GIF and TIFF in
	 * that order.
	 */
	private int getKindFileType(String mimeType) {
		int kindFileType = 6;
		if (mimeType.contains(VmgEmlReaderCommon.MIMETYPE_BMP)
				|| mimeType.contains(VmgEmlReaderCommon.MIMETYPE_XBMP)) {
			kindFileType = VmgEmlReaderCommon.FILETYPE_BMP;
		} else if (mimeType.contains(VmgEmlReaderCommon.MIMETYPE_JPG)) {
			kindFileType = VmgEmlReaderCommon.FILETYPE_JPG;
		} else if (mimeType.contains(VmgEmlReaderCommon.MIMETYPE_PNG)
				|| mimeType.contains(VmgEmlReaderCommon.MIMETYPE_XPNG)) {
			kindFileType = VmgEmlReaderCommon.FILETYPE_PNG;
		} else if (mimeType.contains(VmgEmlReaderCommon.MIMETYPE_GIF)) {
			kindFileType = VmgEmlReaderCommon.FILETYPE_GIF;
		} else if (mimeType.contains(VmgEmlReaderCommon.MIMETYPE_TIFF)
				|| mimeType.contains(VmgEmlReaderCommon.MIMETYPE_XTIFF)) {
			kindFileType = VmgEmlReaderCommon.FILETYPE_TIFF;
		}
		return kindFileType;
	}

	/**
	 * Maps a kind from getKindFileType to its extension, or "" when no kind matches.
	 */
	private String getKindFileExtension(int fileType) {
		String ext = "";
		if (fileType == VmgEmlReaderCommon.FILETYPE_BMP) {
			ext = VmgEmlReaderCommon.EXTENSION_BMP;
		} else if (fileType == VmgEmlReaderCommon.FILETYPE_JPG) {
			ext = VmgEmlReaderCommon.EXTENSION_JPG;
		} else if (fileType == VmgEmlReaderCommon.FILETYPE_PNG) {
			ext = VmgEmlReaderCommon.EXTENSION_PNG;
		} else if (fileType == VmgEmlReaderCommon.FILETYPE_GIF) {
			ext = VmgEmlReaderCommon.EXTENSION_GIF;
		} else if (fileType == VmgEmlReaderCommon.FILETYPE_TIFF) {
			ext = VmgEmlReaderCommon.EXTENSION_TIFF;
		}
		return ext;
	}
}

/*
 * Shows the help layout, reads the attachment path from the starting intent once in onCreate, and
 * wires a send button that builds the email intent at click time and a back button that finishes
 * the activity.
 */
package com.prinofen.app.vmgemlreader.free;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.io.File;

/**
 * Help screen. Its send button starts an ACTION_SEND email to PRINOFEN_EMAIL with the file at
 * KEY_HELP_PATH attached.
 */
public class VmgEmlReaderHelp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		Intent intent = this.getIntent();
		
		// Final so the click listener can read it; a missing extra leaves it null, and new
		// File(null) then throws NullPointerException on the click.
		final String path = intent.getStringExtra(VmgEmlReaderCommon.KEY_HELP_PATH);

		Button btnSend = findViewById(R.id.id_btn_send);
		btnSend.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				File file = new File(path);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { VmgEmlReaderCommon.PRINOFEN_EMAIL });
				intent.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.str_mail_subject));
				intent.putExtra(Intent.EXTRA_TEXT,
						getString(R.string.str_mail_text));
				intent.setType(VmgEmlReaderCommon.TEXT_PLAIN);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				startActivity(intent);
			}
		});

		Button btnBack = findViewById(R.id.id_btn_back);
		btnBack.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

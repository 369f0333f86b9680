/*
 * Lets the user browse device storage as a list and pick a directory for the tutorial. Every
 * resume restarts at a fixed storage root. Tapping an entry moves into it, and the upper button
 * climbs to the parent. OK hands the chosen directory to the path-confirmation tutorial screen, or
 * the parent of a selected file. The three listeners share currentPath. setDir rebuilds the
 * adapter from that path's entries and posts its installation and sorting through the handler.
 */
package com.prinofen.app.vmgemlreader.free.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.prinofen.app.vmgemlreader.free.R;
import com.prinofen.app.vmgemlreader.free.VmgEmlInfo;
import com.prinofen.app.vmgemlreader.free.VmgEmlReaderCommon;
import com.prinofen.app.vmgemlreader.free.VmgEmlReaderComparator;
import com.prinofen.app.vmgemlreader.free.VmgEmlReaderFileArrayAdapter;

import java.io.File;

public class VmgEmlReaderTutorialManualDisplay extends  Activity {
	/**
	 * Last tapped entry or directory shown; may point at a file after an item tap.
	 */
	private File currentPath;
	private ListView list;
	private VmgEmlReaderFileArrayAdapter adapter;
	private Handler handler;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tutorial_manual_list);
		list = findViewById(R.id.list);
		handler = new Handler();
		final Button btn = findViewById(R.id.id_btn_pref_setdirectory_ok);
		final Button btn_upper = findViewById(R.id.id_btn_pref_setdirectory_upper);

		//OK
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// a file was selected: use its parent directory
				if(!currentPath.isDirectory()){
					// Strips the last path segment, e.g. "/storage/emulated/0/a.vmg" becomes
					// "/storage/emulated/0".
					int tmp = currentPath.toString().lastIndexOf("/");
					String tmp_current_path =  currentPath.toString().substring(0, tmp);
					currentPath = new File(tmp_current_path);
				}
				
				Intent intent = new Intent();
				//activity遷移
				intent.setClass(getApplicationContext(), VmgEmlReaderTutorialConfirmPath.class);
				
				//EXTRAを渡す
				intent.putExtra("com.prinofen.app.vmgemlreader.free.key_kind_tutorial", VmgEmlReaderCommon.KIND_TUTORIAL_FROM_MAN);
				// The confirmation screen receives the path as a string under the shared
				// initial-path key.
				intent.putExtra(VmgEmlReaderCommon.KEY_TUTORIAL_INITIAL_PATH, currentPath.toString());
				
				startActivity(intent);
			}
		});
		
		//Upper
		btn_upper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File upper = currentPath.getParentFile();
				// getParentFile returns null at the filesystem root, so the button disables itself
				// there instead of moving.
				if(upper!=null){
					setDir(upper);
					currentPath = upper;
				}
				else {
					v.setEnabled(false);
				}
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// Moving down always leaves a parent to return to, so the upper button is
				// re-enabled after being disabled at the root.
				btn_upper.setEnabled(true);

				// Tapped files are stored too; setDir ignores non-directories, so the list stays
				// unchanged while OK later uses the file's parent.
				currentPath = ((VmgEmlInfo) parent.getItemAtPosition(position)).getSrcFile();
				setDir(currentPath);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Reset on each resume, so returning from the confirmation screen restarts browsing here.
		currentPath = new File("/storage/emulated/0/");
		setDir(currentPath);
	}

	private void setDir(File dir) {
		if (dir==null) return;
		if (dir.isDirectory()) {
			// listFiles yields null on an unreadable directory; that case becomes an empty list
			// below.
			File[] files = dir.listFiles();
			VmgEmlInfo[] src;
			int i = 0;

			if(files != null){
				src = new VmgEmlInfo[files.length];
				for (File f : files) {
					src[i] = new VmgEmlInfo(f);
					i++;
				}
			}
			else {
				src = new VmgEmlInfo[0];
			}


			adapter = new VmgEmlReaderFileArrayAdapter(this, R.layout.list_row, src);
			
			// The handler was created in onCreate, so attaching and sorting run on the UI thread
			// after the current event finishes.
			handler.post(new Runnable() {
				@Override
				public void run() {
					list.setAdapter(adapter);
					adapter.sort(new VmgEmlReaderComparator(VmgEmlReaderComparator.D_COMPARATOR_AGE, getApplicationContext()));
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

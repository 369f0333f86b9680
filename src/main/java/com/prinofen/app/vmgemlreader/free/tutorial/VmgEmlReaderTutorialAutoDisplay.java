/*
 * Lists folders found by the storage scan, each with its counts of .vmg and .eml files, and lets
 * the user pick one. It reads the shared list from VmgEmlReaderTutorialDetection without scanning,
 * so a scan must have filled it before this screen opens. Tapping a row stores its path and
 * enables the set button, which passes that path to the confirmation screen. An empty list shows a
 * not-found panel that leads to manual choice, and Back is swallowed here.
 */
package com.prinofen.app.vmgemlreader.free.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.prinofen.app.vmgemlreader.free.R;
import com.prinofen.app.vmgemlreader.free.VmgEmlReaderCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VmgEmlReaderTutorialAutoDisplay extends Activity 
{
	String mSelectPath = "";
	private int mDataNum = 0;
	Button mSetBtn = null;
	final List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE ); 
		
		setContentView(R.layout.tutorial_auto_list);
		
		// List related
		final String main_key = "main";
        final String sub_key = "sub";
		final String[] file_data;
		final String[] file_detailed;
		// A fresh instance does not scan; getListPath returns the static list left by the last
		// searchFiles call.
		VmgEmlReaderTutorialDetection detection = new VmgEmlReaderTutorialDetection();
		List<VmgEmlReaderTutorialCandidate> listFile = detection.getListPath();
		file_data = new String[listFile.size()];
		file_detailed = new String[listFile.size()];
		mDataNum = listFile.size();
		for ( int i =0;  i<mDataNum; i++ )
		{
			Map<String, String> data = new HashMap<String, String>();
			file_data[i] = listFile.get(i).getTitle();
			// For a folder with 3 vmg and 0 eml files, the subtitle is the vmg label and 3, three
			// tabs, then the eml label and 0.
			file_detailed[i] = getString(R.string.str_num_of_vmg)+Integer.toString(listFile.get(i).getCntVmg())
								+"\t\t\t"+getString(R.string.str_num_of_eml)+Integer.toString(listFile.get(i).getCntEml());
			data.put(main_key, file_data[i]);
            data.put(sub_key, file_detailed[i]);
            mList.add(data);
		}
		final SimpleAdapter adapter = new SimpleAdapter(
					this,mList, R.layout.tutorial_auto_list_row,new String[] { main_key, sub_key },
					new int[] { R.id.txtTitle, R.id.txtSubTitle }
		);
		ListView lv = findViewById(R.id.file_list);
		lv.setAdapter(adapter);
		LinearLayout ll_not_found = findViewById(R.id.ll_not_found);
		// The count comes from the adapter, so zero candidates switch to the not-found panel and
		// wire its manual button.
		if ( lv.getCount() > 0 )
		{
			lv.setVisibility(View.VISIBLE);
			ll_not_found.setVisibility(View.GONE);
		}
		else
		{
			lv.setVisibility(View.GONE);
			ll_not_found.setVisibility(View.VISIBLE);
			setManButton();
		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
			{
				ListView listView = (ListView) parent;
				LinearLayout linearLayout = (LinearLayout)view;
				// Only the visible rows exist as child views
				for ( int i=0; i<listView.getChildCount(); i++ )
				{
					LinearLayout ll = (LinearLayout)listView.getChildAt(i);
					ll.setBackgroundColor(Color.WHITE);
				}
				linearLayout.setBackgroundColor(Color.argb(128, 255, 0, 0));
				TextView title = linearLayout.findViewById(R.id.txtTitle);
				// The title text is the folder path with its trailing slash, as the scan recorded
				// it, and becomes what the confirmation screen shows.
				mSelectPath = (String)title.getText();
				notifyBtnStatus();
			}
	 	});
		setButtonToSet();
	}
	
	private void setManButton()
   	{
		Button btn = findViewById(R.id.id_btn_not_found_man);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), VmgEmlReaderTutorialManualDisplay.class );
				startActivity(intent);
				finish();
			}
		});
   	}

	@Override
	public void onResume()
	{
		super.onResume();
		// mSelectPath starts empty, so the set button stays disabled until a row is tapped;
		// refreshing here keeps the button in step when the screen resumes.
		notifyBtnStatus();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	private void notifyBtnStatus()
	{
		getSelectButton().setEnabled(!mSelectPath.isEmpty());
	}
	
	private void setButtonToSet()
   	{
   		getSelectButton().setOnClickListener(new View.OnClickListener() 
   		{
   			public void onClick(View v) 
   			{
   				Intent intent = new Intent();
   				intent.setClass(getApplicationContext(), VmgEmlReaderTutorialConfirmPath.class );
   				// Marks the flow as automatic, so the confirmation screen's No button ends the
   				// process instead of only closing that screen.
   				intent.putExtra("com.prinofen.app.vmgemlreader.free.key_kind_tutorial", VmgEmlReaderCommon.KIND_TUTORIAL_FROM_AUTO);
   				intent.putExtra(VmgEmlReaderCommon.KEY_TUTORIAL_INITIAL_PATH, mSelectPath);
   				startActivity(intent);
   				finish();
        	}
   		});
   	}
	
	private Button getSelectButton()
	{
		// Looked up once and cached, since both listener setup and every status update need it.
		if ( mSetBtn== null ) mSetBtn = findViewById(R.id.btn_tutorial_2_set);
		return mSetBtn;
	}

	// Disable back button
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		// Only the down event of Back is consumed; all other keys and events go to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) 
	    {
	        switch (event.getKeyCode()) 
	        {
		        case KeyEvent.KEYCODE_BACK:
		        	return true;
	        }
	    }
		return super.dispatchKeyEvent(event);
	}

}

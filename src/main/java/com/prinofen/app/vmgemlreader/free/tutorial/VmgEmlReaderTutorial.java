/*
 * First setup screen with two routes. Automatic detection starts a background task. Manual choice
 * opens the manual screen and closes this one.
 */
package com.prinofen.app.vmgemlreader.free.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.prinofen.app.vmgemlreader.free.R;

public class VmgEmlReaderTutorial extends Activity 
{
	/**
	 * Passed as the task's only argument when the auto-detection button is clicked.
	 */
	static public String sAsyncTaskTag = "VmgEmlReaderTutorialAutoDisplay"; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE ); 
		setContentView(R.layout.tutorial_1);
		setButtonToAutoDetection();
		setButtonToSetManually();
	}
	
	private void setButtonToAutoDetection()
   	{
   		Button btn = findViewById(R.id.id_tutorial_1_btn_1);
   		btn.setOnClickListener(new View.OnClickListener() 
   		{
   			public void onClick(View v) 
   			{
    			// A new task object is built per click, since an AsyncTask instance can execute
    			// only once; this screen stays open meanwhile.
    			new VmgEmlReaderTutorialAsyncTask(VmgEmlReaderTutorial.this).execute(sAsyncTaskTag);
        	}
   		});
   	}
	
	private void setButtonToSetManually()
   	{
   		Button btn = findViewById(R.id.id_tutorial_1_btn_2);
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
}

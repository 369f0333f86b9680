/*
 * Shows the chosen folder path and asks the user to accept it. Yes saves the displayed path under
 * the directory preference that the splash screen checks, then opens the main reader. No closes
 * this screen when reached from manual choice and ends the whole process otherwise.
 */
package com.prinofen.app.vmgemlreader.free.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.prinofen.app.vmgemlreader.free.R;
import com.prinofen.app.vmgemlreader.free.VmgEmlReader;
import com.prinofen.app.vmgemlreader.free.VmgEmlReaderCommon;

public class VmgEmlReaderTutorialConfirmPath extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE ); 
		
		setContentView(R.layout.confirm_path);
		setInitialPath(getIntent().getStringExtra(VmgEmlReaderCommon.KEY_TUTORIAL_INITIAL_PATH));
		// A missing kind extra defaults to -1, which is not the manual kind, so No then ends the
		// process.
		setEachButton(getIntent().getIntExtra("com.prinofen.app.vmgemlreader.free.key_kind_tutorial", -1));
	}

	private void setInitialPath(String _path)
	{
		TextView tv = findViewById(R.id.id_initial_path);
		tv.setText(_path);
	}
	
	private void setEachButton(final int kindfrom)
	{
		final Button btnYes = findViewById(R.id.id_yes_accept);
		btnYes.setOnClickListener(new View.OnClickListener() 
		{
   			public void onClick(View v) 
   			{
   				final TextView tv = findViewById(R.id.id_initial_path);
   				// The path is read back from the TextView, so what gets saved is exactly what was
   				// displayed.
   				String path = tv.getText().toString();
   				SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
	            SharedPreferences.Editor editor = pref.edit();
	            editor.putString("com.prinofen.app.vmgemlreader.free.key_pref_directory", path);
	            editor.commit();
	            Intent intent = new Intent();
	            intent.setClass(getApplicationContext(), VmgEmlReader.class );
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 		startActivity(intent);
		 		finish();
        	}
   		});

		Button btnNo = findViewById(R.id.id_no_finish_app);
   		// Only the label changes here; the click handler repeats the same test to pick its action.
   		if ( kindfrom == VmgEmlReaderCommon.KIND_TUTORIAL_FROM_MAN )
   		{
   			btnNo.setText(R.string.cancel);
   		}
		btnNo.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if ( kindfrom == VmgEmlReaderCommon.KIND_TUTORIAL_FROM_MAN )
   	   			{
					finish();
   	   			}
				else
				{
					// killProcess stops this app's process at once, without finishing the other
					// activities.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});
	}
}

package com.prinofen.app.vmgemlreader.free.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Runs the folder detection off the main thread for the tutorial's auto button, then opens the
 * list of detected folders.
 */
public class VmgEmlReaderTutorialAsyncTask extends AsyncTask<String, Void, Boolean>
{
	private Activity mActivity = null;
	
	public VmgEmlReaderTutorialAsyncTask(Activity _act)
	{
		mActivity = _act;
	}
	
	@Override
	protected Boolean doInBackground(String... _tag)
	{
		// Fills the static list that VmgEmlReaderTutorialAutoDisplay reads.
		return new VmgEmlReaderTutorialDetection().searchFiles();
	}
	
	@Override
	protected void onPostExecute(Boolean _result)
	{
		Intent intent = new Intent();
		intent.setClass(mActivity.getApplicationContext(), VmgEmlReaderTutorialAutoDisplay.class );
		mActivity.startActivity(intent);
		// Finished so back from the list does not return here, as the manual button does.
		mActivity.finish();
	}
}

/*
 * Splash screen that initializes the ads SDK, waits two seconds, then checks four runtime
 * permissions and either moves on or asks for them. Once all are granted, it opens the tutorial
 * when no directory has been saved yet and the main reader otherwise. It then finishes, so Back
 * does not return here. A denial shows a warning and closes the screen.
 */
package com.prinofen.app.vmgemlreader.free;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.Toast;

import com.prinofen.app.vmgemlreader.free.tutorial.VmgEmlReaderTutorial;
import com.google.android.gms.ads.MobileAds;

public class VmgEmlReaderSplash extends Activity
{
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
        requestWindowFeature( Window.FEATURE_NO_TITLE ); 
        setContentView(R.layout.splash);
        MobileAds.initialize(this, getString(R.string.app_id));
        // The Handler is created on the main thread, so the delayed checkPermissions and any
        // permission dialog run on the UI thread.
        new Handler().postDelayed(new splashHandler(), 2000L); 
    }
	
    /**
     * Runnable posted from onCreate; it only delegates to checkPermissions.
     */
    class splashHandler implements Runnable
    {
    	public void run()
    	{
    		checkPermissions();
        }
    }

    private void checkPermissions() {
	    if (ContextCompat.checkSelfPermission(this,  Manifest.permission.INTERNET) == 
	    		PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, 
	    				Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && 
	    				ContextCompat.checkSelfPermission(this,  Manifest.permission.READ_PHONE_STATE)
	    				== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, 
	    						Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)  {
	        launchLauncher();
	    } else {
	    	ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.INTERNET,Manifest.permission.READ_CONTACTS,
							Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE},
					0);
	    }
	}
    
    private void launchLauncher(){
    	Intent intent = null;
        SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // This is the directory key that the path confirmation screen writes; an absent or empty
        // value means setup was never completed.
        String prefDirectory = pref.getString("com.prinofen.app.vmgemlreader.free.key_pref_directory", "");
        if(prefDirectory.isEmpty())
        {
        	intent = new Intent(getApplication(), VmgEmlReaderTutorial.class);
        }
        else
        {
        	intent = new Intent(getApplication(), VmgEmlReader.class);
        }
        startActivity(intent);
        finish();
    }
    
    @Override
	public void onRequestPermissionsResult(int _requestCode, String _permissions[], 
                                           int[] _grantResults) {
		switch (_requestCode) {
			// Matches request code 0 passed to requestPermissions. Every requested permission must
			// be granted, as checkPermissions requires.
			case 0: {
				// An empty result array, as when the request is interrupted, counts as denied;
				// otherwise a single non-granted entry is enough to refuse.
				boolean granted = _grantResults.length > 0;
				for (int result : _grantResults) {
					granted = granted && result == PackageManager.PERMISSION_GRANTED;
				}
				if (granted) {
					launchLauncher();
				}
				else {
					Toast.makeText(getApplicationContext(),getString(R.string.str_warning_permission), Toast.LENGTH_LONG).show();
					finish();
				}
				return;
			}
		}
	}       
}

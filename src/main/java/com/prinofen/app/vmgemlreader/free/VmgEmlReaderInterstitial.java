/*
 * Creates one interstitial ad and requests it. When the ad finishes loading, a counter in the
 * app's SharedPreferences decides whether to show it. initialInterstitial must run first, since
 * loading and showing both use the ad it stores in mInterstitialAd.
 */
package com.prinofen.app.vmgemlreader.free;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class VmgEmlReaderInterstitial 
{
	private InterstitialAd mInterstitialAd;
	private Context mContext = null;
	
	public VmgEmlReaderInterstitial(Context _context)
	{
		mContext = _context;
		
	}

	public void initialInterstitial()
	{
		mInterstitialAd = newInterstitialAd();
		loadInterstitial();
	}

	private InterstitialAd newInterstitialAd() 
    {
        InterstitialAd interstitialAd = new InterstitialAd(mContext);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(new AdListener() 
        {
            @Override
            public void onAdLoaded() {
            	showInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
            }
        });
        return interstitialAd;
    }
	
	private void showInterstitial() 
    {
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // The counter rises on each load while below 4, so loads that see 0, 1, 2 and 3 only
        // count, and the fifth, seeing 4, shows the ad and resets to 0. If the ad is not ready at
        // that point the count keeps rising and a later load shows it.
        int cntForAd = pref.getInt("com.prinofen.app.vmgemlreader.free.VmgEmlReader.KEY_CNT_SHOULD_AD_SHOW", 0);
        SharedPreferences.Editor editor = pref.edit();
        if ( cntForAd < 4 )
        {
        	editor.putInt("com.prinofen.app.vmgemlreader.free.VmgEmlReader.KEY_CNT_SHOULD_AD_SHOW",cntForAd+1);
        }
        else if (mInterstitialAd != null && mInterstitialAd.isLoaded()) 
        {
        	// Show the ad only every few loads and reset the counter
        	mInterstitialAd.show();
            editor.putInt("com.prinofen.app.vmgemlreader.free.VmgEmlReader.KEY_CNT_SHOULD_AD_SHOW",0);
        } 
        else 
        {
        	editor.putInt("com.prinofen.app.vmgemlreader.free.VmgEmlReader.KEY_CNT_SHOULD_AD_SHOW",cntForAd+1);
        }
        // commit writes synchronously, so the new count is stored before the method returns.
        editor.commit();
    }
	
	private void loadInterstitial() 
    {
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        mInterstitialAd.loadAd(adRequest);
    }
}

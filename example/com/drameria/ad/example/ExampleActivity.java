/*
 * Shows one WanghaoJUHEView as the whole screen, refreshes the online parameters, starts the
 * banner and an interstitial, and clears the ad cache when the Activity is destroyed.
 */
package com.drameria.ad.example;

import android.app.Activity;
import android.os.Bundle;

import com.drameria.ad.WanghaoJUHEView;
import com.mobclick.android.MobclickAgent;

/**
 * A host app's part: puts the banner on screen, asks for the online parameters and starts both ads.
 */
public class ExampleActivity extends Activity {

    WanghaoJUHEView banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        banner = new WanghaoJUHEView(this);
        setContentView(banner);
        MobclickAgent.updateOnlineConfig(this);
        banner.startBannerLoadAd();
        // true is the isOnstart flag; the tests expect that with false an interstitial shows only
        // on some calls.
        banner.startInterstitialAd(this, true);
    }

    @Override
    protected void onDestroy() {
        WanghaoJUHEView.removeAdCache();
        super.onDestroy();
    }
}

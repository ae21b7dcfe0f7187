/*
 * Builds the house ad from the Umeng online parameter. getAdView parses the JSON, adds a TextView
 * and a click handler, and posts the outcome to the main looper, where adType decides whether the
 * view first goes into a Dialog. A listener given through setAdListener before that post runs
 * hears success, failure or a click.
 */
package com.drameria.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import org.json.JSONObject;

/**
 * The house ad, served as the online parameter wanghao_ad: {"text": "...", "url": "..."}. As a
 * banner (adType 1) it reports success once loaded; as an interstitial (adType 2) it shows itself
 * in a Dialog over its Activity first. A click opens the url.
 */
public class WanghaoAdView extends LinearLayout {

    public interface OnAdListener {
        void onAdLoadSuccessed(View view);

        void onAdLoadFailed(String msg);

        void onAdLoadClicked();
    }

    private static final String WANGHAO_AD_PARAMCONFIG = "wanghao_ad";

    /**
     * Only 2 is treated as an interstitial; every other value takes the banner path.
     */
    private final int adType;
    /**
     * May stay null; every callback checks it first.
     */
    private OnAdListener listener;

    public WanghaoAdView(Context context, AttributeSet attrs, int adType) {
        super(context, attrs);
        this.adType = adType;
    }

    public void setAdListener(OnAdListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null when no house ad is set online or it can't be read. Otherwise shows its text
     * and returns this; the outcome is posted to the main looper, so a listener set right after
     * this call receives it.
     */
    public WanghaoAdView getAdView() {
        // Final so the click listener can capture it; it is set only inside the try.
        final String url;
        try {
            // An unset or non-JSON parameter, or one without text or url, throws here, and
            // getAdView returns null before posting, so no listener is ever called.
            JSONObject ad = new JSONObject(MobclickAgent.getConfigParams(getContext(), WANGHAO_AD_PARAMCONFIG));
            url = ad.getString("url");
            TextView text = new TextView(getContext());
            text.setText(ad.getString("text"));
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(0xFFE8F5E9);
            text.setPadding(16, 16, 16, 16);
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } catch (Exception e) {
            return null;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url opens in whatever app handles ACTION_VIEW; the listener hears the click
                // only after that start returns.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                if (listener != null) {
                    listener.onAdLoadClicked();
                }
            }
        });
        // Posting to the main looper keeps the Dialog and listener work on the UI thread, whatever
        // thread calls getAdView.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adType == 2) {
                    // An application context or a finishing Activity can't host a Dialog, so the
                    // failure is reported and the success callback is skipped.
                    if (!(getContext() instanceof Activity) || ((Activity) getContext()).isFinishing()) {
                        if (listener != null) {
                            listener.onAdLoadFailed("no activity to show the house ad over");
                        }
                        return;
                    }
                    Dialog dialog = new Dialog(getContext());
                    // The view becomes the Dialog's content; if it already had a parent,
                    // setContentView would throw.
                    dialog.setContentView(WanghaoAdView.this);
                    dialog.show();
                }
                // Banners reach this at once; interstitials reach it only after their dialog is
                // shown.
                if (listener != null) {
                    listener.onAdLoadSuccessed(WanghaoAdView.this);
                }
            }
        });
        // Returned before any callback runs.
        return this;
    }
}

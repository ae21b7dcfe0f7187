// Stand-in for the Baidu Mobads SDK's banner view: a plain placeholder, not the real ad service.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class AdView extends FrameLayout {

    private AdViewListener listener;

    /** The stand-in serves no account, so the app's keys are not kept. */
    public static void setAppSec(Context context, String appSec) {
    }

    /**
     * The app id is dropped as well; the Baidu SDK identifies the app with it in ad requests.
     */
    public static void setAppSid(Context context, String appSid) {
    }

    public AdView(Context context) {
        super(context);
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo ni = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (ni != null && ni.isConnected()) {
                    TextView text = new TextView(getContext());
                    text.setText("Baidu");
                    text.setTextColor(Color.BLACK);
                    text.setBackgroundColor(0xFFFFC107);
                    text.setGravity(Gravity.CENTER);
                    addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, 100));
                    if (listener != null) {
                        listener.onAdReady(AdView.this);
                    }
                    if (listener != null) {
                        listener.onAdShow(new JSONObject());
                    }
                } else if (listener != null) {
                    listener.onAdFailed("no network");
                }
            }
        });
    }
}

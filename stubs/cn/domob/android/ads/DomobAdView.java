// Stand-in for the Domob SDK's banner view: a plain placeholder, not the real ad service.
package cn.domob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class DomobAdView extends FrameLayout {

    private DomobAdEventListener listener;

    /**
     * publisherId, ppid and size are ignored in this stub; the Domob SDK uses the publisher and
     * placement ids to request its ad.
     */
    public DomobAdView(Context context, String publisherId, String ppid, String size) {
        super(context);
    }

    public void setAdEventListener(DomobAdEventListener listener) {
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
                    text.setText("Domob");
                    text.setTextColor(Color.WHITE);
                    text.setBackgroundColor(0xFF1565C0);
                    text.setGravity(Gravity.CENTER);
                    addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, 100));
                    if (listener != null) {
                        listener.onDomobAdReturned(DomobAdView.this);
                    }
                } else if (listener != null) {
                    listener.onDomobAdFailed(DomobAdView.this, DomobAdManager.ErrorCode.NETWORK_ERROR);
                }
            }
        });
    }
}

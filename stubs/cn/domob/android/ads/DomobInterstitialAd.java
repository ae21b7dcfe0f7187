// Stand-in for the Domob SDK's interstitial: shows the Domob placeholder in a Dialog, not a real ad.
package cn.domob.android.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class DomobInterstitialAd {

    private final Context context;
    private DomobInterstitialAdListener listener;

    /**
     * The ids and size are ignored here; the Domob SDK requests its interstitial with them.
     */
    public DomobInterstitialAd(Context context, String publisherId, String ppid, String size) {
        this.context = context;
    }

    public void setInterstitialAdListener(DomobInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadInterstitialAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (listener == null) {
                    return;
                }
                if (ni != null && ni.isConnected()) {
                    listener.onInterstitialAdReady();
                } else {
                    listener.onInterstitialAdFailed(DomobAdManager.ErrorCode.NETWORK_ERROR);
                }
            }
        });
    }

    public void showInterstitialAd(Context activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new DomobAdView(activity, null, null, null));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onInterstitialAdDismiss();
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onInterstitialAdPresent();
        }
    }
}

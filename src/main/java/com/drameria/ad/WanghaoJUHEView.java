/*
 * Rotates banner ads from several networks inside a LinearLayout and shows occasional
 * interstitials. Each network is picked by a weighted random draw from a time-of-day config, which
 * comes from a Umeng online parameter or a built-in JSON default. startBannerLoadAd parses and
 * caches that config, finds the hour window containing now and passes its list to rotateBannerAD,
 * which appends a new ad view. When the ad reports success, nextAdReturnedHandler drops the older
 * children and nextThread is scheduled to repeat the cycle; a failure reposts nextThread at once.
 * monitorThread forces a reload when no activity is seen for a while, window visibility changes
 * start or stop both loops, and startInterstitialAd follows the same config path to show a
 * full-screen ad.
 */
package com.drameria.ad;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.domob.android.ads.DomobAdEventListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;
import cn.domob.android.ads.DomobInterstitialAd;
import cn.domob.android.ads.DomobInterstitialAdListener;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.drameria.szhuoweiwannengjiami.util.Logger;
import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengOnlineConfigureListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Handler fields are created with no Looper argument during construction, so the view must be
 * built on a thread with a Looper, normally the UI thread, and every posted runnable and message
 * below runs there.
 */
public class WanghaoJUHEView extends LinearLayout {

    /**
     * Publisher, app and placement identifiers handed to the Domob and Baidu SDKs whenever an ad
     * object is built.
     */
    public static final String Domob_KEY = "YOUR_DOMOB_PUBLISHER_ID";
    public static final String BaiduMobAd_APP_ID = "YOUR_BAIDU_APP_ID";
    public static final String BaiduMobAd_APP_SEC = "YOUR_BAIDU_APP_SEC";

    public static final String Domob_Splash_PPID = "YOUR_DOMOB_SPLASH_PPID";
    public static final String Domob_Banner_PPID = "YOUR_DOMOB_BANNER_PPID";
    private static final String Domob_Interstitial_PPID = "YOUR_DOMOB_INTERSTITIAL_PPID";

    private static final String Adcocoa_ID = "YOUR_ADCOCOA_ID";

    /**
     * Folder names under the external storage root whose direct files removeAdCache deletes.
     */
    public static final String[] Donwload_AD_Cache_Dir_Array = { "diandong", "bddownload" };
    /**
     * use for ensure waht time the next ad have retured!
     */
    private long lastAdShowTime = 0;

    /**
     * Read only by getTopActivity to query the running task list.
     */
    private ActivityManager activityManager;

    private String tempAdcocoa_ID;

    private static final String Diandong_KEY = "YOUR_DIANDONG_KEY";
    /**
     * Umeng online parameter names that hold the banner and interstitial JSON configs.
     */
    private static final String BANNER_PARAMCONFIG = "banner_domob_baidu";
    private static final String INTERSTITIAL_PARAMCONFIG = "interstitial_baidu";

    /**
     * Fallback banner config. Each element gives t as start and end hour, r as comma-separated
     * weights, and p as network names matched to those weights by position; here the 9-18 window
     * splits 20/5/75 between b_domob, b_wanghao and b_baidu.
     */
    private static final String defaultBannerJSONstring = "[{\"t\":\"9,18\",\"r\":\"20,5,75\",\"p\":\"b_domob,b_wanghao,b_baidu\"},{\"t\":\"18,9\",\"r\":\"25,5,70\",\"p\":\"b_domob,b_wanghao,b_baidu\"}]";
    /**
     * Interstitial fallback: f_wanghao has weight 0 and f_baidu 100, so getRation, whose draw is
     * at least 1, picks f_baidu every time.
     */
    private static final String defaultInterstitialJSONstring = "[{\"t\":\"9,17\",\"r\":\"0,100\",\"p\":\"f_wanghao,f_baidu\"},{\"t\":\"17,9\",\"r\":\"0,100\",\"p\":\"f_wanghao,f_baidu\"}]";

    /**
     * Receives one message per successful banner load and prunes the layout so that only the view
     * that just succeeded remains.
     */
    private Handler nextAdReturnedHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                NextAdSuccessItem obj = (NextAdSuccessItem) msg.obj;
                // With a single child there is nothing to prune, so that child stays even when its
                // tag differs from the returned request.
                if (getChildCount() > 1) {
                    List<View> viewDeleteList = new ArrayList<View>();
                    for (int i = 0; i < getChildCount(); i++) {
                        View childAt = getChildAt(i);
                        // Tags are the request-time strings set in getAdViewByName, so this keeps
                        // the view whose request succeeded and removes older or still-pending
                        // views.
                        if (!childAt.getTag().equals(obj.requestTime)) {
                            viewDeleteList.add(childAt);
                        }
                    }

                    for (View v : viewDeleteList) {
                        removeView(v);
                    }
                }
                // Marks fresh activity so monitorThread defers its forced reload.
                lastAdShowTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Handler nextHandler = new Handler();
    /**
     * Runs one banner request cycle. It is posted at once after a failure, and
     * NEXT_AD_REQUEST_TIME after a success.
     */
    private Runnable nextThread = new Runnable() {
        @Override
        public void run() {
            try {
                Logger.e("Next ad start request...........");
                // Dropping any other queued copy first stops an immediate post and a delayed post
                // from both firing and loading two ads.
                nextHandler.removeCallbacks(this);
                startBannerLoadAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    Handler monitorHandler = new Handler();
    /**
     * Watchdog that reposts itself every MONITOR_SPAN_TIME while the window is visible, restarting
     * the banner cycle when it appears stalled.
     */
    private Runnable monitorThread = new Runnable() {
        @Override
        public void run() {
            try {
                System.out.println("守护进程...............");
                monitorHandler.removeCallbacks(this);
                // Example: if the last ad returned at 0 s and nothing else touched lastAdShowTime,
                // a tick at 31 s sees 31000 > 30000, cancels the pending nextThread and requests
                // directly.
                if (System.currentTimeMillis() - lastAdShowTime > MONITOR_SPAN_TIME) {
                    // 负责下一个广告没有在出现 没有按时来重新请求广告
                    nextHandler.removeCallbacks(nextThread);
                    startBannerLoadAd();
                    monitorHandler.postDelayed(monitorThread, MONITOR_SPAN_TIME);
                } else {
                    // No reload is needed. Moving the mark to now makes the next tick measure from
                    // this one unless an ad return or visibility change updates it first.
                    lastAdShowTime = System.currentTimeMillis();
                    monitorHandler.postDelayed(monitorThread, MONITOR_SPAN_TIME);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    Context lastContext = null;

    /**
     * Interstitial config keyed by hour window, built lazily by startInterstitialAd and emptied
     * when new online config data arrives, which forces a rebuild on the next call.
     */
    Map<HTime, List<Ration>> interstitialConfig = null;

    /**
     * Both constructors fetch the ActivityManager and reset the first-show flag through init.
     */
    public WanghaoJUHEView(Context context) {
        super(context);
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        init(context);
    }

    public WanghaoJUHEView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        init(context);
    }

    // 广告显示后请求下一个广告的时间间隔
    final private static long NEXT_AD_REQUEST_TIME = 1000 * 20;
    // 守护检查的时间间隔
    final private static long MONITOR_SPAN_TIME = 1000 * 30;
    /**
     * Percent threshold for interstitials: startInterstitialAd proceeds only when its 0-99 roll is
     * at most this value, unless the call is an on-start one.
     */
    private static final int FLOAT_AD_SHOW_RANDOM = 20;

    /**
     * Default shared preferences, used for the wanghaoAdFirstShow flag that gates automatic start
     * on visibility.
     */
    private SharedPreferences spf;

    /**
     * Builds the banner view for the drawn network name and wires its callbacks into the rotation
     * cycle. It returns null only for the WanghaoAdView path when that view cannot be built.
     */
    private View getAdViewByName(final Ration ration) {
        System.out.println("Ration  AD..." + ration.name);
        // Every pick is logged as a Umeng event named after the network.
        MobclickAgent.onEvent(getContext(), ration.name);
        ViewGroup vv = null;
        if (ration.name.equals("b_domob")) {
            final DomobAdView adView = new DomobAdView(getContext(), Domob_KEY, Domob_Banner_PPID, "320x50");
            vv = adView;
            // The creation time in milliseconds becomes the view tag that nextAdReturnedHandler
            // matches against on success.
            final String requestTime = System.currentTimeMillis() + "";
            adView.setTag(requestTime);
            adView.setAdEventListener(new DomobAdEventListener() {
                @Override
                public void onDomobAdClicked(DomobAdView view) {
                    Log.i("DomobSDKDemo", "onDomobAdClicked");
                }

                @Override
                public void onDomobAdOverlayDismissed(DomobAdView view) {
                    Log.i("DomobSDKDemo", "Overrided be dismissed");
                }

                @Override
                public void onDomobAdOverlayPresented(DomobAdView view) {
                    Log.i("DomobSDKDemo", "overlayPresented");
                }

                @Override
                public Context onDomobAdRequiresCurrentContext() {
                    // The Domob SDK asks for a context on demand, and this view's own context is
                    // returned.
                    return getContext();
                }

                @Override
                public void onDomobAdReturned(DomobAdView view) {
                    System.out.println("DomobAdView   AdReturned================");
                    // Success: prune older views, stop listening to this view, and schedule the
                    // next request in 20 seconds.
                    Message m = nextAdReturnedHandler.obtainMessage(0);
                    m.obj = new NextAdSuccessItem(requestTime);
                    nextAdReturnedHandler.sendMessage(m);
                    view.setAdEventListener(null);
                    nextHandler.postDelayed(nextThread, NEXT_AD_REQUEST_TIME);
                }

                @Override
                public void onDomobAdFailed(DomobAdView view, DomobAdManager.ErrorCode errorCode) {
                    Log.i("DomobSDKDemo", "onDomobAdFailed");
                    // Failure: detach the listener, remove the failed view and request a
                    // replacement immediately.
                    adView.setAdEventListener(null);
                    removeView(view);
                    nextHandler.post(nextThread);
                }

                @Override
                public void onDomobLeaveApplication(DomobAdView view) {
                    Log.i("DomobSDKDemo", "onDomobLeaveApplication");
                }

            });
        } else if (ration.name.equals("b_baidu")) {
            // The Baidu app id and secret are set on the SDK before each AdView is created.
            AdView.setAppSec(getContext(), BaiduMobAd_APP_SEC);
            AdView.setAppSid(getContext(), BaiduMobAd_APP_ID);
            final AdView adView = new AdView(getContext());
            vv = adView;
            final String requestTime = System.currentTimeMillis() + "";
            adView.setTag(requestTime);
            adView.setListener(new AdViewListener() {
                @Override
                public void onAdClick(JSONObject info) {
                }

                @Override
                public void onAdFailed(String reason) {
                    System.out.println("BaiduAdView   onAdFailed================");
                    nextHandler.post(nextThread);
                    adView.setListener(null);
                    removeView(adView);
                }

                @Override
                public void onAdReady(AdView view) {
                }

                @Override
                public void onAdShow(JSONObject info) {
                    // onAdShow and onAdSwitch are both treated as success; whichever fires first
                    // clears the listener, so one cycle schedules only one follow-up request.
                    System.out.println("BaiduAdView   onAdShow================");
                    Message m = nextAdReturnedHandler.obtainMessage(0);
                    m.obj = new NextAdSuccessItem(requestTime);
                    nextAdReturnedHandler.sendMessage(m);
                    nextHandler.postDelayed(nextThread, NEXT_AD_REQUEST_TIME);
                    adView.setListener(null);
                }

                @Override
                public void onAdSwitch() {
                    System.out.println("BaiduAdView   onAdSwitch================");
                    Message m = nextAdReturnedHandler.obtainMessage(0);
                    m.obj = new NextAdSuccessItem(requestTime);
                    nextAdReturnedHandler.sendMessage(m);
                    adView.setListener(null);
                    nextHandler.postDelayed(nextThread, NEXT_AD_REQUEST_TIME);
                }

                @Override
                public void onVideoClickAd() {
                }

                @Override
                public void onVideoClickClose() {
                }

                @Override
                public void onVideoClickReplay() {
                }

                @Override
                public void onVideoError() {

                }

                @Override
                public void onVideoFinish() {
                }

                @Override
                public void onVideoStart() {
                }

            });
        } else {
            // Any name other than b_domob or b_baidu, including b_wanghao, builds a WanghaoAdView
            // with the third argument 1.
            final WanghaoAdView adView = new WanghaoAdView(getContext(), null, 1).getAdView();
            vv = adView;
            //有可能在这一刻 原来的广告还正在显示呢   所以如果在原来的位置添加一个空的View的话，原来的广告就看不到了.
            if (vv != null) {
                final String requestTime = System.currentTimeMillis() + "";
                adView.setTag(requestTime);
                adView.setAdListener(new WanghaoAdView.OnAdListener() {

                    @Override
                    public void onAdLoadSuccessed(View view) {
                        System.out.println("WanghaoAdView   AdReturned================");
                        Message m = nextAdReturnedHandler.obtainMessage(0);
                        m.obj = new NextAdSuccessItem(requestTime);
                        nextAdReturnedHandler.sendMessage(m);
                        adView.setAdListener(null);
                        nextHandler.postDelayed(nextThread, NEXT_AD_REQUEST_TIME);
                    }

                    @Override
                    public void onAdLoadFailed(String msg) {
                        System.out.println("WanghaoAdView   onAdLoadFailed================" + msg);
                        adView.setAdListener(null);
                        // On failure the next request is posted at once; this view is not removed
                        // here, so it stays until a later success prunes it.
                        nextHandler.post(nextThread);
                    }

                    public void onAdLoadClicked() {

                    }
                });
            } else {
                // No view could be built, so the cycle is restarted immediately, and the null
                // return tells rotateBannerAD to add nothing.
                nextHandler.post(nextThread);
            }
        }
        return vv;
    }

    /**
     * Returns the class name of the activity at the top of the most recent task, taking the first
     * entry from getRunningTasks(1).
     */
    private String getTopActivity() {
        ActivityManager.RunningTaskInfo runningTaskInfo = activityManager.getRunningTasks(1).get(0);
        final ComponentName cn = runningTaskInfo.topActivity;
        System.out.println("==" + getContext().getClass() + "//" + cn.getClassName());
        return cn.getClassName();
    }

    /**
     * Empties the ad download folders on external storage in a background thread, so the caller
     * does not wait on disk work. It does nothing when storage is not mounted.
     */
    public static void removeAdCache() {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                final String SDPATH = Environment.getExternalStorageDirectory() + "/";
                new Thread() {
                    public void run() {
                        for (String dirName : Donwload_AD_Cache_Dir_Array) {
                            try {
                                // Each folder has its own try, so a failure in one does not stop
                                // cleanup of the next.
                                File dir = new File(SDPATH + dirName);
                                if (dir.exists() && dir.isDirectory()) {
                                    File[] f = dir.listFiles();
                                    if (f != null && f.length > 0) {
                                        for (File file : f) {
                                            // Only files directly inside the folder are deleted;
                                            // File.delete does not remove a subdirectory that
                                            // still has content.
                                            file.delete();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按权重显示广告
     * 
     * @param rationsList
     */
    public Ration getRation(List<Ration> rationsList) {
        // Cumulative-weight draw. Example with weights 20,5,75 for b_domob,b_wanghao,b_baidu: a
        // draw of 1-20 picks b_domob, 21-25 picks b_wanghao and 26-100 picks b_baidu.
        int mark = 0;
        Ration ration = null;
        if (rationsList != null && rationsList.size() != 0) {
            try {
                // Any draw from a non-empty list clears the first-show flag, which lets
                // onWindowVisibilityChanged start the loops automatically later.
                spf.edit().putBoolean("wanghaoAdFirstShow", false).commit();
                Random rd = new Random();
                // The draw is uniform over 1..100, so weights summing to 100 map directly to
                // percentages.
                int pro = rd.nextInt(100) + 1;
                for (Iterator<Ration> iter = rationsList.iterator(); iter.hasNext();) {
                    ration = iter.next();
                    mark += ration.weight;
                    if (mark >= pro) {
                        return ration;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When the weights sum to less than the draw, the loop ends with ration still holding the
        // last element, and that element is returned; null results only from a null or empty list.
        return ration;
    }

    /**
     * Each new instance sets the shared flag to true, so the first visibility change does not
     * start rotation until something has called getRation.
     */
    void init(Context context) {
        spf = PreferenceManager.getDefaultSharedPreferences(context);
        spf.edit().putBoolean("wanghaoAdFirstShow", true).commit();
    }

    /**
     * Returns true only when an active network exists and reports itself available.
     */
    public boolean isNetActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                return ni.isAvailable();
            }
        }
        return false;
    }

    /**
     * Starts or stops both the banner cycle and the watchdog as the window is shown or hidden.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        try {
            System.out.println("onWindowVisibilityChanged===" + visibility);
            // Resetting the mark on every change keeps the watchdog from firing right after the
            // window returns from a long hidden period.
            lastAdShowTime = System.currentTimeMillis();// 上一次广告显示的时间
            switch (visibility) {
                case GONE:
                case INVISIBLE:
                    // Hiding cancels both pending runnables, so no requests run while the window
                    // is not visible.
                    nextHandler.removeCallbacks(nextThread);
                    monitorHandler.removeCallbacks(monitorThread);
                    break;
                case VISIBLE:
                    // Loops restart only after a draw has cleared wanghaoAdFirstShow; before that,
                    // callers must start the first cycle with startBannerLoadAd.
                    if (!spf.getBoolean("wanghaoAdFirstShow", false) && visibility == View.VISIBLE) {
                        if (nextHandler != null && nextThread != null) {
                            nextHandler.post(nextThread);
                        }
                        monitorHandler.post(monitorThread);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws up to ten times and stops at the first non-null pick. The new view is appended below
     * the current one and only replaces it through nextAdReturnedHandler.
     */
    void rotateBannerAD(List<Ration> rationsList) {
        try {
            int index = 0;
            Ration ration;
            // Up to ten draws, though getRation yields null only for a null or empty list or an
            // exception, so repeated draws rarely change the result.
            do {
                ration = getRation(rationsList);
                index++;
            } while (ration == null && index < 10);

            if (ration != null) {
                View adView = getAdViewByName(ration);
                if (adView != null) {
                    // A null view means getAdViewByName has already posted a retry, so nothing
                    // else needs to happen here.
                    addView(adView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                    System.out.println("AdView added......");
                } else {
                    System.out.println("AdView is null......");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one interstitial network from the list and loads and shows it with the given context;
     * failures are logged or ignored and do not trigger a retry.
     */
    void rotateInterstitialAD(final Context context, List<Ration> rationsList) {
        try {

            int index = 0;
            Ration ration;
            do {
                ration = getRation(rationsList);
                index++;
            } while (ration == null && index < 10);

            if (ration == null) {
                return;
            }

            System.out.println("Float AD is show :" + ration.name + "...........");
            MobclickAgent.onEvent(context, ration.name);
            if (ration.name.equals("f_domob")) {
                // The Domob interstitial is loaded first and shown from onInterstitialAdReady,
                // with the listener cleared there so it is shown once.
                final DomobInterstitialAd mInterstitialAd = new DomobInterstitialAd(context, Domob_KEY, Domob_Interstitial_PPID, "300x250");
                mInterstitialAd.setInterstitialAdListener(new DomobInterstitialAdListener() {
                    @Override
                    public void onInterstitialAdClicked(DomobInterstitialAd ad) {
                        Log.i("DomobSDKDemo", "onInterstitialAdClicked");
                    }

                    @Override
                    public void onInterstitialAdDismiss() {
                        // After dismissal the same interstitial object starts loading again.
                        mInterstitialAd.loadInterstitialAd();
                        Log.i("DomobSDKDemo", "onInterstitialAdDismiss");
                    }

                    @Override
                    public void onInterstitialAdFailed(DomobAdManager.ErrorCode errorCode) {
                        Log.i("DomobSDKDemo", "onInterstitialAdFailed");
                    }

                    @Override
                    public void onInterstitialAdLeaveApplication() {
                        Log.i("DomobSDKDemo", "onInterstitialAdLeaveApplication");
                    }

                    @Override
                    public void onInterstitialAdPresent() {
                        Log.i("DomobSDKDemo", "onInterstitialAdPresent");
                    }

                    @Override
                    public void onInterstitialAdReady() {
                        Log.i("DomobSDKDemo", "onAdReady");
                        mInterstitialAd.setInterstitialAdListener(null);
                        mInterstitialAd.showInterstitialAd(context);
                    }

                    @Override
                    public void onLandingPageClose() {
                        Log.i("DomobSDKDemo", "onLandingPageClose");
                    }

                    @Override
                    public void onLandingPageOpen() {
                        Log.i("DomobSDKDemo", "onLandingPageOpen");
                    }
                });
                mInterstitialAd.loadInterstitialAd();
            } else if (ration.name.equals("f_baidu")) {
                // As with banners, the Baidu credentials are set before the interstitial is
                // created.
                AdView.setAppSec(getContext(), BaiduMobAd_APP_SEC);
                AdView.setAppSid(getContext(), BaiduMobAd_APP_ID);
                final InterstitialAd interstitialAd = new InterstitialAd(context);
                interstitialAd.setListener(new InterstitialAdListener() {

                    @Override
                    public void onAdClick(InterstitialAd ad) {
                    }

                    @Override
                    public void onAdDismissed() {
                        Log.e("WH", "Baidu InterstitialAd onAdDismissed");
                    }

                    @Override
                    public void onAdFailed(String reason) {
                    }

                    @Override
                    public void onAdPresent() {

                    }

                    @Override
                    public void onAdReady() {
                        Log.e("WH", "Baidu InterstitialAd onAdReady");
                        // Shows on this view's context cast to Activity, so the view must have
                        // been created with an Activity context for the Baidu interstitial to
                        // appear.
                        interstitialAd.showAd((Activity) WanghaoJUHEView.this.getContext());
                    }
                });
                interstitialAd.loadAd();
            } else {
                // Any other name builds a WanghaoAdView with the third argument 2; its callbacks
                // do nothing, and this method does not add it to any layout.
                WanghaoAdView adView = new WanghaoAdView(getContext(), null, 2).getAdView();
                if (adView != null) {
                    final String requestTime = System.currentTimeMillis() + "";
                    adView.setTag(requestTime);
                    adView.setAdListener(new WanghaoAdView.OnAdListener() {

                        @Override
                        public void onAdLoadSuccessed(View view) {
                        }

                        @Override
                        public void onAdLoadFailed(String msg) {
                        }

                        public void onAdLoadClicked() {
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one banner request: it checks the network, builds the config if needed, picks the hour
     * window containing now and passes its networks to rotateBannerAD.
     */
    public void startBannerLoadAd() {
        try {
            if (!isNetActive(getContext())) {
                System.out.println("没有网络，没有广告.....................");
                return;
            }
            // An empty online parameter falls back to the built-in JSON and registers a listener
            // that clears the cached map when Umeng data arrives, so the next call rebuilds from
            // the new value.
            String jsonString = MobclickAgent.getConfigParams(getContext(), BANNER_PARAMCONFIG);
            if (jsonString == null || jsonString.trim().equals("")) {
                jsonString = defaultBannerJSONstring;
                MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {

                    @Override
                    public void onDataReceived(JSONObject data) {
                        bannerConfig.clear();
                    }
                });
            }

            // The parsed map is static and shared by every instance; it is rebuilt only when it is
            // null or has been cleared.
            if (bannerConfig == null || bannerConfig.size() <= 0) {
                bannerConfig = new HashMap<HTime, List<Ration>>();
                try {
                    System.out.println("jsonString==>" + jsonString);
                    JSONArray array = new JSONArray(jsonString);
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject jsonObject = array.getJSONObject(i);
                            String r = jsonObject.getString("r");
                            String t = jsonObject.getString("t");
                            String p = jsonObject.getString("p");
                            // All three fields split on commas, giving for example t "9,18" start
                            // 9 and end 18.
                            String[] weight = r.split(SPLITSEPARATOR);
                            String[] time = t.split(SPLITSEPARATOR);
                            String[] ration = p.split(SPLITSEPARATOR);

                            HTime hTime = new HTime(time[0], time[1]);

                            List<Ration> rationsList = new ArrayList<Ration>();
                            // Names are paired with weights by index. An entry whose p has fewer
                            // names than r throws here and, through the inner catch, is skipped
                            // alone without affecting the other entries.
                            for (int j = 0; j < weight.length; j++) {
                                rationsList.add(new Ration(ration[j], weight[j], 0));
                            }
                            bannerConfig.put(hTime, rationsList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (bannerConfig != null && bannerConfig.size() > 0) {
                Set<HTime> keys = bannerConfig.keySet();
                boolean circle = false;
                for (HTime k : keys) {
                    int start = k.startHour;
                    int end = k.endHour;
                    Calendar nowc = Calendar.getInstance();
                    int nowH = nowc.get(Calendar.HOUR_OF_DAY);
                    // Windows wrapping midnight are unrolled. Example with 18,9: at 03:00 the
                    // start becomes -6, which Calendar resolves to 18:00 the previous day; at
                    // 20:00 the end becomes 33, or 09:00 the next day.
                    if (start > end) {
                        if (nowH < end) {
                            start -= 24;
                        } else {
                            end += 24;
                        }
                    } else {
                        // Plain windows are widened by an hour on each side. For 9,18 at 10:15,
                        // the bounds become 08:15 and 19:15 on the same day, because set changes
                        // only the hour and keeps the current minutes.
                        start--;
                        end++;
                    }
                    Calendar startC = Calendar.getInstance();
                    Calendar endC = Calendar.getInstance();
                    startC.set(Calendar.HOUR_OF_DAY, start);
                    endC.set(Calendar.HOUR_OF_DAY, end);
                    // The first matching window with a non-empty list wins; HashMap iteration
                    // order decides which key is tried first.
                    if (nowc.after(startC) && nowc.before(endC)) {
                        List<Ration> rationsList = bannerConfig.get(k);
                        if (rationsList != null && rationsList.size() > 0) {
                            rotateBannerAD(rationsList);
                            return;
                        }
                        System.out.println("rationsList is null......");
                        // circle ends up reflecting only the last key visited: true when that key
                        // matched but its list was empty.
                        circle = true;
                    } else {
                        circle = false;
                    }
                }
                if (!circle) {
                    System.out.println("时间不正确............");
                    // No usable window was found, so the list that comes last in the map's value
                    // order is used instead.
                    rotateBannerAD(new ArrayList<List<Ration>>(bannerConfig.values()).get(bannerConfig.size() - 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an interstitial for the given activity. isOnstart bypasses the random gate; otherwise
     * the window matching works exactly as in startBannerLoadAd, but against the per-instance
     * interstitialConfig.
     */
    public void startInterstitialAd(Activity context, boolean isOnstart) {
        try {
            if (!isNetActive(getContext())) {
                System.out.println("没有网络，没有广告.....................");
                return;
            }
            // (int)(Math.random()*100) gives 0-99, so a call that is not an on-start call
            // continues only for rolls 0-20, which is 21 chances in 100.
            if (((int) (Math.random() * 100)) > FLOAT_AD_SHOW_RANDOM && !isOnstart) {
                return;
            }
            // An activity embedded in a parent is swapped for that parent, so the config lookup
            // and the interstitial use the top-level activity.
            if (context.getParent() != null) {
                context = context.getParent();
            }

            String jsonString = MobclickAgent.getConfigParams(context, INTERSTITIAL_PARAMCONFIG);
            if (jsonString == null || jsonString.trim().equals("")) {
                jsonString = defaultInterstitialJSONstring;
                MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {

                    @Override
                    public void onDataReceived(JSONObject data) {
                        // Clearing empties the map in place, so the check below rebuilds it from
                        // the new online value on the next call.
                        interstitialConfig.clear();
                    }
                });
            }

            if (interstitialConfig == null || interstitialConfig.size() <= 0) {
                interstitialConfig = new HashMap<HTime, List<Ration>>();
                try {
                    System.out.println("jsonString==>" + jsonString);
                    JSONArray array = new JSONArray(jsonString);
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject jsonObject = array.getJSONObject(i);
                            String r = jsonObject.getString("r");
                            String t = jsonObject.getString("t");
                            String p = jsonObject.getString("p");
                            String[] weight = r.split(SPLITSEPARATOR);
                            String[] time = t.split(SPLITSEPARATOR);
                            String[] ration = p.split(SPLITSEPARATOR);

                            HTime hTime = new HTime(time[0], time[1]);

                            List<Ration> rationsList = new ArrayList<Ration>();
                            for (int j = 0; j < weight.length; j++) {
                                rationsList.add(new Ration(ration[j], weight[j], 0));
                            }
                            interstitialConfig.put(hTime, rationsList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (interstitialConfig != null && interstitialConfig.size() > 0) {
                Set<HTime> keys = interstitialConfig.keySet();
                boolean circle = false;
                for (HTime k : keys) {
                    int start = k.startHour;
                    int end = k.endHour;
                    Calendar nowc = Calendar.getInstance();
                    int nowH = nowc.get(Calendar.HOUR_OF_DAY);
                    if (start > end) {
                        if (nowH < end) {
                            start -= 24;
                        } else {
                            end += 24;
                        }
                    } else {
                        start--;
                        end++;
                    }
                    Calendar startC = Calendar.getInstance();
                    Calendar endC = Calendar.getInstance();
                    startC.set(Calendar.HOUR_OF_DAY, start);
                    endC.set(Calendar.HOUR_OF_DAY, end);
                    if (nowc.after(startC) && nowc.before(endC)) {
                        List<Ration> rationsList = interstitialConfig.get(k);
                        if (rationsList != null && rationsList.size() > 0) {
                            rotateInterstitialAD(context, rationsList);
                            return;
                        }
                        System.out.println("rationsList is null......");
                        circle = true;
                    } else {
                        circle = false;
                    }
                }
                if (!circle) {
                    System.out.println("时间不正确............");
                    // Same fallback as for banners: with no usable window, the last list in
                    // HashMap value order is drawn from.
                    rotateInterstitialAD(context, new ArrayList<List<Ration>>(interstitialConfig.values()).get(interstitialConfig.size() - 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Separator for every field in the t, r and p config strings.
     */
    final static private String SPLITSEPARATOR = ",";
    /**
     * Static, so one parsed banner config serves every instance of the view until an online update
     * clears it.
     */
    static Map<HTime, List<Ration>> bannerConfig = null;

}

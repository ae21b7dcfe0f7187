package com.drameria.ad;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.domob.android.ads.DomobAdView;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WanghaoJUHEViewTest {

    /**
     * Online parameter keys under which the banner and the interstitial read their hour-window
     * provider lists.
     */
    private static final String BANNER = "banner_domob_baidu";
    private static final String INTERSTITIAL = "interstitial_baidu";
    private static final String HOUSE_AD_TEXT = "Try our puzzle app";
    /**
     * Has the text and url fields that WanghaoAdView reads from the wanghao_ad parameter.
     */
    private static final String HOUSE_AD = "{\"text\":\"" + HOUSE_AD_TEXT + "\",\"url\":\"http://example.com/app\"}";
    /** An hour window that never holds the current hour. */
    private static final String MISSED_HOURS;

    static {
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // For example, at 22 o'clock this gives (22+3)%24=1 and (22+4)%24=2, so the window is
        // "1,2".
        MISSED_HOURS = (h + 3) % 24 + "," + (h + 4) % 24;
    }

    private Activity activity;
    private WanghaoJUHEView banner;

    @Before
    public void setUp() {
        // bannerConfig is static, so parsed config would otherwise survive into the next test;
        // tests that change the banner parameter midway clear it again.
        WanghaoJUHEView.bannerConfig = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new WanghaoJUHEView(activity);
        activity.setContentView(banner);
        // Runs whatever the new view posted while it was being built and attached.
        idle();
    }

    // What a host app does with the library

    @Test
    public void bannerLoadAppendsTheDrawnProviderTaggedWithItsRequestTime() {
        online(BANNER, allDay("b_domob"));
        // No idle follows, so the test expects the drawn DomobAdView to be appended synchronously.
        banner.startBannerLoadAd();

        assertEquals(1, banner.getChildCount());
        View ad = banner.getChildAt(0);
        assertTrue(ad instanceof DomobAdView);
        // The tag is the request's epoch milliseconds as a string.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong((String) ad.getTag())) < 60000);
        // The MobclickAgent stub logs each event id under its own tag, so this shows the drawn
        // provider was reported.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log -> log.msg.equals("b_domob")));
    }

    @Test
    public void successReplacesTheOlderViewAndTheNextRequestFollows20sLater() {
        online(BANNER, allDay("b_domob"));
        banner.startBannerLoadAd();
        View first = banner.getChildAt(0);
        // Still the first view at 19 s; 2 s later a new view has replaced it, which places the
        // next request between 19 s and 21 s after the success.
        after(19);
        assertEquals(1, banner.getChildCount());
        assertSame(first, banner.getChildAt(0));

        after(2);
        assertEquals(1, banner.getChildCount());
        assertNotSame(first, banner.getChildAt(0));
    }

    @Test
    public void visibilityStartsAndStopsTheCycleOnceAProviderWasPicked() {
        online(BANNER, allDay("b_domob"));
        banner.dispatchWindowVisibilityChanged(View.VISIBLE);
        // Becoming visible before any start loads nothing, even after a minute.
        after(60);
        assertEquals(0, banner.getChildCount());

        banner.startBannerLoadAd();
        idle();
        View shown = banner.getChildAt(0);
        banner.dispatchWindowVisibilityChanged(View.GONE);
        // While GONE, no request runs for a whole minute.
        after(60);
        assertSame(shown, banner.getChildAt(0));

        banner.dispatchWindowVisibilityChanged(View.VISIBLE);
        // Only idle, with no clock advance: becoming visible again requests at once.
        idle();
        assertEquals(1, banner.getChildCount());
        assertNotSame(shown, banner.getChildAt(0));
    }

    @Test
    public void interstitialShowsTheDrawnProvider() {
        // No interstitial parameter is set, so the test expects the default list to draw Baidu.
        banner.startInterstitialAd(activity, true);
        idle();

        // "Baidu" is the placeholder text of the Baidu stub's view.
        assertTrue(shownText(ShadowDialog.getLatestDialog()).contains("Baidu"));
    }

    @Test
    public void onlineDataReceivedAfterTheDefaultReplacesIt() {
        banner.startInterstitialAd(activity, true);
        idle();
        online(INTERSTITIAL, allDay("f_domob"));
        // The stub hands every stored parameter to the registered listener, so the next draw uses
        // the new all-day f_domob list.
        MobclickAgent.updateOnlineConfig(activity);
        banner.startInterstitialAd(activity, true);
        idle();

        assertTrue(shownText(ShadowDialog.getLatestDialog()).contains("Domob"));
    }

    @Test
    public void houseAdIsShownWhenSetOnlineAndSkippedAtOnceWithout() {
        online(BANNER, allDay("b_wanghao"));
        banner.startBannerLoadAd();
        // Without a house ad set online, b_wanghao adds nothing at first.
        assertEquals(0, banner.getChildCount());

        // The request posted at once finds the house ad that has arrived meanwhile.
        online("wanghao_ad", HOUSE_AD);
        idle();
        assertEquals(1, banner.getChildCount());
        View first = banner.getChildAt(0);
        assertEquals(HOUSE_AD_TEXT, shownText(first));

        // The next request 20 s later builds a fresh house ad view.
        after(20);
        assertEquals(1, banner.getChildCount());
        assertNotSame(first, banner.getChildAt(0));

        banner.getChildAt(0).performClick();
        // The click's ACTION_VIEW intent is recorded by the Activity's shadow rather than started.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.com/app", opened.getDataString());
    }

    @Test
    public void removeAdCacheEmptiesTheCacheDirectoriesOnly() throws Exception {
        // Mounted storage is needed for removeAdCache to touch any files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = cacheFile("diandong/ad.apk");
        File image = cacheFile("bddownload/ad.png");
        // A file outside the two ad cache directories must survive.
        File photo = cacheFile("DCIM/photo.jpg");

        WanghaoJUHEView.removeAdCache();
        // Waits up to 100 × 50 ms = 5 s, as the deletion may finish after removeAdCache returns.
        for (int i = 0; i < 100 && (apk.exists() || image.exists()); i++) {
            Thread.sleep(50);
        }
        assertFalse(apk.exists());
        assertFalse(image.exists());
        assertTrue(photo.exists());
    }

    @Test
    public void withoutNetworkNothingIsRequested() {
        online(BANNER, allDay("b_domob"));
        // A null active network means offline to the library and to every stub.
        network(null);
        banner.startBannerLoadAd();
        banner.startInterstitialAd(activity, true);
        idle();

        assertEquals(0, banner.getChildCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // The rules and error paths beneath

    @Test
    public void weightedDrawNeverPicksZeroAndAlwaysPicksAHundred() {
        List<Ration> rations = Arrays.asList(new Ration("never", "0", 0), new Ration("always", "100", 0));
        for (int i = 0; i < 500; i++) {
            // With weights 0 and 100 in a draw from 1 to 100, "always" is expected on all 500
            // draws.
            assertEquals("always", banner.getRation(rations).name);
        }
    }

    @Test
    public void theWindowHoldingNowIsUsedForAPlainAndAWrappingWindow() {
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String[] missed = MISSED_HOURS.split(",");
        // h,h is widened to the hours around now; h-1,h-2 wraps past midnight (but at 1 o'clock).
        String[][] holding = { { "" + h, "" + h }, { "" + (h + 23) % 24, "" + (h + 22) % 24 } };
        for (String[] hours : holding) {
            // A miss would draw from the first list or, as the fallback, the last one.
            Map<HTime, List<Ration>> config = new LinkedHashMap<HTime, List<Ration>>();
            config.put(new HTime(missed[0], missed[1]), Arrays.asList(new Ration("b_baidu", "100", 0)));
            config.put(new HTime(hours[0], hours[1]), Arrays.asList(new Ration("b_domob", "100", 0)));
            config.put(new HTime(missed[0], missed[1]), Arrays.asList(new Ration("b_baidu", "100", 0)));
            // Bypasses parsing by setting the parsed map directly; the LinkedHashMap keeps the
            // insertion order that the fallback depends on.
            WanghaoJUHEView.bannerConfig = config;
            banner.startBannerLoadAd();

            // The last child is checked, as the view from the previous loop pass may still be
            // there.
            assertTrue(banner.getChildAt(banner.getChildCount() - 1) instanceof DomobAdView);
        }
    }

    @Test
    public void bannerDropsAMalformedEntryAndFallsBackToTheLastList() {
        // Kept, the all-day entry would hold now and draw b_baidu.
        online(BANNER, "[{\"t\":\"0,24\",\"r\":\"x\",\"p\":\"b_baidu\"},{\"t\":\"" + MISSED_HOURS + "\",\"r\":\"100\",\"p\":\"b_domob\"}]");
        banner.startBannerLoadAd();

        // Domob can only come from the last list, whose window misses now, because the all-day
        // entry was dropped.
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof DomobAdView);
    }

    @Test
    public void interstitialFallsBackToTheLastListWhenNoWindowHoldsNow() {
        // The only window misses now, so the fallback last list is this f_domob list.
        online(INTERSTITIAL, "[{\"t\":\"" + MISSED_HOURS + "\",\"r\":\"100\",\"p\":\"f_domob\"}]");
        banner.startInterstitialAd(activity, true);
        idle();

        assertTrue(shownText(ShadowDialog.getLatestDialog()).contains("Domob"));
    }

    @Test
    public void failedAdsAreDroppedAndRetriedAtOnceUntilOneSucceeds() {
        // Available but not connected: the banner asks, every provider fails.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTING));
        // SystemClock here is Robolectric's fake clock.
        long start = SystemClock.uptimeMillis();
        for (String provider : new String[] { "b_domob", "b_baidu" }) {
            WanghaoJUHEView.bannerConfig = null;
            online(BANNER, allDay(provider));
            banner.startBannerLoadAd();
            for (int i = 0; i < 30; i++) {
                // Runs tasks one at a time, so an immediate retry chain that never succeeds can't
                // keep the test from ending, as idle() might.
                shadowOf(getMainLooper()).runOneTask();
            }
            // Failed views are dropped, so at most one child is left.
            assertTrue(banner.getChildCount() <= 1);
            // More than two events per provider shows that repeated requests were made.
            assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().filter(log -> log.msg.equals(provider)).count() > 2);
        }
        // All the retries used less than 20 s of fake time, so a failure doesn't wait the 20 s
        // success interval.
        assertTrue(SystemClock.uptimeMillis() - start < 20000);

        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        // Once the network is connected, the pending retry succeeds and leaves exactly one view.
        idle();
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void monitorForcesARequestWhenNoAdSucceededFor30s() throws Exception {
        online(BANNER, allDay("b_domob"));
        banner.startBannerLoadAd();
        idle();
        View shown = banner.getChildAt(0);
        // Shown again while offline: the request chain stops, only the monitor goes on.
        network(null);
        banner.dispatchWindowVisibilityChanged(View.VISIBLE);
        idle();
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        // The monitor reads the real clock: the last success is set back instead of waiting 30 s.
        Field lastAdShowTime = WanghaoJUHEView.class.getDeclaredField("lastAdShowTime");
        lastAdShowTime.setAccessible(true);
        // A last success at epoch 0 is far more than 30 s old.
        lastAdShowTime.setLong(banner, 0);
        // Within 30 s of fake time the monitor runs, finds the old success, and forces a request
        // that replaces the shown view.
        after(30);

        assertEquals(1, banner.getChildCount());
        assertNotSame(shown, banner.getChildAt(0));
    }

    @Test
    public void interstitialWithoutIsOnstartShowsOnlySometimes() {
        for (int i = 0; i < 100; i++) {
            banner.startInterstitialAd(activity, false);
        }
        idle();

        int shown = ShadowDialog.getShownDialogs().size();
        // With false, the test expects some of the 100 calls to show a dialog but fewer than half.
        assertTrue("shown " + shown, shown > 0 && shown < 50);
    }

    @Test
    public void houseAdInterstitialShowsOverAnActivityOnly() {
        online(INTERSTITIAL, allDay("f_wanghao"));
        online("wanghao_ad", HOUSE_AD);
        // This view's context is the application, not an Activity, so the house ad interstitial
        // reports failure and shows no dialog.
        new WanghaoJUHEView(activity.getApplicationContext()).startInterstitialAd(activity, true);
        idle();
        assertNull(ShadowDialog.getLatestDialog());

        banner.startInterstitialAd(activity, true);
        idle();
        assertTrue(shownText(ShadowDialog.getLatestDialog()).contains(HOUSE_AD_TEXT));
    }

    @Test
    public void removeAdCacheLeavesUnmountedStorageAlone() throws Exception {
        File apk = cacheFile("diandong/ad.apk");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        WanghaoJUHEView.removeAdCache();
        // Gives any background deletion 200 ms to act before the file is checked.
        Thread.sleep(200);
        assertTrue(apk.exists());
    }

    private static String allDay(String provider) {
        // One window from 0 to 24 with weight 100, so the draw always picks this provider.
        return "[{\"t\":\"0,24\",\"r\":\"100\",\"p\":\"" + provider + "\"}]";
    }

    private void online(String key, String value) {
        // commit() writes synchronously, so the next getConfigParams sees the value.
        activity.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private static void idle() {
        // Runs every task due now without moving the clock.
        shadowOf(getMainLooper()).idle();
    }

    private static void after(long seconds) {
        // Advances the fake clock by the given seconds, running each task as it falls due.
        shadowOf(getMainLooper()).idleFor(seconds, SECONDS);
    }

    private static File cacheFile(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // Fails if the file already exists, so every file starts out fresh.
        assertTrue(file.createNewFile());
        return file;
    }

    private static String shownText(Dialog dialog) {
        assertTrue(dialog.isShowing());
        return shownText(dialog.getWindow().getDecorView());
    }

    /**
     * Concatenates the text of every TextView below the view, depth first; a Baidu placeholder in
     * a dialog gives "Baidu".
     */
    private static String shownText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shownText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}

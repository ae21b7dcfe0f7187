// Stand-in for the Domob SDK's interstitial listener: the callbacks that the library implements.
package cn.domob.android.ads;

public interface DomobInterstitialAdListener {

    void onInterstitialAdClicked(DomobInterstitialAd ad);

    void onInterstitialAdDismiss();

    void onInterstitialAdFailed(DomobAdManager.ErrorCode errorCode);

    void onInterstitialAdLeaveApplication();

    void onInterstitialAdPresent();

    void onInterstitialAdReady();

    void onLandingPageClose();

    void onLandingPageOpen();
}

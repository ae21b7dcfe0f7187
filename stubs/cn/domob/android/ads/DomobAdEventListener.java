// Stand-in for the Domob SDK's banner listener: the callbacks that the library implements.
package cn.domob.android.ads;

import android.content.Context;

public interface DomobAdEventListener {

    void onDomobAdClicked(DomobAdView view);

    void onDomobAdOverlayDismissed(DomobAdView view);

    void onDomobAdOverlayPresented(DomobAdView view);

    Context onDomobAdRequiresCurrentContext();

    void onDomobAdReturned(DomobAdView view);

    void onDomobAdFailed(DomobAdView view, DomobAdManager.ErrorCode errorCode);

    void onDomobLeaveApplication(DomobAdView view);
}

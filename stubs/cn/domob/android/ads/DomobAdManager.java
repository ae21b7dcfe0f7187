// Stand-in for the Domob SDK's manager: only the error codes that its listeners receive.
package cn.domob.android.ads;

public class DomobAdManager {

    public enum ErrorCode {
        NETWORK_ERROR
    }
}

// Stand-in for the Umeng analytics SDK: no service is reached. The online parameters are what the
// service last sent, kept in the SharedPreferences file "umeng_online_config"; events go to the log.
package com.mobclick.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

public class MobclickAgent {

    private static final String ONLINE_CONFIG = "umeng_online_config";
    private static UmengOnlineConfigureListener onlineConfigureListener;

    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", eventId);
    }

    public static String getConfigParams(Context context, String key) {
        return online(context).getString(key, "");
    }

    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
        onlineConfigureListener = listener;
    }

    /**
     * Calls the listener at once with every stored parameter; the Umeng SDK calls it after a fetch
     * from its service.
     */
    public static void updateOnlineConfig(Context context) {
        if (onlineConfigureListener != null) {
            onlineConfigureListener.onDataReceived(new JSONObject(online(context).getAll()));
        }
    }

    private static SharedPreferences online(Context context) {
        return context.getSharedPreferences(ONLINE_CONFIG, Context.MODE_PRIVATE);
    }
}

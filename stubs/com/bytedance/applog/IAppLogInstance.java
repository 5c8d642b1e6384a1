// Stand-in for ByteDance AppLog (analytics SDK): sends nothing; not the real library.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

public interface IAppLogInstance {

    void setEncryptAndCompress(boolean enable);

    void init(Context context, InitConfig config);

    void setUserUniqueID(String id);

    void onEventV3(String event);

    void onEventV3(String event, JSONObject params);

    /** Without the A/B test server every key answers its default. */
    <T> T getAbConfig(String key, T defaultValue);
}

// Stand-in for ByteDance AppLog (analytics SDK): sends nothing; not the real library.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

public class AppLog {

    public static IAppLogInstance newInstance() {
        return new Instance();
    }

    public static void setEncryptAndCompress(boolean enable) {
    }

    private static class Instance implements IAppLogInstance {

        @Override
        public void setEncryptAndCompress(boolean enable) {
        }

        @Override
        public void init(Context context, InitConfig config) {
        }

        @Override
        public void setUserUniqueID(String id) {
        }

        @Override
        public void onEventV3(String event) {
        }

        @Override
        public void onEventV3(String event, JSONObject params) {
        }

        @Override
        public <T> T getAbConfig(String key, T defaultValue) {
            return defaultValue;
        }
    }
}

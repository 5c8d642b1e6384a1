// Stand-in for ByteDance AppLog (analytics SDK): sends nothing; not the real library.
package com.bytedance.applog;

import com.bytedance.applog.picker.Picker;

public class InitConfig {

    public InitConfig(String appId, String channel) {
    }

    public void setUriConfig(int config) {
    }

    public void setPicker(Picker picker) {
    }

    public void setAutoTrackEnabled(boolean enabled) {
    }

    public void setAbEnable(boolean enabled) {
    }

    public void setAutoStart(boolean autoStart) {
    }

    public void setEnablePlay(boolean enabled) {
    }
}

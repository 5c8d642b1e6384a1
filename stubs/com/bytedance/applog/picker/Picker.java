// Stand-in for ByteDance AppLog (analytics SDK): the event picker, which picks nothing; not the real library.
package com.bytedance.applog.picker;

import android.app.Application;

import com.bytedance.applog.InitConfig;

public class Picker {

    public Picker(Application application, InitConfig config) {
    }
}

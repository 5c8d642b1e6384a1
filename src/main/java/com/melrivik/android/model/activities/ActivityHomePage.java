/*
 * Describes a home-page activity as nested data: one ActivityHome with an event id, a begin and
 * finish date string, and two ItemConfig parts, the banner and its close button. Each ItemConfig
 * carries a size, an image, a list of Condition entries and a list of ClickEvent entries. The
 * ActionType and OpenType constants get their values at class load from static method calls on
 * other classes.
 */
package com.melrivik.android.model.activities;

import com.melrivik.android.model.api.LoginBodyOnePass;
import com.melrivik.android.model.user.AvatarModel;
import com.melrivik.android.utils.WidgetPinHelper;
import com.melrivik.android.utils.audio.WavMerger;

import java.util.ArrayList;
import java.util.List;

public class ActivityHomePage {
    public static class ClickEvent {
        public String action_type;
        public String open_type;
        public String url;
        public int day;
    }

    public interface ActionType {
        String OPEN_LINK = WidgetPinHelper.xorDecode("");
        String HIDE = WavMerger.xorDecode("");
    }

    public interface OpenType {
        String SYSTEM = AvatarModel.decodeString("");
        String APP = LoginBodyOnePass.decodeXorString("");
    }

    public static class Condition {
        public String condition;
        public String variable;
        public String values;
    }

    public static class ItemConfig {
        public int width;
        public int height;
        public String img;
        /**
         * Both lists start empty, so an ItemConfig made with new has non-null condition and
         * on_click lists until they are reassigned.
         */
        public List<Condition> condition = new ArrayList<>();
        public List<ClickEvent> on_click = new ArrayList<>();
    }

    public static class ActivityHome {
        public String event_id;
        public String begin_date;
        public String finish_date;
        public ItemConfig banner;
        public ItemConfig close_btn;
    }

    public ActivityHome activity;
}

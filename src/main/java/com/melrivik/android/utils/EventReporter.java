/*
 * Turns app actions into analytics events. Each static method either sends a bare event through
 * App.trackEvent, or fills a fresh JSONObject with its arguments and hands it to
 * App.trackEventWithParams. Event names and parameter keys are not literals here: each one comes
 * from a StringCodec.decode or BaseResp.decodeXorString call, made every time the method runs. The
 * class keeps no state, so the methods need no set-up and no particular call order. Every method
 * that builds JSON catches JSONException, prints it, and still sends whatever entries were added
 * before the failure.
 */
package com.melrivik.android.utils;

import android.text.TextUtils;

import com.melrivik.android.App;
import com.melrivik.android.base.text.codec.StringCodec;
import com.melrivik.android.model.api.BaseResp;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录事件
 */
public class EventReporter {

    /**
     * A bare event with no parameters. The name is decoded on each call rather than cached.
     */
    public static void sendSignal() {
        App.trackEvent(StringCodec.decode(""));
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. Either one sends a parameterless event under its
     * own name instead of a payload with a blank value.
     */
    public static void sendTextOrEmpty(String text) {
        if (TextUtils.isEmpty(text)) {
            App.trackEvent(BaseResp.decodeXorString(""));
            // Returning here keeps the parameterised event below from also firing for the same
            // call.
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put(StringCodec.decode(""), text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even when put threw, in which case the object goes out empty.
        App.trackEventWithParams(BaseResp.decodeXorString(""), json);
    }

    /**
     * hintCount and isNightShow are stored as an int and a boolean, which org.json takes without
     * complaint. Only the first entry depends on how extraValue is handled.
     */
    public static void sendTextCountFlag(String extraValue, int hintCount, boolean isNightShow) {
        JSONObject json = new JSONObject();
        try {
            // A null or empty extraValue is replaced by chooseTypeKey(), so the entry is filled
            // from the app type rather than left blank. For example, "" with app type 2 stores the
            // value from the type-2 branch.
            json.put(StringCodec.decode(""), TextUtils.isEmpty(extraValue) ? chooseTypeKey() : extraValue);
            json.put(BaseResp.decodeXorString(""), hintCount);
            json.put(StringCodec.decode(""), isNightShow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put throws, the later entries are skipped, but the event still goes out with the
        // entries already added.
        App.trackEventWithParams(BaseResp.decodeXorString(""), json);
    }

    /**
     * Same shape as sendTextCountFlag, with a type code in the second slot. Each key and the event
     * name come from the opposite codec at each position.
     */
    public static void sendTextTypeFlag(String extraValue, int typeValue, boolean isNightShow) {
        JSONObject json = new JSONObject();
        try {
            json.put(BaseResp.decodeXorString(""), TextUtils.isEmpty(extraValue) ? chooseTypeKey() : extraValue);
            json.put(StringCodec.decode(""), typeValue);
            json.put(BaseResp.decodeXorString(""), isNightShow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(StringCodec.decode(""), json);
    }

    // Falls back to a key chosen by the app type when no value is given
    private static String chooseTypeKey() {
        // App types 1, 2 and 3 each map to a decoded value of their own. Any other number, such as
        // 0 or -1, falls through to the final return.
        int type = ApplicationInitializer.getAppType();
        if (type == 1) {
            return BaseResp.decodeXorString("");
        } else if (type == 2) {
            return StringCodec.decode("");
        } else if (type == 3) {
            return BaseResp.decodeXorString("");
        }
        // The default for every type outside 1 to 3.
        return StringCodec.decode("");
    }

    /**
     * Android's org.json removes the mapping when the value is null, so a null extraValue sends
     * the event with an empty payload rather than a null entry.
     */
    public static void sendTextOnly(String extraValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(BaseResp.decodeXorString(""), extraValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(StringCodec.decode(""), json);
    }

    /**
     * An int cannot make put throw, so a JSONException here can only come from a key, such as a
     * null decoded name.
     */
    public static void sendTextWithCode(String extraValue, int typeValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(StringCodec.decode(""), extraValue);
            json.put(BaseResp.decodeXorString(""), typeValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(StringCodec.decode(""), json);
    }

    /**
     * The five entries follow parameter order. The list is handed to put as the List object
     * itself; it is not turned into a JSONArray here.
     */
    public static void sendListPayload(String extraValue, String extraValue1, List<String> extraValue2, String type,
                                        int typeValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(BaseResp.decodeXorString(""), extraValue);
            json.put(StringCodec.decode(""), extraValue1);
            json.put(BaseResp.decodeXorString(""), extraValue2);
            json.put(StringCodec.decode(""), type);
            // typeValue is put last, so a failure on any earlier key also leaves it out of the
            // event.
            json.put(BaseResp.decodeXorString(""), typeValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(StringCodec.decode(""), json);
    }

    /**
     * One string under one key. Several methods below share this shape and decode their own key
     * and event name.
     */
    public static void sendTextValue(String extraValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(BaseResp.decodeXorString(""), extraValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(StringCodec.decode(""), json);
    }

    /**
     * The key comes from StringCodec and the event name from BaseResp, the reverse of
     * sendTextValue.
     */
    public static void sendTextAlt(String extraValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(StringCodec.decode(""), extraValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(BaseResp.decodeXorString(""), json);
    }

    /**
     * Same body as sendTextWithCode.
     */
    public static void sendTextWithIndex(String extraValue, int typeValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(StringCodec.decode(""), extraValue);
            json.put(BaseResp.decodeXorString(""), typeValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(StringCodec.decode(""), json);
    }

    /**
     * Two strings and an int, keyed alternately through the two codecs.
     */
    public static void sendTextPairCode(String extraValue, String extraValue1, int typeValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(BaseResp.decodeXorString(""), extraValue);
            json.put(StringCodec.decode(""), extraValue1);
            json.put(BaseResp.decodeXorString(""), typeValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(StringCodec.decode(""), json);
    }

    /**
     * Only an int is stored, so the payload has its one entry unless the key itself is rejected.
     */
    public static void sendCodeOnly(int typeValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(BaseResp.decodeXorString(""), typeValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(StringCodec.decode(""), json);
    }

    /**
     * enabled picks one of two decoded strings rather than storing a boolean, so the receiver gets
     * a text value.
     */
    public static void sendTextModeFlag(String extraValue, int type, boolean enabled) {
        JSONObject json = new JSONObject();
        try {
            json.put(StringCodec.decode(""), extraValue);
            json.put(BaseResp.decodeXorString(""), enabled ? StringCodec.decode("") : BaseResp.decodeXorString(""));
            // Only type 0, 1 or 2 adds a third entry; any other type sends just the first two. For
            // example, type 1 takes the middle branch, and type 5 adds nothing.
            if (type == 0) {
                json.put(StringCodec.decode(""), BaseResp.decodeXorString(""));
            } else if (type == 1) {
                json.put(StringCodec.decode(""), BaseResp.decodeXorString(""));
            } else if (type == 2) {
                json.put(StringCodec.decode(""), BaseResp.decodeXorString(""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(StringCodec.decode(""), json);
    }

    /**
     * Like sendTextModeFlag without the type entry. The boolean again becomes one of two decoded
     * strings.
     */
    public static void sendTextBoolFlag(String extraValue, boolean type) {
        JSONObject json = new JSONObject();
        try {
            json.put(StringCodec.decode(""), extraValue);
            json.put(BaseResp.decodeXorString(""), type ? StringCodec.decode("") : BaseResp.decodeXorString(""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(StringCodec.decode(""), json);
    }

    /**
     * Entries are put in a different order from the parameters: extraValue1 first, extraValue
     * last, and the three typed values in between.
     */
    public static void sendMixedPayload(int typeValue, int typeValue2, boolean typeValue3, String extraValue,
                                         String extraValue1) {
        JSONObject json = new JSONObject();
        try {
            json.put(BaseResp.decodeXorString(""), extraValue1);
            json.put(StringCodec.decode(""), typeValue);
            json.put(BaseResp.decodeXorString(""), typeValue2);
            // typeValue3 stays a JSON boolean here, unlike the flags in sendTextModeFlag and
            // sendTextBoolFlag.
            json.put(StringCodec.decode(""), typeValue3);
            json.put(BaseResp.decodeXorString(""), extraValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(StringCodec.decode(""), json);
    }

    /**
     * The int is stored as a JSON number. The event name is decoded through BaseResp, not
     * StringCodec.
     */
    public static void sendTextNumber(String extraValue, int typeValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(BaseResp.decodeXorString(""), extraValue);
            json.put(StringCodec.decode(""), typeValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(BaseResp.decodeXorString(""), json);
    }

    /**
     * The value is stored as a long, so numbers beyond the int range, such as 3000000000, keep
     * their full size.
     */
    public static void sendTextLong(String extraValue, long typeValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(StringCodec.decode(""), extraValue);
            json.put(BaseResp.decodeXorString(""), typeValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(StringCodec.decode(""), json);
    }

    /**
     * Mirror of sendTextLong, with the codecs swapped for each key and for the event name.
     */
    public static void sendTextLongAlt(String extraValue, long typeValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(BaseResp.decodeXorString(""), extraValue);
            json.put(StringCodec.decode(""), typeValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(BaseResp.decodeXorString(""), json);
    }

    /**
     * The bare events from here to sendPlainSignal take no arguments and send no parameters. Their
     * names alternate between the two codecs.
     */
    public static void sendEmptySignal() {
        App.trackEvent(StringCodec.decode(""));
    }

    public static void sendBaseSignal() {
        App.trackEvent(BaseResp.decodeXorString(""));
    }

    public static void sendDefaultSignal() {
        App.trackEvent(StringCodec.decode(""));
    }

    public static void sendBaseSignalAlt() {
        App.trackEvent(BaseResp.decodeXorString(""));
    }

    public static void sendPlainSignal() {
        App.trackEvent(StringCodec.decode(""));
    }

    /**
     * Same body as sendTextValue.
     */
    public static void sendTextEcho(String extraValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(BaseResp.decodeXorString(""), extraValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(StringCodec.decode(""), json);
    }

    /**
     * type is added only when non-empty, so null or "" leaves its key out instead of sending a
     * blank value. extraValue is put either way.
     */
    public static void sendTextOptional(String extraValue, String type) {
        JSONObject json = new JSONObject();
        try {
            json.put(BaseResp.decodeXorString(""), extraValue);
            if (!TextUtils.isEmpty(type)) {
                json.put(StringCodec.decode(""), type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(BaseResp.decodeXorString(""), json);
    }

    /**
     * Five strings, put in parameter order. Any null among them is simply absent from the payload.
     */
    public static void sendFivePayload(String extraValue, String extraValue1, String extraValue2,
                                        String extraValue3, String extraValue4) {
        JSONObject json = new JSONObject();
        try {
            json.put(BaseResp.decodeXorString(""), extraValue);
            json.put(StringCodec.decode(""), extraValue1);
            json.put(BaseResp.decodeXorString(""), extraValue2);
            json.put(StringCodec.decode(""), extraValue3);
            json.put(BaseResp.decodeXorString(""), extraValue4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(StringCodec.decode(""), json);
    }

    /**
     * Two strings, with the event name decoded through BaseResp, unlike sendTextKeyPair below.
     */
    public static void sendTextPair(String extraValue, String extraValue1) {
        JSONObject json = new JSONObject();
        try {
            json.put(BaseResp.decodeXorString(""), extraValue);
            json.put(StringCodec.decode(""), extraValue1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(BaseResp.decodeXorString(""), json);
    }

    /**
     * Same body as sendCodeOnly.
     */
    public static void sendCodeValue(int typeValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(BaseResp.decodeXorString(""), typeValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(StringCodec.decode(""), json);
    }

    /**
     * Same body as sendTextValue and sendTextOnly.
     */
    public static void sendTextKey(String extraValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(BaseResp.decodeXorString(""), extraValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(StringCodec.decode(""), json);
    }

    /**
     * Same body as sendTextAlt: the key comes from StringCodec and the event name from BaseResp.
     */
    public static void sendTextTagged(String extraValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(StringCodec.decode(""), extraValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(BaseResp.decodeXorString(""), json);
    }

    /**
     * The same call as sendBaseSignal, sendBaseSignalAlt and sendBaseEmpty.
     */
    public static void sendBaseOnly() {
        App.trackEvent(BaseResp.decodeXorString(""));
    }

    /**
     * The keys are decoded through StringCodec then BaseResp, the reverse of sendTextPair.
     */
    public static void sendTextKeyPair(String extraValue, String extraValue1) {
        JSONObject json = new JSONObject();
        try {
            json.put(StringCodec.decode(""), extraValue);
            json.put(BaseResp.decodeXorString(""), extraValue1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(StringCodec.decode(""), json);
    }

    /**
     * One string keyed through BaseResp, sent under a StringCodec name.
     */
    public static void sendTextCaption(String extraValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(BaseResp.decodeXorString(""), extraValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(StringCodec.decode(""), json);
    }

    /**
     * Same body as sendTextCaption.
     */
    public static void sendTextNotice(String extraValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(BaseResp.decodeXorString(""), extraValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(StringCodec.decode(""), json);
    }


    /**
     * Same body as sendTextCaption.
     */
    public static void sendTextInfo(String extraValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(BaseResp.decodeXorString(""), extraValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(StringCodec.decode(""), json);
    }

    /**
     * Same body as sendTextAlt.
     */
    public static void sendTextGroup(String extraValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(StringCodec.decode(""), extraValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(BaseResp.decodeXorString(""), json);
    }

    /**
     * Same body as sendTextAlt.
     */
    public static void sendTextMarked(String extraValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(StringCodec.decode(""), extraValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(BaseResp.decodeXorString(""), json);
    }

    /**
     * Same body as sendTextCaption.
     */
    public static void sendTextAction(String extraValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(BaseResp.decodeXorString(""), extraValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(StringCodec.decode(""), json);
    }

    /**
     * Same body as sendTextAlt.
     */
    public static void sendTextLabel(String extraValue) {
        JSONObject json = new JSONObject();
        try {
            json.put(StringCodec.decode(""), extraValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.trackEventWithParams(BaseResp.decodeXorString(""), json);
    }

    /**
     * A bare event with no payload, named through BaseResp like sendBaseOnly.
     */
    public static void sendBaseEmpty() {
        App.trackEvent(BaseResp.decodeXorString(""));
    }

}

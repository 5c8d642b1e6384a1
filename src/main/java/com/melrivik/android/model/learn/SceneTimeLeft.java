/*
 * A timed entry on a scene: a remaining time, display text and an action code telling what
 * happens, optionally carrying a SceneAction. The constructor that takes a SceneAction always sets
 * the code to DELAY_EVENT; the others keep NORMAL unless an action is passed.
 */
package com.melrivik.android.model.learn;

import java.io.Serializable;

public class SceneTimeLeft implements Serializable {
    public long left;
    public String text;
    public int action = Action.NORMAL;
    public SceneAction sceneAction;

    public SceneTimeLeft() {

    }

    public SceneTimeLeft(int left, String text) {
        this.left = left;
        this.text = text;
    }

    public SceneTimeLeft(int left, String text, int action) {
        this.left = left;
        this.text = text;
        this.action = action;
    }

    public SceneTimeLeft(long left, SceneAction sceneAction) {
        this.left = left;
        this.action = Action.DELAY_EVENT;
        this.sceneAction = sceneAction;
    }

    public static class Action implements Serializable {
        public static final int NORMAL = 0; // 仅仅展示
        public static final int ROBOT_ANSWER = 1; // 触发老师回答
        public static final int TIME_LEFT = 2; // 只计算时间用
        public static final int TAKE_PAPER = 3; // 答案放到纸条上
        public static final int SKIP_CURRENT = 4; // 直接跳题
        public static final int HIDE_SKIP_CURRENT = 5; // 无声跳题
        public static final int DELAY_EVENT = 6; // 延迟触发事件
    }

    /**
     * Casts its argument to String, so another type throws ClassCastException and null throws
     * NullPointerException at length(). It steps back two characters at a time from the end: the
     * last character and every second one before it are XORed with 0x57, the ones between with
     * 0xa. For length 3, indexes 2 and 0 use 0x57 and index 1 uses 0xa; an empty input returns an
     * empty string.
     */
    public static String xorDecode(Object data) {
        String encoded = (String) data;
        int length = encoded.length();
        char[] decoded = new char[length];
        int index = length - 1;
        // walks backwards, alternating between the two xor keys
        while (index >= 0) {
            char current = encoded.charAt(index);
            int previous = index - 1;
            decoded[index] = (char) (current ^ 0x57);
            // Breaks once index 0 has been handled as the odd-position character, which happens
            // for odd lengths.
            if (previous < 0) {
                break;
            }
            index = previous - 1;
            decoded[previous] = (char) (encoded.charAt(previous) ^ 0xa);
        }
        return new String(decoded);
    }
}

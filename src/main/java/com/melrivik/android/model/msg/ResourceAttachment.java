/*
 * Holds text together with an audio attachment's id, sign and duration.
 */
package com.melrivik.android.model.msg;

public class ResourceAttachment  {
    public int audio_duration;
    public String text;
    public String audio_attachment_id;
    public String audio_attachment_sign;
}

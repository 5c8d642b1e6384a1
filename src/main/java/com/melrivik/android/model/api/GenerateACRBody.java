/*
 * Request fields named with capitals: text, project id, volume, speed, voice type, language, codec
 * and model type.
 */
package com.melrivik.android.model.api;

public class GenerateACRBody {
    public String Text;
    public long ProjectId;
    public int Volume;
    public float Speed;
    public int VoiceType;
    public int PrimaryLanguage;
    public String Codec;
    public int ModelType;
}

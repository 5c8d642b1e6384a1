/*
 * Mutable holder of the values TtsClient copies into each synthesis request: voice type, volume,
 * primary language, speed and project ID. It also holds credentials, a token and a timestamp, and
 * TtsClient's signing uses the app secret as the MAC key. Fields never set keep Java defaults:
 * null for the Long and String fields, and 0 for the numeric primitives.
 */
package com.melrivik.android.utils.tts;

/**
 * TTS-合成请求配置
 */
public class TtsRequestConfig {

    /**
     * 请求时间戳
     */
    private Long timestamp;

    /**
     * 令牌
     */
    private String token;

    /**
     * SecretID
     */
    private String appKey;

    /**
     * SecretKey
     */
    private String appSecret;

    /**
     * 项目ID
     */
    private Long projectId;

    /**
     * 音色
     */
    private int voiceType;

    /**
     * 语速
     */
    private float speed;

    /**
     * 音量大小
     */
    private int volume;

    /**
     * 主要语言
     */
    private int primaryLanguage;

    /**
     * 验证配置是否有效
     *
     * @return boolean
     */
    public boolean isValid() {
        // Valid means a timestamp is present and both key and secret are non-empty. The token,
        // project ID, voice and other request values are not checked.
        return timestamp != null && appKey != null && !appKey.isEmpty() && appSecret != null && !appSecret.isEmpty();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public Long getProjectId() {
        return projectId;
    }

    /**
     * TtsClient.initialize sets this to 0, so requests made after it never carry null.
     */
    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public int getVoiceType() {
        return voiceType;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getPrimaryLanguage() {
        return primaryLanguage;
    }

    public void setPrimaryLanguage(int primaryLanguage) {
        this.primaryLanguage = primaryLanguage;
    }
}

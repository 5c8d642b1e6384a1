/*
 * Holds the fields of a report record and flattens them into a map with toMap. Several fields get
 * defaults when the object is built: a random request id, SDK type 1, a sample rate of 16000 and
 * the creation time in epoch seconds. toMap puts every field into a TreeMap under decoded keys and
 * adds an extra entry 90 seconds past the timestamp. The token is included only when it is set,
 * while other fields are entered even if null. Getters and setters expose most fields; userId and
 * timestamp can only be set by the defaults.
 */
package com.melrivik.android.utils.tts;

import com.melrivik.android.cache.model.response.Glyph;
import com.melrivik.android.model.couchdb.Statistic;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class ReportData {
    private String token;
    private String deviceModel = Statistic.decodeString("");
    private String osVersion = Glyph.decode("");
    private String appVersion = Statistic.decodeString("");
    private String channel;
    /**
     * A new UUID is made for each instance, so two reports built separately never share a request
     * id unless one is set by hand.
     */
    private String requestId = UUID.randomUUID().toString();
    /**
     * Defaults to 1 unless changed through setSdkType.
     */
    private Integer sdkType = 1;
    private Integer retryCount;
    private Float progress;
    private Long sizeBytes;
    private Integer errorCode;
    private Integer pageIndex;
    /**
     * Defaults to 16000 unless changed through setSampleRate.
     */
    private Integer sampleRate = 16000;
    private String remark;
    private String userId = Glyph.decode("");
    /**
     * Fixed in seconds when the object is built, not when toMap runs, so a report kept for a while
     * carries its creation time.
     */
    private Long timestamp = System.currentTimeMillis() / 1000;


    /**
     * Builds a new map on each call; later setter calls do not affect maps already returned.
     */
    public Map<String, Object> toMap() {
        // TreeMap iterates keys in sorted order, so the map's order depends on the key text and
        // not on the order of these puts; null values are allowed and kept as entries.
        Map<String, Object> dataMap = new TreeMap<>();
        dataMap.put(Glyph.decode(""), deviceModel);
        dataMap.put(Statistic.decodeString(""), osVersion);
        dataMap.put(Glyph.decode(""), appVersion);
        dataMap.put(Statistic.decodeString(""), channel);
        dataMap.put(Glyph.decode(""), requestId);
        dataMap.put(Statistic.decodeString(""), sdkType);
        dataMap.put(Glyph.decode(""), retryCount);
        dataMap.put(Statistic.decodeString(""), progress);
        dataMap.put(Glyph.decode(""), sizeBytes);
        dataMap.put(Statistic.decodeString(""), errorCode);
        dataMap.put(Glyph.decode(""), pageIndex);
        dataMap.put(Statistic.decodeString(""), sampleRate);
        dataMap.put(Glyph.decode(""), userId);
        dataMap.put(Statistic.decodeString(""), timestamp);
        // The second time entry is the timestamp plus 90 seconds: a timestamp of 1000 gives 1090.
        dataMap.put(Glyph.decode(""), timestamp + 90);
        dataMap.put(Statistic.decodeString(""), remark);
        // The token entry is left out entirely when no token is set, instead of being stored as
        // null.
        if (getToken() != null) {
            dataMap.put(Glyph.decode(""), getToken());
        }
        return dataMap;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getChannel() {
        return this.channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getRequestId() {
        return this.requestId;
    }

    /**
     * Replaces the UUID made at construction.
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Integer getSdkType() {
        return this.sdkType;
    }

    public void setSdkType(Integer sdkType) {
        this.sdkType = sdkType;
    }

    public Integer getRetryCount() {
        return this.retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public Float getProgress() {
        return this.progress;
    }

    public void setProgress(Float progress) {
        this.progress = progress;
    }

    public Long getSizeBytes() {
        return this.sizeBytes;
    }

    public void setSizeBytes(Long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public Integer getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public Integer getPageIndex() {
        return this.pageIndex;
    }

    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }

    public Integer getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(Integer sampleRate) {
        this.sampleRate = sampleRate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}

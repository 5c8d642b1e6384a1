/*
 * Declares app configuration access. Synchronous getters return URLs, the channel and endpoints.
 * Upgrade checks, server-config fetches and banner loading report asynchronously through
 * ResultCallback.
 */
package com.melrivik.android.manager.service.repository;

import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.VersionUpgrade;
import com.melrivik.android.model.activities.ActivityBanner;
import com.melrivik.android.model.api.ServerConfig;

import java.util.List;

public interface ConfigRepository {
    void checkUpgrade(VersionUpgrade versionUpgrade, ResultCallback<VersionUpgrade> callback);

    String getApiBaseUrl();

    String getAppChannel();

    String getServerUrl();

    void fetchServerConfig(ResultCallback<ServerConfig> callback);

    String getEndpoint(String type);

    /**
     * Stores an endpoint and an API URL together, while getEndpoint looks endpoints up by a type
     * string.
     */
    void saveConfig(String endpoint, String apiUrl);

    /**
     * 加载广告图
     *
     * @param loadAll 加载所有
     * @param callback 回调
     */
    void fetchBanners(boolean loadAll, ResultCallback<List<ActivityBanner>> callback);

    String getCdnUrl();
}

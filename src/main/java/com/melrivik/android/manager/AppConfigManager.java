/*
 * Keeps app-wide settings in one private SharedPreferences file and prepares in-app upgrades.
 * checkUpgrade and fetchServerConfig do their work on an RxJava io thread and hand results to a
 * ResultCallback on the main thread. fetchServerConfig writes the URLs it receives into the same
 * preferences file that the getters read. Upgrade preparation reaches the shared resource provider
 * through ManagerRegistry to place the package in that provider's cache directory. Preferences are
 * opened lazily by getPrefs, so no setup call is needed before any reader or writer.
 */
package com.melrivik.android.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melrivik.android.App;
import com.melrivik.android.api.server.ApiServerManager;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.manager.service.repository.ConfigRepository;
import com.melrivik.android.model.VersionUpgrade;
import com.melrivik.android.model.activities.ActivityBanner;
import com.melrivik.android.model.api.BaseResp;
import com.melrivik.android.model.api.ServerConfig;
import com.melrivik.android.model.learn.ScoreResultFinal;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.StringDecoder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class AppConfigManager implements ConfigRepository {

    private static final String ukv = ScoreResultFinal.xorDecode("");
    private static final String ufv = StringDecoder.decodeString("");
    private static final String uf = ScoreResultFinal.xorDecode("");
    private static final String pfx = StringDecoder.decodeString("");
    private static final String upk = ScoreResultFinal.xorDecode("");

    /**
     * Opened on first use by getPrefs; read it only through that method so the lazy open happens.
     */
    private SharedPreferences prefs;

    @Override
    public void checkUpgrade(VersionUpgrade lastVersion, ResultCallback<VersionUpgrade> callback) {
        // An error first reaches doOnError, which gives the callback a null result and the error
        // wrapped in a new Exception, and then reaches the subscribe error handler, which only
        // prints the stack trace. A successful emission gives the callback the prepared
        // VersionUpgrade with no error.
        Observable.create((ObservableOnSubscribe<VersionUpgrade>) e -> prepareUpgradeFile(lastVersion, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> callback.onResult(null, new Exception(throwable)))
                .subscribe(it -> callback.onResult(it, null), Throwable::printStackTrace);
    }

    /**
     * Ends either in onNext with a VersionUpgrade followed by onComplete, or in a single onError.
     * Any exception thrown along the way is caught below and routed to onError.
     */
    private static void prepareUpgradeFile(VersionUpgrade lastVersion, ObservableEmitter<VersionUpgrade> e) throws Exception {
        try {
            final int versionCodeOfLP = lastVersion.the_latest_version_code;
            final String versionNameOfLP = lastVersion.the_latest_version;
            // Example: a latest code of 41 against a build code of 40 goes on, while 40 or lower
            // ends in an error just below.
            final int versionCodeOfBuild = CommonUtils.getVersionCode();
            // 传来的版本低于或者等于当前版本 则无需更新
            if (versionCodeOfLP <= versionCodeOfBuild) {
                e.onError(new Exception(ScoreResultFinal.xorDecode("")));
                return;
            }

            // 准备文件目录和升级文件
            final String fileId = lastVersion.attachment_id;
            final String fileSign = lastVersion.attachment_sign;
            VersionUpgrade upgrade = new VersionUpgrade();
            // Only the parent directory of this cache file is used. The package lives beside it
            // under a name formatted from the latest version name, so each version gets its own
            // file.
            File fl = ManagerRegistry.getResourceProvider().getCacheFile(fileId, fileSign, ScoreResultFinal.xorDecode(""));
            File dir = fl.getParentFile();
            File fileLP = new File(dir, String.format(StringDecoder.decodeString(""), versionNameOfLP));
            // 用于清理旧版本升级包的空间
            File[] files = dir.listFiles();
            // Every other entry in the directory is deleted recursively before the target is
            // checked, so only the package for versionNameOfLP survives. listFiles returns null
            // when the directory is missing or unreadable, which skips the cleanup.
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (!file.equals(fileLP)) CommonUtils.deleteRecursively(file);
                }
            }
            // 准备升级文件
            if (fileLP.exists() && fileLP.length() > 0) {
                upgrade.file = fileLP;
            } else {
                // Without both an id and a sign there is nothing to fetch, so upgrade.file stays
                // null and the method ends in an error.
                if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(fileSign)) {
                    // do nothing
                } else {
                    final File file = ManagerRegistry.getResourceProvider().getFileForUrl(fileId, fileSign, ScoreResultFinal.xorDecode(""));
                    // The fetched file is moved onto the versioned name; if the rename fails,
                    // upgrade.file stays null.
                    if (file != null && file.renameTo(fileLP)) upgrade.file = fileLP;
                }
            }
            // Whatever file was found or fetched must parse as an APK archive. Otherwise it is
            // deleted so the next check does not reuse it, and the method ends in an error.
            if (upgrade.file != null && !CommonUtils.isApkArchive(App.getContext(), upgrade.file.getAbsolutePath())) {
                upgrade.file.delete();
                upgrade.file = null;
            }

            // 准备提醒文案 / 强制升级
            if (upgrade.file != null) {
                upgrade.version_info = lastVersion.version_info;
                // The update is forced when the server sets force_update or when this build is
                // below the minimum supported code. For example, with build 40, a minimum of 39
                // stays optional unless force_update is set, while a minimum of 41 forces it.
                upgrade.force_update = lastVersion.force_update || lastVersion.minimum_support_version_code > versionCodeOfBuild;
                e.onNext(upgrade);
                e.onComplete();
            } else
                e.onError(new Exception(StringDecoder.decodeString("")));
        } catch (Exception ex) {
            e.onError(ex);
        }
    }

    // 获取最新的服务器基础配置项
    @Override
    public void fetchServerConfig(ResultCallback<ServerConfig> callback) {
        // The response is observed on the main thread, so the preference writes in
        // deliverServerConfig run there too.
        ApiServerManager.get().getApiServer().getPrivateContext()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> deliverServerConfig(callback, resp),
                        e -> deliverServerConfigError(callback, e));
    }

    @Override
    public void fetchBanners(boolean status, ResultCallback<List<ActivityBanner>> callback) {
    }

    /**
     * Only non-empty URLs are written, so a blank field keeps the value stored earlier, and apply
     * saves asynchronously. The callback receives payload even when it is null.
     */
    private void deliverServerConfig(ResultCallback<ServerConfig> callback, BaseResp<ServerConfig> resp) throws Exception {
        if (resp.payload != null) {
            // 保存基础参数
            SharedPreferences.Editor editor = getPrefs().edit();
            if (!TextUtils.isEmpty(resp.payload.feedback_inbox_url))
                editor.putString(StringDecoder.decodeString(""),
                        resp.payload.feedback_inbox_url);
            if (!TextUtils.isEmpty(resp.payload.cash_rewards_url))
                editor.putString(ScoreResultFinal.xorDecode(""),
                        resp.payload.cash_rewards_url);
            if (!TextUtils.isEmpty(resp.payload.delete_account_url))
                editor.putString(StringDecoder.decodeString(""),
                        resp.payload.delete_account_url);
            if (!TextUtils.isEmpty(resp.payload.subject_request_url))
                editor.putString(ScoreResultFinal.xorDecode(""),
                        resp.payload.subject_request_url);
            editor.apply();
        }
        if (callback != null) callback.onResult(resp.payload, null);
    }

    private static void deliverServerConfigError(ResultCallback<ServerConfig> callback, Throwable throwable) throws Exception {
        if (callback != null) callback.onResult(null, (Exception) throwable);
    }

    @Override
    public String getServerUrl() {
        // Returns an empty string when the key was never stored.
        return getPrefs().getString(StringDecoder.decodeString(""), "");
    }

    @Override
    public String getAppChannel() {
        return getPrefs().getString(StringDecoder.decodeString(""), "");
    }

    @Override
    public String getCdnUrl() {
        return getPrefs().getString(ScoreResultFinal.xorDecode(""), "");
    }

    @Override
    public String getApiBaseUrl() {
        return getPrefs().getString(ScoreResultFinal.xorDecode(""), "");
    }

    @Override
    public String getEndpoint(String name) {
        // The key is a constant prefix followed by name, so each name maps to its own entry; a
        // missing key gives an empty string.
        return getPrefs().getString(ScoreResultFinal.xorDecode("") + name, "");
    }

    @Override
    public void saveConfig(String name, String value) {
        // Stores value under a constant prefix plus name, written asynchronously by apply. A null
        // value removes the key, as SharedPreferences treats putString with null like remove.
        getPrefs().edit().putString(StringDecoder.decodeString("") + name, value).apply();
    }

    /**
     * Double-checked locking: the lock is taken only while prefs is still null, and the inner
     * check stops two threads from opening the preferences twice.
     */
    private SharedPreferences getPrefs() {
        if (prefs == null) {
            synchronized (this) {
                if (prefs == null)
                    prefs = App.getContext().getSharedPreferences(StringDecoder.decodeString(""), Context.MODE_PRIVATE);
            }
        }
        return prefs;
    }


}

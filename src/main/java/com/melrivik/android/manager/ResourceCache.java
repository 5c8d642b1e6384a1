/*
 * Manages files under the app's external files directory: Base64 conversion between strings and
 * files, lazily created cache, download and root folders, cache sizing and wiping, and fetching
 * remote files through the API server. getCacheFile maps a download URL and name to a fixed local
 * path, and getFileForUrl, downloadFile and isValidFile all go through it, treating a zero-length
 * file as not cached. uploadMsgFile turns a message's text into a synthesized audio file and
 * copies its audio info into the message extra. The directory fields are static, so every instance
 * shares them.
 */
package com.melrivik.android.manager;

import android.text.TextUtils;
import android.util.Base64;

import com.melrivik.android.App;
import com.melrivik.android.api.server.ApiServerManager;
import com.melrivik.android.manager.contract.core.ResourceStore;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.api.LoginBody;
import com.melrivik.android.model.api.LoginBodyOnePass;
import com.melrivik.android.model.learn.Knowledge;
import com.melrivik.android.model.msg.NormalMsg;
import com.melrivik.android.model.msg.ResourceAttachment;
import com.melrivik.android.model.msg.extra.NormalExtra;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.PerfLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import retrofit2.Call;
import retrofit2.Response;

public class ResourceCache implements ResourceStore {

    private static final String cacheFolder = LoginBody.decodeXorString("");
    private static final String imageFolder = LoginBodyOnePass.decodeXorString("");
    private static final String fileSuffix = LoginBody.decodeXorString("");
    public static final String tempFolder = LoginBodyOnePass.decodeXorString("");
    public static final String dataFolder = LoginBody.decodeXorString("");

    /**
     * Attachments by key, read by getAttachment.
     */
    private HashMap<String, ResourceAttachment> attachments = new HashMap<>();

    @Override
    public boolean isCurrentUser(String uid) {
        String userId = UserManager.getInstance().getUserId();
        // With no logged-in user the result is false for every uid, including null.
        return userId != null && userId.equals(uid);
    }

    @Override
    public boolean isTeacher(String uid) {
        // A null uid gives false, because equals(null) is false.
        return LoginBodyOnePass.decodeXorString("")
                .equals(uid);
    }

    @Override
    public String encodeBytes(byte[] bytes) {
        // DEFAULT wraps output into lines; decodeBase64 uses the same flag, so the two round-trip.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    @Override
    public byte[] decodeBase64(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    @Override
    public File getOrCreateFile(String filePath, File file) {
        // With no target, a randomly named file in the cache directory is used.
        if (file == null) {
            file = this.getFileByName(null);
        }
        // Checked after the default file is chosen, so the cache directory may be created even
        // when null is returned and nothing is written.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        // Keeps the text after the first occurrence of a marker; when the marker is absent indexOf
        // gives -1 and the whole path is kept. For example, a marker at index 4 keeps the text
        // from index 5 on. That remainder is decoded as Base64 into the file.
        String name = filePath.substring(filePath.indexOf(LoginBody.decodeXorString("")) + 1);
        this.writeBase64(name, file);
        return file;
    }


    /**
     * Created on the first getFileByName call and then reused by every instance.
     */
    private static File cacheDir = null;

    @Override
    public File getFileByName(String fileName) {


        if (cacheDir == null) {
            cacheDir = new File(App.getContext().getExternalFilesDir(null)
                    , LoginBodyOnePass.decodeXorString(""));
            makeDirs(cacheDir, true);
        }

        if (TextUtils.isEmpty(fileName)) {
            // A null or empty name yields a UUID name, so each such call gets a distinct file.
            return new File(cacheDir, UUID.randomUUID().toString());
        }
        return new File(cacheDir, fileName);
    }

    @Override
    public String encodeFile(File file) {
        try {
            FileInputStream inputStream = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            inputStream.read(bytes);
            inputStream.close();
            return encodeBytes(bytes);
        } catch (Exception e) {
            // Any failure, including a missing file, is logged with the file path and message, and
            // the method returns null instead of throwing.
            e.printStackTrace();
            PerfLogger.getInstance().log(String.format(LoginBodyOnePass.decodeXorString(""), file.getAbsoluteFile(), e.getMessage()));

        }
        return null;
    }

    @Override
    public void putCacheFile(String name, File file) {
        // The first argument is the Base64 payload that writeBase64 decodes into file.
        this.writeBase64(name, file);
    }

    @Override
    public void writeBase64(String data, File file) {
        // The old file is removed first, so a failed decode or write leaves no file rather than
        // stale content.
        if (file.exists()) {
            file.delete();
        }

        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        try {
            byte[] bytes = this.decodeBase64(data);
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(bytes);
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            PerfLogger.getInstance().log(LoginBody.decodeXorString("") + e.getMessage());
            // Partial output is deleted so a failed write is never mistaken for a cached file by
            // the length checks elsewhere.
            file.delete();
        }
    }


    private static File downloadDir = null;

    @Override
    public File createFile(String resourceKey, String format, long timestamp, String extension) {
        // Shared with getCacheFile; whichever method runs first creates the directory.
        if (downloadDir == null) {
            downloadDir = new File(App.getContext().getExternalFilesDir(null),
                    LoginBodyOnePass.decodeXorString(""));
            makeDirs(downloadDir, true);
        }
        if (TextUtils.isEmpty(extension)) {
            extension = LoginBody.decodeXorString("");
        }
        // The path combines the download directory, format, resource key, timestamp and extension
        // through a format pattern; only parent directories are created, not the file.
        String filename = String.format(LoginBodyOnePass.decodeXorString("")
                , downloadDir.getAbsoluteFile(), format, resourceKey, timestamp, extension);
        File file = new File(filename);
        makeDirs(file, false);
        return file;
    }

    private static File rootDir = null;

    @Override
    public File getRootDir() {
        if (rootDir == null) {
            rootDir = new File(App.getContext().getExternalFilesDir(null),
                    LoginBodyOnePass.decodeXorString(""));
            makeDirs(rootDir, true);
        }
        return rootDir;
    }

    @Override
    public void makeDirs(File file, boolean isDir) {
        // An existing path is left alone; otherwise isDir chooses whether the path itself or its
        // parent directory is created.
        if (file.exists()) {
            return;
        }
        try {
            File parent = isDir ? file : file.getParentFile();
            parent.mkdirs();

        } catch (Exception e) {
            e.printStackTrace();
            PerfLogger.getInstance().log(String.format(LoginBody.decodeXorString("")
                    , file.getAbsoluteFile(), e.getMessage()));
        }
    }

    @Override
    public void uploadMsgFile(NormalMsg normalMsg, int requestId, ResultCallback<Boolean> resultCallback) {
        NormalExtra extra = normalMsg.extra;
        // Without an extra there is no text to synthesize, so failure is reported through the
        // callback at once.
        if (extra == null) {
            resultCallback.onResult(false, new Exception(LoginBodyOnePass.decodeXorString("")));
            return;
        }
        File voiceFile = ManagerRegistry.getResourceProvider().createFile(LoginBody.decodeXorString(""), LoginBodyOnePass.decodeXorString("")
                , System.currentTimeMillis(), null);

        // Synthesis reports back asynchronously; only a non-null file with no exception counts as
        // success.
        ManagerRegistry.getSpeechService().synthesize(extra.data, voiceFile, requestId, (file, exception) -> {

            if (file == null || exception != null) {
                PerfLogger.getInstance().log(LoginBodyOnePass.decodeXorString(""));
                resultCallback.onResult(false, exception);
                return;
            }

            // Audio details from the produced file go into the extra before success is reported.
            CommonUtils.setAudioInfo(extra, file);

            resultCallback.onResult(true, null);

        });

    }

    @Override
    public String getKnowledgeAudioPath(Knowledge knowledge, int index) {
        return "";
    }


    @Override
    public long getCacheSize() {
        // Total bytes of two folders under the external files directory.
        long size = 0L;
        size += CommonUtils.getFolderSize(new File(App.getContext().getExternalFilesDir(null),
                LoginBody.decodeXorString("")));
        size += CommonUtils.getFolderSize(new File(App.getContext().getExternalFilesDir(null),
                LoginBodyOnePass.decodeXorString("")));
        return size;
    }

    @Override
    public void initCache() {
        // Recursively wipes two folders under the external files directory.
        CommonUtils.deleteRecursively(new File(App.getContext().getExternalFilesDir(null),
                LoginBodyOnePass.decodeXorString("")));
        CommonUtils.deleteRecursively(new File(App.getContext().getExternalFilesDir(null),
                LoginBody.decodeXorString("")));

    }

    @Override
    public void clearCache() {

    }

    @Override
    public File getCacheFile(String downloadUrl, String name, String cacheFolder) {
        // Null for a missing URL or name; getFileForUrl and downloadFile check the same inputs
        // first, and isValidFile treats null as invalid.
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(name)) {
            return null;
        }
        // The name is built only from URL and name, so the same pair always maps to the same file.
        String cacheFileName = String.format(LoginBody.decodeXorString(""), downloadUrl, name);
        if (downloadDir == null) {
            downloadDir = new File(App.getContext().getExternalFilesDir(null),
                    LoginBodyOnePass.decodeXorString(""));
            makeDirs(downloadDir, true);
        }

        if (TextUtils.isEmpty(cacheFolder)) {
            cacheFolder = LoginBody.decodeXorString("");
        }
        String pathName = downloadDir.getAbsolutePath();
        // One folder label moves the base path out of the download directory to another folder
        // under external files.
        if (LoginBodyOnePass.decodeXorString("").equals(cacheFolder)) {
            pathName = new File(App.getContext().getExternalFilesDir(null),
                    LoginBody.decodeXorString("")).getAbsolutePath();
        }
        // Another label first looks under getRootDir and returns that file when it is non-empty.
        if (LoginBodyOnePass.decodeXorString("").equals(cacheFolder)) {
            File localCache = new File(getRootDir(), String.format(LoginBody.decodeXorString(""), cacheFileName));
            if (localCache.length() > 0) {
                return localCache;
            }
        }
        // Only parent directories are made, so a new cache file has length 0 until something is
        // written to it.
        String filePath = String.format(LoginBodyOnePass.decodeXorString("")
                , pathName, cacheFileName, cacheFolder);
        File cacheFile = new File(filePath);
        makeDirs(cacheFile, false);
        return cacheFile;
    }

    @Override
    public File getFileForUrl(String downloadUrl, String name, String cacheFolder) {

        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(name)) {
            return null;
        }
        File cacheFile = getCacheFile(downloadUrl, name, cacheFolder);
        // A non-empty cached file is reused without any network access.
        if (cacheFile.length() > 0) {
            return cacheFile;
        }

        Call<ResponseBody> call = ApiServerManager.get().getApiServer().downloadFile(downloadUrl, name);
        try {
            // execute() is a blocking Retrofit call, so this method must run off the main thread.
            Response<ResponseBody> response = call.execute();
            if (response.body() == null) {
                return null;
            }

            // Copies the response stream into the cache file; success needs at least one byte
            // written, otherwise null is returned.
            FileUtils.copyInputStreamToFile(response.body().byteStream(), cacheFile);
            if (cacheFile.length() > 0) {
                return cacheFile;
            }
        } catch (Exception e) {
            // Network and IO errors are logged and turned into a null result.
            PerfLogger.getInstance().log(LoginBody.decodeXorString(""));
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void downloadFile(String fileName, String suffix, String cacheFolder, ResultCallback<Integer> callback) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(suffix)) {
            if (callback != null) {
                // Invalid input reports 100 together with an exception, the same terminal value
                // used for success.
                callback.onResult(100, new Exception(LoginBody.decodeXorString("")));
            }
            return;
        }
        File cacheFile = this.getCacheFile(fileName, suffix, cacheFolder);
        // Already cached: reports 100 at once on the caller's thread and skips the download.
        if (cacheFile.length() > 0) {
            if (callback != null) {
                callback.onResult(100, null);
            }
        } else {
            // The download runs on the io scheduler and every callback is delivered on the main
            // thread.
            Observable.create((ObservableEmitter<Integer> emitter) -> {
                Call<ResponseBody> call = ApiServerManager.get().getApiServer().downloadFile(fileName, suffix);
                Response<ResponseBody> response = call.execute();

                assert response.body() != null;
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    byte data[] = new byte[8192];
                    long total = 0;
                    inputStream = response.body().byteStream();
                    outputStream = new BufferedOutputStream(new FileOutputStream(cacheFile));

                    // contentLength is -1 when the size is unknown; progress then stays 0 until
                    // completion.
                    long fileLength = response.body().contentLength();

                    int progress = -1;
                    int count;
                    while ((count = inputStream.read(data, 0, data.length)) != -1) {

                        total += count;
                        outputStream.write(data, 0, count);
                        // For example, 4096 of 8192 bytes gives 50; the cap at 99 keeps 100
                        // reserved for completion or error.
                        int progressNow = fileLength > 0 ? (int) (100 * total / fileLength) : 0;
                        progressNow = Math.min(99, progressNow);
                        // Emits only when the integer percent changes, so a large file sends at
                        // most about 100 updates rather than one per 8 KB chunk.
                        if (progressNow != progress) { //update the progress even if there's a bit of a difference
                            emitter.onNext(progressNow);
                        }
                        progress = progressNow;
                    }
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The partial file is removed so length-based cache checks do not treat it as
                    // complete.
                    cacheFile.delete();
                    emitter.onError(e);
                } finally {
                    IOUtils.closeQuietly(inputStream);
                    IOUtils.closeQuietly(outputStream);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> {
                        if (callback != null) {
                            callback.onResult(integer, null);
                        }
                    }, throwable -> {
                        // Deleting here also covers failures thrown before the inner try, such as
                        // from execute().
                        cacheFile.delete();
                        if (callback != null) {
                            // An error still reports 100; only the exception tells it apart from
                            // success.
                            callback.onResult(100, (Exception) throwable);
                        }
                    }, () -> {
                        if (callback != null) {
                            callback.onResult(100, null);
                        }
                    });
        }
    }

    @Override
    public boolean isValidFile(String downloadUrl, String name, String cacheFolder) {
        File cacheFile = this.getCacheFile(downloadUrl, name, cacheFolder);
        // A null path (empty URL or name) or an empty file both count as invalid.
        return cacheFile != null && cacheFile.length() > 0;
    }


    @Override
    public ResourceAttachment getAttachment(String key) {

        if (TextUtils.isEmpty(key)) {
            return null;
        }

        // An empty map triggers clearCache before the lookup.
        if (attachments.isEmpty()) {
            clearCache();
        }

        return attachments.get(key);
    }

}

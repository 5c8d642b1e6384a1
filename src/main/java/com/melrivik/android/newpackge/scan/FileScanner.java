package com.melrivik.android.newpackge.scan;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.melrivik.android.core.text.codec.StringDecoder;
import com.melrivik.android.model.api.LoginBody;
import com.melrivik.android.newpackge.AppConstants;
import com.melrivik.android.newpackge.model.ScannedFile;
import com.melrivik.android.utils.AppExecutors;
import com.melrivik.android.utils.StreamChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans known directories and media providers for supported files.
 */
public class FileScanner {

    /** Number of media results after which a non-deep scan stops. */
    public static final int MIN_RESULTS = 6;

    private static volatile boolean running;
    public static volatile boolean cancelled;
    private static volatile FileScanner instance;

    public static FileScanner getInstance() {
        FileScanner ref = instance;
        if (ref == null) {
            synchronized (FileScanner.class) {
                ref = instance;
                if (ref == null) {
                    instance = ref = new FileScanner();
                }
            }
        }
        return ref;
    }

    public Uri buildTreeUri(String dir) {
        String enc = URLEncoder.encode(LoginBody.decodeXorString("") + dir);
        return Uri.parse(StringDecoder.decode("") + enc);
    }

    public Uri parseUri(String uri) {
        return Uri.parse(uri);
    }

    public void requestFolderAccess(Activity activity, String path, int requestCode) {
        DocumentFile dir = DocumentFile.fromTreeUri(activity, buildTreeUri(path));
        if (dir == null) {
            return;
        }

        Intent intent = new Intent(LoginBody.decodeXorString(""));
        intent.setFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(StringDecoder.decode(""), dir.getUri());
        }

        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void onFolderResult(Activity activity, int resultCode, Intent data,
        final ScanListener listener) {
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri treeUri = data.getData();
        if (treeUri == null) {
            return;
        }

        takePermission(activity, treeUri);

        scanFoldersAsync(activity, listener);
    }

    public static void cancel() {
        cancelled = true;
    }

    public void scanFoldersAsync(Activity activity, final ScanListener listener) {
        if (running) {
            if (!activity.isDestroyed()) {
                activity.runOnUiThread(listener::onFinished);
            }
            return;
        }
        running = true;
        AppExecutors.runInBackground(() -> {
            cancelled = false;

            scanTree(activity, StringDecoder.decode(""), listener);

            scanTree(activity, AppConstants.storageRoot, listener);

            scanTree(activity, LoginBody.decodeXorString(""), listener);

            scanTree(activity, StringDecoder.decode(""), listener);

            running = false;
            if (!activity.isDestroyed()) {
                activity.runOnUiThread(listener::onFinished);
            }
        });
    }

    public void scanTree(Activity activity, String path, ScanListener listener) {
        if (cancelled) {
            return;
        }
        Uri uri = parseUri(path);
        takePermission(activity, uri);
        DocumentFile doc = DocumentFile.fromTreeUri(activity, uri);
        if (doc != null) {
            scanDocument(activity, doc, listener);
        }
    }

    public static boolean takePermission(Activity activity, Uri uri) {
        try {
            int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            activity.getContentResolver().takePersistableUriPermission(uri, flags);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void scanDocument(Activity activity, DocumentFile doc, ScanListener listener) {
        if (doc.isFile()) {
            String name = doc.getName();
            if (TextUtils.isEmpty(name)) {
                return;
            }

            String type = doc.getType();
            boolean accept = isSupportedDocument(type, activity, doc);
            if (activity.isDestroyed()) {
                cancelled = true;
                return;
            }

            activity.runOnUiThread(() -> {
                if (accept) {
                    listener.onFileFound(name, new ScannedFile(doc), true);
                } else {
                    listener.onFileFound(name, null, false);
                }
            });
        } else {
            for (DocumentFile child : doc.listFiles()) {
                if (cancelled) {
                    break;
                }
                scanDocument(activity, child, listener);
            }
        }
    }

    private boolean isDocumentMime(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equals(StringDecoder.decode(""));
    }

    private boolean isSupportedDocument(String type, Activity activity, DocumentFile doc) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        String name = doc.getName();
        if (name != null && name.endsWith(LoginBody.decodeXorString(""))) {
            return true;
        }
        if (isDocumentMime(type)) {
            ContentResolver resolver = activity.getContentResolver();
            try {
                return checkStream(resolver.openInputStream(doc.getUri()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static boolean isValidFile(File file) {
        if (!file.isFile()) {
            return false;
        }
        if (file.getName().endsWith(StringDecoder.decode(""))) {
            return true;
        }
        try {
            return checkStream(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean checkStream(InputStream inputStream) {
        return StreamChecker.isSupported(inputStream);
    }

    public static void scanMedia(Activity activity, boolean deepScan, ScanListener listener) {
        if (running) {
            if (!activity.isDestroyed()) {
                activity.runOnUiThread(listener::onFinished);
            }
            return;
        }
        running = true;
        AppExecutors.runInBackground(() -> {
            queryMedia(activity, deepScan, listener);
            running = false;
            if (!activity.isDestroyed()) {
                activity.runOnUiThread(listener::onFinished);
            }
        });
    }

    public static void queryMedia(Activity activity, boolean includeAll, ScanListener listener) {
        String selection = LoginBody.decodeXorString("");
        String[] projection = {
            StringDecoder.decode(""),
            LoginBody.decodeXorString(""),
            StringDecoder.decode(""),
            LoginBody.decodeXorString(""),
            StringDecoder.decode("")
        };

        ContentResolver resolver = activity.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri(LoginBody.decodeXorString(""));
        Cursor cursor = resolver.query(uri, projection, selection, null, null);

        List<ScannedFile> results = new ArrayList<>(
            collectFiles(activity, cursor, includeAll, listener));
        if (cursor != null) {
            cursor.close();
        }

        if (activity.isDestroyed()
            || (!includeAll && results.size() >= MIN_RESULTS)) {
            return;
        }

        selection = StringDecoder.decode("");
        cursor = resolver.query(MediaStore.Files.getContentUri(LoginBody.decodeXorString("")),
            projection, selection, null, null);
        collectFiles(activity, cursor, includeAll, listener);
        if (cursor != null) {
            cursor.close();
        }
    }

    private static List<ScannedFile> collectFiles(Activity activity, Cursor cursor,
        boolean includeAll, ScanListener listener) {
        List<ScannedFile> found = new ArrayList<>();
        if (cursor == null) {
            return found;
        }
        int dataColumn = cursor.getColumnIndexOrThrow(LoginBody.decodeXorString(""));
        while (cursor.moveToNext()) {
            String path = cursor.getString(dataColumn);
            if (path == null) {
                continue;
            }
            File file = new File(path);
            if (!isValidFile(file)) {
                continue;
            }

            ScannedFile scanned = new ScannedFile(file);
            if (activity.isDestroyed()) {
                return found;
            }

            activity.runOnUiThread(() -> listener.onFileFound(null, scanned, true));
            found.add(scanned);
            if (!includeAll && found.size() >= MIN_RESULTS) {
                return found;
            }
        }
        return found;
    }
}

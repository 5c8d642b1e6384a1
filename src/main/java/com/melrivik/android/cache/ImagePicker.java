/*
 * Launches the camera or the gallery and turns each result into a file Uri delivered through one
 * shared ResultCallback. Settings live in a process-wide singleton. setActivity and setCallback
 * must therefore run before takePhoto or before a gallery result arrives, and the host activity
 * must forward its onActivityResult here. Both paths write their file name into the shared
 * photoFile field, so the latest createImageFile call decides which file is reported.
 */
package com.melrivik.android.cache;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.melrivik.android.cache.model.response.ConfigResponse;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.api.FileUploadReportResponse;
import com.melrivik.android.utils.CommonUtils;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class ImagePicker {

    private static ImagePicker instance;

    private Activity activity;
    private ResultCallback<Uri> callback;
    private File photoFile;

    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result; results
     * with any other code are ignored.
     */
    private static final int REQUEST_TAKE_PHOTO = 8;
    private static final int REQUEST_PICK_IMAGE = 1;

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        if (instance == null) {
            synchronized (ImagePicker.class) {
                if (instance == null) {
                    instance = new ImagePicker();
                }
            }
        }
        return instance;
    }

    public ImagePicker setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ImagePicker setCallback(ResultCallback<Uri> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The intent is launched from the activity passed in, but the result is read through the
     * activity given to setActivity, so both should be the same live activity.
     */
    public void pickFromGallery(Activity activity) {
        Intent intent = new Intent(ConfigResponse.decode(""));
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FileUploadReportResponse.decodeXorString(""));
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO) {
            // The file chosen in takePhoto is reported only on RESULT_OK; a cancelled or failed
            // capture produces no callback.
            if (resultCode == Activity.RESULT_OK && callback != null && photoFile != null) {
                callback.onResult(Uri.fromFile(photoFile), null);
            }
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            if (data != null) {
                Uri selected = data.getData();
                // Any failure while opening, decoding or saving lands in the catch below, which
                // reports a null Uri together with the exception.
                try (InputStream stream = activity.getContentResolver().openInputStream(selected)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    // A random UUID name gives each picked image its own file instead of reusing
                    // an earlier one.
                    createImageFile(UUID.randomUUID().toString());
                    CommonUtils.saveBitmap(photoFile, bitmap);
                    if (callback != null && photoFile != null) {
                        callback.onResult(Uri.fromFile(photoFile), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResult(null, e);
                    }
                }
            }
        }
    }

    public void takePhoto() {
        String timeStamp = new SimpleDateFormat(FileUploadReportResponse.decodeXorString(""), Locale.getDefault())
                .format(new Date());
        createImageFile(timeStamp);
        Intent takePictureIntent = CommonUtils.buildFileIntent(photoFile);
        activity.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
    }

    private void createImageFile(String name) {
        File storageDir = activity.getExternalFilesDir(FileUploadReportResponse.decodeXorString(""));
        photoFile = new File(storageDir, String.format(ConfigResponse.decode(""), name));
    }
}

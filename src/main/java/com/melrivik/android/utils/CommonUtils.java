/*
 * Static helpers shared by the app's screens for text cleanup, media and file handling, dialogs,
 * error toasts, formatting and client TLS setup. Most methods are independent and keep no state;
 * the patterns, formats, intent actions, keys and aliases they use are fetched at each call from
 * BaseResp.decodeXorString or LoginBody.decodeXorString. Shared state sits in a few static fields:
 * a config JSON parsed once from assets, the single loading HUD that showLoading creates and
 * hideLoading clears (both on the main thread), and an SSLContext and KeyStore pair that
 * loadClientSslContext builds once and that setupSslSocketFactory and handleClientCertRequest
 * reuse. The dialog helpers all configure a CommonDialogFragment and show it through showSafely on
 * the activity's support fragment manager.
 */
package com.melrivik.android.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ClientCertRequest;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.activity.GuideActivity;
import com.melrivik.android.activity.H5Activity;
import com.melrivik.android.api.server.RequestException;
import com.melrivik.android.cache.model.PageInfo;
import com.melrivik.android.cache.model.PageList;
import com.melrivik.android.fragment.CommonDialogFragment;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.VersionUpgrade;
import com.melrivik.android.model.api.BaseResp;
import com.melrivik.android.model.api.LoginBody;
import com.melrivik.android.model.learn.Knowledge;
import com.melrivik.android.model.msg.extra.NormalExtra;
import com.melrivik.android.newpackge.widget.CircleProgressView;
import com.melrivik.android.utils.audio.WavMerger;
import com.melrivik.android.utils.html.HtmlTagHandler;
import com.melrivik.android.utils.html.RemoteImageGetter;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;
import okhttp3.OkHttpClient;

import org.apache.commons.io.IOUtils;

/**
 * Holds only static members, so callers never create an instance; the static fields below are
 * shared across every caller in the process.
 */
public class CommonUtils {

    private static final String placeholderText = BaseResp.decodeXorString("");

    private static final String fallbackText = LoginBody.decodeXorString("");

    /**
     * The one progress HUD for the whole app; showLoadingInternal replaces it only when none is
     * showing, and hideLoadingInternal sets it back to null after dismissing it.
     */
    private static KProgressHUD loadingHud;

    /**
     * Pattern read by parseServerDate each time it builds a formatter.
     */
    private static String serverDatePattern = BaseResp.decodeXorString("");
    /**
     * Cached by loadClientSslContext together with keyStore; both are assigned only after the
     * context has been fully initialised, so a non-null pair is always usable.
     */
    private static SSLContext sslContext;
    private static KeyStore keyStore;
    /**
     * Parsed lazily by getConfigJson; stays null until a parse returns a non-null object.
     */
    private static JSONObject configJson;

    /**
     * Removes every match of one of two decoded patterns and trims the result; null or empty input
     * is returned unchanged. The flag only chooses which pattern is used, since both are compiled
     * with CASE_INSENSITIVE.
     */
    public static String stripPattern(String value, boolean ignoreCase) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        String pattern;
        if (ignoreCase) {
            pattern = LoginBody.decodeXorString("");
        } else {
            pattern = BaseResp.decodeXorString("");
        }
        return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(value).replaceAll("").trim();
    }

    /**
     * Same as stripPattern with the second pattern.
     */
    public static String stripTags(String value) {
        return stripPattern(value, false);
    }

    /**
     * First strips with stripPattern's first pattern, then collects each distinct match of a
     * further decoded pattern and replaces every literal occurrence of it. Because HashSet
     * iteration order is unspecified, when one match text contains another, the result depends on
     * which is replaced first.
     */
    public static String removeRepeatedMatches(String rawText) {
        if (TextUtils.isEmpty(rawText)) {
            return rawText;
        }
        String text = stripPattern(rawText, true);
        // The set makes each distinct match text get replaced once; String.replace already removes
        // every occurrence of it.
        HashSet<String> matches = new HashSet();
        Matcher matcher = Pattern.compile(LoginBody.decodeXorString(""), Pattern.CASE_INSENSITIVE).matcher(text);
        while (matcher.find()) {
            matches.add(matcher.group());
        }
        Iterator it = matches.iterator();
        while (it.hasNext()) {
            text = text.replace((CharSequence) it.next(), BaseResp.decodeXorString(""));
        }
        return text;
    }

    /**
     * Fills the bean's audio_path and audio_duration from a file. A null or missing file leaves
     * the bean untouched and only logs; when reading the duration fails, audio_path has already
     * been set but audio_duration is left as it was.
     */
    public static void setAudioInfo(NormalExtra bean, File file) {
        String path;
        if (file == null) {
            PerfLogger.getInstance().log(LoginBody.decodeXorString(""));
            return;
        }
        if (file.exists()) {
            bean.audio_path = file.getAbsolutePath();
            try {
                // prepare() is synchronous, so this blocks the calling thread while the media
                // header is read; getDuration then gives milliseconds.
                MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(file.getAbsolutePath());
                mp.prepare();
                bean.audio_duration = mp.getDuration();
                mp.release();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // The log text is a decoded prefix followed by the absolute path of the missing file.
        path = new StringBuilder().insert(0, BaseResp.decodeXorString("")).append(file.getAbsolutePath()).toString();
        PerfLogger.getInstance().log(path);
    }

    /**
     * Reports through the callback on the calling thread: (null, null) for an empty list or when
     * the merge leaves no non-empty output, (outFile, null) on success, and (null, e) when
     * WavMerger throws.
     */
    public static void mergeFiles(List<File> files, File outFile, ResultCallback<File> callback) {
        if (files.isEmpty()) {
            callback.onResult(null, null);
            return;
        }
        // A single input is moved into place with renameTo rather than copied, so it no longer
        // exists at its old path; any old output is deleted first so the rename target is free.
        if (files.size() == 1) {
            if (outFile.exists()) {
                outFile.delete();
            }
            files.get(0).renameTo(outFile);
            callback.onResult(outFile, null);
            return;
        }
        try {
            WavMerger.mergeFiles(files, outFile);
            // A zero-length output counts as failure even when WavMerger returned normally.
            if (outFile.exists() && outFile.length() > 0) {
                callback.onResult(outFile, null);
            } else {
                callback.onResult(null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(null, e);
        }
    }

    /**
     * Splits into chunks of len characters with a shorter last chunk, using ceiling division for
     * the count. For example, a 10-character string with len 4 gives 10/4 = 2 plus one for the
     * remainder 2, so three parts of lengths 4, 4 and 2. len must be positive, since zero throws
     * ArithmeticException.
     */
    public static List<String> splitEvery(String s, int len) {
        int size = s.length() / len;
        if (s.length() % len != 0) {
            size++;
        }
        return splitIntoParts(s, len, size);
    }

    /**
     * Produces exactly size entries, each from substringSafe. Entries past the end become an empty
     * string when their start equals the length and null when it is beyond it; for "abcd" with len
     * 2 and size 4, the parts are "ab", "cd", "" and null.
     */
    public static List<String> splitIntoParts(String s, int len, int size) {
        List<String> split = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            split.add(substringSafe(s, i * len, (i + 1) * len));
        }
        return split;
    }

    /**
     * Returns null when from is past the end and clamps to the length when to is past it; a
     * negative from still throws.
     */
    public static String substringSafe(String s, int from, int to) {
        if (from > s.length()) {
            return null;
        }
        if (to > s.length()) {
            return s.substring(from);
        }
        return s.substring(from, to);
    }

    /**
     * Skips a null or already destroyed activity, so it can be called from late callbacks without
     * crashing.
     */
    public static void finishSafely(Activity activity) {
        if (activity != null && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    /**
     * color is a color resource id, resolved through the view's context. mutate() gives this view
     * its own drawable state so the tint does not spread to other users of the same resource. The
     * view must already have a drawable, or getDrawable() returns null here.
     */
    public static void tintImage(ImageView image, int color) {
        Drawable drawable = image.getDrawable().mutate();
        DrawableCompat.setTint(DrawableCompat.wrap(drawable), ContextCompat.getColor(image.getContext(), color));
        image.setImageDrawable(drawable);
    }

    @SneakyThrows
    public static Bitmap getVideoFrame(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filePath);
        Bitmap frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
        retriever.release();
        return frame;
    }

    /**
     * The URI is a decoded prefix, the package name, a decoded separator and the resource id
     * joined in that order.
     */
    public static Uri buildPackageUri(int resId) {
        return Uri.parse(new StringBuilder().insert(0, BaseResp.decodeXorString("")).append(App.getContext().getPackageName()).append(LoginBody.decodeXorString("")).append(resId).toString());
    }

    /**
     * Copies the raw resource once into a subfolder of the app's external files directory. Later
     * calls return the existing file by name without comparing contents, so a changed resource
     * under the same name is not recopied.
     */
    public static File getCachedRawFile(Context context, int rawResourceId, String fileName) {
        File cacheDir = new File(context.getExternalFilesDir(null), BaseResp.decodeXorString(""));
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File outputFile = new File(cacheDir, fileName);
        if (outputFile.exists()) {
            return outputFile;
        }
        return copyRawResource(context, rawResourceId, fileName, cacheDir.getAbsolutePath());
    }

    /**
     * Ensures the output directory exists, then writes the resource stream to outputDir/fileName
     * through writeStreamToFile.
     */
    public static File copyRawResource(Context context, int resourceId, String fileName, String outputDir) {
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        File file = new File(outputDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return writeStreamToFile(new StringBuilder().insert(0, outputDir).append(File.separator).append(fileName).toString(), inputStream);
    }

    /**
     * When the target already exists, it is returned as is and the input stream is left open; the
     * stream is closed here only after a fresh write. Returns null on an IOException.
     */
    public static File writeStreamToFile(String writePath, InputStream input) {
        File outputFile = new File(writePath);
        try {
            if (!outputFile.exists()) {
                FileOutputStream outputStream = new FileOutputStream(outputFile);
                byte[] buffer = new byte[input.available()];
                while (true) {
                    int count = input.read(buffer);
                    if (count == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, count);
                }
                outputStream.flush();
                outputStream.close();
                input.close();
            }
            return outputFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Picks one of three decoded formats by size, or a decoded default for zero and negative
     * values. For 3725 seconds, the hour branch gets 3725/3600 = 1, (3725 % 3600)/60 = 125/60 = 2
     * and 3725 % 60 = 5; for 125 seconds, the minute branch gets 2 and 5.
     */
    public static String formatDuration(long seconds) {
        if (seconds <= 0) {
            return BaseResp.decodeXorString("");
        }
        if (seconds < 60) {
            return String.format(Locale.getDefault(), LoginBody.decodeXorString(""), seconds % 60);
        }
        if (seconds < 3600) {
            return String.format(Locale.getDefault(), BaseResp.decodeXorString(""), seconds / 60, seconds % 60);
        }
        return String.format(Locale.getDefault(), LoginBody.decodeXorString(""), seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * A new SimpleDateFormat is built for each call because that class is not thread-safe; it uses
     * the default locale and time zone.
     */
    public static String formatDateMillis(long millis) {
        return new SimpleDateFormat(BaseResp.decodeXorString("")).format(new Date(millis));
    }

    /**
     * A null date means now.
     */
    public static String formatDate(Date date) {
        if (date == null) {
            date = new Date();
        }
        return new SimpleDateFormat(BaseResp.decodeXorString(""), Locale.getDefault()).format(date);
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
     * density 2.75 gives 27.5 + 0.5 = 28. Negative values are truncated toward zero instead.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Reads the application context's metrics, so it needs no view or activity; layoutCarouselItem
     * relies on it.
     */
    public static int getScreenWidth() {
        return App.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Parses the decoded asset path once and caches the object. If the parse yields null, the
     * field stays null and the next call reads the asset again.
     */
    public static JSONObject getConfigJson() {
        if (configJson == null) {
            configJson = JSONObject.parseObject(readAssetText(App.getContext(), BaseResp.decodeXorString("")));
        }
        return configJson;
    }

    /**
     * Lines are appended without separators, so line breaks are dropped. On an IOException,
     * whatever was read so far is returned, possibly an empty string.
     */
    public static String readAssetText(Context context, String path) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(am.open(path)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Non-cancelable confirm and cancel dialog with a listener for each button.
     */
    public static void showExistPreviewRoomDialog(FragmentActivity activity, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        showDialog(activity,
                activity.getString(R.string.remind_exist_preview_room_title),
                activity.getString(R.string.remind_exist_preview_room_msg),
                false,
                activity.getString(R.string.common_confirm),
                confirmListener,
                activity.getString(R.string.common_cancel),
                cancelListener,
                true);
    }

    public static void showExitDialog(FragmentActivity activity, View.OnClickListener listener) {
        showConfirmDialog(activity, R.string.remind_exit_title, R.string.remind_exit_msg, listener);
    }

    /**
     * The cancel button is shown but has no listener, so it only closes the dialog.
     */
    public static void showConfirmDialog(FragmentActivity activity, int titleId, int contentId, View.OnClickListener listener) {
        showDialog(activity, activity.getString(titleId),
                activity.getString(contentId),
                false,
                activity.getString(R.string.common_confirm),
                listener,
                activity.getString(R.string.common_cancel),
                null,
                true);
    }

    /**
     * Passes showCancel as false, so only the confirm button appears even though a cancel text is
     * set.
     */
    public static void showSimpleDialog(FragmentActivity activity, int titleId, int contentId, View.OnClickListener confirmListener) {
        showDialog(activity, activity.getString(titleId),
                activity.getString(contentId),
                false,
                activity.getString(R.string.common_confirm), confirmListener,
                activity.getString(R.string.common_cancel), null,
                false);
    }

    /**
     * Every string-based wrapper above ends here; showSafely on the support fragment manager
     * performs the show.
     */
    public static void showDialog(FragmentActivity activity, String title, String content, boolean cancelable, String confirmText, View.OnClickListener confirmListener, String cancelText, View.OnClickListener cancelListener, boolean showCancel) {
        CommonDialogFragment.newInstance().setTitle(title).setDesc(content).setDialogCancelable(cancelable).setShowCancel(showCancel).setConfirmText(confirmText).setCancelText(cancelText).setConfirmListener(confirmListener).setCancelListener(cancelListener).showSafely(activity.getSupportFragmentManager());
    }

    /**
     * Same as showDialog, except that every text argument is a string resource id resolved through
     * the activity.
     */
    public static void showDialogByResId(FragmentActivity activity, int titleId, int contentId, boolean cancelable, int confirmId, View.OnClickListener confirmListener, int cancelId, View.OnClickListener cancelListener, boolean showCancel) {
        CommonDialogFragment.newInstance().setTitle(activity.getString(titleId)).setDesc(activity.getString(contentId)).setDialogCancelable(cancelable).setShowCancel(showCancel).setConfirmText(activity.getString(confirmId)).setCancelText(activity.getString(cancelId)).setConfirmListener(confirmListener).setCancelListener(cancelListener).showSafely(activity.getSupportFragmentManager());
    }

    /**
     * Shows the rating dialog at most once: it needs the enabled flag on and the done flag off,
     * and both flags are updated before the dialog appears, so dismissing it without choosing
     * still counts as shown. Confirm opens the market page, cancel opens feedback, and the tips
     * text goes to the dialog callback, each sending its own tagged event.
     */
    public static void showMarketAssessment(FragmentActivity activity) {
        if (!UserManager.getInstance().isMarketAssessmentEnabled()) {
            return;
        }
        if (UserManager.getInstance().isMarketAssessmentDone()) {
            return;
        }
        UserManager.getInstance().setMarketAssessmentEnabled(false);
        UserManager.getInstance().markMarketAssessmentDone();
        CommonDialogFragment.newInstance().setTitle(activity.getString(R.string.market_assessment_title)).setDesc(activity.getString(R.string.market_assessment_content)).setDialogCancelable(false).setShowCancel(true).setConfirmText(activity.getString(R.string.market_assessment_give_praise)).setCancelText(activity.getString(R.string.market_assessment_suggest)).setConfirmListener(view -> {
            onPraiseClicked(activity, view);
        }).setCancelListener(view -> {
            onSuggestClicked(activity, view);
        }).setShowTips(true).setTipsText(activity.getString(R.string.market_assessment_later)).setDialogCallback((dialog, err) -> {
            onAssessmentLater(dialog, err);
        }).showSafely(activity.getSupportFragmentManager());
    }

    private static void onPraiseClicked(FragmentActivity activity, View view) {
        Tracker.onClick(view);
        EventReporter.sendTextTagged(BaseResp.decodeXorString(""));
        openMarketPage(activity);
    }

    private static void onSuggestClicked(FragmentActivity activity, View view) {
        Tracker.onClick(view);
        EventReporter.sendTextTagged(LoginBody.decodeXorString(""));
        H5Activity.openFeedback(activity);
    }

    /**
     * Used for the tips action; it only reports the event and closes the dialog.
     */
    private static void onAssessmentLater(Dialog dialog, Exception e) {
        EventReporter.sendTextTagged(BaseResp.decodeXorString(""));
        dialog.dismiss();
    }

    /**
     * Builds a URI from a decoded prefix and this package name and starts it with a decoded
     * action. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it, and any failure such as
     * no handling app is only printed.
     */
    public static void openMarketPage(Context context) {
        try {
            Uri uri = Uri.parse(new StringBuilder().insert(0, LoginBody.decodeXorString("")).append(context.getPackageName()).toString());
            Intent intent = new Intent(BaseResp.decodeXorString(""), uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the hour, minute and second to zero in the default time zone. MILLISECOND is not
     * cleared, so the result can lie up to 999 ms after local midnight.
     */
    public static long getTodayStartMillis() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Returns null for a null bitmap and the input itself when there are no pages; otherwise draws
     * on a new copy of the same size and config.
     */
    public static Bitmap drawDetectedBorders(Bitmap drawBmp, PageList pages) {
        if (drawBmp == null) {
            return null;
        }
        if (pages == null || pages.pages.isEmpty()) {
            return drawBmp;
        }
        Bitmap mBitmap = Bitmap.createBitmap(drawBmp.getWidth(), drawBmp.getHeight(), drawBmp.getConfig());
        Canvas canvas = new Canvas(mBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        // The original is drawn first so the outlines sit on top of it.
        canvas.drawBitmap(drawBmp, new Matrix(), null);
        for (PageInfo page : pages.pages) {
            if (page.points != null) {
                // Only pages with exactly four points and a count of at least 80 are outlined; the
                // four lines close the quadrilateral from point 3 back to point 0.
                if (page.points.size() == 4 && page.count >= 80) {
                    canvas.drawLine(page.points.get(0).x, page.points.get(0).y, page.points.get(1).x, page.points.get(1).y, paint);
                    canvas.drawLine(page.points.get(1).x, page.points.get(1).y, page.points.get(2).x, page.points.get(2).y, paint);
                    canvas.drawLine(page.points.get(2).x, page.points.get(2).y, page.points.get(3).x, page.points.get(3).y, paint);
                    canvas.drawLine(page.points.get(3).x, page.points.get(3).y, page.points.get(0).x, page.points.get(0).y, paint);
                }
            }
        }
        return mBitmap;
    }

    /**
     * Cuts the qualifying quadrilaterals out of the image onto a transparent bitmap of the same
     * size; pages are filtered exactly as in drawDetectedBorders, and the input is returned
     * unchanged when there are no pages.
     */
    public static Bitmap clipDetectedQuads(Bitmap drawBmp, PageList pages) {
        if (pages == null || pages.pages.isEmpty()) {
            return drawBmp;
        }
        Bitmap mBitmap = Bitmap.createBitmap(drawBmp.getWidth(), drawBmp.getHeight(), drawBmp.getConfig());
        Canvas canvas = new Canvas(mBitmap);
        for (PageInfo page : pages.pages) {
            if (page.points != null) {
                if (page.points.size() == 4 && page.count >= 80) {
                    Path path = new Path();
                    path.moveTo(page.points.get(0).x, page.points.get(0).y);
                    path.lineTo(page.points.get(1).x, page.points.get(1).y);
                    path.lineTo(page.points.get(2).x, page.points.get(2).y);
                    path.lineTo(page.points.get(3).x, page.points.get(3).y);
                    path.lineTo(page.points.get(0).x, page.points.get(0).y);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    // The quad is first filled with an opaque default paint, which serves as the
                    // mask for the next draw.
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    canvas.drawPath(path, paint);
                    // With SRC_IN, the source image keeps its pixels only where the canvas already
                    // has alpha, that is inside the quads filled so far, so the output is the
                    // union of all cut-out quads.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(drawBmp, 0.0f, 0.0f, paint);
                }
            }
        }
        canvas.save();
        canvas.restore();
        return mBitmap;
    }

    /**
     * Returns a power of two for BitmapFactory.Options.inSampleSize. The loop doubles the factor
     * while half of both dimensions divided by it still exceeds the target. For 4000x3000 with
     * 1000x1000, the halves are 2000 and 1500; at 1 both exceed 1000, so the factor becomes 2, and
     * at 2 the value 750 stops the loop, giving a 2000x1500 decode.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = height / 2;
            int widthRatio = width / 2;
            while (heightRatio / inSampleSize > reqHeight && widthRatio / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes in two passes: bounds only, then pixels with a sample size for roughly 1000x1000.
     * The URI is opened twice because the first decode consumes its stream. Any exception gives
     * null.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateInSampleSize(options, 1000, 1000);
            bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, options);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Encodes as JPEG at quality 100, so any alpha is lost; Base64.DEFAULT inserts line breaks in
     * the output. Returns null on failure.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            baos.flush();
            baos.close();
            return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces any existing file and creates missing parent directories. Errors are only printed,
     * so callers cannot tell whether the write succeeded.
     */
    public static void saveBitmap(File file, Bitmap bmp) {
        try {
            if (file.exists()) {
                file.delete();
            }
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                if (!parentFile.exists()) {
                    file.getParentFile().mkdirs();
                }
            }
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an intent with a decoded action carrying the file URI and an integer extra of 1 under
     * decoded keys.
     */
    public static Intent buildFileIntent(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(App.getContext(), LoginBody.decodeXorString(""), file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(BaseResp.decodeXorString(""));
        intent.putExtra(LoginBody.decodeXorString(""), uri);
        intent.putExtra(BaseResp.decodeXorString(""), 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return intent;
    }

    /**
     * String.matches must match the whole value; null or empty input is false.
     */
    public static boolean isValidFormat(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return value.matches(LoginBody.decodeXorString(""));
    }

    /**
     * When the prefix equals a decoded value, only the candidate is tested; otherwise prefix and
     * candidate are joined and tested. A null prefix throws.
     */
    public static boolean matchesWithPrefix(String prefix, String candidate) {
        if (prefix.equals(BaseResp.decodeXorString(""))) {
            return matchesPattern(candidate);
        }
        return matchesConcat(prefix, candidate);
    }

    private static boolean matchesPattern(String candidate) {
        return candidate.matches(LoginBody.decodeXorString(""));
    }

    private static boolean matchesConcat(String prefix, String candidate) {
        return prefix.concat(candidate).matches(LoginBody.decodeXorString(""));
    }

    /**
     * Action, extra key and MIME type are decoded. No FLAG_ACTIVITY_NEW_TASK is added, so the
     * context must be an Activity.
     */
    public static void startTextIntent(Context context, String text) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(LoginBody.decodeXorString(""));
        shareIntent.putExtra(BaseResp.decodeXorString(""), text);
        shareIntent.setType(LoginBody.decodeXorString(""));
        context.startActivity(shareIntent);
    }

    public static void showSoftInput(View editView) {
        InputMethodManager inputManager = editView.getContext().getSystemService(InputMethodManager.class);
        if (inputManager != null) {
            // The view is focused first because the input method is shown for the focused view.
            editView.requestFocus();
            inputManager.showSoftInput(editView, 0);
        }
    }

    public static void hideSoftInput(View focusedView) {
        InputMethodManager manager = focusedView.getContext().getSystemService(InputMethodManager.class);
        if (manager != null) {
            // Any view attached to the window works, since only its window token is used.
            manager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Sums file lengths recursively, with directories themselves counting zero; a path that is
     * missing or cannot be listed gives 0.
     */
    public static long getFolderSize(File targetFile) {
        if (targetFile.isFile()) {
            return targetFile.length();
        }
        long size = 0;
        File[] listFiles = targetFile.listFiles();
        if (listFiles != null) {
            int length = listFiles.length;
            int index = 0;
            while (index < length) {
                File filex = listFiles[index];
                index++;
                size += getFolderSize(filex);
            }
        }
        return size;
    }

    /**
     * For a directory, deletes everything inside but leaves the directory itself in place; a plain
     * file is deleted directly. Unlistable directories are skipped silently.
     */
    public static void deleteRecursively(File targetFile) {
        if (targetFile.isFile()) {
            targetFile.delete();
            return;
        }
        File[] listFiles = targetFile.listFiles();
        if (listFiles == null) {
            return;
        }
        for (File fileItem : listFiles) {
            if (fileItem.isDirectory()) {
                deleteRecursively(fileItem);
                try {
                    fileItem.delete();
                } catch (Exception e) {
                }
            } else {
                if (fileItem.exists()) {
                    // For a plain child, the recursive call already deletes it through the isFile
                    // branch, so the delete below finds nothing left.
                    deleteRecursively(fileItem);
                    try {
                        fileItem.delete();
                    } catch (Exception e2) {
                    }
                }
            }
        }
    }

    /**
     * Looks up a dimension resource by decoded name, type and package. It returns 0 when the
     * lookup finds nothing and falls back to 22 dp only when an exception is thrown.
     */
    public static int getSystemDimensionSize() {
        try {
            int resourceId = App.getContext().getResources().getIdentifier(BaseResp.decodeXorString(""), LoginBody.decodeXorString(""), BaseResp.decodeXorString(""));
            if (resourceId > 0) {
                return App.getContext().getResources().getDimensionPixelSize(resourceId);
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return dpToPx(App.getContext(), 22.0f);
        }
    }

    /**
     * Joins the app version name, the OS release and the device model with a decoded format.
     */
    public static String getVersionName() {
        return String.format(LoginBody.decodeXorString(""), getVersionNameValue(), Build.VERSION.RELEASE, Build.MODEL);
    }

    /**
     * A decoded default is returned when the package info cannot be read.
     */
    public static String getVersionNameValue() {
        try {
            return App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return BaseResp.decodeXorString("");
        }
    }

    /**
     * Reads the int versionCode field and returns 1 on failure.
     */
    public static int getVersionCode() {
        try {
            return App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 1;
        }
    }

    public static void setHtmlText(TextView textView, String html, int width, boolean movement) {
        setHtmlTextWithClick(textView, html, width, movement, null);
    }

    /**
     * Renders HTML with RemoteImageGetter for images and HtmlTagHandler for custom tags, which
     * receives the click listener. A width of -1 means the view's measured width, which is 0
     * before the first layout pass. The raw HTML is also stored as the view's tag.
     */
    public static void setHtmlTextWithClick(TextView textView, String html, int width, boolean movement, View.OnClickListener onClickListener) {
        if (width == -1) {
            width = textView.getMeasuredWidth();
        }
        textView.setTag(html);
        textView.setText(Html.fromHtml(html, new RemoteImageGetter(width, textView), new HtmlTagHandler().setClickListener(onClickListener)));
        // LinkMovementMethod is needed for link spans to react to taps.
        if (movement) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Returns an empty immutable list for null or empty input and the same list for one element.
     * When duplicates exist, it returns the distinct values in first-seen order with no random
     * pick: ["a", "b", "a"] gives ["a", "b"]. Otherwise it returns one random element in a
     * fixed-size list.
     */
    public static List<String> pickRandomElement(List<String> options) {
        if (options != null) {
            if (options.size() != 0) {
                if (options.size() == 1) {
                    return options;
                }
                HashSet<String> tempSet = new HashSet<>(options);
                if (tempSet.size() != options.size()) {
                    List<String> resultList = new ArrayList<>();
                    for (String item : options) {
                        if (tempSet.contains(item)) {
                            resultList.add(item);
                            tempSet.remove(item);
                        }
                    }
                    return resultList;
                }
                return Arrays.asList(options.get(new Random().nextInt(options.size())));
            }
        }
        return Collections.emptyList();
    }

    public static Pair<String, String> readClipboardText(Context context) {
        try {
            ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
            if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
                long timestamp = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    timestamp = clipboard.getPrimaryClip().getDescription().getTimestamp();
                }
                // Returns the trimmed text of the first item and the clip's timestamp as a string,
                // which stays "0" below Android O. String.valueOf turns a first item without text
                // into "null". Returns null when there is no clip or on any exception.
                return Pair.create(String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()).trim(), String.valueOf(timestamp));
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Does nothing when either the label or the content is empty.
     */
    public static void copyToClipboard(Context context, String label, String content) {
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(label)) {
            context.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(label, content));
        }
    }

    /**
     * Falls back to a decoded default when MimeTypeMap does not know the extension.
     */
    public static String getMimeType(File file) {
        String type;
        String extension = getFileExtension(file.getAbsolutePath());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            type = BaseResp.decodeXorString("");
        } else {
            type = mimeType;
        }
        return type;
    }

    /**
     * Returns the lower-cased text after the last decoded separator anywhere in the path, or null
     * if there is none. lastIndexOf never returns the length, so a path ending in the separator
     * gives an empty string.
     */
    public static String getFileExtension(String filePath) {
        int lastSeparatorIdx = filePath.lastIndexOf(LoginBody.decodeXorString(""));
        if (lastSeparatorIdx == -1 || lastSeparatorIdx == filePath.length()) {
            return null;
        }
        return filePath.substring(lastSeparatorIdx + 1).toLowerCase(Locale.getDefault());
    }

    /**
     * Sizes carousel cards to the screen width minus 74 dp, with 30 dp of outer margin on the
     * first and last card and 8 dp between cards; on a 360 dp screen, each card is 286 dp wide.
     * Position 0 is checked first, so a single card gets the first-card margins. The view's layout
     * params must be MarginLayoutParams.
     */
    public static void layoutCarouselItem(View itemView, int pos, int lastIndex) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        params.width = getScreenWidth() - dpToPx(App.getContext(), 74.0f);
        if (pos == 0) {
            params.leftMargin = dpToPx(App.getContext(), 30.0f);
            params.rightMargin = dpToPx(App.getContext(), 8.0f);
        } else if (pos == lastIndex) {
            params.leftMargin = dpToPx(App.getContext(), 8.0f);
            params.rightMargin = dpToPx(App.getContext(), 30.0f);
        } else {
            params.leftMargin = dpToPx(App.getContext(), 8.0f);
            params.rightMargin = dpToPx(App.getContext(), 8.0f);
        }
        itemView.setLayoutParams(params);
    }

    public static void applyBottomMargin(View view) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.bottomMargin = dpToPx(App.getContext(), 10.0f);
        view.setLayoutParams(params);
    }

    /**
     * The flag lasts only while this window is visible.
     */
    public static void setKeepScreenOn(Activity activity, boolean enable) {
        Window window = activity.getWindow();
        if (enable) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static Activity findActivity(View view) {
        if (view != null) {
            // Walks the ContextWrapper chain, for example through a ContextThemeWrapper, until an
            // Activity is found; it returns null for an application context or a null view.
            for (Context context = view.getContext(); context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
            }
        }
        return null;
    }

    public static void openFile(Context context, File file) {
        Intent openIntent = new Intent(LoginBody.decodeXorString(""));
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, BaseResp.decodeXorString(""), file);
            openIntent.setDataAndType(contentUri, LoginBody.decodeXorString(""));
        } else {
            Uri fileUri = Uri.fromFile(file);
            openIntent.setDataAndType(fileUri, BaseResp.decodeXorString(""));
        }
        context.startActivity(openIntent);
    }

    /**
     * Parses with serverDatePattern in a decoded time zone. An empty string gives now minus
     * 1,000,000 ms, about 16.7 minutes ago, and a parse failure gives now.
     */
    public static Date parseServerDate(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return new Date(System.currentTimeMillis() - 1000000);
        }
        SimpleDateFormat dataFormat = new SimpleDateFormat(serverDatePattern);
        dataFormat.setTimeZone(TimeZone.getTimeZone(LoginBody.decodeXorString("")));
        try {
            return dataFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date();
        }
    }

    /**
     * Counts whole 24-hour spans by truncation, so 36 hours gives 1, and a negative span gives -1.
     * It does not follow calendar days or DST changes.
     */
    public static int daysBetween(Date startTime, Date endTime) {
        long startMillis = startTime.getTime();
        long endMillis = endTime.getTime();
        if (endTime.getTime() < startMillis) {
            return -1;
        } else {
            return Integer.parseInt(String.valueOf((endMillis - startMillis) / 86400000));
        }
    }

    /**
     * Counts days from the given date to now; a future date gives -1.
     */
    public static int daysSince(Date historyDate) {
        return daysBetween(historyDate, new Date());
    }

    /**
     * Chooses the unit by 1024-based thresholds and divides accordingly, then applies a decoded
     * format and appends the unit. For example, 1536 bytes falls in the second branch and gives
     * 1.5 before formatting.
     */
    public static String formatFileSize(long fileSize) {
        String unit;
        double size;
        LoginBody.decodeXorString("");
        if (fileSize < 1024) {
            size = (double) fileSize;
            unit = BaseResp.decodeXorString("");
        } else if (fileSize < 1048576) {
            size = (double) fileSize / 1024.0;
            unit = LoginBody.decodeXorString("");
        } else if (fileSize < 1073741824) {
            size = (double) fileSize / 1048576.0;
            unit = BaseResp.decodeXorString("");
        } else {
            size = (double) fileSize / 1073741824.0;
            unit = LoginBody.decodeXorString("");
        }
        return String.format(BaseResp.decodeXorString(""), Double.valueOf(size)) + unit;
    }

    /**
     * A non-null PackageInfo means the package manager could parse the file as a package archive.
     */
    public static boolean isApkArchive(Context context, String apkFilePath) {
        PackageInfo packageArchiveInfo;
        try {
            packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return packageArchiveInfo != null;
    }

    /**
     * Only values that fully match matchesPattern are rewritten with a decoded regex and
     * replacement.
     */
    public static String replaceIfMatches(String value) {
        if (!TextUtils.isEmpty(value) && matchesPattern(value)) {
            value = value.replaceAll(LoginBody.decodeXorString(""), BaseResp.decodeXorString(""));
        }
        return value;
    }

    /**
     * Returns true when the error was handled by a toast or navigation. Network exceptions show a
     * fixed message, and two decoded RequestException codes open GuideActivity with different
     * flags, the second with the saved login account. Otherwise the detail message, then the
     * cause's message, then the error's own message is shown. It returns false only when none of
     * these apply.
     */
    public static boolean handleRequestError(Exception err) {
        if ((err instanceof UnknownHostException) || (err instanceof SocketException) || (err instanceof SocketTimeoutException)) {
            ToastUtils.showToastRes(R.string.network_or_other_error);
            return true;
        }
        if (err instanceof RequestException) {
            RequestException requestException = (RequestException) err;
            if (!TextUtils.isEmpty(requestException.getErrorCode()) && LoginBody.decodeXorString("").equals(requestException.getErrorCode())) {
                GuideActivity.start(App.getContext(), true, false, false, null);
                return true;
            } else if (BaseResp.decodeXorString("").equals(requestException.getErrorCode())) {
                GuideActivity.start(App.getContext(), true, false, true, UserManager.getInstance().getLoginAccount());
                return true;
            } else if (!TextUtils.isEmpty(requestException.getDetailMsg())) {
                ToastUtils.showToast(requestException.getDetailMsg());
                return true;
            }
        }
        // Any remaining exception with a cause, including a RequestException without a known code
        // or detail, shows the cause's message.
        if (err != null && err.getCause() != null) {
            ToastUtils.showToast(err.getCause().getMessage());
            return true;
        }
        if (err == null || TextUtils.isEmpty(err.getMessage())) {
            return false;
        }
        ToastUtils.showToast(err.getMessage());
        return true;
    }

    /**
     * True only for a RequestException whose code is non-empty and equals a decoded code.
     */
    public static boolean isErrorCodeMatch(Exception err) {
        if (!(err instanceof RequestException)) {
            return false;
        }
        RequestException requestException = (RequestException) err;
        if (TextUtils.isEmpty(requestException.getErrorCode()) || !BaseResp.decodeXorString("").equals(requestException.getErrorCode())) {
            return false;
        }
        return true;
    }

    /**
     * Posts to the main thread, so it can be called from any thread. A new HUD is created only
     * when none is showing, so repeated calls do not stack.
     */
    public static void showLoading(Context context) {
        AppExecutors.runOnMainThread(() -> {
            CommonUtils.showLoadingInternal(context);
        });
    }

    private static void showLoadingInternal(Context context) {
        if (loadingHud == null || !loadingHud.isShowing()) {
            loadingHud = new KProgressHUD(context).setCancellable(false).show();
        }
    }

    public static void hideLoading() {
        AppExecutors.runOnMainThread(() -> {
            CommonUtils.hideLoadingInternal();
        });
    }

    /**
     * Only a showing HUD is dismissed and dropped; one that is not showing stays referenced and is
     * replaced by the next showLoading. Dismiss errors, for example after the window is gone, are
     * only printed.
     */
    private static void hideLoadingInternal() {
        if (loadingHud != null) {
            if (loadingHud.isShowing()) {
                try {
                    loadingHud.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadingHud = null;
            }
        }
    }

    /**
     * A null upgrade means already up to date; silent suppresses the toast in that case. Otherwise
     * the settings store checks the upgrade asynchronously and its callback decides about the
     * dialog.
     */
    public static void checkAppUpgrade(FragmentActivity activity, VersionUpgrade ver, boolean silent) {
        if (ver == null) {
            if (!silent) {
                ToastUtils.showToastRes(R.string.setting_already_new_version);
                return;
            }
            return;
        }
        ManagerRegistry.getSettingsStore().checkUpgrade(ver, (upgrade, err) -> {
            showUpgradeDialog(silent, activity, upgrade, err);
        });
    }

    /**
     * A null result or an error shows the up-to-date toast unless silent. The dialog cannot be
     * cancelled from outside, hides its cancel button for forced updates, and stays open after
     * confirm so the upgrade can be started again.
     */
    private static void showUpgradeDialog(boolean silent, FragmentActivity activity, VersionUpgrade versionUpgrade, Exception e) {
        if (versionUpgrade == null || e != null) {
            if (!silent) {
                ToastUtils.showToastRes(R.string.setting_already_new_version);
                return;
            }
            return;
        }
        CommonDialogFragment.newInstance().setTitle(activity.getString(R.string.app_config_new_version)).setDesc(versionUpgrade.version_info).setDialogCancelable(false).setShowCancel(!versionUpgrade.force_update).setConfirmText(activity.getString(R.string.common_upgrade)).setCancelText(activity.getString(R.string.common_cancel)).setConfirmListener(view -> {
            onUpgradeClicked(activity, versionUpgrade, view);
        }).setDismissOnConfirm(false).showSafely(activity.getSupportFragmentManager());
    }

    private static void onUpgradeClicked(FragmentActivity activity, VersionUpgrade versionUpgrade, View view) {
        Tracker.onClick(view);
        openFile(activity, versionUpgrade.file);
    }

    /**
     * Overwrites outFile in 8 KB chunks; the parent directory must already exist, and failures are
     * only printed.
     */
    public static void copyAssetToFile(String assetPath, File outFile) {
        try {
            InputStream inputStream = App.getContext().getAssets().open(assetPath);
            OutputStream outputStream = new FileOutputStream(outFile);
            byte[] buffer = new byte[8192];
            for (int read = inputStream.read(buffer); read > 0; read = inputStream.read(buffer)) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Iterates entries with a ZipInputStream but reads each entry's data through
     * ZipFile.getInputStream. Entries whose names contain a decoded string are skipped, existing
     * files are overwritten, and the first exception ends extraction and leaves any files already
     * written in place. A missing archive returns silently.
     */
    public static void unzipFile(File zipFile, File destDir) {
        try {
            if (!zipFile.exists()) {
                return;
            }
            ZipFile zip = new ZipFile(zipFile);
            ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
            while (true) {
                ZipEntry entry = zipInputStream.getNextEntry();
                if (entry == null) {
                    break;
                }
                String fileName = entry.getName();
                if (fileName != null) {
                    if (!fileName.contains(BaseResp.decodeXorString(""))) {
                        File file = new File(destDir, fileName);
                        if (entry.isDirectory()) {
                            new File(destDir, fileName).mkdirs();
                        } else {
                            // Creates the parent directories when the entry's directory record
                            // came later or was absent.
                            if (!(file.getParentFile() == null || file.getParentFile().exists())) {
                                file.getParentFile().mkdirs();
                            }
                            byte[] buffer = new byte[8192];
                            OutputStream outputStream = new FileOutputStream(file);
                            InputStream inputStream = zip.getInputStream(entry);
                            while (true) {
                                int read = inputStream.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                outputStream.write(buffer, 0, read);
                            }
                            outputStream.close();
                            inputStream.close();
                        }
                    }
                }
            }
            zipInputStream.close();
            zip.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a user-agreement span and a privacy span, each with a colored underline, over two
     * marked ranges of the text. The value must contain an opening and a closing marker for each
     * range in order, since a missing marker gives -1 and setSpan throws.
     */
    public static SpannableString buildLinkedText(Activity activity, String value, int color) {
        SpannableString builder = new SpannableString(value);

        int start = value.indexOf(LoginBody.decodeXorString(""));
        // The first closing marker is searched from the start of the string; end + 1 makes the
        // span include the closing marker, so an opening marker at 3 and a closing marker at 8
        // cover indexes 3 to 8.
        int end = value.indexOf(BaseResp.decodeXorString(""));
        UserAgreementSpan span = new UserAgreementSpan(activity);
        builder.setSpan(span, start, end + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ColoredUnderlineSpan coloredUnderlineSpan = new ColoredUnderlineSpan(color);
        builder.setSpan(coloredUnderlineSpan, start, end + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The second pair is searched after the first closing marker, so it cannot overlap the
        // first range.
        int secondStart = value.indexOf(LoginBody.decodeXorString(""), end);
        int secondEnd = value.indexOf(BaseResp.decodeXorString(""), secondStart);
        PrivacyAgreementSpan privacySpan = new PrivacyAgreementSpan(activity);
        builder.setSpan(privacySpan, secondStart, secondEnd + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ColoredUnderlineSpan secondUnderlineSpan = new ColoredUnderlineSpan(color);
        builder.setSpan(secondUnderlineSpan, secondStart, secondEnd + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return builder;
    }

    /**
     * True only when the active network reports connected. A null ConnectivityManager gives false,
     * but an exception gives true, so callers go ahead and try the request.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                return ni != null && ni.isConnected() && ni.getState() == NetworkInfo.State.CONNECTED;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * x and y must be screen coordinates, such as raw touch positions, because the view's position
     * comes from getLocationOnScreen. Both edges count as inside, the size is the measured size,
     * and a null or non-visible view is never hit.
     */
    public static boolean isPointInsideView(View view, int x, int y) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] a = new int[2];
        view.getLocationOnScreen(a);
        int t_x = a[0];
        int t_y = a[1];
        int r_x = t_x + view.getMeasuredWidth();
        int r_y = t_y + view.getMeasuredHeight();
        if (y < t_y || y > r_y || x < t_x || x > r_x) {
            return false;
        }
        return true;
    }

    /**
     * Hashes the UTF-8 bytes with a decoded algorithm and writes each byte as hex digits.
     * Integer.toHexString gives one digit for values below 16, so byte 0x0a (10) gets the padding
     * string before "a". Empty input or an unknown algorithm gives "".
     */
    public static String digestHex(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        byte[] data;
        try {
            data = MessageDigest.getInstance(BaseResp.decodeXorString("")).digest(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            int x = b & 255;
            if (x < 16) {
                sb.append(LoginBody.decodeXorString(""));
            }
            sb.append(Integer.toHexString(x));
        }
        return sb.toString();
    }

    /**
     * Installs the cached client SSLContext's socket factory on the OkHttp builder, together with
     * the first trust manager from a factory initialised with the same key store. If the pair is
     * missing or anything throws, the builder is left unchanged.
     */
    public static void setupSslSocketFactory(OkHttpClient.Builder builder) {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            Pair<SSLContext, KeyStore> sslInstance = loadClientSslContext();
            if (sslInstance != null) {
                if (!(sslInstance.first == null || sslInstance.second == null)) {
                    trustManagerFactory.init(sslInstance.second);
                    X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
                    builder.sslSocketFactory(sslInstance.first.getSocketFactory(), trustManager);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers a WebView client-certificate request with the private key and certificate stored
     * under a decoded alias. Every path ends in either proceed or cancel, which WebView needs
     * before the request can continue.
     */
    public static void handleClientCertRequest(ClientCertRequest request) {
        try {
            Pair<SSLContext, KeyStore> sslInstance = loadClientSslContext();
            if (sslInstance != null) {
                if (sslInstance.second != null) {
                    Key key = sslInstance.second.getKey(BaseResp.decodeXorString(""), LoginBody.decodeXorString("").toCharArray());
                    if (key instanceof PrivateKey) {
                        request.proceed((PrivateKey) key, new X509Certificate[]{
                                (X509Certificate) sslInstance.second.getCertificate(BaseResp.decodeXorString(""))
                        });
                    } else {
                        request.cancel();
                    }
                    return;
                }
            }
            request.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            request.cancel();
        }
    }

    /**
     * Builds a client SSLContext once and caches it with its key store. It parses a certificate
     * from decoded text, decodes a PKCS#8 private key, stores both under one alias in an empty
     * in-memory key store, and initialises the context with key managers from that store. Trust
     * managers and the random source are left to their defaults by passing null. Checked failures
     * return null and leave the cache empty, so the next call tries again.
     */
    public static Pair<SSLContext, KeyStore> loadClientSslContext() {
        Pair<SSLContext, KeyStore> create;
        if (sslContext != null && keyStore != null) {
            return Pair.create(sslContext, keyStore);
        }
        InputStream certFile = null;
        try {
            certFile = IOUtils.toInputStream(LoginBody.decodeXorString(""));

            CertificateFactory caFactory = CertificateFactory.getInstance(BaseResp.decodeXorString(""));
            Certificate cert = caFactory.generateCertificate(certFile);

            // Everything matching a decoded pattern is removed from the key text before Base64
            // decoding.
            byte[] keys = Base64.decode(LoginBody.decodeXorString("").replaceAll(BaseResp.decodeXorString(""), ""), Base64.DEFAULT);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keys);
            KeyFactory keyFactory = null;
            try {
                // A provider-specific factory is tried first; any failure, such as a missing
                // provider, falls back to the default provider lookup below.
                keyFactory = KeyFactory.getInstance(LoginBody.decodeXorString(""), BaseResp.decodeXorString(""));
            } catch (Exception e) {
                // ignore
            }
            if (keyFactory == null) {
                keyFactory = KeyFactory.getInstance(LoginBody.decodeXorString(""));
            }
            PrivateKey privateKey = keyFactory.generatePrivate(keySpec);

            KeyStore ks = KeyStore.getInstance(BaseResp.decodeXorString(""));
            // Loading with null creates an empty store that exists only in memory.
            ks.load(null, null);
            ks.setKeyEntry(LoginBody.decodeXorString(""), privateKey, BaseResp.decodeXorString("").toCharArray(), new Certificate[]{cert});

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(LoginBody.decodeXorString(""));
            keyManagerFactory.init(ks, BaseResp.decodeXorString("").toCharArray());

            SSLContext clientContext = SSLContext.getInstance(LoginBody.decodeXorString(""));
            clientContext.init(keyManagerFactory.getKeyManagers(), null, null);
            // The cache fields are assigned only after init has succeeded.
            keyStore = ks;
            sslContext = clientContext;

            create = Pair.create(clientContext, ks);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | KeyManagementException
                | UnrecoverableKeyException | InvalidKeySpecException | IOException e) {
            e.printStackTrace();
            create = null;
        } catch (Throwable th) {
            if (certFile != null) {
                try {
                    certFile.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            throw th;
        }
        if (certFile != null) {
            try {
                certFile.close();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
        return create;
    }

    /**
     * Hides the view when there is no knowledge item or recommend text; otherwise formats
     * recommend into a string resource.
     */
    public static void setRecommendText(TextView textView, Knowledge knowledge) {
        if (knowledge == null || TextUtils.isEmpty(knowledge.recommend)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(App.getContext().getString(R.string.review_label_recommend, knowledge.recommend));
            textView.setVisibility(View.VISIBLE);
        }
    }


    public static void setSummaryText(TextView textView, SubjectModel subjectModel) {
        if (subjectModel == null || TextUtils.isEmpty(subjectModel.summary)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(subjectModel.summary);
            textView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * knowledge must be non-null here, unlike in setRecommendText. The view is hidden for a
     * negative frequency or empty recommend text; otherwise frequency 0 to 1 picks the low icon, 2
     * to 3 the medium icon and higher values the high icon.
     */
    public static void setExamPriorityIcon(TextView view, Knowledge knowledge) {
        if (knowledge.exam_frequency < 0 || TextUtils.isEmpty(knowledge.recommend)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(knowledge.recommend);

            Drawable drawable;
            if (knowledge.exam_frequency <= 1) {
                drawable = ContextCompat.getDrawable(App.getContext(), R.drawable.icon_priority_low);

            } else if (knowledge.exam_frequency <= 3) {
                drawable = ContextCompat.getDrawable(App.getContext(), R.drawable.icon_priority_medium);

            } else {
                drawable = ContextCompat.getDrawable(App.getContext(), R.drawable.icon_priority_high);

            }
            // setCompoundDrawables uses the drawable's own bounds, so the icon is given a 12 dp
            // square before being attached.
            int dp = CommonUtils.dpToPx(App.getContext(), 12);
            assert drawable != null;
            drawable.setBounds(0, 0, dp, dp);

            view.setCompoundDrawables(drawable, null, null, null);
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void setEstimateLabel(TextView labelTv, float percent) {
        String[] estimates = App.getContext().getResources().getStringArray(R.array.result_estimate_label);
        // Index 3 is used only at exactly 1.0, 2 from 0.8, 1 from 0.6 and 0 below that; 0.75 gives
        // 1, and values above 1 also give 2. The string array needs at least four entries.
        labelTv.setText(estimates[percent == 1.0f ? 3 : percent >= 0.8f ? 2 : percent >= 0.6 ? 1 : 0]);
    }

    /**
     * 创建圆形进度条的动画
     */
    public static void animateProgress(CircleProgressView circleProgress, TextView percentTv, int maxProgress, float percentValue, String unit) {
        // A non-null tag marks an animation in progress, so a second call before it ends is
        // ignored; the update listener clears the tag when the target value is reached.
        if (circleProgress.getTag() != null) {
            return;
        }

        // Sets the marker that the check above tests.
        circleProgress.setTag(BaseResp.decodeXorString(""));
        circleProgress.setMax(maxProgress);
        circleProgress.setClockWise(false);

        //设置渐变色
        circleProgress.setProgressColor(new float[]{0f, .1f, 1f}, new int[]{
                Color.parseColor(LoginBody.decodeXorString("")),
                Color.parseColor(BaseResp.decodeXorString("")),
                Color.parseColor(LoginBody.decodeXorString(""))});
        circleProgress.setShaderRotateDegree(-90);

        // Animates from 0 to percentValue over 1000 ms after a 500 ms delay. The text shows the
        // float value with the unit, while the progress gets the value truncated to int, so
        // percentValue uses the same scale as maxProgress: with a max of 100 and a target of 72.5,
        // the arc ends at 72.
        ValueAnimator animator = ValueAnimator.ofFloat(0, percentValue).setDuration(1000);
        animator.addUpdateListener(animation -> {
            float val = (float) animation.getAnimatedValue();
            percentTv.setText(String.format(BaseResp.decodeXorString(""), val, unit));
            circleProgress.setProgress((int) val);
            // ValueAnimator delivers exactly the end value on its last frame, so this clears the
            // tag when the animation finishes.
            if (val >= percentValue) {
                circleProgress.setTag(null);
            }
        });
        animator.setStartDelay(500);
        animator.start();
    }

    /**
     * Uses a decoded pattern in the default time zone; a null or unparseable string gives 0.
     */
    public static long parseDateToMillis(String dateTimeStr) {
        SimpleDateFormat format = new SimpleDateFormat(LoginBody.decodeXorString(""));
        try {
            return format.parse(dateTimeStr).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Decodes an asset scaled to fit within maxWidth by maxHeight; zero or negative limits disable
     * scaling, and an IOException gives null.
     */
    public static Bitmap decodeAssetBitmap(String fileName, int maxWidth, int maxHeight) {
        // 解析bitmap的大小
        InputStream in;
        try {
            in = App.getContext().getAssets().open(fileName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            if (maxWidth > 0 && maxHeight > 0) {
                // 图片太大了，压缩
                if (options.outWidth > maxWidth || options.outHeight > maxHeight) {
                    // Takes the larger ceiling ratio: 3000x2000 into 1000x1000 gives max(3, 2) =
                    // 3. BitmapFactory rounds non-power-of-two sample sizes down, so 3 acts as 2
                    // and yields 1500x1000, which can exceed the limits.
                    options.inSampleSize = (int) Math.max(Math.ceil(options.outWidth * 1.0 / maxWidth),
                            Math.ceil(options.outHeight * 1.0 / maxHeight));
                }
            }
            options.inJustDecodeBounds = false;
            // 需要关闭重新读取
            in.close();
            in = App.getContext().getAssets().open(fileName);
            // The stream is reopened just above because the bounds-only pass has consumed it.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Replaces every literal occurrence of a decoded placeholder with the current user id, or
     * removes it when no id is set; null or empty input is returned unchanged.
     */
    public static String fillCurrentValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        String userId = UserManager.getInstance().getUserId();
        if (userId == null) {
            userId = "";
        }
        return value.replace(LoginBody.decodeXorString(""), userId);
    }

    /**
     * Maps a score to levels 0 to 5: 0 for scores up to 0, then 1 to 4 for each quarter of (0, 1),
     * with lower bounds inclusive, and 5 from 1 up; 0.5 gives 3. NaN fails every comparison and
     * ends up at 5.
     */
    public static int getScoreLevel(double score) {
        if (score <= 0) {
            return 0;
        }

        if (score < 0.25) {
            return 1;
        }

        if (score < 0.5) {
            return 2;
        }

        if (score < 0.75) {
            return 3;
        }

        if (score < 1) {
            return 4;
        }

        // >= 1
        return 5;
    }
}

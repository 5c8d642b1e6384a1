/*
 * Keeps a singleton document store that holds campaign configuration and turns its documents into
 * app behaviour. extractAttachment fetches the config document, pulling once if it is absent, and
 * writes and unzips its zip attachment into extractDir. openQuestionnaire depends on that step for
 * the JSON file it launches the questionnaire screen with. fetchHomePage parses another document
 * and passes it through three gates in turn: date window, stored event time and per-user banner
 * conditions. It reports the result on the main thread. getCampConfig parses its document once and
 * keeps the result in memory.
 */
package com.melrivik.android.sync;

import android.content.Context;
import android.text.TextUtils;

import com.cloudant.sync.documentstore.Attachment;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.melrivik.android.cache.model.response.ConfigResponse;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.model.activities.ActivityHomePage;
import com.melrivik.android.model.activities.JoinCampConfig;
import com.melrivik.android.model.api.CreateRoomBody;
import com.melrivik.android.newpackge.activity.QuestionnaireActivity;
import com.melrivik.android.newpackge.util.AppFileUtils;
import com.melrivik.android.utils.AppExecutors;
import com.melrivik.android.utils.CommonUtils;
import com.melrivik.android.utils.JsonUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;

/**
 * 活动配置文件缓存
 */
public class ActivityConfigCache extends SyncStore {

    private static final String defaultKey = ConfigResponse.decode("");
    private static final String configFileName = CreateRoomBody.decodeXorString("");
    private static final String attachmentKey = ConfigResponse.decode("");
    private static final String pageDocKey = CreateRoomBody.decodeXorString("");

    public static final String publicKey = ConfigResponse.decode("");
    /**
     * Created or fetched when the class loads, so every instance and caller shares one extraction
     * folder; folderPath is its path.
     */
    public static final File extractDir = AppFileUtils.getOrCreateDir(CreateRoomBody.decodeXorString(""));
    public static final String folderPath = extractDir.getPath();

    /**
     * Filled by the first getCampConfig call that parses successfully; stays null after a failed
     * parse, so the next call tries again.
     */
    private JoinCampConfig campConfig;

    private static volatile ActivityConfigCache instance;

    /**
     * Double-checked locking: the volatile field plus the second null check inside the lock make
     * concurrent first calls build only one store.
     */
    public static ActivityConfigCache getInstance() {
        if (instance == null) {
            synchronized (ActivityConfigCache.class) {
                if (instance == null) {
                    instance = new ActivityConfigCache(CreateRoomBody.decodeXorString(""));
                }
            }
        }
        return instance;
    }

    private ActivityConfigCache(String databaseName) {
        super(databaseName);
    }

    /**
     * Extract the zipped config file in attachment and
     * store the extracted folder in extractDir.
     */
    public void extractAttachment() {
        // The file name is read from the document body, and the attachment is looked up under that
        // name, so both must agree.
        DocumentRevision documentRevision = getDocument(ConfigResponse.decode(""));
        if (documentRevision == null) {
            // document missing: load the defaults and look again under the other key
            loadDefaultDocuments();
            documentRevision = getDocument(CreateRoomBody.decodeXorString(""));
        }
        if (documentRevision == null) {
            return;
        }
        // Extract zip file and put it into extract folder
        String filename = String.valueOf(documentRevision.getBody().asMap().get(ConfigResponse.decode("")));
        Attachment attachment = documentRevision.getAttachments().get(filename);
        if (attachment == null) {
            return;
        }
        // The attachment stream is opened here even when the zip is already on disk and the stream
        // goes unread.
        try (InputStream is = attachment.getInputStream()) {
            File configZipFile = new File(folderPath, filename);
            // An existing zip is reused as is; it is unzipped again only when the extracted JSON
            // is gone, so repeated calls do no work.
            if (configZipFile.exists()) {
                File configJsonFile = new File(folderPath, CreateRoomBody.decodeXorString(""));
                if (!configJsonFile.exists()) {
                    // unzip config file
                    CommonUtils.unzipFile(configZipFile, extractDir);
                }
            } else {
                // With no zip on disk the whole folder is wiped and recreated first, so files from
                // an earlier config cannot mix with the new one.
                FileUtils.forceDelete(extractDir);
                extractDir.mkdir();

                // Write inputStream to local storage to extract it.
                writeStreamToFile(is, configZipFile);
            }
        } catch (Exception e) {
            // Any I/O or unzip failure is only logged; callers learn of it only through the JSON
            // file being absent afterwards.
            e.printStackTrace();
        }
    }

    /** Brings the store's documents, the default config among them, from the server now. */
    private void loadDefaultDocuments() {
        pullBlocking();
    }

    /**
     * Copies the stream to targetFile in 1024-byte chunks until read returns -1, then unzips
     * targetFile into extractDir; failures are logged and swallowed.
     */
    private void writeStreamToFile(InputStream is, File targetFile) {
        try (FileOutputStream fos = new FileOutputStream(targetFile)) {
            byte[] buf = new byte[1024];
            int length;
            while ((length = is.read(buf)) != -1) {
                fos.write(buf, 0, length);
            }

            //we have successfully created the zip file, decompress it now.
            CommonUtils.unzipFile(targetFile, extractDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends early, dismissing the HUD, when the user should skip, when extraction left no JSON
     * file, or when the file is empty. Otherwise it opens QuestionnaireActivity with the file
     * text.
     */
    public void openQuestionnaire(Context context, final KProgressHUD hud) {
        if (UserManager.getInstance().shouldSkipQuestionnaire()) {
            dismissHud(hud);
            return;
        }
        extractAttachment();

        File jsonFile = new File(folderPath, CreateRoomBody.decodeXorString(""));

        if (!jsonFile.exists()) {
            dismissHud(hud);
            return;
        }
        try (FileInputStream inputStream = new FileInputStream(jsonFile)) {
            // The whole file is read in one go, sized by its length cast to int.
            String json = AppFileUtils.readText(inputStream, (int) jsonFile.length());
            dismissHud(hud);
            if (TextUtils.isEmpty(json)) {
                return;
            }
            context.startActivity(QuestionnaireActivity.newIntent(context, json));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the HUD is dismissed even if reading or starting the activity
            // throws.
            dismissHud(hud);
        }
    }

    /**
     * Posts to the main thread so the HUD can be dismissed from any calling thread; a null HUD is
     * allowed and ignored.
     */
    private void dismissHud(KProgressHUD hud) {
        AppExecutors.runOnMainThread(() -> {
            if (hud != null) {
                hud.dismiss();
            }
        });
    }

    /**
     * lazy load campConfig if campConfig has not been initialized.
     */
    public JoinCampConfig getCampConfig() {
        // Returns the cached object without touching the store once a parse has succeeded.
        if (campConfig != null) {
            return campConfig;
        }
        DocumentRevision campConfigDr = getDocument(ConfigResponse.decode(""));
        if (campConfigDr == null) {
            return null;
        }
        // A parse error is logged and leaves campConfig null, so this call returns null.
        try {
            campConfig = JsonUtils.fromJson(campConfigDr.getBody().asBytes(), JoinCampConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return campConfig;
    }

    /**
     * Fetch home page settings from local storage. If the document is missing, report an error.
     *
     * @param resultCallback Return the parsed POJO when the activity is current and all banner
     *                       conditions hold. Return error when the document is missing or cannot be parsed.
     */
    public void fetchHomePage(ResultCallback<ActivityHomePage> resultCallback) {
        DocumentRevision documentRevision = getDocument(ConfigResponse.decode(""));
        if (documentRevision == null) {
            // Every outcome is delivered through AppExecutors.runOnMainThread, so the callback
            // always runs on the main thread whatever thread called this.
            AppExecutors.runOnMainThread(() -> callbackMissing(resultCallback));
            return;
        }
        try {
            ActivityHomePage pageSetting = JsonUtils.fromJson(documentRevision.getBody().asBytes(), ActivityHomePage.class);
            // check time validity
            long finishTime = CommonUtils.parseDateToMillis(pageSetting.activity.finish_date);
            long beginTime = CommonUtils.parseDateToMillis(pageSetting.activity.begin_date);
            // Example: begin 100, finish 200 ms. At now 150 the check passes; at now 250 or 50, or
            // if finish were 90, the banner is reported unavailable.
            if (finishTime < beginTime || beginTime > System.currentTimeMillis() || finishTime < System.currentTimeMillis()) {
                AppExecutors.runOnMainThread(() -> callbackUnavailable(resultCallback));
                return;
            }
            // check event validity
            String storedEventTime = ManagerRegistry.getSettingsStore().getEndpoint(pageSetting.activity.event_id);
            if ((!TextUtils.isEmpty(storedEventTime)) && (CommonUtils.parseDateToMillis(storedEventTime) > System.currentTimeMillis())) {
                AppExecutors.runOnMainThread(() -> callbackHidden(resultCallback));
                return;
            }
            // check target user
            for (ActivityHomePage.Condition condition : pageSetting.activity.banner.condition) {
                if (!matchesCondition(condition)) {
                    AppExecutors.runOnMainThread(() -> callbackUnavailable(resultCallback));
                    return;
                }
            }
            AppExecutors.runOnMainThread(() -> callbackSuccess(resultCallback, pageSetting));

        } catch (Exception e) {
            e.printStackTrace();
            AppExecutors.runOnMainThread(() -> callbackFailure(resultCallback, e));
        }
    }

    private static void callbackMissing(ResultCallback resultCallback) {
        resultCallback.onResult(null, new Exception(CreateRoomBody.decodeXorString("")));
    }

    /**
     * Unavailable and hidden both deliver a null result with a null error, so the caller cannot
     * tell them apart.
     */
    private static void callbackUnavailable(ResultCallback resultCallback) {
        resultCallback.onResult(null, null);
    }

    private static void callbackHidden(ResultCallback resultCallback) {
        resultCallback.onResult(null, null);
    }

    private static void callbackSuccess(ResultCallback resultCallback, ActivityHomePage page) {
        resultCallback.onResult(page, null);
    }

    private static void callbackFailure(ResultCallback resultCallback, Exception e) {
        resultCallback.onResult(null, e);
    }

    /**
     * Returns false for empty values, for a variable that is none of the three handled ones, and
     * for any exception such as a bad date or number.
     */
    private boolean matchesCondition(ActivityHomePage.Condition condition) {
        if (TextUtils.isEmpty(condition.values)) {
            return false;
        }
        try {
            if (ConfigResponse.decode("").equals(condition.variable)) {
                SubjectModel subject = UserManager.getInstance().getCurrentSubject();
                if (subject == null) return false;
                // Argument order matters: the configured values are the source and the subject id
                // is the target, so the list operators ask whether the subject id is among the
                // split values.
                return compareValues(condition.values, subject.subjectId, condition.condition);

            } else if (CreateRoomBody.decodeXorString("").equals(condition.variable)) {
                String createTimeStr = UserManager.getInstance().getCreatedAt();
                if (TextUtils.isEmpty(createTimeStr)) return false;
                long millis = new DateTime(createTimeStr).getMillis();
                long thresholdTime = CommonUtils.parseDateToMillis(condition.values);
                // Both times are turned into millisecond strings and compared numerically.
                // Example: created at 1000 ms with threshold 2000 ms passes the strict less-than
                // operator.
                return compareValues(String.valueOf(millis), String.valueOf(thresholdTime), condition.condition);

            } else if (ConfigResponse.decode("").equals(condition.variable)) {
                SubjectModel subject = UserManager.getInstance().getCurrentSubject();
                if (subject == null) return false;
                int studyCount = UserDataStore.getInstance().getCompletedKnowledgeIdsByTime(subject.subjectId).size();
                // The completed-item count is the source and the configured value the target.
                // Example: count 3 against "2" passes greater-than and fails less-or-equal.
                return compareValues(String.valueOf(studyCount), condition.values, condition.condition);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Checks the operators in order and returns on the first that equals condition. The first two
     * compare strings exactly, the next two split src and test list membership, and the last four
     * parse both sides as doubles. An unknown operator yields false, and an unparsable number
     * throws to matchesCondition.
     */
    private boolean compareValues(String src, String target, String condition) {
        if (CreateRoomBody.decodeXorString("").equals(condition)) return src.equals(target);
        if (ConfigResponse.decode("").equals(condition)) return !src.equals(target);
        if (CreateRoomBody.decodeXorString("").equals(condition)) return !Arrays.asList(src.split(ConfigResponse.decode(""))).contains(target);
        if (CreateRoomBody.decodeXorString("").equals(condition)) return Arrays.asList(src.split(ConfigResponse.decode(""))).contains(target);
        if (CreateRoomBody.decodeXorString("").equals(condition)) return Double.parseDouble(src) >= Double.parseDouble(target);
        if (ConfigResponse.decode("").equals(condition)) return Double.parseDouble(src) > Double.parseDouble(target);
        if (CreateRoomBody.decodeXorString("").equals(condition)) return Double.parseDouble(src) <= Double.parseDouble(target);
        if (ConfigResponse.decode("").equals(condition)) return Double.parseDouble(src) < Double.parseDouble(target);
        return false;
    }

}

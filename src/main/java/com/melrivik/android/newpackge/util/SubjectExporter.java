/*
 * Exports a subject to a file through the study repository while a non-cancellable HUD is shown,
 * then either reports the subject id and opens a share intent for the file or shows a failure
 * toast.
 */
package com.melrivik.android.newpackge.util;

import android.content.Context;
import android.content.Intent;

import com.melrivik.android.R;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.utils.FileShareUtils;
import com.melrivik.android.utils.ToastUtils;
import com.melrivik.android.utils.EventReporter;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;

/**
 * 导出科目为文件
 */
public class SubjectExporter {
    public static void exportSubject(Context context, SubjectModel subject) {
        // The 100 ms grace time keeps the HUD from appearing at all when the export finishes
        // quickly.
        KProgressHUD hud = KProgressHUD.create(context)
                .setCancellable(false)
                .setGraceTime(100).show();
        ManagerRegistry.getStudyRepository().exportSubject(subject,
                (file, e) -> onExportFinished(hud, subject, context, file, e));
    }

    private static void onExportFinished(KProgressHUD hud, SubjectModel subject, Context context, File result, Exception e) {
        hud.dismiss();
        // A null file counts as failure; the exception itself is not inspected.
        if (result != null) {
            EventReporter.sendTextEcho(subject.subjectId);
            Intent intent = FileShareUtils.createFileIntent(result);
            context.startActivity(intent);
            return;
        }
        ToastUtils.showToastRes(R.string.export_subject_failed);
    }
}

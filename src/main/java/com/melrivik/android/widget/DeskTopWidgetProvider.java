/*
 * Builds the home-screen widget's views and click actions. The subjects view always opens
 * MainActivity with one fixed set of extras. The subject view shows the current subject's name and
 * opens MainActivity with that subject's id and name. With no current subject, it shows a
 * placeholder text and uses the same intent as the subjects view. onUpdate and any other caller go
 * through updateWidgets, which takes its Context from App and the subject from UserManager, not
 * from the caller.
 */
package com.melrivik.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.activity.MainActivity;
import com.melrivik.android.manager.UserManager;
import com.melrivik.android.model.SubjectModel;
import com.melrivik.android.utils.VibrateUtils;
import com.melrivik.android.utils.WidgetPinHelper;

/** The desktop widget: the current subject, opening its knowledge list, and the subject list. */
public class DeskTopWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(appWidgetManager, appWidgetIds);
    }

    /**
     * Needs no Context or provider instance, so the widgets can be rebuilt from anywhere that
     * holds an AppWidgetManager and the widget ids.
     */
    public static void updateWidgets(AppWidgetManager manager, int[] ids) {
        Context context = App.getContext();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_desktop_layout);
        // actions that MainActivity.handleIntent reads
        Intent subjects = new Intent(context, MainActivity.class);
        subjects.putExtra(WidgetPinHelper.xorDecode(""), VibrateUtils.xorDecode(""));
        views.setOnClickPendingIntent(R.id.widget_subjects, pendingIntent(context, 1, subjects));

        SubjectModel subject = UserManager.getInstance().getCurrentSubject();
        // With no subject, both views get request code 1 and the same intent, so both open the
        // same screen.
        if (subject == null) {
            views.setTextViewText(R.id.widget_subject, context.getString(R.string.widget_no_subject));
            views.setOnClickPendingIntent(R.id.widget_subject, pendingIntent(context, 1, subjects));
        } else {
            views.setTextViewText(R.id.widget_subject, subject.subjectName);
            Intent knowledge = new Intent(context, MainActivity.class);
            knowledge.putExtra(WidgetPinHelper.xorDecode(""), WidgetPinHelper.xorDecode(""));
            knowledge.putExtra(VibrateUtils.xorDecode(""), subject.subjectId);
            knowledge.putExtra(WidgetPinHelper.xorDecode(""), subject.subjectName);
            // PendingIntent matching ignores extras, and both intents target MainActivity with no
            // action. The distinct request code 2 keeps this PendingIntent apart from the subjects
            // one; with the same code, FLAG_UPDATE_CURRENT would overwrite one intent's extras
            // with the other's.
            views.setOnClickPendingIntent(R.id.widget_subject, pendingIntent(context, 2, knowledge));
        }
        // The same RemoteViews go to every id passed in, so all placed widgets show the same
        // state.
        manager.updateAppWidget(ids, views);
    }

    private static PendingIntent pendingIntent(Context context, int requestCode, Intent intent) {
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP drops
        // activities above an existing MainActivity in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Recent Android versions require every PendingIntent to state its mutability.
        // FLAG_UPDATE_CURRENT puts this update's extras into an existing matching PendingIntent.
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}

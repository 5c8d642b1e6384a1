/*
 * Resolves a subject id for DeepLinkHandler. It first searches the loaded list and hands a match
 * to loadSubject. Otherwise it fetches the subject info: a visible result is loaded, while a
 * missing or hidden one shows an explanatory text and reports false. Load and fetch errors are
 * passed to the callback with their exception.
 */
package com.melrivik.android.utils;

import androidx.fragment.app.FragmentActivity;

import com.melrivik.android.R;
import com.melrivik.android.manager.ManagerRegistry;
import com.melrivik.android.manager.service.common.LoadCallback;
import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.SubjectModel;

import java.util.Iterator;
import java.util.List;

class SubjectLookupCallback implements LoadCallback<List<SubjectModel>> {
    final DeepLinkHandler parent;
    final String subjectId;
    final FragmentActivity activity;
    final ResultCallback callback;

    SubjectLookupCallback(DeepLinkHandler deepLinkHandler, String subjectId, FragmentActivity fragmentActivity, ResultCallback resultCallback) {
        this.parent = deepLinkHandler;
        this.subjectId = subjectId;
        this.activity = fragmentActivity;
        this.callback = resultCallback;
    }

    @Override // com.melrivik.android.manager.service.common.LoadCallback
    public void onSuccess(List<SubjectModel> subjects) {
        // Linear search where the first subject with an equal id wins. subjectModel is reset to
        // null on each pass, so an exhausted or empty list leaves it null. For example, for list
        // [A, B] and B's id, the loop stops on the second pass.
        SubjectModel subjectModel;
        Iterator<SubjectModel> iterator = subjects.iterator();
        while (true) {
            boolean hasNext = iterator.hasNext();
            subjectModel = null;
            if (!hasNext) {
                break;
            }
            SubjectModel next = iterator.next();
            if (subjectId.equals(next.subjectId)) {
                subjectModel = next;
                break;
            }
        }
        if (subjectModel == null) {
            // The lambda captures the constructor's activity and callback, so the fetched result
            // reaches the same caller.
            ManagerRegistry.getStudyRepository().fetchSubjectInfo(subjectId, (fetchedModel, exc) -> openSubjectOrNotify(activity, callback, fetchedModel, exc));
        } else {
            parent.loadSubject(subjectModel, callback);
        }
    }

    private void openSubjectOrNotify(FragmentActivity fragmentActivity, ResultCallback resultCallback, SubjectModel subjectModel, Exception exc) {
        // A fetch error is reported before the model is examined, so its exception is passed
        // through.
        if (exc != null) {
            resultCallback.onResult(false, exc);
            return;
        }
        if (subjectModel == null) {
            // A missing subject shows the no-subject text and reports false with no exception.
            DeepLinkHandler.setLinkedText(fragmentActivity, R.string.open_knowledge_no_subject_title, R.string.open_knowledge_no_subject_desc);
            resultCallback.onResult(false, null);
            return;
        }
        // Only visible subjects are loaded; hidden ones show the no-permission text.
        if (subjectModel.visible) {
            parent.loadSubject(subjectModel, resultCallback);
        } else {
            DeepLinkHandler.setLinkedText(fragmentActivity, R.string.open_knowledge_no_permission_title, R.string.open_knowledge_no_permission_desc);
            resultCallback.onResult(false, null);
        }
    }

    @Override // com.melrivik.android.manager.service.common.LoadCallback
    public void onError(Exception exc) {
        callback.onResult(false, exc);
    }

    @Override // com.melrivik.android.manager.service.common.LoadCallback
    public void onComplete() {
    }
}

package com.melrivik.android.fragment;

import android.view.View;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.melrivik.android.model.learn.ScoreResultFinal;
import com.melrivik.android.utils.CommonUtils;

/**
 * The result page whose round submission reports through ResultFragmentV2RoundCallback.
 */
public class ResultFragmentV2 extends ResultFragment {

    /**
     * The round's submission of the subject's progress ended: closes its progress HUD and keeps the outcome in
     * flags[0]; a failure is shown, a success shows the view when flag asks for it.
     */
    static void onRoundResult(ResultFragmentV2 fragment, String subjectId, KProgressHUD hud, boolean[] flags,
                              View view, boolean flag, ScoreResultFinal scoreResult, Boolean result, Exception e) {
        hud.dismiss();
        flags[0] = result != null && result;
        if (!flags[0]) {
            CommonUtils.handleRequestError(e);
        } else if (flag) {
            view.setVisibility(View.VISIBLE);
        }
    }
}

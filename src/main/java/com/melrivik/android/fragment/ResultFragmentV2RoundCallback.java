/*
 * Passes a round-submit result back to ResultFragmentV2.onRoundResult, together with the fragment,
 * progress dialog and other values captured when the submit began. The untyped result is cast to
 * Boolean when it is delivered.
 */
package com.melrivik.android.fragment;

import android.view.View;

import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.learn.ScoreResultFinal;
import com.kaopiz.kprogresshud.KProgressHUD;

public final class ResultFragmentV2RoundCallback implements ResultCallback {
    public final ResultFragmentV2 fragment;
    public final String id;
    public final KProgressHUD hud;
    /**
     * Shared by reference, so changes the callback makes to the array are seen by every holder of
     * the same array.
     */
    public final boolean[] flags;
    public final View view;
    public final boolean flag;
    public final ScoreResultFinal scoreResult;

    public ResultFragmentV2RoundCallback(ResultFragmentV2 fragment, String id, KProgressHUD hud, boolean[] flags, View view, boolean flag, ScoreResultFinal scoreResult) {
        this.fragment = fragment;
        this.id = id;
        this.hud = hud;
        this.flags = flags;
        this.view = view;
        this.flag = flag;
        this.scoreResult = scoreResult;
    }

    @Override
    public final void onResult(Object result, Exception e) {
        ResultFragmentV2.onRoundResult(this.fragment, this.id, this.hud, this.flags, this.view, this.flag, this.scoreResult, (Boolean) result, e);
    }
}

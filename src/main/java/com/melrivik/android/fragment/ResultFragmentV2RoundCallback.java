package com.melrivik.android.fragment;

import android.view.View;

import com.melrivik.android.manager.service.common.ResultCallback;
import com.melrivik.android.model.learn.ScoreResultFinal;
import com.kaopiz.kprogresshud.KProgressHUD;

public final class ResultFragmentV2RoundCallback implements ResultCallback {
    public final ResultFragmentV2 fragment;
    public final String id;
    public final KProgressHUD hud;
    public final boolean[] flags;
    public final View view;
    public final boolean flag;
    public final ScoreResultFinal scoreResult;

    public ResultFragmentV2RoundCallback(ResultFragmentV2 resultFragmentV2, String str, KProgressHUD kProgressHUD, boolean[] zArr, View view, boolean z, ScoreResultFinal scoreResultFinal) {
        this.fragment = resultFragmentV2;
        this.id = str;
        this.hud = kProgressHUD;
        this.flags = zArr;
        this.view = view;
        this.flag = z;
        this.scoreResult = scoreResultFinal;
    }

    @Override
    public final void onResult(Object obj, Exception exc) {
        ResultFragmentV2.onRoundResult(this.fragment, this.id, this.hud, this.flags, this.view, this.flag, this.scoreResult, (Boolean) obj, exc);
    }
}

/*
 * Defines the int codes 0 to 5 for point-earning actions. Through @IntDef, lint can flag any field
 * or argument annotated with this type that is given another value.
 */
package com.melrivik.android.model.point;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention keeps the annotation out of compiled classes. It therefore serves only lint and
 * IDE checks and cannot be read at runtime.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({PointOperateType.DAILY_FIRST_COMPLETED_KNOWLEDGE,
        PointOperateType.COMPLETED_KNOWLEDGE,
        PointOperateType.QA_WINNER,
        PointOperateType.SUBJECT_SCORES_QUALIFIED,
        PointOperateType.COMPLETED_SUBJECT,
        PointOperateType.PULL_NEW_USER})
public @interface PointOperateType {

    /**
     * 当天完成学习的第一个知识点
     */
    int DAILY_FIRST_COMPLETED_KNOWLEDGE = 0;

    /**
     * 完成一个知识点
     */
    int COMPLETED_KNOWLEDGE = 1;

    /**
     * 问答胜利
     */
    int QA_WINNER = 2;

    /**
     * 科目打卡达标
     */
    int SUBJECT_SCORES_QUALIFIED = 3;

    /**
     * 完成科目学习
     */
    int COMPLETED_SUBJECT = 4;

    /**
     * 拉新用户注册
     */
    int PULL_NEW_USER = 5;
}

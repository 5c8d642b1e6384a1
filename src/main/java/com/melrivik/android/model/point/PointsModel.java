/*
 * Holds one points record as a user document, with its action type, change amount, stage, target
 * subject and sort order.
 */
package com.melrivik.android.model.point;

import com.melrivik.android.sync.DocumentTypeBody;
import com.melrivik.android.sync.UserDataStore;

public class PointsModel extends DocumentTypeBody {

    public long created_at;

    /**
     * 积分类型
     *
     * @see PointOperateType
     */
    public int type;

    /**
     * 积分变化值
     */
    public int num;

    /**
     * 排序用
     */
    public long order;

    /**
     * 记录的流程处于哪个阶段，有些积分类型是有阶段的
     */
    public int stage;

    /**
     * 记录的目标课程的 id
     */
    public String subject_id;

    public String title;

    /**
     * Tagging document_type here means every record made with new PointsModel() is already marked
     * as points.
     */
    public PointsModel() {
        document_type = UserDataStore.POINTS_TYPE;
    }
}

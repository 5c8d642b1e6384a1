package com.melrivik.android.model;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.model.api.LoginBody;
import com.melrivik.android.model.api.RoomState;
import com.melrivik.android.model.couchdb.CompletedKnowledge;
import com.melrivik.android.model.user.AvatarModel;

import java.util.Map;

/**
 * 科目模型
 */
public class SubjectModel extends AbstractExpandableItem implements MultiItemEntity {
    public boolean knowledgeGroupEnable;//doc:选中知识点归档
    public boolean owned = false;//doc:按主人加载
    public boolean visible;//doc:首页可见
    public String subjectId; // doc: 考纲id
    public String subjectName; // doc: 考纲名字
    public String category; // doc: 科目分类
    public String category_abbreviation; // doc: 科目分类简写
    public String second_category; // doc: 科目二级分类
    public String examName; // doc: 考试名
    @Deprecated
    public String thumbnail;  // doc: 科目图标 Base64 缓存              @已废弃
    @Deprecated
    public String thumbnailKey;  // doc: 科目图标 key              @已废弃
    public String thumbnailUrl;  // doc: 科目图标 url
    public String examTime; // doc: 考试时间
    public String subjectPublisherId; // doc: 考纲发布人id
    public String subjectPublisherPhone; // doc: 发布人手机
    public AvatarModel subjectPublisherAvatar; // doc: 发布人头像
    public int planLearnDays; // doc: 计划背诵天数
    public Map<String, CompletedKnowledge> completedKnowledgeList; // doc: 已学习完成的知识点
    public int learnedKnowledgeNum;//doc:学习到的知识点数

    public int questionNum; // doc: 包含题目数量
    public String summary; // doc: 科目摘要
    public int weight; // doc: 权重
    public double periodScore1 = -1.0; // doc: 背诵阶段平均分
    public double periodScore2 = -1.0; // doc: 混合阶段平均分
    public double periodScore3 = -1.0; // doc: 选择阶段平均分
    public double finalScore = -1.0; // doc: 笔试分数
    public String desc; // doc: 科目描述
    public int tryLearnKnowledgeLimit = 3;//每个知识点最大背诵数
    public int knowledgeNum;//知识点总数
    public int aggregateScore = 100;//doc:笔试100分换算成对照分数
    public float examWeightSum = 0;//doc:总组分比重

    public String getPublisherIncompletePhone() {
        if (TextUtils.isEmpty(subjectPublisherPhone)) {
            return null;
        }

        return subjectPublisherPhone.replaceAll(RoomState.decodeXorString(""), LoginBody.decodeXorString(""));
    }

    public String formatCategoryLabel() {

        return TextUtils.isEmpty(second_category) ?
                App.getContext().getString(R.string.subject_label_not_has_second_category, category_abbreviation) :
                App.getContext().getString(R.string.subject_label_has_second_category,
                        category_abbreviation, second_category);
    }

    @Override
    public int getItemType() {

        return 1;
    }

    @Override
    public int getLevel() {

        return 1;
    }
}

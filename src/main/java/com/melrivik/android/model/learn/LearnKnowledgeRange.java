/*
 * Integer codes for which knowledge a session draws from (all, only unmastered, or only mastered),
 * matching the values of RoomExt.learn_knowledge_range.
 */
package com.melrivik.android.model.learn;

public interface LearnKnowledgeRange {
    //官方默认，全部
    int DEFAULT = 0;
    //只考未掌握知识点
    int ONLY_NO_MASTER = 1;
    //只考已掌握知识点
    int ONLY_MASTER = 2;
}

/*
 * A header row of the expandable subject list: it holds a category name and uses the given
 * subjects as its sub items, and reports item type 0 and level 0 to the adapter library.
 */
package com.melrivik.android.newpackge.entity;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melrivik.android.model.SubjectModel;

import java.util.List;

/** A category header that expands into its subjects (level 0 above the subjects' level 1). */
public class YDLevel extends AbstractExpandableItem<SubjectModel> implements MultiItemEntity {
    public String categoryName;

    public YDLevel(String categoryName, List<SubjectModel> subjects) {
        this.categoryName = categoryName;
        this.mSubItems = subjects;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}

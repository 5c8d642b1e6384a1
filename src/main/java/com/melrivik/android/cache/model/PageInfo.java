/*
 * Data for one page: lists of Size points and item groups, both starting empty, plus a count.
 */
package com.melrivik.android.cache.model;

import com.melrivik.android.cache.model.group.ItemGroup;

import java.util.ArrayList;
import java.util.List;

public class PageInfo {

    public List<Size> points = new ArrayList<>();
    public List<ItemGroup> groups = new ArrayList<>();
    public int count;
}

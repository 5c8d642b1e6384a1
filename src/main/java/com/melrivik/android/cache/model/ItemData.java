/*
 * Plain data holder: a titled list of sections with an integer total, where sections starts empty.
 */
package com.melrivik.android.cache.model;

import com.melrivik.android.cache.model.response.Section;

import java.util.ArrayList;
import java.util.List;

public class ItemData {

    public List<Section> sections = new ArrayList<>();
    public String title;
    public int total;
}

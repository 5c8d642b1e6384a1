/*
 * Holds a list of Size items, starting empty.
 */
package com.melrivik.android.cache.model.group;

import com.melrivik.android.cache.model.Size;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {

    public List<Size> items = new ArrayList<>();
}

/*
 * Ordered list of pages, starting empty, which ConfigCallback fills.
 */
package com.melrivik.android.cache.model;

import java.util.ArrayList;
import java.util.List;

public class PageList {
    public List<PageInfo> pages = new ArrayList<>();
}

/*
 * A named section with a label and a list of glyphs, starting empty.
 */
package com.melrivik.android.cache.model.response;

import java.util.ArrayList;
import java.util.List;

public class Section {

    public String name;
    public List<Glyph> glyphs = new ArrayList<>();
    public Label label;
}

/*
 * An enable flag with a list of JoinCamp entries that starts empty.
 */
package com.melrivik.android.model.activities;

import java.util.ArrayList;
import java.util.List;

public class JoinCampConfig {
    public boolean enable;
    public List<JoinCamp> configList = new ArrayList<>();
}

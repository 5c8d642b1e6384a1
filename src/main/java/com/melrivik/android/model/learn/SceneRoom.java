/*
 * Groups a room's scenes and knowledge entries; both lists start empty rather than null.
 */
package com.melrivik.android.model.learn;

import java.util.ArrayList;
import java.util.List;

public class SceneRoom {
    public List<Scene> scenes = new ArrayList<>();
    public List<Knowledge> knowledges = new ArrayList<>();
}

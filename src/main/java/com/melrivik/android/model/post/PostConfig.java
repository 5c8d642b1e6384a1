/*
 * Carries a single visible flag for posts.
 */
package com.melrivik.android.model.post;

public class PostConfig {

    public boolean visible;
}

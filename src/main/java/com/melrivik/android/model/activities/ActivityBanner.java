/*
 * Holds the data for one activity banner: a path, sign and id for each of a rectangle and a square
 * image, plus one shared image extension and the target page's URL and title.
 */
package com.melrivik.android.model.activities;

public class ActivityBanner {
    public String bannerRectangleImagePath;
    public String bannerRectangleImageSign;

    public String bannerSquareImagePath;
    public String bannerSquareImageSign;

    public String bannerRectangleImageId;
    public String bannerSquareImageId;
    public String activityPageUrl;
    public String activityPageTitle;
    public String imageExtension;
}

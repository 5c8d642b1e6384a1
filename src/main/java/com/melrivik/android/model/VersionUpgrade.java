/*
 * Holds upgrade data: the latest version name and code, the minimum supported code, a force flag,
 * attachment id and signature, and a File.
 */
package com.melrivik.android.model;

import java.io.File;

public class VersionUpgrade {
    public String attachment_id;
    public String attachment_sign;
    public File file;
    public boolean force_update;
    public int minimum_support_version_code;
    public String the_latest_version;
    public int the_latest_version_code;
    public String version_info;
}

// Stand-in for XXPermissions (com.hjq.permissions): written from this app's callers, not the real library.
package com.hjq.permissions;

import android.Manifest;

public final class Permission {
    private Permission() {
    }

    public static final class Group {
        public static final String[] CALENDAR = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

        private Group() {
        }
    }
}

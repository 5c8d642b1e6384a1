/*
 * Manages reminder entries through the Android ContentResolver. It finds or creates one parent
 * record, inserts an entry and a linked second row under it, and searches entries by an action
 * string to test for them or delete them. addReminder and removeReminders both call
 * findOrInsertRecord first. Every URI, column name, selection and fixed value is produced at the
 * point of use by LearnedKnowledgeResult.decodeString or Strings.unscramble. Several paths turn
 * failures into -1, false or a plain return.
 */
package com.melrivik.android.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.melrivik.android.model.learn.LearnedKnowledgeResult;

import java.util.TimeZone;

public class ReminderDb {

    private final static String URI_PATH = LearnedKnowledgeResult.decodeString("");
    private final static String COLUMN_TITLE = Strings.unscramble("");
    private final static String COLUMN_ID = LearnedKnowledgeResult.decodeString("");
    private final static String COLUMN_TIME = Strings.unscramble("");
    private final static String COLUMN_TYPE = LearnedKnowledgeResult.decodeString("");
    private final static String COLUMN_TAG = Strings.unscramble("");
    private final static String COLUMN_KEY = LearnedKnowledgeResult.decodeString("");

    /**
     * Returns the id of the parent record if a lookup finds it. Otherwise it inserts one and runs
     * the same lookup again, so the id is always read through queryRecordId. Returns -1 when the
     * insert reports failure or the second lookup still finds no row.
     */
    private static int findOrInsertRecord(Context context) {
        int id = queryRecordId(context);

        if (id >= 0) {
            return id;
        }

        if (insertRecord(context) >= 0) {
            return queryRecordId(context);
        }

        return -1;
    }

    /**
     * Runs one query with a two-argument selection and reads the id column of the first matching
     * row; later matches are ignored. A null cursor, no rows, or an exception while reading all
     * give -1. The query call itself sits outside the try, so an exception from the provider there
     * reaches the caller.
     */
    private static int queryRecordId(Context context) {
        Uri uri = Uri.parse(LearnedKnowledgeResult.decodeString(""));
        String selection = Strings.unscramble("");
        String[] selectionArgs = new String[]{
                LearnedKnowledgeResult.decodeString(""),
                Strings.unscramble("")
        };

        Cursor cursor = context.getContentResolver().query(
                uri, null, selection, selectionArgs, null);

        if (cursor == null) {
            if(cursor!=null)
            {
                cursor.close();
            }
            return -1;
        }

        // The finally block closes the cursor on every path after it was obtained, including the
        // early return inside the try.
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex(
                        LearnedKnowledgeResult.decodeString("")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null)
            {
                cursor.close();
            }
        }

        return -1;
    }

    /**
     * Builds the parent record from fixed values plus the device's current default time zone id.
     * It sends the record to a URI extended with three query parameters. Returns the new row id
     * parsed from the returned URI, or -1 when the provider returns null.
     */
    private static long insertRecord(Context context) {
        TimeZone tz = TimeZone.getDefault();

        ContentValues values = new ContentValues();

        values.put(Strings.unscramble(""),
                LearnedKnowledgeResult.decodeString(""));
        values.put(Strings.unscramble(""),
                LearnedKnowledgeResult.decodeString(""));
        values.put(Strings.unscramble(""),
                LearnedKnowledgeResult.decodeString(""));
        values.put(Strings.unscramble(""),
                LearnedKnowledgeResult.decodeString(""));
        values.put(Strings.unscramble(""), 1);
        values.put(LearnedKnowledgeResult.decodeString(""), Color.BLUE);
        values.put(Strings.unscramble(""), 700);
        values.put(LearnedKnowledgeResult.decodeString(""), 1);

        values.put(Strings.unscramble(""), tz.getID());

        values.put(LearnedKnowledgeResult.decodeString(""),
                Strings.unscramble(""));

        values.put(LearnedKnowledgeResult.decodeString(""), 0);

        Uri.Builder builder = Uri.parse(
                Strings.unscramble("")).buildUpon();
        builder.appendQueryParameter(LearnedKnowledgeResult.decodeString(""),
                Strings.unscramble(""));
        builder.appendQueryParameter(LearnedKnowledgeResult.decodeString(""),
                Strings.unscramble(""));
        builder.appendQueryParameter(LearnedKnowledgeResult.decodeString(""),
                Strings.unscramble(""));

        // This insert is not inside a try, so a provider exception passes through
        // findOrInsertRecord to addReminder or removeReminders.
        Uri uri = context.getContentResolver().insert(builder.build(), values);

        if (uri == null) {
            return -1;
        }

        return ContentUris.parseId(uri);
    }

    /**
     * Returns false for a null context, when no parent id can be found or created, or when the
     * first insert throws or returns null. The entry row gets the action, title, tag, parent id
     * and time. Its new id then keys a second row that carries type. The final result reflects
     * only whether that second insert returned a URI.
     */
    public static boolean addReminder(Context context, String action, String title,
                               String tag, long time, int type) {
        if (context == null) {
            return false;
        }

        int id = findOrInsertRecord(context);

        if (id < 0) {
            return false;
        }

        ContentValues values = new ContentValues();

        values.put(LearnedKnowledgeResult.decodeString(""), action);
        values.put(Strings.unscramble(""), title);
        values.put(LearnedKnowledgeResult.decodeString(""), id);
        values.put(Strings.unscramble(""), tag);
        values.put(LearnedKnowledgeResult.decodeString(""), time);
        // The second time value is exactly 30 minutes later. For example, time 1,000,000 ms gives
        // 1,000,000 + 1,800,000 = 2,800,000 ms.
        values.put(Strings.unscramble(""), time + 30 * 60 * 1000);
        values.put(LearnedKnowledgeResult.decodeString(""), 1);
        values.put(Strings.unscramble(""),
                LearnedKnowledgeResult.decodeString(""));
        values.put(Strings.unscramble(""),
                TimeZone.getDefault().getID());

        Uri uri;
        try {
            uri = context.getContentResolver().insert(
                    Uri.parse(LearnedKnowledgeResult.decodeString("")), values);

            if (uri == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        // parseId reads the numeric last path segment of the returned URI. This id links the
        // second row to the entry just created.
        long eventId = ContentUris.parseId(uri);

        // Clearing values lets the same object be reused without carrying any of the entry's
        // columns into the second insert.
        values.clear();
        values.put(Strings.unscramble(""), eventId);
        values.put(LearnedKnowledgeResult.decodeString(""), type);
        values.put(Strings.unscramble(""), 1);

        // This insert is outside the try. A provider exception here reaches the caller, and a null
        // result returns false while the first entry stays stored.
        uri = context.getContentResolver().insert(
                Uri.parse(LearnedKnowledgeResult.decodeString("")), values);

        return uri != null;
    }

    /**
     * Deletes every queried row whose name column equals action, each through its own id appended
     * to a base URI. Nothing is deleted for a null context, a missing parent id, a null cursor, or
     * a null or empty action. The parent record may be inserted as a side effect of the
     * findOrInsertRecord call.
     */
    public static void removeReminders(Context context, String action) {
        if (context == null) {
            return;
        }

        int id = findOrInsertRecord(context);

        if (id < 0) {
            return;
        }

        Uri uri = Uri.parse(Strings.unscramble(""));
        String selection = LearnedKnowledgeResult.decodeString("");
        String[] selectionArgs = new String[]{
                Strings.unscramble(""),
                LearnedKnowledgeResult.decodeString("")
        };

        Cursor cursor = context.getContentResolver().query(uri, null,
                selection, selectionArgs, null);
        if (cursor == null) {
            if(cursor!=null)
            {
                cursor.close();
            }
            return;
        }

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(cursor.getColumnIndex(
                            Strings.unscramble("")));

                    // The isEmpty check comes first, so a null action never reaches equals. The
                    // match is exact and case-sensitive.
                    if (!TextUtils.isEmpty(action) && action.equals(name)) {
                        int calId = cursor.getInt(cursor.getColumnIndex(
                                LearnedKnowledgeResult.decodeString("")));
                        Uri evtUri = ContentUris.withAppendedId(
                                Uri.parse(Strings.unscramble("")),
                                calId);
                        // A delete that throws ends the whole loop; the exception is only printed,
                        // and later rows are not visited.
                        context.getContentResolver().delete(evtUri, null, null);
                    }

                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Returns true when the query yields a null cursor or no rows, and false when rows exist. If
     * an exception occurs, the try returns nothing and the method falls through to cursor == null.
     * So a failure inside query, including a null context, gives true, while a failure after the
     * cursor was obtained gives false.
     */
    public static boolean isProviderEmpty(Context context) {
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
                    Uri.parse(LearnedKnowledgeResult.decodeString("")),
                    null,
                    Strings.unscramble(""),
                    new String[]{
                            LearnedKnowledgeResult.decodeString(""),
                            Strings.unscramble("")
                    },
                    null);
            return cursor == null || cursor.getCount() == 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null)
            {
                cursor.close();
            }
        }

        return cursor == null;
    }

    /**
     * Scans the queried rows and returns true at the first whose name column equals action. A null
     * or empty action, a null cursor, no match, or any exception, including one from a null
     * context, gives false. Returning from inside the loop still runs the finally block, which
     * closes the cursor.
     */
    public static boolean hasReminder(Context context, String action) {
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
                    Uri.parse(Strings.unscramble("")),
                    null,
                    LearnedKnowledgeResult.decodeString(""),
                    new String[]{
                            Strings.unscramble(""),
                            LearnedKnowledgeResult.decodeString("")
                    },
                    null);

            if (cursor == null) {
                return false;
            }

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(cursor.getColumnIndex(
                            Strings.unscramble("")));

                    if (!TextUtils.isEmpty(action) && action.equals(name)) {
                        return true;
                    }

                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null)
            {
                cursor.close();
            }
        }

        return false;
    }
}

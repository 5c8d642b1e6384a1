/*
 * Checks how ReminderDb reads the calendar provider. Each test first fixes the rows through
 * withRows, then calls isProviderEmpty and hasReminder, and both see only those rows whatever they
 * query.
 */
package com.melrivik.android.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.util.Collections;

/** The calendar provider is stood in for by a cursor that the content resolver answers every query with. */
@RunWith(RobolectricTestRunner.class)
public class ReminderDbTest {

    private static Context withRows(Object[][] rows) {
        Context context = RuntimeEnvironment.getApplication();
        RoboCursor cursor = new RoboCursor();
        // A single column carries each row's text, and hasReminder matches the action it is given
        // against that text.
        cursor.setColumnNames(Collections.singletonList(""));
        cursor.setResults(rows);
        // The shadow resolver returns this one cursor for every query, so it must be set before
        // ReminderDb is called. A later withRows call replaces it.
        shadowOf(context.getContentResolver()).setCursor(cursor);
        return context;
    }

    @Test
    public void anEmptyProviderHasNoReminder() {
        // With zero rows the provider counts as empty and no action can be found.
        Context context = withRows(new Object[0][]);
        assertTrue(ReminderDb.isProviderEmpty(context));
        assertFalse(ReminderDb.hasReminder(context, "study"));
    }

    @Test
    public void aReminderIsFoundByItsAction() {
        // With one row holding "study", only that action matches, so "review" is reported absent.
        Context context = withRows(new Object[][]{{"study"}});
        assertFalse(ReminderDb.isProviderEmpty(context));
        assertTrue(ReminderDb.hasReminder(context, "study"));
        assertFalse(ReminderDb.hasReminder(context, "review"));
    }
}

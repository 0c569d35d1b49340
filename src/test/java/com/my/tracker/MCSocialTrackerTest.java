/*
 * Checks that MCSocialTracker.trackLogin for MCSGoogleGames leaves exactly one row in the
 * tracker's events table, with event_name "mcsocial", name "login" and params {"socialId":"7"}.
 * The write happens asynchronously, so the test first blocks on a later command's future. It then
 * reads the table with plain SQL and closes the database afterwards.
 */
package com.my.tracker;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.my.mcsocial.MCSGoogleGames;
import com.my.mcsocial.MCSocial;
import com.my.mcsocial.MCSocialTracker;
import com.my.tracker.async.commands.TypeCheckCommand;
import com.my.tracker.database.Database;
import com.my.tracker.enums.ThresholdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MCSocialTrackerTest {

    @Test
    public void loginLeavesItsEventInTheTrackersDatabase() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        MCSocial.init(context);
        MCSocialTracker.instance().trackLogin(MCSGoogleGames.instance());

        final Database database = new Database(context);
        // Commands run one at a time in order, so the login's command has run once this one has.
        new TypeCheckCommand("none", ThresholdType.EVENTS_COUNT, database, new TrackerConfig(1, 1L), context).submit().get();
        try (Cursor cursor = database.getReadableDatabase().rawQuery("SELECT event_name, name, params FROM events", null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("mcsocial", cursor.getString(0));
            assertEquals("login", cursor.getString(1));
            assertEquals("{\"socialId\":\"7\"}", cursor.getString(2));
        } finally {
            database.close();
        }
    }
}

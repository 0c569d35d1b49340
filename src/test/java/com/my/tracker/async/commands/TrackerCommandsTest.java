/*
 * Tests the tracker commands on their shared queue. EventCheckCommand stores events and reports
 * whether the event-count threshold is reached, TypeCheckCommand checks a threshold for a name,
 * and PreferenceSaveCommand with LaunchIntervalCommand covers launch intervals. run() enqueues all
 * but the last command, submits the last one and blocks on its future. It then drains the main
 * looper so the callbacks have been delivered. Each result is compared in queue order against the
 * expected list.
 */
package com.my.tracker.async.commands;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.my.tracker.TrackerConfig;
import com.my.tracker.database.Database;
import com.my.tracker.enums.ThresholdType;
import com.my.tracker.factories.EventFactory;
import com.my.tracker.utils.PreferencesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackerCommandsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Database database = new Database(context);
    // Reached at 2 stored events, or at 1000 ms of stored launch intervals.
    private final TrackerConfig config = new TrackerConfig(2, 1000L);
    private final List<Object> results = new ArrayList<>();

    @After
    public void closeDatabase() {
        database.close();
    }

    /** Enqueues all commands, waits for the last and delivers the results on the main looper. */
    private void run(Command<?>... commands) throws Exception {
        for (Command<?> command : commands) {
            // A result is recorded only if it arrives on the main looper; otherwise "off main" is
            // recorded. This makes the equality checks also check the thread.
            command.setCallback(result -> results.add(Looper.myLooper() == Looper.getMainLooper() ? result : "off main"));
        }
        for (int i = 0; i < commands.length - 1; i++) {
            commands[i].enqueue();
        }
        // get() blocks until the last command has run, and rethrows (wrapped in
        // ExecutionException) if that command failed.
        commands[commands.length - 1].submit().get();
        // Runs the callbacks posted to the main looper, in the order they were posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EventCheckCommand eventCheck(String name) {
        // Each event goes under the name "game" with the single parameter k=v, so all events count
        // toward the same threshold.
        return new EventCheckCommand("game", EventFactory.createEvent(name, Collections.singletonMap("k", "v")), database, config, context);
    }

    @Test
    public void eventsReachCountThresholdInOrderAndFailedStoreGivesFalse() throws Exception {
        run(new TypeCheckCommand("game", ThresholdType.EVENTS_COUNT, database, config, context),
                eventCheck("first"),
                eventCheck("second"),
                // A null name can't be stored: false, though the threshold is already reached.
                eventCheck(null),
                new TypeCheckCommand("game", ThresholdType.EVENTS_COUNT, database, config, context),
                new TypeCheckCommand("other", ThresholdType.EVENTS_COUNT, database, config, context),
                new TypeCheckCommand("game", ThresholdType.TIME_INTERVAL, database, config, context));

        // Traced with a threshold of 2: the first check sees 0 events (false), then "first" brings
        // 1 (false) and "second" brings 2 (true). The null event gives false. The next "game"
        // check sees 2 (true). "other" has 0 (false), and the "game" TIME_INTERVAL check has no
        // stored intervals (false).
        assertEquals(Arrays.asList(false, false, true, false, true, false, false), results);
        // The null-named event was not stored, so the count stays at 2.
        assertEquals(2, database.getEventsCount("game"));
    }

    @Test
    public void launchUsesGivenIntervalElseTheStoredOne() throws Exception {
        final long now = System.currentTimeMillis();
        run(new PreferenceSaveCommand(now - 600, context),
                new PreferenceSaveCommand(now, context),
                // 1500 ms given: reached at once, where the stored 600 ms would not be.
                new LaunchIntervalCommand("given", database, config, 1500L, context),
                // No interval given: the stored 600 ms, reached on the second launch.
                new LaunchIntervalCommand("stored", database, config, 0L, context),
                new LaunchIntervalCommand("stored", database, config, 0L, context),
                new TypeCheckCommand("stored", ThresholdType.EVENTS_COUNT, database, config, context));

        // The two saves give true, true. "given" uses 1500 ms, which is at least 1000, so true.
        // The first "stored" launch has 600 ms (false); the second sums to 1200 ms (true). The
        // final check sees 2 stored events for "stored", so true.
        assertEquals(Arrays.asList(true, true, true, false, true, true), results);
        // The saved interval is the gap between the two PreferenceSaveCommand timestamps: now
        // minus (now - 600), which is 600.
        assertEquals(600, PreferencesManager.getProvider().get(context).getInterval());
    }
}

/*
 * Runs each of four tracker commands once inside Robolectric and prints the Boolean each delivers.
 * main runs Run through JUnitCore, prints failure traces and exits with 0 only on success. run()
 * builds one Database and TrackerConfig and passes both to the commands in a fixed order. print
 * sets the callback, waits for the command's submitted work and then idles the main looper so the
 * result callback runs before the next command.
 */
package com.my.tracker.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.my.tracker.TrackerConfig;
import com.my.tracker.async.commands.Command;
import com.my.tracker.async.commands.EventCheckCommand;
import com.my.tracker.async.commands.LaunchIntervalCommand;
import com.my.tracker.async.commands.PreferenceSaveCommand;
import com.my.tracker.async.commands.TypeCheckCommand;
import com.my.tracker.database.Database;
import com.my.tracker.enums.ThresholdType;
import com.my.tracker.factories.EventFactory;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Runs each tracker command once and prints its result. Android (SQLite, the main looper) comes
 * from Robolectric, booted through JUnitCore.
 */
public final class TrackerExample {

    public static void main(String[] args) {
        final Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void run() throws Exception {
            final Context context = RuntimeEnvironment.getApplication();
            // One database is shared by all four commands and closed after the last one.
            final Database database = new Database(context);
            // Reached at 2 stored events, or at 60 s of stored launch intervals.
            final TrackerConfig config = new TrackerConfig(2, 60000L);

            // The command order matters: the labels assume the type check comes after the event
            // and launch commands have stored their rows.
            print("EventCheckCommand (stores 'level_up', 1 of 2 events)", new EventCheckCommand("example",
                    EventFactory.createEvent("level_up", Collections.singletonMap("level", "2")), database, config, context));
            print("PreferenceSaveCommand (saves the timestamp)", new PreferenceSaveCommand(System.currentTimeMillis(), context));
            print("LaunchIntervalCommand (stores 'launch' with a 90 s interval)", new LaunchIntervalCommand("example",
                    database, config, 90000L, context));
            print("TypeCheckCommand (EVENTS_COUNT, 2 of 2 events)", new TypeCheckCommand("example",
                    ThresholdType.EVENTS_COUNT, database, config, context));
            database.close();
        }

        private static void print(final String name, Command<Boolean> command) throws Exception {
            // The callback is set before submit, so it is in place when the result is posted to
            // the main thread.
            command.setCallback(new Command.Callback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    System.out.println(name + ": " + result);
                }
            });
            // get() blocks until the submitted work finishes, so the next command never overlaps
            // this one.
            command.submit().get();
            // Delivers the result posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

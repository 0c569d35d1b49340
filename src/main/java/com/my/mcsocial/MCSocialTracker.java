/*
 * Turns logins and user info from the socials into named events with string parameters. Each event
 * goes to an EventCheckCommand together with the tracker database and fixed thresholds. One
 * instance is shared and rebuilt when MCSocial's application context changes.
 */
package com.my.mcsocial;

import android.content.Context;

import com.my.tracker.TrackerConfig;
import com.my.tracker.async.commands.EventCheckCommand;
import com.my.tracker.database.Database;
import com.my.tracker.factories.EventFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the social library's logins and user info as events in the tracker's database.
 */
public final class MCSocialTracker {

    /**
     * The event name the social library's events are stored under.
     */
    private static final String EVENT_NAME = "mcsocial";
    private static final int EVENTS_COUNT_THRESHOLD = 10;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     */
    private static final long TIME_INTERVAL_THRESHOLD = 24 * 60 * 60 * 1000L;

    private static MCSocialTracker sInstance;

    private final Context mContext;
    private final Database mDatabase;
    private final TrackerConfig mConfig = new TrackerConfig(EVENTS_COUNT_THRESHOLD, TIME_INTERVAL_THRESHOLD);

    private MCSocialTracker(Context context) {
        mContext = context;
        mDatabase = new Database(context);
    }

    /**
     * The tracker for the library's current application context (MCSocial.init).
     */
    public static synchronized MCSocialTracker instance() {
        final Context context = MCSocial.getAppContext();
        // Compared by identity, so a new init context gets a new tracker and database.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new MCSocialTracker(context);
        }
        return sInstance;
    }

    public void trackLogin(MCSocial social) {
        final Map<String, String> params = new HashMap<>();
        params.put("socialId", String.valueOf(social.socialId()));
        track("login", params);
    }

    public void sendUserInfo(MCSocial social, MCSUser user) {
        final Map<String, String> params = new HashMap<>();
        params.put("socialId", String.valueOf(social.socialId()));
        // userId and displayName are stored as MCSUser gives them and may be null for socials that
        // lack them.
        params.put("userId", user.userId());
        params.put("displayName", user.displayName());
        track("userInfo", params);
    }

    private void track(String name, Map<String, String> params) {
        // Each event is enqueued on its own command; 10 events and one day are the limits the
        // command checks stored events against.
        new EventCheckCommand(EVENT_NAME, EventFactory.createEvent(name, params), mDatabase, mConfig, mContext).enqueue();
    }
}

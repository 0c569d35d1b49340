/*
 * Robolectric tests of IFlyActivity's start-up path around the game's expansion file. A readable
 * file must start StartActivity. A zero-length file must first ask for write permission through an
 * explanation dialog. A missing file must start ObbDownloaderService and show a download screen
 * whose state and progress views are driven directly. setUp fixes the expected file path and
 * tearDown deletes the file, so each test chooses whether the file exists. launchWithService
 * registers the service's binder before launching, so the activity's bind connects and the shared
 * service field can later run the start command.
 */
package com.my.ifly;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.my.ifly.obb.ObbAlarmReceiver;
import com.my.ifly.obb.ObbDownloaderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class IFlyActivityTest
{
    /**
     * Robolectric's application for this test, used for shadows, strings and the obb directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Path of the expansion file in the app's obb directory. Tests create it or leave it absent
     * before launching.
     */
    private File obb;
    /**
     * Assigned only by launchWithService. It stays null in tests that launch without the service.
     */
    private ServiceController<ObbDownloaderService> service;

    @Before
    public void setUp()
    {
        // Robolectric has no external storage (so no obb dir) until one is added
        ShadowEnvironment.addExternalDir("sdcard");
        // The file name follows the main.<versionCode>.<package>.obb pattern for a main expansion
        // file.
        obb = new File(app.getObbDir(), "main.1.com.my.ifly.obb");
    }

    @After
    public void tearDown()
    {
        // Removing the file keeps one test's obb from making a later test, such as the
        // missing-file ones, take the readable path.
        obb.delete();
    }

    private void writeObb(String content) throws IOException
    {
        // The obb directory does not exist until something creates it, and FileOutputStream fails
        // on a missing parent.
        obb.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(obb);
        // An empty string writes a zero-length file, which is what sends the activity into the
        // permission path.
        out.write(content.getBytes());
        out.close();
    }

    private IFlyActivity launch()
    {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() drives the activity through create, start, resume and visible with a launcher
        // intent.
        IFlyActivity activity = Robolectric.buildActivity(IFlyActivity.class, launcher).setup().get();
        // Runs tasks the activity posted during start-up, so its file check has finished before
        // the test asserts.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** The download service as the system would bind it; the activity connects to it on start. */
    private IFlyActivity launchWithService()
    {
        service = Robolectric.buildService(ObbDownloaderService.class).create();
        // Without this mapping, bindService would find no binder and the activity would never
        // connect to the service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ObbDownloaderService.class),
                service.get().onBind(new Intent(app, ObbDownloaderService.class)));
        return launch();
    }

    private static void assertStartedGame(Activity activity)
    {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
        // only later starts.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
    }

    private static void click(View view)
    {
        view.performClick();
        // Click handlers may post work to the main looper. Idling runs that work before the test
        // checks its effects.
        shadowOf(getMainLooper()).idle();
    }

    private static AlertDialog shownDialog()
    {
        // Only the most recently created dialog is returned, so after a denial this is the new
        // dialog, not the first one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Presses OK on the explanation dialog and answers the system's permission request. */
    private void okAndAnswer(IFlyActivity activity, int result)
    {
        click(shownDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The grant must be in place before the result is delivered, in case the activity checks
        // the permission itself again.
        if (result == PERMISSION_GRANTED)
            shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Robolectric records permission requests but never answers them, so the test delivers the
        // result with the recorded request code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    private static String text(IFlyActivity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void readableObbStartsGame() throws IOException
    {
        writeObb("data");
        assertStartedGame(launch());
    }

    @Test
    public void emptyObbAsksWritePermissionThenStartsGame() throws IOException
    {
        writeObb("");
        IFlyActivity activity = launch();
        // Nothing has started yet: the game waits for the permission answer.
        assertNull(shadowOf(activity).getNextStartedActivity());

        okAndAnswer(activity, PERMISSION_GRANTED);
        assertStartedGame(activity);
    }

    @Test
    public void permissionDeniedAsksOnceMoreThenFinishes() throws IOException
    {
        writeObb("");
        IFlyActivity activity = launch();
        AlertDialog first = shownDialog();

        okAndAnswer(activity, PERMISSION_DENIED);
        // The first denial must bring up a fresh explanation dialog rather than leave the old one
        // showing.
        assertNotSame(first, shownDialog());
        assertFalse(activity.isFinishing());

        // The second denial is the last allowed, so the activity finishes instead of asking a
        // third time.
        okAndAnswer(activity, PERMISSION_DENIED);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelFinishes() throws IOException
    {
        writeObb("");
        IFlyActivity activity = launch();
        // The negative button of the explanation dialog gives up without requesting permission.
        click(shownDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingObbStartsDownloadWhichTheLicenceRefuses()
    {
        IFlyActivity activity = launchWithService();
        // With no obb file, launch must have started the downloader service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ObbDownloaderService.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.state_idle), text(activity, R.id.obbDownloaderStatus));

        // Runs the service's start command with the activity's intent, flags 0 and start id 1.
        service.withIntent(started).startCommand(0, 1);
        // The service's answer reaches the activity through posted messages, so the looper must
        // idle before the status changes.
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.state_failed_unlicensed), text(activity, R.id.obbDownloaderStatus));
        assertEquals(app.getString(R.string.btn_resume), text(activity, R.id.obbDownloaderPauseButton));

        // Resume asks the licence again and gets the same refusal
        activity.findViewById(R.id.obbDownloaderPauseButton).performClick();
        // The button label switches to pause at once, before the service answers.
        assertEquals(app.getString(R.string.btn_pause), text(activity, R.id.obbDownloaderPauseButton));
        shadowOf(getMainLooper()).idle();
        // After idling, the refusal arrives and puts the label back to resume.
        assertEquals(app.getString(R.string.btn_resume), text(activity, R.id.obbDownloaderPauseButton));
        assertEquals(app.getString(R.string.state_failed_unlicensed), text(activity, R.id.obbDownloaderStatus));
    }

    @Test
    public void pauseTappedBeforeTheServiceConnectsDoesNothing()
    {
        // Makes binding fail, so the activity never gets a service connection.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ObbDownloaderService.class));
        IFlyActivity activity = launch();
        click(activity.findViewById(R.id.obbDownloaderPauseButton));
        // With no connection, the click must leave the label unchanged.
        assertEquals(app.getString(R.string.btn_pause), text(activity, R.id.obbDownloaderPauseButton));
    }

    @Test
    public void downloadScreenFollowsStatesAndProgress()
    {
        IFlyActivity activity = launchWithService();
        View cellInfo = activity.findViewById(R.id.obbDownloaderCellInfo);
        // The cellular prompt stays hidden until a state asks for it.
        assertEquals(View.GONE, cellInfo.getVisibility());

        activity.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        assertEquals(View.VISIBLE, cellInfo.getVisibility());
        assertEquals(app.getString(R.string.state_paused_wifi_unavailable), text(activity, R.id.obbDownloaderStatus));
        assertEquals(app.getString(R.string.btn_resume), text(activity, R.id.obbDownloaderPauseButton));

        click(activity.findViewById(R.id.obbDownloaderBtnWifi));
        // The Wi-Fi button opens the system Wi-Fi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        click(activity.findViewById(R.id.obbDownloaderBtnCell));
        // Accepting cellular hides the prompt. After the click's idle, the status shows the
        // unlicensed failure again.
        assertEquals(View.GONE, cellInfo.getVisibility());
        assertEquals(app.getString(R.string.state_failed_unlicensed), text(activity, R.id.obbDownloaderStatus));

        activity.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
        assertEquals(app.getString(R.string.state_downloading), text(activity, R.id.obbDownloaderStatus));
        assertEquals(app.getString(R.string.btn_pause), text(activity, R.id.obbDownloaderPauseButton));

        // the total is not known yet
        activity.onDownloadProgress(new DownloadProgressInfo(0, 0));
        // A total of 0 must still show 0%, not fail on the division.
        assertEquals(app.getString(R.string.obb_downloader_download, "0%"), text(activity, R.id.obbDownloaderStatus));

        // Total 1000 and progress 750 give 750 * 100 / 1000 = 75%.
        activity.onDownloadProgress(new DownloadProgressInfo(1000, 750));
        assertEquals(app.getString(R.string.obb_downloader_download, "75%"), text(activity, R.id.obbDownloaderStatus));
        ProgressBar bar = activity.findViewById(R.id.obbDownloaderProgress);
        // Bar values are the byte counts shifted right by 8: 1000 >> 8 = 3 and 750 >> 8 = 2.
        assertEquals(1000 >> 8, bar.getMax());
        assertEquals(750 >> 8, bar.getProgress());
    }

    @Test
    public void completedDownloadStartsGame() throws IOException
    {
        IFlyActivity activity = launchWithService();
        // The file is written only after launch, so launch took the download path. The completion
        // state then finds a readable file.
        writeObb("data");
        activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertStartedGame(activity);
    }

    @Test
    public void alarmReceiverRestartsDownloadService()
    {
        // An empty intent is enough: the receiver restarts the download service whatever the
        // intent holds.
        new ObbAlarmReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ObbDownloaderService.class.getName(), started.getComponent().getClassName());
    }
}

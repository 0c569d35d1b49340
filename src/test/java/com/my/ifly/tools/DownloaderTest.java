/*
 * Tests Downloader, which hands a URL to the system DownloadManager, polls progress on a timer,
 * copies the finished file to the target path and reports through IDownloadCallback. Downloader
 * keeps its manager, handler and timer in static fields, so setUp clears them by reflection to
 * give each test fresh state, and endProcess also cancels a running timer. A download starts
 * through Downloader.Download, and its request is found via the Id in GetInfos. The request is
 * then moved through ShadowDownloadManager statuses, and completion is signalled by broadcasting
 * ACTION_DOWNLOAD_COMPLETE. Reported downloads leave GetInfos, which reads "[]" once none are
 * left.
 */
package com.my.ifly.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.my.ifly.StartActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest
{
    private ActivityController<StartActivity> mController;
    /**
     * Entries read "complete <success> <error>" or "progress <downloaded>/<total>". A success
     * reports an empty error, hence the trailing space in "complete true ".
     */
    private final List<String> mEvents = new ArrayList<>();

    private final Downloader.IDownloadCallback mCallback = new Downloader.IDownloadCallback()
    {
        @Override
        public void OnComplete(boolean success, String error)
        {
            mEvents.add("complete " + success + " " + error);
        }

        @Override
        public void OnProgress(long downloaded, long total)
        {
            mEvents.add("progress " + downloaded + "/" + total);
        }
    };

    @Before
    public void setUp() throws Exception
    {
        // Stops any timer left by an earlier test before this one starts.
        endProcess();
        // Each test has a new DownloadManager, the system's one for the whole test.
        Field manager = Downloader.class.getDeclaredField("mDownloadManager");
        manager.setAccessible(true);
        // Cleared so that Downloader fetches the manager again from the new activity.
        manager.set(null, null);
        mController = Robolectric.buildActivity(StartActivity.class).setup();
    }

    /** Downloader keeps its handler and timer for the process. */
    private static void endProcess() throws Exception
    {
        Field timer = Downloader.class.getDeclaredField("mUpdateTimer");
        timer.setAccessible(true);
        // Cancelled before its field is cleared, because a live timer thread would keep polling
        // and posting into the next test.
        if (timer.get(null) != null)
            ((Timer) timer.get(null)).cancel();
        for (String name : new String[] { "mHandler", "mUpdateTimer" })
        {
            Field field = Downloader.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void tearDown()
    {
        mController.pause().stop().destroy();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DownloadManager.Request startDownload(File target, boolean allowMobile) throws Exception
    {
        // The URL is never fetched; the test sets the request's status and file itself.
        Downloader.Download(mCallback, "https://example.com/pack.bin", target.getPath(), allowMobile);
        idle();
        // The only stored download is the first entry in GetInfos.
        long id = new JSONArray(Downloader.GetInfos()).getJSONObject(0).getLong("Id");
        DownloadManager dm = (DownloadManager) mController.get().getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(dm).getRequest(id);
    }

    private void broadcastComplete(long id)
    {
        // Downloader's receiver gets this broadcast; idle runs the delivery and what it posts.
        mController.get().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    @Test
    public void successCopiesTheFileAndReportsProgress() throws Exception
    {
        File target = new File(mController.get().getFilesDir(), "pack.bin");
        DownloadManager.Request dmRequest = startDownload(target, false);
        ShadowDownloadManager.ShadowRequest request = shadowOf(dmRequest);
        assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
        assertEquals("iFly download", request.getTitle().toString());

        // These are the values the next timer poll reads.
        request.setTotalSize(1000);
        request.setBytesSoFar(250);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // The progress timer polls every 500 ms on its own thread.
        for (int i = 0; i < 100 && !mEvents.contains("progress 250/1000"); i++)
        {
            Thread.sleep(20);
            idle();
        }
        assertTrue(mEvents.contains("progress 250/1000"));

        File downloaded = File.createTempFile("download", ".bin");
        Files.write(downloaded.toPath(), "payload".getBytes("UTF-8"));
        // Points the download at a real file with content, which Downloader copies to the target.
        dmRequest.setDestinationUri(Uri.fromFile(downloaded));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        mEvents.clear();
        broadcastComplete(request.getId());

        // Completion reports exactly once, with no further progress.
        assertEquals(List.of("complete true "), mEvents);
        assertEquals("payload", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
        assertEquals("[]", Downloader.GetInfos());
    }

    @Test
    public void failureIsReported() throws Exception
    {
        ShadowDownloadManager.ShadowRequest request = shadowOf(startDownload(new File(mController.get().getFilesDir(), "f.bin"), true));
        // allowMobile true adds mobile networks to Wi-Fi.
        assertEquals(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
        request.setStatus(DownloadManager.STATUS_FAILED);
        broadcastComplete(request.getId());
        assertTrue(mEvents.contains("complete false Download failed"));
    }

    @Test
    public void downloadFinishedWhileAwayIsReportedOnceAfterRestart() throws Exception
    {
        File target = new File(mController.get().getFilesDir(), "later.bin");
        DownloadManager.Request dmRequest = startDownload(target, false);
        ShadowDownloadManager.ShadowRequest request = shadowOf(dmRequest);
        long id = request.getId();
        // Destroying the activity and clearing the statics mimics the process ending, so no
        // callback or timer is left.
        mController.pause().stop().destroy();
        endProcess();

        // The download finishes while the app is away.
        File downloaded = File.createTempFile("download", ".bin");
        Files.write(downloaded.toPath(), "later".getBytes("UTF-8"));
        dmRequest.setDestinationUri(Uri.fromFile(downloaded));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // The app restarts: the stored info is checked with no callback attached yet.
        mController = Robolectric.buildActivity(StartActivity.class).setup();
        // The restarted activity has already checked the stored info, marked it Completed and
        // copied the file, before any callback is bound.
        JSONObject stored = new JSONArray(Downloader.GetInfos()).getJSONObject(0);
        assertTrue(stored.getBoolean("Completed"));
        assertEquals("later", new String(Files.readAllBytes(target.toPath()), "UTF-8"));

        // Binding twice reports only once; after the first report the info is removed, so the
        // second bind finds nothing.
        Downloader.BindCallback(id, mCallback);
        idle();
        Downloader.BindCallback(id, mCallback);
        idle();
        assertEquals(List.of("complete true "), mEvents);
        assertEquals("[]", Downloader.GetInfos());
    }
}

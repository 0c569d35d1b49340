/*
 * Tracks downloads handed to the system DownloadManager and copies each finished file to a
 * caller-chosen path, reporting progress and outcome through IDownloadCallback. Tracked entries
 * live in a map keyed by download id and are saved as a JSON array in SharedPreferences, so they
 * survive a restart. OnCreate must run first: it sets up the Handler, reloads saved entries,
 * rechecks them and listens for completion broadcasts. Public calls and the 500 ms timer post
 * their work to that Handler, so the map is only touched on the thread that called OnCreate. An
 * outcome reached while no callback is bound is kept until BindCallback delivers it.
 */
package com.my.ifly.tools;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.my.ifly.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Downloader {
    private static final String PrefsName = "DownloaderPrefs";
    private static final String PrefsInfosName = "Infos";
    private static final String TAG = "downloader";

    private static Activity mActivity;
    private static DownloadManager mDownloadManager;
    private static Handler mHandler;
    /**
     * Keyed by DownloadManager id; entries stay here from enqueue until a callback has received
     * their outcome.
     */
    private static Map<Long, Info> mInfos;
    /**
     * Non-null exactly while polling runs; StartUpdateTimer and TryStopUpdateTimer use the null
     * check to avoid a second timer.
     */
    private static Timer mUpdateTimer;

    private static BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                log("Got ACTION_DOWNLOAD_COMPLETE intent for " + downloadId);
                // Broadcasts for downloads this class does not track, or already dropped, are
                // ignored. -1 means the extra was absent and is never a key.
                if(mInfos.containsKey(downloadId)) {
                    CheckDownloadTaskState(downloadId);
                }
            }
        }
    };

    public static void OnCreate(Activity activity) {
        mActivity = activity;
        // A new map replaces any entries from an earlier OnCreate; LoadInfos then refills it from
        // storage.
        mInfos = new HashMap<>();
        // The Handler binds to the looper of the thread calling OnCreate, so later posts run on
        // that thread.
        if(mHandler == null) {
            mHandler = new Handler();
        }
        if(mDownloadManager == null) {
            mDownloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        LoadInfos();
        CheckInfos();
        // The timer is started only when restored entries remain; Download starts it for new work.
        if(!mInfos.isEmpty()) {
            StartUpdateTimer();
        }
        mActivity.registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Returns every tracked entry as a JSON array string, including finished entries still waiting
     * for a callback. Callbacks are not part of the JSON.
     */
    public static String GetInfos() {
        JSONArray arr = new JSONArray();
        for(Map.Entry<Long, Info> entry : mInfos.entrySet()) {
            arr.put(entry.getValue().toJsonObj());
        }
        return arr.toString();
    }

    /**
     * Attaches a callback to an entry restored after a restart, since callbacks are not persisted.
     * If the entry finished meanwhile, the stored outcome is reported at once and the entry is
     * dropped and saved. An unknown id is ignored.
     */
    public static void BindCallback(final long id,
                                    final IDownloadCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInfos.containsKey(id)) {
                    Info info = mInfos.get(id);
                    if (info != null) {
                        info.Callback = callback;
                        if (info.Completed) {
                            info.ReportComplete(info.Success, info.Error);
                            mInfos.remove(info.Id);
                            SaveInfos();
                            TryStopUpdateTimer();
                        }
                    }
                }
            }
        });
    }

    public static void Download(final IDownloadCallback callback,
                                final String url, final String fileName,
                                final boolean allowMobile) {
        // Runs on the Handler thread so the enqueue and the map insert keep the same order as
        // other map updates.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));
                String appTitle = mActivity.getTitle().toString();
                request.setTitle(mActivity.getString(
                        R.string.downloader_download_title, appTitle));
                // allowMobile=true permits both mobile and Wi-Fi; false restricts the download to
                // Wi-Fi.
                request.setAllowedNetworkTypes(allowMobile
                        ? DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI
                        : DownloadManager.Request.NETWORK_WIFI);
                long id = mDownloadManager.enqueue(request);

                log("Started download with id " + id);

                Info info = new Info();
                info.Id = id;
                info.Url = url;
                info.FileName = fileName;
                info.Callback = callback;
                info.Completed = false;
                info.Error = "";
                info.Success = false;
                // Saved before the timer starts, so a restart right after enqueue still knows
                // where to copy the file.
                mInfos.put(id, info);
                SaveInfos();
                StartUpdateTimer();
            }
        });
    }

    /**
     * Writes the whole map each time. apply() stores asynchronously, and any failure is only
     * logged.
     */
    private static void SaveInfos() {
        JSONArray arr = new JSONArray();
        for(Map.Entry<Long, Info> entry : mInfos.entrySet()) {
            arr.put(entry.getValue().toJsonObj());
        }
        try {
            String data = arr.toString();
            SharedPreferences sharedPref = mActivity.getSharedPreferences(
                    PrefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(PrefsInfosName, data);
            editor.apply();
        } catch (Exception e) {
            logError("Can't save downloads map: " + e.getLocalizedMessage());
        }
    }

    private static void LoadInfos() {
        // Entries that fail to parse come back null from FromJson and are skipped. A malformed
        // array stops the loop but keeps the entries already added.
        mInfos.clear();

        SharedPreferences sharedPref = mActivity.getSharedPreferences(
                PrefsName, Context.MODE_PRIVATE);
        String data = sharedPref.getString(PrefsInfosName, null);
        if (data != null) {
            try {
                JSONArray arr = new JSONArray(data);
                int cnt = arr.length();
                for (int i = 0; i < cnt; ++i) {
                    JSONObject obj = arr.getJSONObject(i);
                    Info info = Info.FromJson(obj);
                    if (info != null) {
                        mInfos.put(info.Id, info);
                    }
                }
            } catch (JSONException e) {
                logError("Can't parse stored infos: " + e.getLocalizedMessage());
            }
        }
    }

    //check states after app restart
    private static void CheckInfos() {
        // Iterates a copy of the keys because CheckDownloadTaskState may remove entries from the
        // map during the loop.
        Set<Long> keys = new HashSet<Long>(mInfos.keySet());
        for(Long id : keys) {
            if(!mInfos.get(id).Completed) {
                CheckDownloadTaskState(id);
            }
        }
    }

    private static void StartUpdateTimer() {
        if (mUpdateTimer == null) {
            mUpdateTimer = new Timer();
            // Fires immediately, then every 500 ms. The timer thread only posts work to the
            // Handler, so map access stays on one thread.
            mUpdateTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Iterates a copy of the keys because finished entries may be removed
                            // while looping.
                            Set<Long> keys = new HashSet<Long>(mInfos.keySet());
                            for(Long id : keys) {
                                Info info = mInfos.get(id);
                                if(!info.Completed) {
                                    CheckDownloadTaskState(id);
                                }
                                // Checked again because CheckDownloadTaskState may have just
                                // completed the entry. The local reference stays usable even if
                                // the entry was removed from the map.
                                if(!info.Completed) {
                                    ReportProgressForDownload(id);
                                }
                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }

    /**
     * Stops polling only when the map is empty. A completed entry that is waiting for BindCallback
     * keeps the timer running, but it is no longer queried.
     */
    private static void TryStopUpdateTimer() {
        if(mUpdateTimer != null && mInfos.size() < 1) {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }
    }

    /**
     * Reads the byte counts from the DownloadManager row for this id and forwards them to the
     * callback. The total may be -1 while the size is still unknown.
     */
    private static void ReportProgressForDownload(long id) {
        if (mInfos.containsKey(id)) {
            final Info info = mInfos.get(id);
            if (info != null) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(id);
                Cursor cursor = null;

                if (mDownloadManager != null) {
                    cursor = mDownloadManager.query(query);
                }
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int sizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                        int downloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

                        long size = cursor.getLong(sizeIndex);
                        long downloaded = cursor.getLong(downloadedIndex);

                        info.ReportProgress(downloaded, size);
                    }
                    cursor.close();
                }
            }
        }
    }

    /**
     * Queries the system row for the id and maps its status to an outcome. Success copies the file
     * and removes the system download; failure removes it too. Paused, pending and running leave
     * the entry untouched. A missing row counts as a failure. Returns true only for the success
     * and failure statuses, not for a missing row.
     */
    private static boolean CheckDownloadTaskState(long downloadId) {
        boolean completed = false;
        final Info info = mInfos.get(downloadId);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = mDownloadManager.query(query);
        boolean done = false;
        boolean reported = false;
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = c.getInt(columnIndex);
            if (DownloadManager.STATUS_SUCCESSFUL == status) {
                done = true;
                completed = true;
                String file = c
                        .getString(c
                                .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                // The system keeps the file at COLUMN_LOCAL_URI; copy places it at the caller's
                // FileName before the system entry is removed, and removing the entry may delete
                // that source file.
                if (copy(file, info.FileName)) {
                    log("Downloaded file: " + file + ", moved to: "
                            + info.FileName);
                    reported = info.ReportComplete(true, "");
                } else {
                    reported = info.ReportComplete(false, "Can't move file");
                }
                mDownloadManager.remove(downloadId);
            } else if (DownloadManager.STATUS_FAILED == status) {
                done = true;
                completed = true;
                reported = info.ReportComplete(false, "Download failed");
                mDownloadManager.remove(downloadId);
            } else if (DownloadManager.STATUS_PAUSED == status
                    || DownloadManager.STATUS_PENDING == status
                    || DownloadManager.STATUS_RUNNING == status) {
                // ignore
            } else {
                log("Download " + downloadId + " status is " + status + " ("
                        + info.Url + ")");
            }
        } else {
            done = true;
            reported = info.ReportComplete(false, "Can't get download info");
        }
        c.close();
        // Every terminal outcome is persisted; an entry whose outcome no callback received stays
        // for BindCallback to report. The timer stops once no entry is left.
        if (done) {
            if (reported) {
                mInfos.remove(downloadId);
            }
            SaveInfos();
            TryStopUpdateTimer();
        }
        return completed;
    }

    /**
     * Streams the content URI into dst, overwriting it, through a 64 KiB buffer. Returns true only
     * if the whole loop finished; any exception is logged and yields false.
     */
    private static boolean copy(String src, String dst) {
        boolean result = false;
        try (InputStream in = mActivity.getContentResolver().openInputStream(Uri.parse(src))) {
            if (in != null) {
                // Both streams are closed also when a read or write fails.
                try (OutputStream out = new FileOutputStream(dst)) {
                    byte[] buf = new byte[65536];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
                result = true;
            } else {
                logError("Can't read downloaded file \"" + src + "\"");
            }
        } catch (Exception e) {
            logError("Can't copy file " + src + " to " + dst + ": " + e.getLocalizedMessage());
        }
        return result;
    }

    private static void log(String str) {
        Log.d(TAG, str);
    }

    private static void logError(String str) {
        Log.e(TAG, str);
    }

    /**
     * One tracked download: the system id, source URL, target path and last known outcome.
     * Callback is held only in memory.
     */
    @SuppressWarnings("unused")
    private static class Info {
        public long Id;
        public String Url;
        public String FileName;
        public IDownloadCallback Callback;

        public boolean Completed;
        public boolean Success;
        public String Error;

        /**
         * Records the outcome even without a callback. Returns true only when a callback received
         * it, which decides whether the entry may be dropped.
         */
        public boolean ReportComplete(boolean success, String error) {
            boolean result = false;
            Completed = true;
            Success = success;
            Error = error;
            if (Callback != null) {
                Callback.OnComplete(success, error);
                result = true;
            }
            return result;
        }

        public void ReportProgress(long downloaded, long total) {
            if (Callback != null) {
                Callback.OnProgress(downloaded, total);
            }
        }

        public JSONObject toJsonObj() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("Id", Id);
                obj.put("Url", Url);
                obj.put("FileName", FileName);
                obj.put("Completed", Completed);
                obj.put("Success", Success);
                obj.put("Error", Error);
            } catch (JSONException e) {
                logError("Can't serialize info: " + e.getLocalizedMessage());
            }
            return obj;
        }

        /**
         * Returns null if any of the six keys is missing or mistyped, so a partial record is never
         * restored.
         */
        public static Info FromJson(JSONObject obj) {
            Info ret = new Info();
            try {
                ret.Completed = obj.getBoolean("Completed");
                ret.Success = obj.getBoolean("Success");
                ret.Error = obj.getString("Error");
                ret.FileName = obj.getString("FileName");
                ret.Url = obj.getString("Url");
                ret.Id = obj.getLong("Id");
            } catch (JSONException e) {
                logError("Can't parse json obj to info: " + e.getLocalizedMessage());
                ret = null;
            }
            return ret;
        }
    }

    /**
     * Both methods are called on the Handler thread set up in OnCreate.
     */
    public interface IDownloadCallback {
        void OnComplete(boolean success, String error);
        void OnProgress(long downloaded, long total);
    }
}

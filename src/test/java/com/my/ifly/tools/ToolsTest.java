/*
 * Tests the static Tools helpers against an activity that Robolectric builds fresh for each test.
 * The helpers covered are display and package queries, music and Wi-Fi state, URL, Facebook and
 * email intents, the clipboard, reading assets from an OBB zip or the APK, and toasts and dialogs.
 * setUp also clears two private static fields of Tools through reflection, so every test does its
 * own OBB lookup. Started intents, toasts and dialogs are read from Robolectric shadows only after
 * the main looper has been drained with idle().
 */
package com.my.ifly.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.my.ifly.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest
{
    private ActivityController<StartActivity> mController;
    private StartActivity mActivity;

    @Before
    public void setUp() throws Exception
    {
        // External storage, where the obb dir lies.
        ShadowEnvironment.addExternalDir("sdcard");
        // setup() takes the activity through create, start and resume, so each test begins with a
        // resumed activity. tearDown takes the same controller back down through pause, stop and
        // destroy.
        mController = Robolectric.buildActivity(StartActivity.class).setup();
        mActivity = mController.get();
        // ReadAsset looks for the OBB once per process.
        setStatic("mObbFile", null);
        // Both fields are cleared before every test. Otherwise a file found, or the flag set, by
        // an earlier test in the same process would decide what readAssetWithoutObb gets, whatever
        // is on disk.
        setStatic("mObbFileChecked", false);
    }

    @After
    public void tearDown()
    {
        mController.pause().stop().destroy();
    }

    /**
     * Looks the field up by name on Tools and writes it with a null receiver, which works because
     * the field is static. If the field is renamed, getDeclaredField throws NoSuchFieldException
     * and every test fails in setUp.
     */
    private static void setStatic(String name, Object value) throws Exception
    {
        Field field = Tools.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void idle()
    {
        // Runs the tasks already queued on the main looper. Without this, work posted there (a
        // started activity, a toast, a dialog) would not yet be visible to the shadows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceInfo()
    {
        Point size = new Point();
        // getRealSize gives the full physical display size, including system decorations, and
        // Tools must return the same two numbers.
        mActivity.getWindowManager().getDefaultDisplay().getRealSize(size);
        assertEquals(size.x, Tools.GetDisplayWidth());
        assertEquals(size.y, Tools.GetDisplayHeight());
        // Version code 1 is expected for the app's own package. A package that is not installed
        // gives -1 rather than an exception.
        assertEquals(1, Tools.PackageVersion("com.my.ifly"));
        assertEquals(-1, Tools.PackageVersion("com.absent.app"));
        assertEquals(mActivity.getNoBackupFilesDir().getPath(), Tools.GetNoBackupFilesDir());

        // The music state is sampled at start and again on resume.
        assertFalse(Tools.IsExternalMusicPlaying());
        shadowOf((AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        // Changing the audio state alone leaves the answer at false. Only the pause and resume on
        // the next line make Tools report the new state.
        assertFalse(Tools.IsExternalMusicPlaying());
        mController.pause().resume();
        assertTrue(Tools.IsExternalMusicPlaying());

        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network gives true and a connected mobile one gives false. With no
        // active network at all (null) the answer is false, not an exception.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Tools.IsWifiConnection());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(Tools.IsWifiConnection());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Tools.IsWifiConnection());
    }

    /**
     * Drains the looper first, because the start may have been posted there.
     * getNextStartedActivity consumes the intent it returns, so successive calls walk the started
     * intents in order.
     */
    private Intent nextStarted()
    {
        idle();
        return shadowOf(mActivity).getNextStartedActivity();
    }

    /**
     * Each call installs the Facebook package under the same name with a new versionCode. This
     * lets one test try both sides of the version threshold.
     */
    private void installFacebookApp(int versionCode)
    {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.katana";
        info.versionCode = versionCode;
        shadowOf(mActivity.getPackageManager()).installPackage(info);
    }

    @Test
    public void openUrlsAndEmail()
    {
        Tools.OpenUrl("https://example.com/page");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/page", intent.getDataString());

        // Without the Facebook app the plain URL opens.
        Tools.OpenFacebookUrl("https://www.facebook.com/somegame");
        assertEquals("https://www.facebook.com/somegame", nextStarted().getDataString());

        installFacebookApp(3002850);
        Tools.OpenFacebookUrl("https://www.facebook.com/somegame");
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/somegame", nextStarted().getDataString());

        installFacebookApp(3002849);
        Tools.OpenFacebookUrl("https://www.facebook.com/somegame");
        assertEquals("fb://page/somegame", nextStarted().getDataString());

        Tools.SendEmail("support@example.com", "Subject", "Body");
        // SendEmail starts a chooser, not the email intent itself. The email intent travels in
        // EXTRA_INTENT with type message/rfc822, and the recipient is carried as a one-element
        // String array.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[] { "support@example.com" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Subject", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void clipboard()
    {
        // Before anything has been copied, GetClipboard returns null, not an empty string.
        assertNull(Tools.GetClipboard());
        Tools.CopyToClipboard("promo code");
        assertEquals("promo code", Tools.GetClipboard());
    }

    @Test
    public void readAssetFromObbFirst() throws Exception
    {
        File obbDir = mActivity.getObbDir();
        obbDir.mkdirs();
        // The OBB file is named main.<versionCode>.<package>.obb, using the version code 1
        // asserted in deviceInfo. Its entries sit under assets/, while ReadAsset takes the path
        // without that prefix.
        File obb = new File(obbDir, "main.1.com.my.ifly.obb");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
        zip.putNextEntry(new ZipEntry("assets/levels/one.json"));
        zip.write("{\"level\":1}".getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();

        // The bytes are those written to the zip entry, decoded back as UTF-8.
        assertEquals("{\"level\":1}", new String(Tools.ReadAsset("levels/one.json"), "UTF-8"));
        // Neither the OBB nor the APK's assets have it.
        assertNull(Tools.ReadAsset("levels/two.json"));
        obb.delete();
    }

    @Test
    public void readAssetWithoutObb()
    {
        // With no OBB present and no such asset in the APK, the result is null.
        assertNull(Tools.ReadAsset("levels/one.json"));
    }

    @Test
    public void toastAndDialogs()
    {
        Tools.Toast("Saved");
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // Records each button id the callback receives, in order.
        final List<Integer> pressed = new ArrayList<>();
        Tools.DialogsCallback callback = new Tools.DialogsCallback()
        {
            @Override
            public void OnComplete(int which)
            {
                pressed.add(which);
            }
        };

        Tools.ShowAlertDialogOk("Title", "Message", "OK", callback);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        // Clicking the positive button calls OnComplete with DialogInterface.BUTTON_POSITIVE.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Tools.ShowAlertDialogOkCancel("Title", "Quit?", "Yes", "No", callback);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The looper is drained after the last click, so a callback delivered through it is
        // already in the list before the check.
        idle();

        // Each click gives exactly one callback: positive from the OK dialog, then negative from
        // the OK/Cancel dialog.
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), pressed);
    }
}

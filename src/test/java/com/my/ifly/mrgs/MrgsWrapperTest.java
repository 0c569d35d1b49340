/*
 * Exercises MrgsWrapper's static API inside a Robolectric StartActivity: init and user, billing,
 * showcases, advertising, analytics, local and remote pushes, the support dialog and store package
 * prompts. Billing and advertising callbacks append strings to mEvents. Other effects are read
 * from log lines, dialogs, toasts and started activities through Robolectric shadows. Work the
 * library posts to the main looper shows up only after idle, so tests idle before they assert.
 * tearDown resets the static billing settings and local pushes, because these outlive a single
 * test.
 */
package com.my.ifly.mrgs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.WindowManager;

import com.my.ifly.R;
import com.my.ifly.StartActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.mail.mrgservice.MRGS;
import ru.mail.mrgservice.MRGSBilling;
import ru.mail.mrgservice.MRGSLocalPushService;
import ru.mail.mrgservice.MRGSMap;
import ru.mail.mrgservice.MRGSPushNotification;
import ru.mail.mrgservice.MRGSSendFeedbackActivity;
import ru.mail.mrgservice.MRGSUsers;
import ru.mail.mrgservice.MRGService;

@RunWith(RobolectricTestRunner.class)
public class MrgsWrapperTest
{
    private ActivityController<StartActivity> mController;
    private StartActivity mActivity;
    /**
     * Entries read "buy <success> <product>", "list <success> <json>" or "<name> open" / "<name>
     * finished".
     */
    private final List<String> mEvents = new ArrayList<>();

    private final Billing.BillingCallbacks mBillingCallbacks = new Billing.BillingCallbacks()
    {
        @Override
        public void OnProductBuyCompleted(boolean success, String productName)
        {
            mEvents.add("buy " + success + " " + productName);
        }

        @Override
        public void OnProductsLoaded(boolean success, String productsJson)
        {
            mEvents.add("list " + success + " " + productsJson);
        }
    };

    @Before
    public void setUp()
    {
        mController = Robolectric.buildActivity(StartActivity.class).setup();
        mActivity = mController.get();
    }

    @After
    public void tearDown()
    {
        // These are static settings, so they are reset to a non-paying "google" store with no
        // local pushes for the next test.
        MRGSBilling.setStorePays(false);
        MRGSBilling.setBillingName("google");
        MrgsWrapper.RemoveAllLocalPush();
        mController.pause().stop().destroy();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tags each event with the given name, so tests can tell which callback instance fired.
     */
    private MrgsWrapper.MrgsWrapperAdvertisingCallback adCallback(final String name)
    {
        return new MrgsWrapper.MrgsWrapperAdvertisingCallback()
        {
            @Override
            public void OnAdvertisingOpen()
            {
                mEvents.add(name + " open");
            }

            @Override
            public void OnAdvertisingFinished()
            {
                mEvents.add(name + " finished");
            }
        };
    }

    private static List<String> logs(String tag)
    {
        // Messages are kept in log order and cover the whole test.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    private static int startsForwarded()
    {
        // The number of activity starts that reached the service, counted from its log lines.
        return Collections.frequency(logs("MRGService"), "onStart StartActivity");
    }

    private static List<Integer> localPushIds()
    {
        List<Integer> ids = new ArrayList<>();
        // The service returns plain objects, so each one is cast to read its id.
        for (Object push : MRGSLocalPushService.getAllLocalPushes())
            ids.add(((MRGSPushNotification) push).getId());
        return ids;
    }

    @Test
    public void initMrgsAuthorizesTheSlotUserAndReplaysTheEarlierStartOnce()
    {
        MrgsWrapper.InitMrgs("app", "secret", mBillingCallbacks);
        // A second init must be harmless: the start from before init is still forwarded only once.
        MrgsWrapper.InitMrgs("app", "secret", mBillingCallbacks);

        // The first stored user is the one the wrapper authorized, and its userId is what
        // GetMrgsUserId returns.
        MRGSMap user = (MRGSMap) MRGSUsers.instance().getAllUsers().get(0);
        assertNotNull(MrgsWrapper.GetMrgsUserId());
        assertEquals(user.objectForKey("userId"), MrgsWrapper.GetMrgsUserId());
        assertEquals(1, startsForwarded());
        assertNotNull(MrgsWrapper.GetBilling());
    }

    @Test
    public void aStopBeforeInitMrgsCancelsTheReplayAndLaterStartsAreForwarded()
    {
        // The activity is stopped before init, so the earlier start must not be replayed.
        mController.pause().stop();
        MrgsWrapper.InitMrgs("app", "secret", mBillingCallbacks);
        assertEquals(0, startsForwarded());

        // restart fires onStart again, and it is forwarded now that init has run.
        mController.restart().resume();
        assertEquals(1, startsForwarded());
    }

    @Test
    public void loadListWrapperReportsTheProductsAsJson() throws Exception
    {
        MrgsWrapper.InitMrgs("app", "secret", mBillingCallbacks);
        // LoadListWrapper takes an ArrayList, hence the copy of the fixed-size list.
        MrgsWrapper.GetBilling().LoadListWrapper(new ArrayList<>(Arrays.asList("coins", "gems")));
        idle();

        // The whole list is reported in a single callback.
        assertEquals(1, mEvents.size());
        assertTrue(mEvents.get(0).startsWith("list true "));
        JSONArray products = new JSONArray(mEvents.get(0).substring("list true ".length()));
        assertEquals(2, products.length());
        assertEquals("coins", products.getJSONObject(0).getString("sku"));
        assertEquals("cons", products.getJSONObject(0).getString("type"));
        assertEquals("gems", products.getJSONObject(1).getString("sku"));
    }

    @Test
    public void purchasesNeedAListedSkuAndAPayingStore()
    {
        MrgsWrapper.InitMrgs("app", "secret", mBillingCallbacks);
        Billing billing = MrgsWrapper.GetBilling();
        // Before any list is loaded, buying fails and restoring reports nothing.
        billing.BuyProductWrapper("coins", "account");
        billing.RestoreTransactionsWrapper();
        idle();
        assertEquals(Arrays.asList("buy false coins"), mEvents);

        billing.LoadListWrapper(new ArrayList<>(Arrays.asList("coins")));
        idle();
        mEvents.clear();
        // After listing, an unknown SKU still fails, and a listed one fails while the store does
        // not pay.
        billing.BuyProductWrapper("unknown", "account");
        billing.BuyProductWrapper("coins", "account");
        idle();
        assertEquals(Arrays.asList("buy false unknown", "buy false coins"), mEvents);

        mEvents.clear();
        // With a paying store, buying succeeds, and restoring reports the bought product a second
        // time.
        MRGSBilling.setStorePays(true);
        billing.BuyProductWrapper("coins", "account");
        idle();
        billing.RestoreTransactionsWrapper();
        idle();
        assertEquals(Arrays.asList("buy true coins", "buy true coins"), mEvents);
    }

    @Test
    public void showcasesAskedForWhileLoadingOpenOnLoad()
    {
        MrgsWrapper.InitMrgs("app", "secret", mBillingCallbacks);
        // Both are asked for while still loading, so nothing is shown yet.
        MrgsWrapper.OpenShowcase();
        MrgsWrapper.OpenNewShowcase();
        assertFalse(MrgsWrapper.IsShowcaseLoaded());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // Loading completes, and both queued showcases open.
        idle();
        assertTrue(MrgsWrapper.IsShowcaseLoaded());
        assertTrue(MrgsWrapper.IsNewShowcaseLoaded());
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(2, shown.size());
        // The second dialog, from OpenNewShowcase, carries the more_games title.
        assertEquals(mActivity.getString(com.my.ifly.R.string.more_games), shadowOf(shown.get(1)).getTitle());

        // Once loaded, fullscreen opens as a third dialog.
        MrgsWrapper.OpenFullscreen();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void mrgsAdvertisingOpensAndFinishesThroughItsCallback()
    {
        // Asked for before init, this request is dropped: no "early" event ever appears.
        MrgsWrapper.OpenMrgsAdvertising(adCallback("early"));
        MrgsWrapper.InitMrgs("app", "secret", mBillingCallbacks);
        assertFalse(MrgsWrapper.isMrgsAdvertisingLoaded());
        // Asked for after init but before the ad loads, this request is kept and opens after idle.
        MrgsWrapper.OpenMrgsAdvertising(adCallback("queued"));
        idle();

        assertTrue(MrgsWrapper.isMrgsAdvertisingLoaded());
        assertTrue(MrgsWrapper.CanShowMrgsAdvertising());
        assertEquals(Arrays.asList("queued open", "queued finished"), mEvents);
    }

    @Test
    public void videoAdvertisingCanBeShownAgainAfterItFinished()
    {
        MrgsWrapper.InitMrgs("app", "secret", mBillingCallbacks);
        // The video ad loads during init, once the looper has run.
        idle();
        assertTrue(MrgsWrapper.isMrgsVideoAdvertisingLoaded());
        assertTrue(MrgsWrapper.CanShowMrgsVideoAdvertising());

        MrgsWrapper.OpenMrgsVideoAdvertising(adCallback("first"));
        idle();
        // A second open after the first one finished is served in full.
        MrgsWrapper.OpenMrgsVideoAdvertising(adCallback("second"));
        idle();
        assertEquals(Arrays.asList("first open", "first finished", "second open", "second finished"), mEvents);
    }

    @Test
    public void analyticsReachTheService()
    {
        MrgsWrapper.InitMrgs("app", "secret", mBillingCallbacks);
        // Each call must leave its matching log line under the service's tag.
        MrgsWrapper.SendGAEvent("shop", "buy", "coins", 5);
        MrgsWrapper.AddMetric2(10, 2, 3);
        MrgsWrapper.MarkAsCheater(1, 1, "speed");

        assertTrue(logs("MRGService").containsAll(Arrays.asList("GA event shop buy coins 5", "cheater rule 1 1 speed")));
        assertEquals(Arrays.asList("metric 10 value 2 level 3"), logs("MRGSMetrics"));
    }

    @Test
    public void localPushesAreDueAfterTheDelayAndRemovedById()
    {
        MrgsWrapper.InitMrgs("app", "secret", mBillingCallbacks);
        // Taken before adding. The due time must lie between now + 60 and the time after adding +
        // 60: with now 1000 and one second passing, it falls in 1060..1061.
        long now = MRGS.timeUnix();
        MrgsWrapper.AddLocalPush(7, "come back", 60);
        MrgsWrapper.AddLocalPush(8, "bonus", 10);

        // The first stored push is id 7, the first one added.
        long due = ((MRGSPushNotification) MRGSLocalPushService.getAllLocalPushes().get(0)).getUnixTimeStamp();
        assertTrue(due >= now + 60 && due <= MRGS.timeUnix() + 60);
        // Removal by id leaves only push 8.
        MrgsWrapper.RemoveLocalPush(7);
        assertEquals(Arrays.asList(8), localPushIds());
        MrgsWrapper.RemoveAllLocalPush();
        assertTrue(localPushIds().isEmpty());
    }

    @Test
    public void aRemotePushShowsAToast()
    {
        MrgsWrapper.InitMrgs("app", "secret", mBillingCallbacks);
        // A push delivered with a title and a text.
        MRGService.instance().deliverPush(1, "Gift", "Come and take it");
        idle();

        // The toast joins the title and the text with a newline.
        assertEquals("Gift\nCome and take it", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supportDialogKeepsTheImmersiveFlagsAndFeedbackOpens()
    {
        // Gaining focus applies the activity's immersive system UI flags, which are read
        // afterwards.
        mActivity.onWindowFocusChanged(true);
        int activityFlags = mActivity.getWindow().getDecorView().getSystemUiVisibility();
        MrgsWrapper.ShowSupportDialog("secret", "No support", "Try later", "OK", "billing");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MRGSMyComSupportDialogExt);
        assertTrue(dialog.isShowing());
        // The flags are non-zero, so the equality check below means something.
        assertNotEquals(0, activityFlags);
        assertEquals(activityFlags, dialog.getWindow().getDecorView().getSystemUiVisibility());
        int windowFlags = dialog.getWindow().getAttributes().flags;
        // The dialog is focusable, FLAG_NOT_FOCUSABLE is cleared, yet it stays fullscreen.
        assertEquals(0, windowFlags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        assertNotEquals(0, windowFlags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals("No support", shadowOf(dialog).getTitle());

        MrgsWrapper.OpenFeedback();
        // Feedback is started from the application context, so it is read from the application's
        // shadow.
        assertEquals(MRGSSendFeedbackActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
    /** Samsung's store: a missing IAP package is offered for install, an outdated one for update. */
    @Test
    public void samsungStoreOffersItsIapPackage()
    {
        MRGSBilling.setBillingName("samsung");
        // The first pass runs with the IAP package missing; the second runs with an old one
        // installed.
        for (int step = 0; step < 2; step++)
        {
            MrgsWrapper.InitMrgs("app", "secret", mBillingCallbacks);
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The expected message depends on the pass: setup on the first, update on the second.
            int message = step == 0 ? R.string.mrgs_iap_dialog_error_setup_samsung : R.string.mrgs_iap_dialog_error_update_samsung;
            assertEquals(mActivity.getString(message), shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Either way, the positive button opens the store page of the IAP package.
            assertEquals("market://details?id=com.sec.android.iap",
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

            // An old IAP package is installed; the game starts again.
            PackageInfo iap = new PackageInfo();
            iap.packageName = "com.sec.android.iap";
            // versionCode 1 makes the package installed but outdated.
            iap.versionCode = 1;
            shadowOf(mActivity.getPackageManager()).installPackage(iap);
            // The activity is rebuilt so the next init checks the package again.
            mController.pause().stop().destroy();
            mController = Robolectric.buildActivity(StartActivity.class).setup();
            mActivity = mController.get();
        }
    }
}

/*
 * Static bridge between a single host activity and the MRGS SDK. It sets up the service, billing,
 * users, push handlers and several ad formats, and most of its calls are pushed onto the
 * activity's UI thread. Init must run first because it stores the activity that every other call
 * uses. The activity's lifecycle hooks are forwarded here, and InitMrgs brings the SDK up once; an
 * OnStart that arrives before that is remembered and replayed afterwards. Ad readiness lives in
 * static flags and state enums that the SDK load delegates set. Open requests made before a load
 * finishes are parked and served when the load completes.
 */
package com.my.ifly.mrgs;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.my.ifly.R;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.Date;
import java.util.List;

import ru.mail.mrgservice.MRGS;
import ru.mail.mrgservice.MRGSAdvertising;
import ru.mail.mrgservice.MRGSList;
import ru.mail.mrgservice.MRGSLocalPushService;
import ru.mail.mrgservice.MRGSLog;
import ru.mail.mrgservice.MRGSMap;
import ru.mail.mrgservice.MRGSMetrics;
import ru.mail.mrgservice.MRGSMyComSupport;
import ru.mail.mrgservice.MRGSMyComSupportDialog;
import ru.mail.mrgservice.MRGSPushNotification;
import ru.mail.mrgservice.MRGSPushNotificationHandler;
import ru.mail.mrgservice.MRGSSendFeedbackActivity;
import ru.mail.mrgservice.MRGSServerData;
import ru.mail.mrgservice.MRGSUsers;
import ru.mail.mrgservice.MRGService;
import ru.mail.mrgservice.advertising.MRGSAdvert;

public class MrgsWrapper {
    /**
     * Load state of the two MRGSAdvert instances. None means loading never began, because InitMrgs
     * has not run or the video instance was not created. Loading is set just before loadContent is
     * called. Loaded and Error are set only by the load delegates.
     */
    private enum MrgsAdvertisingState {
        None,
        Loading,
        Loaded,
        Error
    }

    /**
     * Host-side notifications for an MRGSAdvert show. OnAdvertisingOpen fires just before
     * showContent, and OnAdvertisingFinished fires from the show delegate. Neither fires if
     * canShowContent is false when the show is attempted.
     */
    public interface MrgsWrapperAdvertisingCallback {
        void OnAdvertisingOpen();
        void OnAdvertisingFinished();
    }

    private static final String TAG = "Unity MSRG Wrapper";

    /**
     * Set by Init and used by every dispatch and SDK call, so calling anything else before Init
     * throws a NullPointerException.
     */
    private static Activity mActivity;
    /**
     * Holds the first registered user's id once InitMrgsInternal has run; stays null if the user
     * list is empty.
     */
    private static String mMrgsUserId;

    /**
     * Both flags become true only in their load delegates' onLoadComplete; only Init resets them
     * to false.
     */
    private static boolean mShowcaseLoaded;
    private static boolean mInterstitialLoaded;
    /**
     * Separate state machines for the default advert and the video advert; the Open methods
     * dispatch on these values.
     */
    private static MrgsAdvertisingState mMrgsAdvertisingLoaded;
    private static MrgsAdvertisingState mMrgsVideoAdvertisingLoaded;
    /**
     * Records an open request that arrived before its content loaded; the matching onLoadComplete
     * clears the flag and opens the content.
     */
    private static boolean mWantShowcaseAfterLoad;
    private static boolean mWantInterstitialAfterLoad;

    /**
     * One pending callback per advert while it is Loading; a second request during loading
     * replaces the first, so only the last caller is served.
     */
    private static MrgsWrapperAdvertisingCallback mMrgsAdvertisingCallback;
    private static MrgsWrapperAdvertisingCallback mMrgsVideoAdvertisingCallback;

    /**
     * Created in InitMrgsInternal and released and nulled in OnDestroy; the lifecycle forwards
     * check it for null.
     */
    private static Billing mBilling;
    /**
     * mInitialized is set once on the UI thread by InitMrgs. mStartCalled means the activity is
     * currently started; OnStop and OnDestroy clear it, so a late InitMrgs replays onStart only
     * for a started activity.
     */
    private static boolean mInitialized;
    private static boolean mStartCalled;
    /**
     * Second advert instance made by createMRGSAdvertising(true). When it is null, every video
     * path returns false or logs without showing.
     */
    private static MRGSAdvert mMrgsVideoAdvertising;

    // Request code to use when launching the resolution activity
    private static int PLAY_SERVICES_RESOLUTION_REQUEST = 9004;

    /**** MRGS handlers *****/
    private static MRGSServerData.MRGSServerDataDelegate mMrgsServerDataHandler = new MRGSServerData.MRGSServerDataDelegate() {
        @Override
        public void loadServerDataDidFinished(MRGSMap data) {
            log("loadServerDataDidFinished: " + data);
        }

        @Override
        public void loadPromoBannersDidFinished(MRGSMap banners) {
            log("loadPromoBannersDidFinished: " + banners);
        }
    };

    /**
     * Registered as the local-push group delegate; it only logs the group id and whether the push
     * was local.
     */
    private static MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate mMrgsNotifyGroupHandler = new MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate() {
        @Override
        public void clickOnNotificationGroup(int groupID, List<Integer> notifyIDs, boolean local) {
            log("Notify.clickOnNotificationGroup(): groupId="+ groupID + ", isLocal=" + local);
        }
    };

    /**
     * The same instance handles remote pushes through initPush and local pushes through the local
     * push service; the local argument tells them apart.
     */
    private static MRGSPushNotificationHandler.MRGSPushNotificationDelegate mMrgsNotifyHandler = new MRGSPushNotificationHandler.MRGSPushNotificationDelegate() {
        @Override
        public void receivedNotification(int hash, String title, String message, boolean local) {
            log("Notify.receivedNotification(): id=" + hash + ", title="+ title + ", msg="+ message + ", isLocal=" + local);
            // Only remote notifications get an on-screen toast; local ones are just logged.
            if (!local) {
                toast(title + "\n" + message);
            }
        }

        @Override
        public void clickOnNotification(int hash, String title, String message, boolean local) {
            log("Notify.clickOnNotification(): id=" + hash + ", title="+ title + ", msg="+ message + ", isLocal=" + local);
        }
    };

    /********** API *****************/
    public static void Init(Activity activity) {
        // Resets every ad flag, pending callback and init flag so a new activity starts clean.
        // Billing is left alone here because OnDestroy is what releases it.
        mActivity = activity;

        mMrgsUserId = null;

        mShowcaseLoaded = false;
        mInterstitialLoaded = false;
        mMrgsAdvertisingLoaded = MrgsAdvertisingState.None;
        mMrgsVideoAdvertisingLoaded = MrgsAdvertisingState.None;
        mWantShowcaseAfterLoad = false;
        mWantInterstitialAfterLoad = false;
        mMrgsAdvertisingCallback = null;
        mMrgsVideoAdvertisingCallback = null;

        mInitialized = false;
        mStartCalled = false;

        // The SDK receives the application context here, before MRGService.service is called later
        // in InitMrgsInternal.
        MRGService.setAppContext(mActivity.getApplicationContext());

        log("INIT");
    }

    /**
     * Billing exists only after InitMrgs has run on the UI thread, so until then this and OnPause
     * do nothing.
     */
    public static void OnResume() {
        if (mBilling != null) {
            mBilling.OnResume();
        }
    }

    public static void OnPause() {
        if (mBilling != null) {
            mBilling.OnPause();
        }
    }

    public static void OnDestroy() {
        // Clearing the start flag stops a later InitMrgs from replaying onStart for a destroyed
        // activity. Nulling billing makes GetBilling return null and turns the lifecycle forwards
        // into no-ops.
        mStartCalled = false;

        if (mBilling != null) {
            mBilling.OnRelease();
            mBilling = null;
        }
    }

    public static void OnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returns null before InitMrgs's UI-thread work has run and after OnDestroy.
     */
    public static Billing GetBilling() { return mBilling; }

    public static void OnStart() {
        // Checks Play Services on every start. If the error is unrecoverable, the check finishes
        // the activity, but the start flag below is still set.
        CheckPlayServices();
        mStartCalled = true;
        // Before initialization only the flag is recorded, and InitMrgs sends onStart later. After
        // initialization the SDK is told right away.
        if (mInitialized) {
            MRGService.instance().onStart(mActivity);
        }
    }

    public static void OnStop() {
        mStartCalled = false;
        // getLastInstance relies on the advertising instance created in InitMrgsInternal, so these
        // calls sit behind mInitialized. Showcase and fullscreen are closed when the activity
        // stops.
        if (mInitialized) {
            MRGService.instance().onStop(mActivity);
            MRGSAdvertising.getLastInstance().closeShowcase();
            MRGSAdvertising.getLastInstance().closeFullscreen();
        }
    }

    public static void InitMrgs(final String appId, final String appSecretKey, final Billing.BillingCallbacks billingCallbacks) {
        // Initialization runs on the UI thread, where mInitialized is both checked and set, so
        // repeated calls initialize once. For example, if OnStart comes first, mStartCalled is
        // true and onStart is sent exactly once here; if OnStart comes after this runnable, it
        // calls onStart itself.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mInitialized) {
                    mInitialized = true;
                    InitMrgsInternal(appId, appSecretKey, billingCallbacks);
                    if (mStartCalled) {
                        // The flag is cleared after the replay; the next OnStart sets it again.
                        mStartCalled = false;
                        MRGService.instance().onStart(mActivity);
                    }
                }
            }
        });
    }

    /**
     * Passes the rule, the integer cheater flag and the argument to the SDK unchanged, on the UI
     * thread.
     */
    public static void MarkAsCheater(final int rule, final int isCheater, final String arg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGService.markUserAsCheater(rule, isCheater, arg);
            }
        });
    }

    public static void OpenFeedback() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The feedback screen is opened by creating the activity object and calling its
                // open method directly.
                MRGSSendFeedbackActivity ssfa = new MRGSSendFeedbackActivity();
                ssfa.open();
            }
        });
    }

    /**
     * If the showcase is not loaded yet, the request is stored as a flag that the showcase load
     * delegate consumes. If the load ends with no ad, the flag stays set.
     */
    public static void OpenShowcase() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mShowcaseLoaded) {
                    log("OpenShowcase(): loaded, open");
                    MRGSAdvertising.getLastInstance().openShowcase();
                } else {
                    log("OpenShowcase(): stil loading, shedule open");
                    mWantShowcaseAfterLoad = true;
                }
            }
        });
    }

    /**
     * Uses the same deferral scheme as OpenShowcase, but for the interstitial and its load
     * delegate.
     */
    public static void OpenNewShowcase() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialLoaded) {
                    log("OpenNewShowcase(): loaded, open");
                    MRGSAdvertising.getLastInstance().openInterstitial();
                } else {
                    log("OpenNewShowcase(): stil loading, shedule open");
                    mWantInterstitialAfterLoad = true;
                }
            }
        });
    }

    /**
     * Read without a UI-thread hop, so it reports the state most recently written on the UI
     * thread.
     */
    public static boolean IsShowcaseLoaded() {
        return mShowcaseLoaded;
    }

    public static boolean IsNewShowcaseLoaded() {
        return mInterstitialLoaded;
    }

    /**
     * True only in the Loaded state; None, Loading and Error all give false.
     */
    public static boolean isMrgsAdvertisingLoaded() {
        return mMrgsAdvertisingLoaded == MrgsAdvertisingState.Loaded;
    }

    /**
     * Asks the SDK directly instead of wrapper state, so MRGService must already be initialized.
     */
    public static boolean CanShowMrgsAdvertising() {
        return MRGService.instance().getMRGSAdvertising().canShowContent();
    }

    public static boolean isMrgsVideoAdvertisingLoaded() {
        return mMrgsVideoAdvertisingLoaded == MrgsAdvertisingState.Loaded;
    }

    /**
     * Logs the null check and the canShow result separately, then returns false when the video
     * instance was never created.
     */
    public static boolean CanShowMrgsVideoAdvertising() {
        log("mMrgsVideoAdvertising != null ? " + (mMrgsVideoAdvertising != null? "TRUE" : "FALSE")
                + ", canShow ? " + (mMrgsVideoAdvertising != null? (mMrgsVideoAdvertising.canShowContent()? "TRUE":"FALSE") : "FALSE"));
        return mMrgsVideoAdvertising != null && mMrgsVideoAdvertising.canShowContent();
    }

    /**
     * Each call starts a new fullscreen load and keeps no wrapper state. The ad opens as soon as
     * it loads and is released when viewing completes. A no-ad result only logs, so nothing is
     * shown.
     */
    public static void OpenFullscreen() {
        // Load Fullscreen
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGSAdvertising.getLastInstance().loadFullscreen(new MRGSAdvertising.LoadDelegate() {
                    @Override
                    public void onLoadComplete(MRGSAdvertising.AdvertisingType advertisingType, boolean b, List<NativeAppwallBanner> list) {
                        log("OpenFullscreen(): loaded");
                        MRGSAdvertising.getLastInstance().openFullscreen();
                    }

                    @Override
                    public void onViewComplete(MRGSAdvertising.AdvertisingType advertisingType) {
                        log("OpenFullscreen(): closed");
                        MRGSAdvertising.getLastInstance().releaseFullscreen();
                    }

                    @Override
                    public void onNoAd(MRGSAdvertising.AdvertisingType advertisingType) {
                        log("OpenFullscreen(): loaded, NOADS");
                    }

                    @Override
                    public void onVideoComplete(MRGSAdvertising.AdvertisingType advertisingType) {
                        log("OpenFullscreen(): video completed");
                    }
                });
            }
        });
    }

    /**
     * Dispatches on the load state. Loaded shows now and clears any parked callback; Loading parks
     * this callback for onAdvertisingLoaded; Error and None drop it. For example, requests A then
     * B during Loading leave only B, and B is shown on load.
     */
    public static void OpenMrgsAdvertising(final MrgsWrapperAdvertisingCallback callback) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMrgsAdvertisingLoaded == MrgsAdvertisingState.Loaded) {
                    // The parked callback is cleared so the load delegate cannot show a second
                    // time for an earlier request.
                    mMrgsAdvertisingCallback = null;
                    showMrgsAdvertising(callback);
                } else if (mMrgsAdvertisingLoaded == MrgsAdvertisingState.Loading) {
                    log("MRGS advertising is loading...");
                    mMrgsAdvertisingCallback = callback;
                } else if (mMrgsAdvertisingLoaded == MrgsAdvertisingState.Error) {
                    mMrgsAdvertisingCallback = null;
                    log("Can't show MRGS advertising: Load error");
                } else {
                    mMrgsAdvertisingCallback = null;
                    log("Can't show MRGS advertising: Not initialized");
                }
            }
        });
    }

    /**
     * Mirrors OpenMrgsAdvertising for the video instance, which stays None when that instance
     * could not be created.
     */
    public static void OpenMrgsVideoAdvertising(final MrgsWrapperAdvertisingCallback callback) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMrgsVideoAdvertisingLoaded == MrgsAdvertisingState.Loaded) {
                    mMrgsVideoAdvertisingCallback = null;
                    showMrgsVideoAdvertising(callback);
                } else if (mMrgsVideoAdvertisingLoaded == MrgsAdvertisingState.Loading) {
                    log("MRGS advertising is loading...");
                    mMrgsVideoAdvertisingCallback = callback;
                } else if (mMrgsVideoAdvertisingLoaded == MrgsAdvertisingState.Error) {
                    mMrgsVideoAdvertisingCallback = null;
                    log("Can't show MRGS video advertising: Load error");
                } else {
                    mMrgsVideoAdvertisingCallback = null;
                    log("Can't show MRGS video advertising: Not initialized");
                }
            }
        });
    }

    /**
     * The four GA methods copy their arguments into the runnable and forward them unchanged on the
     * UI thread.
     */
    public static void SendGAEvent(final String category, final String action, final String value, final long cost) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGService.instance().sendGAEvent(category, action, value, cost);
            }
        });
    }

    public static void SendGAScreen(final String name) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGService.instance().sendGAScreen(name);
            }
        });
    }

    public static void SendGASocEvent(final String network, final String action, final String target) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGService.instance().sendGASocEvent(network, action, target);
            }
        });
    }

    public static void SendGATimings(final String category, final long time, final String name, final String label) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGService.instance().sendGATimings(category, time, name, label);
            }
        });
    }

    /**
     * The AddMetric0 to AddMetric3 variants map to the addMetric overload that takes the same
     * number of extra int arguments.
     */
    public static void AddMetric0(final int metric) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGSMetrics.addMetric(metric);
            }
        });
    }

    public static void AddMetric1(final int metric, final int value) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGSMetrics.addMetric(metric, value);
            }
        });
    }

    public static void AddMetric2(final int metric, final int value, final int level) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGSMetrics.addMetric(metric, value, level);
            }
        });
    }

    public static void AddMetric3(final int metric, final int value, final int level, final int current) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGSMetrics.addMetric(metric, value, level, current);
            }
        });
    }

    /**
     * Written on the UI thread during initialization; it is null before that or when no users were
     * found.
     */
    public static String GetMrgsUserId()
    {
        return mMrgsUserId;
    }

    public static void AddLocalPush(final int id, final String message, final long delay) {
        // The absolute fire time in Unix seconds is computed on the calling thread. For example, a
        // current time of 1000 and a delay of 60 give 1060; Date needs milliseconds, so the log
        // date is built from 1060000.
        final long pushTime = MRGS.timeUnix() + delay;
        final Date logDate = new Date(pushTime * 1000L);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The notification is created with the message, the caller's id and the absolute
                // time, then handed to the local push service.
                MRGSPushNotification lp = MRGSPushNotification.create(message, id, pushTime);
                log("Schedule local push at time: " + logDate + ", uts=" + lp.getUnixTimeStamp() + ", msg=" + message);
                MRGSLocalPushService.addLocalPush(lp);
            }
        });
    }

    public static void RemoveAllLocalPush() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("Clear all push notifications");
                // Iterates the list returned by getAllLocalPushes and removes each entry by its
                // id; each element is cast to MRGSPushNotification.
                MRGSList pushes = MRGSLocalPushService.getAllLocalPushes();
                for(Object obj : pushes) {
                    MRGSPushNotification push = (MRGSPushNotification)obj;
                    MRGSLocalPushService.removeLocalPush(push.getId());
                }
            }
        });
    }

    /**
     * Removes the local push with this id on the UI thread.
     */
    public static void RemoveLocalPush(final int id) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("Remove push notification with id: " + id);
                MRGSLocalPushService.removeLocalPush(id);
            }
        });

    }

    /**
     * The title, message and button set the dialog's error texts, and the secret key goes to its
     * constructor. The category is applied only when it is non-null and non-empty.
     */
    public static void ShowSupportDialog(final String secretKey, final String title, final String message, final String button, final String category) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGSMyComSupportDialogExt supportDialog = new MRGSMyComSupportDialogExt(mActivity, secretKey, false);
                supportDialog.setErrorMessage(message);
                supportDialog.setErrorTitle(title);
                supportDialog.setErrorButton(button);

                supportDialog.setFullscreen(true);

                supportDialog.setListener(new MRGSMyComSupportDialog.MyComListener() {
                    @Override
                    public boolean onMyComSupportError(Exception exception) {
                        return false;
                    }

                    @Override
                    public void onMyComSupportClose() {
                        log("Support dialog closed");
                    }
                });
                if (category != null && !category.isEmpty())
                    supportDialog.setCategory(category);

                supportDialog.show();
            }
        });
    }

    /**************** Internal functions *****************/
    private static void InitMrgsInternal(String appId, String appSecretKey, Billing.BillingCallbacks billingCallbacks) {
        // The order here matters. The service is created first, then billing, then the advertising
        // instance that the later getLastInstance calls depend on.
        MRGService.service(mActivity, mMrgsServerDataHandler, appId, appSecretKey);

        log("Init billing");
        mBilling = new Billing(mActivity, billingCallbacks);

        MRGSAdvertising adman = MRGSAdvertising.createInstance(mActivity);
        // The showcase title comes from a string resource; the status bar is hidden for both
        // showcase and fullscreen.
        adman.setShowcaseTitle(mActivity.getString(R.string.more_games));
        adman.setShowcaseHideStatusBar(true);
        adman.setFullscreenHideStatusBar(true);

        // Registers slot 1, then reads every user and takes the first entry's "userId" value, via
        // toString, as the current id.
        int slot = 1;
        MRGSUsers.instance().registerNewUserInSlot(slot);

        // Check if we have authorized user
        MRGSList listUsers = MRGSUsers.instance().getAllUsers();
        if (listUsers.size() > 0) {
            String usersId = ((MRGSMap)listUsers.get(0)).objectForKey("userId").toString();
            mMrgsUserId = usersId;
            MRGSLog.vp("userID = " + usersId);

            // The result of the authorization is only logged; the stored id is kept either way.
            if (MRGSUsers.instance().authorizationUserWithId(usersId)) {
                log( "MRGSUsers.instance().authorizationUserWithId() SUCCESS");
            } else {
                logError( "MRGSUsers.instance().authorizationUserWithId() FAILED");
            }
        } else {
            logError("MRGSUsers.instance().getAllUsers() return empty list!");
        }

        // Togle Push-notifications
        MRGService.instance().initPush(mMrgsNotifyHandler);
        // Set Local push handlers
        MRGSLocalPushService.setDelegate(mMrgsNotifyHandler);
        MRGSLocalPushService.setGroupDelegate(mMrgsNotifyGroupHandler);

        // Set support listener
        MRGSMyComSupport.setTicketListener(new MRGSMyComSupport.TicketListener()  {
            @Override
            public void onTicketResponse(boolean isResponse) {
            }
        });

        // Start mrgs advert
        MRGService.instance().getMRGSAdvertising().setLoadDelegate(new MRGSAdvert.LoadDelegate() {
            @Override
            public void onAdvertisingLoaded() {
                log("MRGS advertising loaded");
                mMrgsAdvertisingLoaded = MrgsAdvertisingState.Loaded;
                if (mMrgsAdvertisingCallback != null) {
                    MrgsWrapperAdvertisingCallback cb = mMrgsAdvertisingCallback;
                    mMrgsAdvertisingCallback = null;
                    showMrgsAdvertising(cb);
                }
            }

            @Override
            public void onAdvertisingLoadingError() {
                log("Can't load MRGS advertising: Error");
                mMrgsAdvertisingLoaded = MrgsAdvertisingState.Error;
            }
        });

        log("Loading MRGS advertising...");
        // State becomes Loading before loadContent, so an OpenMrgsAdvertising during the load
        // parks its callback instead of dropping it.
        mMrgsAdvertisingLoaded = MrgsAdvertisingState.Loading;
        MRGService.instance().getMRGSAdvertising().loadContent();

        // Preloads the interstitial. The delegate sets the loaded flag and serves any
        // OpenNewShowcase request made before loading finished.
        MRGSAdvertising.getLastInstance().loadInterstitial(new MRGSAdvertising.LoadDelegate() {
            @Override
            public void onLoadComplete(MRGSAdvertising.AdvertisingType advertisingType, boolean b, List<NativeAppwallBanner> list) {
                log("loadInterstitial(): loaded");
                mInterstitialLoaded = true;

                // Open by user request in the past case
                if (mWantInterstitialAfterLoad) {
                    log("loadInterstitial(): want open interstitial flag, open");
                    mWantInterstitialAfterLoad = false;
                    MRGSAdvertising.getLastInstance().openInterstitial();
                }
            }

            @Override
            public void onViewComplete(MRGSAdvertising.AdvertisingType advertisingType) {

            }

            // A no-ad result leaves the loaded flag false, so later open requests keep being
            // deferred.
            @Override
            public void onNoAd(MRGSAdvertising.AdvertisingType advertisingType) {
                log("loadInterstitial(): loaded, NOADS");
            }

            @Override
            public void onVideoComplete(MRGSAdvertising.AdvertisingType advertisingType) {

            }
        });

        // Preloads the showcase in the same way, serving an earlier OpenShowcase request from the
        // load delegate.
        MRGSAdvertising.getLastInstance().loadShowcase(new MRGSAdvertising.LoadDelegate() {
            @Override
            public void onLoadComplete(MRGSAdvertising.AdvertisingType advertisingType, boolean b, List<NativeAppwallBanner> list) {
                log("loadShowcase(): loaded");
                mShowcaseLoaded = true;

                // Open by user request in the past case
                if (mWantShowcaseAfterLoad) {
                    log("loadShowcase(): want open showcase flag, open");
                    mWantShowcaseAfterLoad = false;
                    MRGSAdvertising.getLastInstance().openShowcase();
                }
            }

            @Override
            public void onViewComplete(MRGSAdvertising.AdvertisingType advertisingType) {

            }

            @Override
            public void onNoAd(MRGSAdvertising.AdvertisingType advertisingType) {
                log("loadShowcase(): loaded, NOADS");
            }

            @Override
            public void onVideoComplete(MRGSAdvertising.AdvertisingType advertisingType) {

            }
        });

        // If creation returns null, the video state stays None and OpenMrgsVideoAdvertising logs
        // that it is not initialized.
        mMrgsVideoAdvertising = MRGService.instance().createMRGSAdvertising(true);
        if (mMrgsVideoAdvertising != null) {
            mMrgsVideoAdvertising.setLoadDelegate(new MRGSAdvert.LoadDelegate() {
                @Override
                public void onAdvertisingLoaded() {
                    log("MRGS video advertising loaded");
                    mMrgsVideoAdvertisingLoaded = MrgsAdvertisingState.Loaded;
                    if (mMrgsVideoAdvertisingCallback != null) {
                        MrgsWrapperAdvertisingCallback cb = mMrgsVideoAdvertisingCallback;
                        mMrgsVideoAdvertisingCallback = null;
                        showMrgsVideoAdvertising(cb);
                    }
                }

                @Override
                public void onAdvertisingLoadingError() {
                    log("Can't load MRGS video advertising: Error");
                    mMrgsVideoAdvertisingLoaded = MrgsAdvertisingState.Error;
                }
            });

            log("Loading MRGS video advertising...");
            mMrgsVideoAdvertisingLoaded = MrgsAdvertisingState.Loading;
            mMrgsVideoAdvertising.loadContent();
        }
    }

    /**
     * Shows only when canShowContent is true; otherwise the callback receives neither open nor
     * finish. The show delegate is set before showContent so the finish event reaches this
     * callback, and OnAdvertisingOpen fires just before the show.
     */
    private static void showMrgsAdvertising(final MrgsWrapperAdvertisingCallback callback) {
        MRGSAdvert mrgsAdvertising = MRGService.instance().getMRGSAdvertising();
        if (mrgsAdvertising.canShowContent()) {
            mrgsAdvertising.setShowDelegate(new MRGSAdvert.ShowDelegate() {
                @Override
                public void onAdvertisingFinished(boolean result) {
                    log("MRGS advertising is finished with result " + result);
                    callback.OnAdvertisingFinished();
                }
            });

            log("Show MRGS advertising...");
            callback.OnAdvertisingOpen();
            mrgsAdvertising.showContent();
        }
    }

    /**
     * Same flow as showMrgsAdvertising, with an extra null check because the video instance may
     * not exist.
     */
    private static void showMrgsVideoAdvertising(final MrgsWrapperAdvertisingCallback callback) {
        if (mMrgsVideoAdvertising != null && mMrgsVideoAdvertising.canShowContent()) {
            mMrgsVideoAdvertising.setShowDelegate(new MRGSAdvert.ShowDelegate() {
                @Override
                public void onAdvertisingFinished(boolean result) {
                    log("MRGS video advertising is finished with skipped " + result);
                    callback.OnAdvertisingFinished();
                }
            });

            log("Show MRGS video advertising...");
            callback.OnAdvertisingOpen();
            mMrgsVideoAdvertising.showContent();
        }
    }

    // ***********************************************************************************************
    // MRGS PUSH requires device to have Google Play Services configured.
    // This code check for that.
    // -----------------------------------------------------------------------------------------------------------------------
    private static boolean CheckPlayServices() {
        // Returns false for any status other than SUCCESS. A recoverable error shows the Play
        // Services dialog with the resolution request code; otherwise the device is logged as
        // unsupported and the activity is finished.
        boolean canRunPushes = true;

        // Check present Google Play Services to use MRGS Push notifications
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                log("This device is not supported.");
                mActivity.finish();
            }

            canRunPushes = false;
        }

        return canRunPushes;
    }

    // ***********************************************************************************************
    private static void toast(String text) {
        // Shows a long toast on the stored activity; the remote push handler uses it.
        Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Debug and error logging share one tag so all wrapper output can be filtered together.
     */
    private static void log(String log) {Log.d(TAG, log);}
    private static void logError(String log) {Log.e(TAG, log);}
}

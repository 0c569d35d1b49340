// Stand-in for the MRGS SDK's showcase, interstitial and fullscreen ads (the maker's SDK and its ad
// server are not available): each loads at once with no banners and opens as a plain dialog.
package ru.mail.mrgservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Here onNoAd and onVideoComplete are never called, and no ad server is asked.
 */
public class MRGSAdvertising
{
    public enum AdvertisingType
    {
        SHOWCASE,
        INTERSTITIAL,
        FULLSCREEN
    }

    public interface LoadDelegate
    {
        void onLoadComplete(AdvertisingType advertisingType, boolean hasNew, List<NativeAppwallBanner> banners);
        void onViewComplete(AdvertisingType advertisingType);
        void onNoAd(AdvertisingType advertisingType);
        void onVideoComplete(AdvertisingType advertisingType);
    }

    private static MRGSAdvertising sLastInstance;

    private final Activity mActivity;
    private final LoadDelegate[] mDelegates = new LoadDelegate[AdvertisingType.values().length];
    private final Dialog[] mDialogs = new Dialog[AdvertisingType.values().length];
    private String mShowcaseTitle;
    private boolean mShowcaseHideStatusBar;
    private boolean mFullscreenHideStatusBar;

    private MRGSAdvertising(Activity activity)
    {
        mActivity = activity;
    }

    public static MRGSAdvertising createInstance(Activity activity)
    {
        sLastInstance = new MRGSAdvertising(activity);
        return sLastInstance;
    }

    public static MRGSAdvertising getLastInstance()
    {
        return sLastInstance;
    }

    public void setShowcaseTitle(String title)
    {
        mShowcaseTitle = title;
    }

    public void setShowcaseHideStatusBar(boolean hide)
    {
        mShowcaseHideStatusBar = hide;
    }

    public void setFullscreenHideStatusBar(boolean hide)
    {
        mFullscreenHideStatusBar = hide;
    }

    public void loadShowcase(LoadDelegate delegate)
    {
        load(AdvertisingType.SHOWCASE, delegate);
    }

    public void loadInterstitial(LoadDelegate delegate)
    {
        load(AdvertisingType.INTERSTITIAL, delegate);
    }

    public void loadFullscreen(LoadDelegate delegate)
    {
        load(AdvertisingType.FULLSCREEN, delegate);
    }

    public void openShowcase()
    {
        open(AdvertisingType.SHOWCASE, mShowcaseTitle, mShowcaseHideStatusBar);
    }

    public void openInterstitial()
    {
        open(AdvertisingType.INTERSTITIAL, null, false);
    }

    public void openFullscreen()
    {
        open(AdvertisingType.FULLSCREEN, null, mFullscreenHideStatusBar);
    }

    public void closeShowcase()
    {
        close(AdvertisingType.SHOWCASE);
    }

    public void closeFullscreen()
    {
        close(AdvertisingType.FULLSCREEN);
    }

    public void releaseFullscreen()
    {
        close(AdvertisingType.FULLSCREEN);
        mDelegates[AdvertisingType.FULLSCREEN.ordinal()] = null;
    }

    private void load(final AdvertisingType type, final LoadDelegate delegate)
    {
        mDelegates[type.ordinal()] = delegate;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                delegate.onLoadComplete(type, false, new ArrayList<NativeAppwallBanner>());
            }
        });
    }

    /** Closing the dialog reports onViewComplete to the delegate that loaded it. */
    private void open(final AdvertisingType type, String title, boolean hideStatusBar)
    {
        close(type);

        TextView view = new TextView(mActivity);
        view.setText(title != null ? title : type.name());
        Dialog dialog = new Dialog(mActivity);
        dialog.setTitle(title);
        dialog.setContentView(view);
        if (hideStatusBar)
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface d)
            {
                LoadDelegate delegate = mDelegates[type.ordinal()];
                if (delegate != null)
                    delegate.onViewComplete(type);
            }
        });
        mDialogs[type.ordinal()] = dialog;
        dialog.show();
    }

    private void close(AdvertisingType type)
    {
        Dialog dialog = mDialogs[type.ordinal()];
        mDialogs[type.ordinal()] = null;
        if (dialog != null)
            dialog.dismiss();
    }
}

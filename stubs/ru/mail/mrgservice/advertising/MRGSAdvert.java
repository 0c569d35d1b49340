// Stand-in for the MRGS SDK's own advertising (the maker's SDK and its ad server are not
// available): content loads at once, and showing it finishes at once.
package ru.mail.mrgservice.advertising;

import android.os.Handler;
import android.os.Looper;

public class MRGSAdvert
{
    public interface LoadDelegate
    {
        void onAdvertisingLoaded();
        void onAdvertisingLoadingError();
    }

    public interface ShowDelegate
    {
        void onAdvertisingFinished(boolean result);
    }

    private LoadDelegate mLoadDelegate;
    private ShowDelegate mShowDelegate;
    private boolean mLoaded;

    public void setLoadDelegate(LoadDelegate delegate)
    {
        mLoadDelegate = delegate;
    }

    public void setShowDelegate(ShowDelegate delegate)
    {
        mShowDelegate = delegate;
    }

    public void loadContent()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                mLoaded = true;
                if (mLoadDelegate != null)
                    mLoadDelegate.onAdvertisingLoaded();
            }
        });
    }

    public boolean canShowContent()
    {
        return mLoaded;
    }

    public void showContent()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mShowDelegate != null)
                    mShowDelegate.onAdvertisingFinished(true);
            }
        });
    }
}

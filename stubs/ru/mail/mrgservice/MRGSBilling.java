// Stand-in for the MRGS SDK's billing (the maker's SDK and Google Play's store are not available):
// a store ("google" unless a test names another) that lists each requested product and answers
// every purchase unpaid, unless a test has set it to pay. Results come to the delegate on the main
// thread.
package ru.mail.mrgservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.UUID;

public class MRGSBilling
{
    private static MRGSBilling sInstance;
    private static boolean sStorePays;
    private static String sBillingName = "google";

    private final ArrayList<MRGSPurchaseItem> mPaid = new ArrayList<>();
    private MRGSBillingDelegate mDelegate;

    public static synchronized MRGSBilling instance()
    {
        if (sInstance == null)
            sInstance = new MRGSBilling();
        return sInstance;
    }

    /** For tests only: makes the stand-in store take payment (false again when done). */
    public static void setStorePays(boolean pays)
    {
        sStorePays = pays;
    }

    /** For tests only: the store the build is made for ("google" again when done). */
    public static void setBillingName(String name)
    {
        sBillingName = name;
    }

    /** Samsung's store works only through its In-App Purchase package. */
    public static boolean isBillingAvailable(Context context)
    {
        return !getBillingName().equals("samsung") || MRGSSamsungBilling.isInstalledIapPackage(context);
    }

    public static String getBillingName()
    {
        return sBillingName;
    }

    public void setDelegate(MRGSBillingDelegate delegate)
    {
        mDelegate = delegate;
    }

    public void onPause()
    {
    }

    public void onResume()
    {
    }

    public void getProductsInfoWithTypes(ArrayList<Pair<String, String>> products)
    {
        final ArrayList<MRGSPurchaseItem> items = new ArrayList<>();
        for (Pair<String, String> product : products)
            items.add(new MRGSPurchaseItem(product.first, product.second));

        post(new Runnable()
        {
            @Override
            public void run()
            {
                mDelegate.loadProductsDidFinished(MRGSBilling.this, items);
            }
        });
    }

    public void buyItem(final MRGSPurchaseItem item)
    {
        final boolean paid = sStorePays;
        post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!paid)
                {
                    mDelegate.purchaseFail(MRGSBilling.this, item, "unpaid");
                    return;
                }
                item.transactionId = UUID.randomUUID().toString();
                item.purchaseToken = UUID.randomUUID().toString();
                mPaid.add(item);
                mDelegate.purchaseComplete(MRGSBilling.this, item, "paid");
            }
        });
    }

    /** Reports again each purchase that was paid. */
    public void restoreTransaction()
    {
        final ArrayList<MRGSPurchaseItem> paid = new ArrayList<>(mPaid);
        post(new Runnable()
        {
            @Override
            public void run()
            {
                for (MRGSPurchaseItem item : paid)
                    mDelegate.purchaseComplete(MRGSBilling.this, item, "restored");
            }
        });
    }

    private static void post(Runnable task)
    {
        new Handler(Looper.getMainLooper()).post(task);
    }
}

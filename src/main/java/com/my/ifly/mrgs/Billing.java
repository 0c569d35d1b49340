/*
 * Connects the MRGS billing service to a BillingCallbacks listener. The constructor registers this
 * object as the MRGS delegate, reports availability and, for the Samsung store, offers to install
 * its IAP package and attaches a listener. LoadListWrapper and the other wrapper methods run their
 * work on the UI thread. loadList requests product info, and MRGS answers through
 * loadProductsDidFinished, which caches the items in mProducts and passes them on as a JSON array
 * string. Buying and restoring need that cache; purchase results come back through
 * purchaseComplete or purchaseFail, or at once as a failure when the product is unknown.
 */
package com.my.ifly.mrgs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.util.Pair;

import com.my.ifly.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.mail.mrgservice.MRGSBilling;
import ru.mail.mrgservice.MRGSBillingDelegate;
import ru.mail.mrgservice.MRGSPurchaseItem;
import ru.mail.mrgservice.MRGSSamsungBilling;

public class Billing implements MRGSBillingDelegate
{
    private static final String TAG = "Unity MRGS Billing";

    public interface BillingCallbacks
    {
        public void OnProductBuyCompleted(boolean success, String productName);
        public void OnProductsLoaded(boolean success, String productsJson);
    };

    private Activity mActivity = null;
    private BillingCallbacks mCallbacks = null;
    /**
     * Null until the first loadProductsDidFinished, and set to null again if MRGS reports a null
     * list.
     */
    private List<MRGSPurchaseItem> mProducts = null;

    //---------------------------------------------------------------------
    public Billing(Activity activity, BillingCallbacks callback)
    {
        mActivity = activity;
        mCallbacks = callback;


        l("Init billing");
        {
            // The delegate is set before any request, so load and purchase results reach this
            // object.
            MRGSBilling.instance().setDelegate(this);

            if (!MRGSBilling.isBillingAvailable(mActivity))
            {
                l("Billing not available");

                // Only the Samsung store gets an install prompt; for any other store, unavailable
                // billing is only logged.
                if (MRGSBilling.getBillingName().equals("samsung"))
                {
                    if (!MRGSSamsungBilling.isInstalledIapPackage(mActivity))
                    {
                        l("IAP not installed, try to install");
                        InstallIAPPackage();
                    }
                }
            }
            else
                l("Billing available");

            // The Samsung listener is attached whether or not billing was reported available.
            if (MRGSBilling.getBillingName().equals("samsung"))
            {
                l("Billing is SAMSUNG");

                MRGSSamsungBilling.instance().setIapListener(new SamsungIapListener());
            }
            else if (MRGSBilling.getBillingName().equals("google"))
            {
                l("Billing is GOOGLE");
            }
            else if (MRGSBilling.getBillingName().equals("amazon"))
            {
                l("Billing is AMAZON");
            }
            else
            {
                e("Unknown billing");
            }
        }
    }

    public void OnPause()
    {
        MRGSBilling.instance().onPause();
    }

    public void OnResume()
    {
        MRGSBilling.instance().onResume();
    }

    public void OnRelease()
    {
        // Only the Samsung store has a stop step here; the other branches do nothing.
        if (MRGSBilling.getBillingName().equals("samsung"))
        {
            MRGSSamsungBilling.instance().stop();
        }
        else if (MRGSBilling.getBillingName().equals("google"))
        {

        }
        else if (MRGSBilling.getBillingName().equals("amazon"))
        {
        }
    }

    public void LoadListWrapper(final ArrayList<String> productsList)
    {
        l("Schedule load products list: " + productsList);

        // The list is used by reference when the runnable runs later, so changes the caller makes
        // in the meantime are seen.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                l("Loading products list");
                loadList(productsList);
            }
        });
    }

    /**
     * Results arrive later through loadProductsDidFinished. Only a thrown exception reports
     * failure here, for example a null list. That failure goes out as success false with the
     * string "[]".
     */
    public void loadList(final ArrayList<String> products)
    {
        try
	    {
            ArrayList<Pair<String, String>> tmp = new ArrayList<>();

            for (String product : products)
            {
                l("product: " + product);

                // Every SKU is requested as type "cons". For example, ["gold100"] becomes
                // [("gold100", "cons")].
                tmp.add( Pair.create(product, "cons" ));
            }

            l("Call MRGSBilling.instance().getProductsInfoWithTypes()...");
            MRGSBilling.instance().getProductsInfoWithTypes(tmp);
        }
        catch (Exception ex)
        {
            e("Billing::loadList() exception: " + ex.getLocalizedMessage());

            listCallback(false, null);
        }
    }

    /**
     * accountId becomes the developer payload attached to the purchase.
     */
    public void BuyProductWrapper(final String productCode, final String accountId)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                buyProduct(productCode, accountId);
            }
        });
    }

    public void RestoreTransactionsWrapper()
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Before any products are loaded, the restore is skipped and no callback is made.
                if (mProducts != null)
                    MRGSBilling.instance().restoreTransaction();
            }
        });
    }

    public void buyProduct(String sku, final String developerPayload)
    {
        // The two failure paths call back at once, on the calling thread, instead of waiting for
        // MRGS.
        if (mProducts != null)
        {
            l("Try to buy '" + sku + "'...");

            MRGSPurchaseItem found_product = null;
            // Linear search; the first item whose sku matches exactly is used.
            for (MRGSPurchaseItem product : mProducts)
            {
                if (product.sku.equals(sku))
                {
                    found_product = product;
                    break;
                }
            }

            if (found_product != null)
            {
                // The payload is written onto the cached item itself, so each buy overwrites what
                // the previous one set.
                found_product.developerPayload = developerPayload;
                MRGSBilling.instance().buyItem(found_product);
            }
            else
            {
                e("Billing::buyProduct(): item '" + sku + "' not found in list");

                buyCallback(false, sku);
            }
        }
        else
        {
            e("Billing::buyProduct(): no products in list");

            buyCallback(false, sku);
        }
    }

    private void listCallback(boolean success, ArrayList<MRGSPurchaseItem> items)
    {
        // A null item list gives "[]". For example, one loaded item gives
        // [{"sku":"gold100","price":...}].
        JSONArray jarray = new JSONArray();

        if (items != null)
        {
            for (MRGSPurchaseItem item : items)
                jarray.put(ItemToJson(item));
        }

        String ret = jarray.toString();
        l("ret: " + ret);

        mCallbacks.OnProductsLoaded(success, ret);
    }

    /**
     * JSONObject.put with a null value removes the key, so fields that are null are left out of
     * the object. The two price fields are read from the item's dictionary.
     */
    private static JSONObject ItemToJson(MRGSPurchaseItem item)
    {
        JSONObject jItem = null;

        try
        {
            jItem = new JSONObject();

            jItem.put("sku", item.sku);
            jItem.put("price", item.price);
            jItem.put("type", item.type);
            jItem.put("title", item.title);
            jItem.put("description", item.description);
            jItem.put("transactionId", item.transactionId);
            jItem.put("purchaseToken", item.purchaseToken);
            jItem.put("price_currency_code", item.dictionary.valueForKey("price_currency_code"));
            jItem.put("price_amount_micros", item.dictionary.valueForKey("price_amount_micros"));
        }
        catch(JSONException e)
        {
            e("Fail to serialize to JSON MRGSPurchaseItem: " + item.toString());
            // A failed item is returned as null rather than a partial object.
            jItem = null;
        }

        return jItem;
    }

    private void buyCallback(boolean success, String sku)
    {
        mCallbacks.OnProductBuyCompleted(success, sku);
    }

    @Override
    public void loadProductsDidFinished(MRGSBilling billing, ArrayList<MRGSPurchaseItem> products)
    {
        l("Products loaded: " + products);
        if (products != null)
        {
            for (MRGSPurchaseItem product : products)
                l("- product: " + product.toString());
        }

        // The cache is replaced on every load, so a later buy only finds SKUs from the latest
        // list.
        mProducts = products;

        // Success is reported as true even when products is null; that case gives "[]".
        listCallback(true, products);
    }

    @Override
    public void purchaseComplete(MRGSBilling billing, MRGSPurchaseItem purchase, String responseData)
    {
        l("Billing::purchaseComplete(): " + responseData);

        // A null purchase is reported with an empty SKU.
        buyCallback(true, (purchase != null) ? purchase.sku : "");
    }

    @Override
    public void purchaseFail(MRGSBilling billing, MRGSPurchaseItem purchase, String responseData)
    {
        e("Billing::purchaseFail(): " + responseData);

        buyCallback(false, (purchase != null) ? purchase.sku : "");
    }

    private static void l(String msg)
    {
        Log.d(TAG, msg);
    }

    private static void e(String msg)
    {
        Log.e(TAG, msg);
    }

    private class SamsungIapListener implements MRGSSamsungBilling.IapListener
    {
        @Override
        public void onError(boolean notExist, boolean notValid)
        {
            // Only a missing IAP package leads to the install prompt; an invalid package alone is
            // ignored.
            if (!notExist)
                return;

            InstallIAPPackage();
        }

        @Override
        public void needUpgrade(final String url)
        {
            l("needUpgrade: " + url);

            // Only the positive button passes the URL to installOrUpdateIAP; the negative button
            // and cancel do nothing.
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.mrgs_iap_dialog_error_caption)
                    .setMessage(R.string.mrgs_iap_dialog_error_update_samsung)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MRGSSamsungBilling.installOrUpdateIAP(url);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                    .show();
        }
    }

    /**
     * Used both from the constructor and from the listener's onError. The dialog is cancelable,
     * and only the positive button starts the install.
     */
    private void InstallIAPPackage()
    {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.mrgs_iap_dialog_error_caption)
                .setMessage(R.string.mrgs_iap_dialog_error_setup_samsung)
                .setCancelable(true)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        l("Installing Samsung IAP");
                        MRGSSamsungBilling.installIAP();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        l("User cancel Samsung IAP install");
                    }
                })
                .show();
    }
}

// Stand-in for the MRGS SDK's billing delegate (the maker's SDK is not available): the results
// that MRGSBilling reports.
package ru.mail.mrgservice;

import java.util.ArrayList;

public interface MRGSBillingDelegate
{
    void loadProductsDidFinished(MRGSBilling billing, ArrayList<MRGSPurchaseItem> products);
    void purchaseComplete(MRGSBilling billing, MRGSPurchaseItem purchase, String responseData);
    void purchaseFail(MRGSBilling billing, MRGSPurchaseItem purchase, String responseData);
}

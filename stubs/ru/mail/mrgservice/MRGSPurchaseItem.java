// Stand-in for the MRGS SDK's store product (the maker's SDK is not available): the fields the
// store fills in; the stand-in store knows only the sku and type it was asked for.
package ru.mail.mrgservice;

public class MRGSPurchaseItem
{
    public String sku;
    public String price;
    public String type;
    public String title;
    public String description;
    public String transactionId;
    public String purchaseToken;
    public String developerPayload;
    public MRGSMap dictionary = new MRGSMap();

    public MRGSPurchaseItem(String sku, String type)
    {
        this.sku = sku;
        this.type = type;
    }

    @Override
    public String toString()
    {
        return sku + " (" + type + ")";
    }
}

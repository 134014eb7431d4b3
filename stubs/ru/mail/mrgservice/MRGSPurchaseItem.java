/* Stand-in for an MRGS store item: the fields the app reads; the store fills sku, type and dictionary. */
package ru.mail.mrgservice;

public class MRGSPurchaseItem {
    public String sku;
    public String price;
    public String type;
    public String title;
    public String description;
    public String transactionId;
    public String purchaseToken;
    public String developerPayload;
    public MRGSMap dictionary = new MRGSMap();
}

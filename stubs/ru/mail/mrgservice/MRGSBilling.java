/*
 * Stand-in for MRGS billing (a store, not rebuilt). Answers arrive on the main looper: a product
 * request gives one item per sku (type from the pair, empty dictionary); a purchase fails unless
 * paidSkus holds its sku (only a test's own call puts one there); restoring restores nothing.
 * billingAvailable and billingName are the stand-in's settings.
 */
package ru.mail.mrgservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MRGSBilling {
    public static String billingName = "google";
    public static boolean billingAvailable = true;
    public static final Set<String> paidSkus = new HashSet<>();

    private static final MRGSBilling sInstance = new MRGSBilling();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MRGSBillingDelegate mDelegate;

    public static MRGSBilling instance() {
        return sInstance;
    }

    public static boolean isBillingAvailable(Context context) {
        return billingAvailable;
    }

    public static String getBillingName() {
        return billingName;
    }

    public void setDelegate(MRGSBillingDelegate delegate) {
        mDelegate = delegate;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void getProductsInfoWithTypes(ArrayList<Pair<String, String>> skusAndTypes) {
        ArrayList<MRGSPurchaseItem> items = new ArrayList<>();
        for (Pair<String, String> p : skusAndTypes) {
            MRGSPurchaseItem item = new MRGSPurchaseItem();
            item.sku = p.first;
            item.type = p.second;
            items.add(item);
        }
        mHandler.post(() -> mDelegate.loadProductsDidFinished(this, items));
    }

    public void buyItem(MRGSPurchaseItem item) {
        mHandler.post(() -> {
            if (paidSkus.contains(item.sku)) {
                mDelegate.purchaseComplete(this, item, "paid");
            } else {
                mDelegate.purchaseFail(this, item, "not paid");
            }
        });
    }

    public void restoreTransaction() {
        Log.i("MRGSBilling", "restoreTransaction: nothing to restore");
    }
}

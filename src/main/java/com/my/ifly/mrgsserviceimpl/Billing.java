/*
 * Bridges the MRGS billing SDK to the app's IMrgsProxy.BillingCallbacks. The constructor registers
 * this object as delegate of the MRGSBilling singleton, so SDK results come back through
 * loadProductsDidFinished, purchaseComplete and purchaseFail. The Wrapper methods post work to the
 * activity's UI thread, where loadList requests product info and buyProduct starts a purchase. The
 * product list from the SDK is cached in mProducts and must arrive before buying or restoring can
 * do anything. Results reach the app as OnProductsLoaded with a JSON array string and as
 * OnProductBuyCompleted with a success flag and a SKU.
 */
package com.my.ifly.mrgsserviceimpl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.util.Pair;

import com.my.ifly.appservicesinterfaces.IMrgsProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.mail.mrgservice.MRGSBilling;
import ru.mail.mrgservice.MRGSBillingDelegate;
import ru.mail.mrgservice.MRGSPurchaseItem;
import ru.mail.mrgservice.MRGSSamsungBilling;

public class Billing implements IMrgsProxy.IBilling, MRGSBillingDelegate
{
	private static final String TAG = "Unity MRGS Billing";
	private Activity mActivity = null;
	private IMrgsProxy.BillingCallbacks mCallbacks;

	/**
	 * Attached only when the backend is Samsung; turns store problems into dialogs asking the user
	 * to install or update the IAP package.
	 */
	private class SamsungIapListener implements MRGSSamsungBilling.IapListener
	{
		@Override
		public void onError(boolean needInstall, boolean needUpdate)
		{
			if (needInstall) {
				InstallIAPPackage();
			}
		}

		@Override
		public void needUpgrade(final String iap_url)
		{
			logDebug("needUpgrade: " + iap_url);
			new AlertDialog.Builder(mActivity)
				.setTitle(R.string.mrgs_iap_dialog_error_caption)
				.setMessage(R.string.mrgs_iap_dialog_error_update_samsung)
				.setCancelable(true)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The URL supplied by the SDK is passed back to it so it can install or
						// update the package; choosing no just closes the dialog.
						MRGSSamsungBilling.installOrUpdateIAP(iap_url);
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
		}
	}

	/**
	 * Nothing is installed unless the user presses the positive button.
	 */
	private void InstallIAPPackage() {
		new AlertDialog.Builder(mActivity)
			.setTitle(R.string.mrgs_iap_dialog_error_caption)
			.setMessage(R.string.mrgs_iap_dialog_error_setup_samsung)
			.setCancelable(true)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					logDebug("Installing Samsung IAP");
					MRGSSamsungBilling.installIAP();
				}
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					logDebug("User cancel Samsung IAP install");
				}
			}).show();
	}
	
	public Billing(Activity a, IMrgsProxy.BillingCallbacks callbacks)
	{
		mActivity = a;
		mCallbacks = callbacks;
		logDebug("Init billing");
		// Registering as delegate here is what routes loadProductsDidFinished, purchaseComplete
		// and purchaseFail to this object.
		MRGSBilling.instance().setDelegate(this);
		if (!MRGSBilling.isBillingAvailable(mActivity)) {
			logDebug("Billing not available");
			// An install is offered only when billing is unavailable, the backend is Samsung and
			// its IAP package is missing; in every other case the constructor only logs.
			if(MRGSBilling.getBillingName().equals("samsung")) {
				if (!MRGSSamsungBilling.isInstalledIapPackage(mActivity)) {
					logDebug("IAP not installed, try to install");
					InstallIAPPackage();
				}
			}
		}
		else {
			logDebug("Billing available");
		}
		
		if(MRGSBilling.getBillingName().equals("samsung")) {
			logDebug("Billing is SAMSUNG");
			MRGSSamsungBilling.instance().setIapListener(new SamsungIapListener());
		}
		else if(MRGSBilling.getBillingName().equals("google")) {
			logDebug("Billing is GOOGLE");
		}
		else if(MRGSBilling.getBillingName().equals("amazon")) {
			logDebug("Billing is AMAZON");
		}
		else {
			logError("Unknown billing");
		}
	}

	public void OnPause()
	{
		MRGSBilling.instance().onPause();
	}

	/**
	 * Only the Samsung backend is stopped; the Google and Amazon branches do nothing.
	 */
	public void OnRelease()
	{
		if (MRGSBilling.getBillingName().equals("samsung")) {
			MRGSSamsungBilling.instance().stop();
		}
		else if (MRGSBilling.getBillingName().equals("google")) {
		}
		else if (MRGSBilling.getBillingName().equals("amazon")) {
		}
	}

	public void OnResume()
	{
		MRGSBilling.instance().onResume();
	}

	/**
	 * Set only by loadProductsDidFinished; null means no list has arrived yet, so buyProduct fails
	 * at once and RestoreTransactionsWrapper does nothing.
	 */
	private List<MRGSPurchaseItem> mProducts = null;

	/**
	 * Finds the cached item whose sku equals aId, stores the payload on it and hands it to the
	 * SDK, which reports later through purchaseComplete or purchaseFail. For example, with a
	 * cached list holding only "gold", buyProduct("silver", "p") reports
	 * OnProductBuyCompleted(false, "silver") at once.
	 */
	public void buyProduct(String aId, String developerPayload)	{
		if(mProducts != null) {
			logDebug("Try to buy '" + aId + "'...");
			MRGSPurchaseItem item = null;
			for(MRGSPurchaseItem i : mProducts) {
				if(i.sku.equals(aId)) {
					item = i;
					break;
				}
			}

			if(item != null) {
				item.developerPayload = developerPayload;
				MRGSBilling.instance().buyItem(item);
			}
			else {
				logError("Billing::buyProduct(): item '" + aId + "' not found in list");
				buyCallback(false, aId);
			}
		}
		else {
			logError("Billing::buyProduct(): no products in list");
			buyCallback(false, aId);
		}
	}

	@Override
	public void BuyProductWrapper(final String aId, final String developerPayload)
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				buyProduct(aId, developerPayload);
			}
		});
	}

	private void buyCallback(boolean success, String sku)
	{
		mCallbacks.OnProductBuyCompleted(success, sku);
	}
	
	public void loadList(ArrayList<String> aList) {
		try
		{
			// every product is requested as a consumable
			ArrayList<Pair<String, String>> items = new ArrayList<Pair<String, String>>();
			for (String s : aList)
				items.add(Pair.create(s, "cons"));
			// Nothing is returned here; the SDK answers later through loadProductsDidFinished. For
			// example, the list a, b is sent as the pairs (a, cons) and (b, cons).
			MRGSBilling.instance().getProductsInfoWithTypes(items);
		}
		catch(Exception e)
		{
			logError("Billing::loadList() exception: " + e.getLocalizedMessage());
			// Given null, listCallback serializes no items, so failure is reported with an empty
			// JSON array.
			listCallback(false, null);
		}
	}

	@Override
	public void LoadListWrapper(final ArrayList<String> aList)
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadList(aList);
			}
		});
	}

	@Override
	public void RestoreTransactionsWrapper() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mProducts != null) {
					MRGSBilling.instance().restoreTransaction();
				}
			}
		});
	}

	private static void logError(String msg) { Log.e(TAG, msg); }
	private static void logDebug(String msg) { Log.d(TAG, msg); }

	private static JSONObject ItemToJson(MRGSPurchaseItem item) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("sku", item.sku);
			json.put("price", item.price);
			json.put("type", item.type);
			json.put("title", item.title);
			json.put("description", item.description);
			json.put("transactionId", item.transactionId);
			json.put("purchaseToken", item.purchaseToken);
			json.put("price_currency_code", item.dictionary.valueForKey("price_currency_code"));
			json.put("price_amount_micros", item.dictionary.valueForKey("price_amount_micros"));
		}
		catch(JSONException e) {
			logError("Fail to serialize to JSON MRGSPurchaseItem: " + item.toString());
			// A serialization error yields null for that item, and listCallback still puts it into
			// the array.
			json = null;
		}
		return json;
	}

	private void listCallback(boolean success, ArrayList<MRGSPurchaseItem> items) {
		JSONArray array = new JSONArray();
		if (items != null) {
			for (MRGSPurchaseItem item : items) {
				array.put(ItemToJson(item));
			}
		}
		logDebug("ret: " + array.toString());
		mCallbacks.OnProductsLoaded(success, array.toString());
	}

	@Override
	public void loadProductsDidFinished(MRGSBilling billing, ArrayList<MRGSPurchaseItem> items) {
		// The list is cached before reporting, so a purchase started from within OnProductsLoaded
		// already finds its item.
		mProducts = items;
		listCallback(true, items);
	}

	@Override
	public void purchaseComplete(MRGSBilling billing, MRGSPurchaseItem item, String message) {
		logDebug("Billing::purchaseComplete(): " + message);
		// A null item is reported with an empty SKU.
		buyCallback(true, item != null ? item.sku : "");
	}

	@Override
	public void purchaseFail(MRGSBilling billing, MRGSPurchaseItem item, String message) {
		logError("Billing::purchaseFail(): " + message);
		buyCallback(false, item != null ? item.sku : "");
	}
}

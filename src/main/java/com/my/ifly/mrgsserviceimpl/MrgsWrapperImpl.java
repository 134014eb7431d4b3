/*
 * Connects the app's IMrgsProxy interface to the MRGS SDK, Firebase and Google Play services for
 * one host Activity. Init stores the activity and settings and resets every flag. InitMrgs then
 * runs InitMrgsInternal once on the UI thread: it starts Firebase, the MRGS service, billing, the
 * user slot and the push delegates, and begins loading the main ads, interstitial, showcase and
 * video ads. Load delegates update the state fields, and if a caller asked to open content before
 * it was ready, they open it then. Most public calls are posted to the activity's UI thread.
 * Lifecycle calls forward to the service only after initialization, and mStartCalled covers an
 * OnStart that arrives before InitMrgs.
 */
package com.my.ifly.mrgsserviceimpl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.my.ifly.appservicesinterfaces.IMrgsProxy;
import com.my.ifly.appservicesinterfaces.MrgsProxySettings;
import com.my.ifly.appservicesinterfaces.NotificationInfo;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.mail.mrgservice.MRGS;
import ru.mail.mrgservice.MRGSAdvertising;
import ru.mail.mrgservice.MRGSGDPR;
import ru.mail.mrgservice.MRGSList;
import ru.mail.mrgservice.MRGSLocalPushService;
import ru.mail.mrgservice.MRGSLog;
import ru.mail.mrgservice.MRGSMap;
import ru.mail.mrgservice.MRGSMetrics;
import ru.mail.mrgservice.MRGSMyComSupportDialog;
import ru.mail.mrgservice.MRGSPushNotification;
import ru.mail.mrgservice.MRGSPushNotificationHandler;
import ru.mail.mrgservice.MRGSSendFeedbackActivity;
import ru.mail.mrgservice.MRGSServerData;
import ru.mail.mrgservice.MRGSUsers;
import ru.mail.mrgservice.MRGService;
import ru.mail.mrgservice.advertising.MRGSAdvert;

/**
 * Holds per-activity state and must receive Init before any other call, because nearly every
 * method dereferences mActivity.
 */
public class MrgsWrapperImpl implements IMrgsProxy {

    private final static String TAG = "MrgsWrapperImpl";
    /**
     * Push payload key whose value is wrapped into a one-field JSON object when a clicked
     * notification has no info entry.
     */
    private final static String PAYLOAD_MAILID_TAG = "MailId";
    /**
     * Payload key for the JSON string that AddLocalPush stores and clickOnNotification hands back
     * unchanged.
     */
    private final static String PAYLOAD_INFO_TAG = "info";
	/**
	 * Request code passed to the Play services resolution dialog in CheckPlayServices.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9004;
	
	/**
	 * Starts as a placeholder with id -1 and time 0, so GetClickedNotification has an object to
	 * return before any click; each click replaces it.
	 */
	private NotificationInfo mClickedNotification = new NotificationInfo(-1, null, null, null, false, 0);

    private Activity mActivity;
    private MrgsProxySettings mSettings;
    private Billing mBilling;
    /**
     * Id of the first MRGS user found during InitMrgsInternal; stays null before init and when the
     * user list is empty.
     */
    private String mMrgsUserId;
    private boolean mShowcaseLoaded;
    /**
     * Load state of the main MRGS advertising: None until InitMrgsInternal starts loading, then
     * Loading, then Loaded or Error as set by the load delegate.
     */
    private MrgsAdvertisingState mMrgsAdvertisingLoaded;
	private MrgsAdvertisingState mMrgsVideoAdvertisingLoaded;
    private boolean mInterstitialLoaded;
    /**
     * Set when OpenShowcase arrives before the showcase has loaded; the loadShowcase delegate
     * clears it and opens the showcase once.
     */
    private boolean mWantShowcaseAfterLoad;
    /**
     * Same role as mWantShowcaseAfterLoad, for the interstitial that OpenNewShowcase opens.
     */
    private boolean mWantInterstitialAfterLoad;
    /**
     * Callback that OpenMrgsAdvertising stores while loading; onAdvertisingLoaded takes it and
     * clears it, so one request shows the ad at most once.
     */
    private MrgsWrapperAdvertisingCallback mMrgsAdvertisingCallback;
	private MrgsWrapperAdvertisingCallback mMrgsVideoAdvertisingCallback;
    /**
     * Makes InitMrgs run its body once and gates lifecycle forwarding to MRGService.
     */
    private boolean mInitialized;
    /**
     * True after OnStart until OnStop or OnDestroy, so InitMrgs can replay an onStart that
     * happened before initialization.
     */
    private boolean mStartCalled;

    /**
     * Static, so every instance of this class shares it and each InitMrgsInternal run replaces it;
     * it stays null when the service returns no video advertising.
     */
    private static MRGSAdvert mMrgsVideoAdvertising;

	/**
	 * None means loading never started, Loading waits on the delegate, and Loaded and Error are
	 * the results of that load.
	 */
	private enum MrgsAdvertisingState {
		None,
		Loading,
		Loaded,
		Error
	}

	/**
	 * Returns true only when Play services reports SUCCESS. A recoverable error shows the system
	 * resolution dialog and returns false; any other error finishes the activity and returns
	 * false.
	 */
	private boolean CheckPlayServices() {
		boolean result = false;

		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				log("This device is not supported.");
				mActivity.finish();
			}
		}
		else
			result = true;

		return result;
	}

	private void InitFirebaseInternal() {
		// An empty API key skips Firebase setup entirely; the other settings are passed on as they
		// are, without checks.
		if(mSettings.GoogleApiKey.isEmpty()) {
			log("Firebase not initialised: google_api_key is Empty");
			return;
		}

		FirebaseOptions.Builder builder = new FirebaseOptions.Builder()
				.setApiKey(mSettings.GoogleApiKey)
				.setApplicationId(mSettings.GoogleAppId)
				.setDatabaseUrl(mSettings.FireBaseDatabaseUrl)
				.setGcmSenderId(mSettings.GcmDefaultSenderId)
				.setStorageBucket(mSettings.GoogleStorageBucket);

		FirebaseOptions options = builder.build();
		// Creates a named FirebaseApp rather than the default one. Firebase rejects a second
		// initialization under the same name, and the mInitialized guard in InitMrgs keeps this
		// from running twice per instance.
		FirebaseApp.initializeApp(mActivity.getApplicationContext(), options, "FirebaseSkystrike");
	}

    /**
     * Static delegate given to MRGService.service; it only logs the server data and promo banner
     * maps.
     */
    private static MRGSServerData.MRGSServerDataDelegate mMrgsServerDataHandler = new MRGSServerData.MRGSServerDataDelegate() {
        @Override
        public void loadServerDataDidFinished(MRGSMap map) {
            log("loadServerDataDidFinished: " + map);
        }

        @Override
        public void loadPromoBannersDidFinished(MRGSMap map) {
            log("loadPromoBannersDidFinished: " + map);
        }
    };

    /**
     * Runs on the UI thread from InitMrgs. The order matters: the service is created before the
     * MRGService.instance() calls, and MRGSAdvertising.createInstance runs before the
     * getLastInstance calls that load the interstitial and showcase.
     */
    private void InitMrgsInternal(String appId, String appSecret, BillingCallbacks callbacks) throws MRGService.MRGServiceNotInitializedException {
		InitFirebaseInternal();

		MRGService.service(mActivity, mMrgsServerDataHandler, appId, appSecret);

        // Billing is created only here, so GetBilling returns null and OnPause/OnResume do nothing
        // until InitMrgs has run.
        mBilling = new Billing(mActivity, callbacks);

        MRGSAdvertising mrgsAdvert = MRGSAdvertising.createInstance(mActivity);
        mrgsAdvert.setShowcaseTitle(mActivity.getString(R.string.more_games));
        mrgsAdvert.setShowcaseHideStatusBar(true);
        mrgsAdvert.setFullscreenHideStatusBar(true);

        // Registers a user in slot 1 before reading the user list; the first entry's userId
        // becomes mMrgsUserId and is then authorized.
        MRGSUsers.instance().registerNewUserInSlot(1);

        MRGSList mrgsUsers = MRGSUsers.instance().getAllUsers();
        // An empty list leaves mMrgsUserId null and skips authorization; only an error is logged.
        if (mrgsUsers.size() > 0) {
            MRGSMap userMap = (MRGSMap) mrgsUsers.get(0);
            String userId = userMap.objectForKey("userId").toString();
            mMrgsUserId = userId;

            MRGSLog.vp("userID = " + userId);

            if (MRGSUsers.instance().authorizationUserWithId(userId)) {
                log("MRGSUsers.instance().authorizationUserWithId() SUCCESS");
            } else {
                logError("MRGSUsers.instance().authorizationUserWithId() FAILED");
            }

        } else {
            logError("MRGSUsers.instance().getAllUsers() return empty list!");
        }

		// The same handler serves remote and local pushes, so a click on either kind ends up in
		// mClickedNotification, with isLocal telling them apart.
		MRGService.instance().initPushEx(mMrgsNotifyHandler);
        MRGSLocalPushService.setDelegateEx(mMrgsNotifyHandler);
        MRGSLocalPushService.setGroupDelegate(mMrgsNotifyGroupHandler);

        // If a caller is waiting, the callback is cleared before the ad is shown, so a later load
        // event cannot show it a second time.
        MRGService.instance().getMRGSAdvertising().setLoadDelegate(new MRGSAdvert.LoadDelegate() {
            @Override
            public void onAdvertisingLoaded() {
                log("MRGS advertising loaded");
                mMrgsAdvertisingLoaded = MrgsAdvertisingState.Loaded;
                if (mMrgsAdvertisingCallback != null) {
                    MrgsWrapperAdvertisingCallback callback = mMrgsAdvertisingCallback;
                    mMrgsAdvertisingCallback = null;

                    showMrgsAdvertising(callback);
                }
            }

            @Override
            public void onAdvertisingLoadingError() {
                log("Can't load MRGS advertising: Error");
				mMrgsAdvertisingLoaded = MrgsAdvertisingState.Error;
            }
        });

        log("Loading MRGS advertising...");
		// The state is set to Loading before loadContent, so a delegate that reports back during
		// loadContent is not overwritten by a later Loading assignment.
		mMrgsAdvertisingLoaded = MrgsAdvertisingState.Loading;
        MRGService.instance().getMRGSAdvertising().loadContent();

        // The interstitial and the showcase each keep a loaded flag and a want-after-load flag.
        // The Open methods set the want flag while loading, and onLoadComplete clears it and opens
        // the content once.
        MRGSAdvertising.getLastInstance().loadInterstitial(new MRGSAdvertising.LoadDelegate() {

            @Override
            public void onLoadComplete(MRGSAdvertising.AdvertisingType type, boolean hasAds, List<NativeAppwallBanner> banners) {
                log("loadInterstitial(): loaded");
                mInterstitialLoaded = true;

                if (mWantInterstitialAfterLoad) {
                    log("loadInterstitial(): want open interstitial flag, open");
                    mWantInterstitialAfterLoad = false;
                    MRGSAdvertising.getLastInstance().openInterstitial();
                }
            }

            @Override
            public void onNoAd(MRGSAdvertising.AdvertisingType type) {
                // On no ad the loaded flag stays false, so later OpenNewShowcase calls only set
                // the want flag.
                log("loadInterstitial(): loaded, NOADS");
            }

            @Override
            public void onVideoComplete(MRGSAdvertising.AdvertisingType type) {
            }

            @Override
            public void onViewComplete(MRGSAdvertising.AdvertisingType type) {
            }
        });

        MRGSAdvertising.getLastInstance().loadShowcase(new MRGSAdvertising.LoadDelegate() {

            @Override
            public void onLoadComplete(MRGSAdvertising.AdvertisingType type, boolean hasAds, List<NativeAppwallBanner> banners) {
                log("loadShowcase(): loaded");
                mShowcaseLoaded = true;

                if (mWantShowcaseAfterLoad) {
                    log("loadShowcase(): want open showcase flag, open");
                    mWantShowcaseAfterLoad = false;
                    MRGSAdvertising.getLastInstance().openShowcase();
                }
            }

            @Override
            public void onNoAd(MRGSAdvertising.AdvertisingType type) {
                log("loadShowcase(): loaded, NOADS");
            }

            @Override
            public void onVideoComplete(MRGSAdvertising.AdvertisingType type) {
            }

            @Override
            public void onViewComplete(MRGSAdvertising.AdvertisingType type) {
            }
        });

		// Video Advertising
		mMrgsVideoAdvertising = MRGService.instance().createMRGSAdvertising(true);
		// createMRGSAdvertising can return null. In that case the video state stays None, and
		// OpenMrgsVideoAdvertising reports that it is not initialized.
		if (mMrgsVideoAdvertising != null) {
			mMrgsVideoAdvertising.setLoadDelegate(new MRGSAdvert.LoadDelegate() {
				@Override
				public void onAdvertisingLoaded() {
					log("MRGS video advertising loaded");
					mMrgsVideoAdvertisingLoaded = MrgsAdvertisingState.Loaded;
					// Same pattern as the main ad: the stored callback is taken and cleared before
					// it is shown.
					if (mMrgsVideoAdvertisingCallback != null) {
						MrgsWrapperAdvertisingCallback callback = mMrgsVideoAdvertisingCallback;
						mMrgsVideoAdvertisingCallback = null;

						showMrgsVideoAdvertising(callback);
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
     * Group clicks are only logged and do not change mClickedNotification.
     */
    private MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate mMrgsNotifyGroupHandler = new MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate() {
        @Override
        public void clickOnNotificationGroup(int groupId, List<Integer> list, boolean isLocal) {
            log("Notify.clickOnNotificationGroup(): groupId=" + groupId + ", isLocal=" + isLocal);
        }
    };

    private MRGSPushNotificationHandler.MRGSPushNotificationExDelegate mMrgsNotifyHandler = new MRGSPushNotificationHandler.MRGSPushNotificationExDelegate() {
        @Override
        public void clickOnNotification(int id, String title, String msg, MRGSMap pushParams, boolean isLocal) {
            log("Notify.clickOnNotification(): id=" + id + ", title=" + title + ", msg=" + msg + ", isLocal=" + isLocal + ", payload=" + pushParams);

			// The payload becomes the info entry as it is; failing that, a MailId value is
			// inserted unquoted into {"MailId":value}, so MailId 42 gives {"MailId":42}; with
			// neither key it stays empty.
			String jsonPayload = "";

			if(pushParams.containsKey(PAYLOAD_INFO_TAG)) {
				jsonPayload = (String)pushParams.objectForKey(PAYLOAD_INFO_TAG);
			} else if (pushParams.containsKey(PAYLOAD_MAILID_TAG)) {
				jsonPayload = "{\"MailId\":" + pushParams.objectForKey(PAYLOAD_MAILID_TAG) + "}";
			}

			// The click time comes from MRGS.timeUnix in Unix seconds, the same clock AddLocalPush
			// uses for fire times.
			mClickedNotification = new NotificationInfo(id, title, msg, jsonPayload, isLocal, MRGS.timeUnix());
        }

        @Override
        public void receivedNotification(int id, String title, String msg, MRGSMap pushParams, boolean isLocal) {
            // Receiving a push without a click is only logged.
            log("Notify.receivedNotification(): id=" + id + ", title=" + title + ", msg=" + msg + ", isLocal=" + isLocal + ", payload=" + pushParams);
        }
    };

    private void showToast(final String message) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private static void logError(String message) {
        Log.e(TAG, message);
    }

    private static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * When canShowContent is false, nothing is shown and the callback is not called. Otherwise the
     * show delegate is set first, then OnAdvertisingOpen runs, then showContent;
     * OnAdvertisingFinished fires from the delegate when the ad ends.
     */
    private static void showMrgsAdvertising(final MrgsWrapperAdvertisingCallback callback) {
        try {
            MRGSAdvert mrgsAdvertising = MRGService.instance().getMRGSAdvertising();
            if (mrgsAdvertising.canShowContent()) {
                mrgsAdvertising.setShowDelegate(new MRGSAdvert.ShowDelegate() {
                    @Override
                    public void onAdvertisingFinished(boolean finished) {
                        log("MRGS advertising is finished with result " + finished);
                        callback.OnAdvertisingFinished();
                    }
                });

                log("Show MRGS advertising...");
                callback.OnAdvertisingOpen();
                mrgsAdvertising.showContent();
            }
        } catch (MRGService.MRGServiceNotInitializedException e) {
            // A service that is not initialized is logged, and the callback is not called.
            logError(e.toString());
        }
    }

	/**
	 * Same flow as showMrgsAdvertising, using the static video instance; a null instance or no
	 * content leaves the callback uncalled.
	 */
	private static void showMrgsVideoAdvertising(final MrgsWrapperAdvertisingCallback callback) {
		if (mMrgsVideoAdvertising != null) {
			if (mMrgsVideoAdvertising.canShowContent()) {
				mMrgsVideoAdvertising.setShowDelegate(new MRGSAdvert.ShowDelegate() {
					@Override
					public void onAdvertisingFinished(boolean skipped) {
						log("MRGS video advertising is finished with skipped " + skipped);
						callback.OnAdvertisingFinished();
					}
				});

				log("Show MRGS video advertising...");
				callback.OnAdvertisingOpen();
				mMrgsVideoAdvertising.showContent();
			}
		}
	}

    @Override
    public IBilling GetBilling() {
        return mBilling;
    }

    @Override
    public boolean IsNewShowcaseLoaded() {
        return mInterstitialLoaded;
    }

    @Override
    public boolean IsPrefferedImplementation() {
        return true;
    }

    @Override
    public void AddLocalPush(final int id, final String message, long delaySeconds, String infoJsonData) {
        // fireTime is an absolute Unix time in seconds: with now at 1000 and delaySeconds 60 it is
        // 1060. logDate multiplies by 1000 because Date takes milliseconds.
        final long fireTime = MRGS.timeUnix() + delaySeconds;

        final Date logDate = new Date(fireTime * 1000);

        final MRGSMap payloadMap = new MRGSMap();
        // The JSON string goes under the info key, so clickOnNotification returns it unchanged in
        // the clicked NotificationInfo.
        payloadMap.addObject(PAYLOAD_INFO_TAG, infoJsonData);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // id is the key that RemoveLocalPush later uses to cancel this push.
                MRGSPushNotification notify = MRGSPushNotification.create(message, id, fireTime);
                notify.setDeveloperPayload(payloadMap);

                log("Schedule local push at time: " + logDate + ", uts=" + notify.getUnixTimeStamp() + ", msg=" + message);
                MRGSLocalPushService.addLocalPush(notify);
            }
        });
    }

    @Override
    public void RemoveLocalPush(final int id) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("Remove push notification with id: " + id);
                MRGSLocalPushService.removeLocalPush(id);
            }
        });
    }

    @Override
    public void RemoveAllLocalPush() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("Clear all push notifications");
                // The untyped list from getAllLocalPushes is cast through raw Iterable to a typed
                // one, and each push is removed by its own id.
                for (MRGSPushNotification notify : (Iterable<MRGSPushNotification>) (Iterable) MRGSLocalPushService.getAllLocalPushes())
                    MRGSLocalPushService.removeLocalPush(notify.getId());
            }
        });
    }

    @Override
    public NotificationInfo GetClickedNotification() {
        return mClickedNotification;
    }

    @Override
    public void OpenShowcase() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens right away when the showcase is loaded; otherwise the want flag lets the
                // loadShowcase delegate open it, and repeated calls while loading still open it
                // only once.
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

    @Override
    public void OpenNewShowcase() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same as OpenShowcase, using the interstitial flags.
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

    @Override
    public void OpenMrgsAdvertising(final MrgsWrapperAdvertisingCallback callback) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loaded shows the ad now. Loading stores the callback for onAdvertisingLoaded,
                // replacing any earlier one. Error and None drop the callback without calling it.
                if (mMrgsAdvertisingLoaded == MrgsAdvertisingState.Loaded) {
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

	@Override
	public void OpenMrgsVideoAdvertising(final MrgsWrapperAdvertisingCallback callback) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Same state dispatch as OpenMrgsAdvertising; None also covers the case where no
				// video instance was created.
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

    @Override
    public boolean isMrgsAdvertisingLoaded() {
		return mMrgsAdvertisingLoaded == MrgsAdvertisingState.Loaded;
    }

	@Override
	public boolean isMrgsVideoAdvertisingLoaded() {
		return mMrgsVideoAdvertisingLoaded == MrgsAdvertisingState.Loaded;
	}

	@Override
    public boolean CanShowMrgsAdvertising() {
        try {
			// Asks the SDK's canShowContent directly instead of reading mMrgsAdvertisingLoaded; a
			// service that is not initialized yields false.
			return MRGService.instance().getMRGSAdvertising().canShowContent();
        } catch (MRGService.MRGServiceNotInitializedException e) {
            logError(e.toString());
        }
        return false;
	}

	@Override
	public boolean CanShowMrgsVideoAdvertising() {
		// False when no video instance exists.
		return mMrgsVideoAdvertising != null && mMrgsVideoAdvertising.canShowContent();
	}

    @Override
    public void ShowSupportDialog(
            final String fSecretKey,
            final String fErrorTitle,
            final String fErrorMessage,
            final String fErrorButton,
            final String fCategory) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built on the UI thread. The category is set only when it is non-null and
                // non-empty, and onMyComSupportError returns false for every error.
                MRGSMyComSupportDialogExt dialog = new MRGSMyComSupportDialogExt(mActivity, fSecretKey, false);
                dialog.setErrorMessage(fErrorMessage);
                dialog.setErrorTitle(fErrorTitle);
                dialog.setErrorButton(fErrorButton);
                dialog.setFullscreen(true);
                dialog.setListener(new MRGSMyComSupportDialog.MyComListener() {
                    @Override
                    public void onMyComSupportClose() {
                        log("Support dialog closed");
                    }

                    @Override
                    public boolean onMyComSupportError(Exception ex) {
                        return false;
                    }
                });

                if(fCategory != null && !fCategory.isEmpty()) {
                    dialog.setCategory(fCategory);
                }
                dialog.show();
            }
        });
    }

    @Override
    public void Init(Activity activity, MrgsProxySettings settings) {
        // Must come before any other call: it stores the activity that every UI-thread post uses,
        // and resets all flags, both ad states (to None) and both pending callbacks.
        mActivity = activity;
        mSettings = settings;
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

        MRGService.setAppContext(mActivity.getApplicationContext());
        log("INIT");
    }

    @Override
    public void InitMrgs(final String appId, final String appSecret, final BillingCallbacks callbacks) {
        // Posts initialization to the UI thread and runs it at most once. If InitMrgsInternal
        // throws, the error is logged but mInitialized stays true, so initialization is not
        // retried.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mInitialized) {
                    mInitialized = true;

                    try {
                        InitMrgsInternal(appId, appSecret, callbacks);
                    } catch (MRGService.MRGServiceNotInitializedException e) {
                        logError(e.toString());
                    }
                    // Replays an onStart that arrived before initialization and has not been
                    // followed by OnStop.
                    if (mStartCalled) {
                        mStartCalled = false;
                        MRGService.instance().onStart(mActivity);
                    }
                }
            }
        });


	}

	@Override
	public void AddMetric0(final int aMetricId)
	{
		// Metric calls are posted to the UI thread and passed to MRGSMetrics unchanged; the four
		// AddMetric variants differ only in how many int fields they send.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MRGSMetrics.addMetric(aMetricId);
			}
		});
	}

	@Override
	public void AddMetric1(final int aMetricId, final int aValue)
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MRGSMetrics.addMetric(aMetricId, aValue);
			}
		});
	}

	@Override
	public void AddMetric2(final int aMetricId, final int aValue, final int aLevel)
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MRGSMetrics.addMetric(aMetricId, aValue, aLevel);
			}
		});
	}

	@Override
	public void AddMetric3(final int aMetricId, final int aValue, final int aLevel, final int aObjectId)
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MRGSMetrics.addMetric(aMetricId, aValue, aLevel, aObjectId);
			}
		});
	}

	@Override
	public void MarkAsCheater(final int aSiteUid, final int aTypeApp, final String aSiteSecretKey)
	{
		// Posted to the UI thread with the site credentials passed through as given.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MRGService.markUserAsCheater(aSiteUid, aTypeApp, aSiteSecretKey);
			}
		});
	}

	@Override
	public void OpenFeedback()
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new MRGSSendFeedbackActivity().open();
			}
		});
	}

	@Override
	public void OpenFullscreen()
	{
		// Loads fullscreen content on every call and opens it from onLoadComplete. When the view
		// closes, onViewComplete releases it, so the next call loads afresh.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MRGSAdvertising.getLastInstance().loadFullscreen(new MRGSAdvertising.LoadDelegate() {
					@Override
					public void onLoadComplete(MRGSAdvertising.AdvertisingType type, boolean hasAds, List<NativeAppwallBanner> banners) {
						log("OpenFullscreen(): loaded");
						MRGSAdvertising.getLastInstance().openFullscreen();
					}

					@Override
					public void onNoAd(MRGSAdvertising.AdvertisingType type) {
						log("OpenFullscreen(): loaded, NOADS");
					}

					@Override
					public void onVideoComplete(MRGSAdvertising.AdvertisingType type) {
						log("OpenFullscreen(): video completed");
					}

					@Override
					public void onViewComplete(MRGSAdvertising.AdvertisingType type) {
						log("OpenFullscreen(): closed");
						MRGSAdvertising.getLastInstance().releaseFullscreen();
					}
				});
			}
		});
	}

	@Override
	public void OnActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

    @Override
    public void OnPause() {
        if (mBilling != null) {
            mBilling.OnPause();
        }
    }

    @Override
    public void OnResume() {
        if (mBilling != null) {
            mBilling.OnResume();
        }
    }

    @Override
    public void OnStart() {
		// Runs the Play services check on every start, which can show a dialog or finish the
		// activity. mStartCalled is set even before init, so InitMrgs can replay onStart.
		CheckPlayServices();
        mStartCalled = true;
        if (mInitialized) {
            MRGService.instance().onStart(mActivity);
        }
    }

    @Override
    public void OnStop() {
        // Clearing mStartCalled stops a later InitMrgs from replaying onStart. After init this
        // also stops the service and closes any open showcase and fullscreen.
        mStartCalled = false;
        if (mInitialized) {
            MRGService.instance().onStop(mActivity);

            MRGSAdvertising.getLastInstance().closeShowcase();
            MRGSAdvertising.getLastInstance().closeFullscreen();
        }
    }

    @Override
    public void OnDestroy() {
        // Releases billing and drops the reference, so OnPause and OnResume after destroy do
        // nothing; MRGService itself is not stopped here.
        mStartCalled = false;
        if (mBilling != null) {
            mBilling.OnRelease();
            mBilling = null;
        }
    }

	@Override
    public String GetCountry() {
        // Country code of the default locale, such as "US" for en_US; it is an empty string when
        // the locale has no country.
        return Locale.getDefault().getCountry();
    }

    @Override
    public String GetMrgsUserId() {
        return mMrgsUserId;
    }

    @Override
    public boolean IsShowcaseLoaded() {
        return mShowcaseLoaded;
    }

    @Override
    public void SendGAScreen(final String name) {
        // Analytics calls are posted to the UI thread and call MRGService.instance(), so they rely
        // on InitMrgs having created the service.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGService.instance().sendGAScreen(name);
            }
        });
    }

    @Override
    public void SendGAEvent(final String category, final String action, final String label, final long value) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGService.instance().sendGAEvent(category, action, label, value);
            }
        });
    }

    @Override
    public void SendGASocEvent(final String network, final String action, final String target) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGService.instance().sendGASocEvent(network, action, target);
            }
        });
    }

    @Override
    public void SendGATimings(final String category, final long interval, final String name, final String label) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGService.instance().sendGATimings(category, interval, name, label);
            }
        });
    }

    @Override
    public void ShowGdpr(Activity activity, String storeLink, final GdprCallback callback) {
        // Runs on the calling thread with the given activity rather than mActivity. The callback
        // gets true once the agreement flow reports a user answer, and false when the agreement
        // could not be shown.
        log("try to show GDPR...");

        MRGSGDPR gdpr = MRGSGDPR.MRGSGDPRFactory.getMRGSGDPR();
        gdpr.setDelegate(new MRGSGDPR.MRGSGDPRDelegate() {
            @Override
            public void userHasAcceptedGDPR(boolean isAccepted) {
                callback.OnGdprResult(true);
            }

            @Override
            public void errorShowingAgreement() {
                callback.OnGdprResult(false);
            }
        });
        gdpr.showDefaultAgreementAtActivity(activity, storeLink);
    }
}

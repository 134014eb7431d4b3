/*
 * Pending Google API client operations are held in a shared FIFO list until a single worker thread
 * runs them one at a time. add() appends under the list's lock, wakes the worker through a
 * separate monitor, and starts a connection when the client is idle. onConnected() starts the
 * worker, which runs background operations on itself and posts UI operations to the main looper,
 * blocking until each one finishes. A connection failure stops the worker, fails and drops every
 * queued operation, then tries sign-in resolution; a suspension disconnects the client and errors
 * out the queue. init() must come first, because add() and connectApiClient() reject a null
 * client.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/*
	Queues Google API client operations and runs them on a worker thread
	once the client is connected; resolves connection failures via sign-in.
 */

class MCSGoogleQueue
		implements
        GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener
{

    /**
     * Request code handed to startResolutionForResult and matched in the activity result listener,
     * so only the sign-in result triggers a reconnect.
     */
    private static int RC_SIGN_IN 					= 9001;

	/**
	 * Set by connectApiClient(). It is reported to on connect, failure or suspension, but only
	 * when both this and mSocial are non-null.
	 */
	MCSocial.LoginCallback mLoginCallback;
    MCSocial mSocial;

	private GoogleApiClient 		mClient;
	private Activity 				mGameActivity;
	/**
	 * Written only inside the synchronized startThread() and stopThread(); volatile so the worker
	 * sees a reset or replacement without taking that lock.
	 */
	private volatile Thread 		mThread;
	/**
	 * Guarded by its own monitor and shared by add(), the worker and both failure callbacks; the
	 * head is always taken first.
	 */
	private final List<GoogleOperation> mOperations = new LinkedList<GoogleOperation>();
	/**
	 * Kept apart from mOperations so the worker sleeps without holding the list lock that add()
	 * needs.
	 */
	private final Object			mEmptyLock 		= new Object();
	private boolean 				mResolvingConnectionFailure = false;
	/**
	 * Bound to the main looper; UI operations run through it and background operations receive it
	 * to post their results.
	 */
	private final Handler 			mMainHandler 	= new Handler(MCSocial.getAppContext().getMainLooper());


	/**
	 * onConnectionFailed reaches operations still queued when a connect fails; onError reaches one
	 * whose execute throws, or everything queued when a running queue is suspended.
	 */
	interface GoogleOperation
	{
		void onConnectionFailed(ConnectionResult cr);
		void onError(MCSocialException e);
	}

	interface GoogleBackgroundOperation extends GoogleOperation
	{
		void execute(GoogleApiClient aClient, Handler aMainThreadHandler);
	}

	interface GoogleUIOperation extends GoogleOperation
	{
		void execute(GoogleApiClient aClient);
	}

	private class QueueRunnable implements Runnable
	{
		public void run()
		{
			for (;;)
			{
				// The worker ends once stopThread() has interrupted it or mThread no longer names
				// it, so a restarted queue's fresh thread is the only worker.
				if (mThread != Thread.currentThread() || Thread.currentThread().isInterrupted())
				{
					break;
				}

				GoogleOperation operation = null;
				synchronized (mOperations)
				{
					if (mOperations.size() > 0)
					{
						operation = mOperations.get(0);
						mOperations.remove(0);
					}
				}

				if (operation == null)
				{
					try
					{
						synchronized (mEmptyLock)
						{
							// Sleeps until add() notifies. The queue is checked again under this
							// lock, so an add() since the check above is not missed. An interrupt
							// here, sent by stopThread(), ends the worker.
							if (mOperations.isEmpty())
							{
								mEmptyLock.wait();
							}
						}
					}
					catch (InterruptedException interrupt)
					{
					    MCSLog.v("MCSGoogleQueue thread has been stopped");
						break;
					}
				}
				else
				{
					MCSLog.v("Executing operation in MCSGoogleQueue");
					final GoogleOperation finalOperation = operation;
					// An operation that is neither a UI nor a background operation is taken off
					// the list and dropped without either callback.
					if (!(finalOperation instanceof GoogleUIOperation))
					{
						if (finalOperation instanceof GoogleBackgroundOperation)
						{
							try
							{
								((GoogleBackgroundOperation) finalOperation).execute(mClient, mMainHandler);
							}
							catch (Exception e)
							{
								finalOperation.onError(new MCSocialException(e));
								MCSLog.error("Fail to execute operation from Google+ client's queue.", e);
							}
						}
					}
					else
					{
							// A count of one makes the worker wait for the posted runnable, so a
							// UI operation finishes before the next queued operation starts.
							final CountDownLatch latch = new CountDownLatch(1);
						mMainHandler.post(new Runnable()
						{
							public void run()
							{
								try
								{
									((GoogleUIOperation) finalOperation).execute(mClient);
								}
								catch (Exception e)
								{
									finalOperation.onError(new MCSocialException(e));
									MCSLog.error("Fail to execute operation from Google+ client's queue.", e);
								}
								finally
								{
									// Counting down in finally releases the worker even when the
									// operation throws.
									latch.countDown();
								}
							}
						});

						try
						{
							// If interrupted here, the worker exits at once, but the runnable it
							// already posted can still run on the main thread.
							latch.await();
						}
						catch (InterruptedException interrupt)
						{
                            MCSLog.v("MCSGoogleQueue thread has been stopped");
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true only when the resolution activity was launched. It returns false when the
	 * result has no resolution, showing an error dialog if one exists, and when sending fails,
	 * which triggers a fresh connect.
	 */
	private boolean resolveConnectionFailure
	(
        Activity            activity,
		ConnectionResult 	result,
		int 				requestCode,
		String 			    fallbackErrorMessage
	)
	{
	    MCSLog.v("MCSGoogleQueue resolveConnectionFailure");

		boolean resolveConnectionFailureInitiated = false;

		if (result.hasResolution())
		{
		    MCSLog.v("MCSGoogleQueue resolveConnectionFailure has resolution");

            // A new listener is registered on each call. On an OK sign-in result it reconnects,
            // and success then arrives in onConnected(), which restarts the worker.
            MCSLifecycle.registerResultListener(new MCSLifecycle.ActivityResultListener()
            {
                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
                {
                    if (requestCode == RC_SIGN_IN)
                    {
                        mResolvingConnectionFailure = false;
                        if (resultCode == Activity.RESULT_OK)
                        {
                            mClient.connect();
                        }
                        else
                        {
                            MCSLog.error("Can not connect to Google Play Games");
                        }
                    }
                }
            });

			try
			{
				result.startResolutionForResult(activity, requestCode);
				resolveConnectionFailureInitiated = true;
			}
			catch (IntentSender.SendIntentException e)
			{
				// The intent was canceled before it was sent. Return to the default
				// state and attempt to connect to get an updated ConnectionResult.
				mClient.connect();
			}
		}
		else
		{
		    MCSLog.v("MCSGoogleQueue has no resolution error");
			// not resolvable... so show an error message
			final Dialog errorDialog =
				GooglePlayServicesUtil.getErrorDialog
				(
					result.getErrorCode(),
					activity,
					requestCode
				);

			// getErrorDialog can return null for error codes that have no dialog.
			if (errorDialog != null)
			{
				errorDialog.show();
			}
		}

		return resolveConnectionFailureInitiated;
	}

	/**
	 * Together with stopThread() this keeps at most one worker; if one is already running, nothing
	 * happens.
	 */
	private synchronized void startThread()
	{
		if (mThread == null)
		{
			mThread = new Thread(new QueueRunnable());
			mThread.start();
		}
	}

	/**
	 * Reports whether a worker was running. Clearing mThread makes the loop's identity check fail,
	 * and the interrupt breaks a pending wait() or await().
	 */
	private synchronized boolean stopThread()
	{
		boolean result;

		if (mThread == null)
		{
			result = false;
		}
		else
		{
			mThread.interrupt();
			mThread = null;
			result = true;
		}

		return result;
	}

	/**
	 * Operations added before a connection stay queued until onConnected() starts the worker.
	 * SIGN_IN_MODE_OPTIONAL is requested only when the client is neither connected nor connecting.
	 */
	void add(GoogleOperation operation)
	{
		if (mClient == null)
		{
			MCSLog.error("Cannot add operation to MCSGoogleQueue because client is null");
		}
		else
		{
		    MCSLog.v("Operation added to MCSGoogleQueue");

			synchronized (mOperations)
			{
				mOperations.add(operation);
			}

			synchronized (mEmptyLock)
			{
				mEmptyLock.notifyAll();
			}

			if (!mClient.isConnected() && !mClient.isConnecting())
			{
				mClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
			}
		}
	}

	/**
	 * When already connected, the callback is invoked at once and not stored.
	 */
	void connectApiClient(MCSocial social, MCSocial.LoginCallback callback)
	{
	    MCSLog.v("MCSGoogleQueue connectApiClient");

        if (mClient == null)
		{
			if (social != null && callback != null)
			{
				callback.onError(social, new MCSocialException("Can not connect api client", new RuntimeException()));
			}
            MCSLog.v("MCSGoogleQueue error no client");
		}
		else
		{
			if (mClient.isConnected())
			{
                MCSLog.v("MCSGoogleQueue connectApiClient already connected");
				callback.onSuccess(social);
			}
			else
			{
				this.mSocial = social;
				this.mLoginCallback = callback;
				// The stored callback is answered later from onConnected(), onConnectionFailed()
				// or onConnectionSuspended().
				mClient.connect();
			}
		}
	}

	void disconnectApiClient()
	{
		if (mClient != null)
		{
			mClient.disconnect();
		}
	}

	/**
	 * Re-initialising stops the old worker and disconnects the old client, but the list is not
	 * cleared, so earlier operations run on the new client once it connects.
	 */
	void init(GoogleApiClient.Builder builder, Activity gameActivity)
	{
        MCSLog.v("MCSGoogleQueue init");

		if (mClient != null)
		{
            MCSLog.v("MCSGoogleQueue init no client");
			stopThread();
			mClient.disconnect();
		}
		builder.addConnectionCallbacks(this);
		builder.addOnConnectionFailedListener(this);
		mClient 		= builder.build();
		mGameActivity 	= gameActivity;
        MCSLog.v("MCSGoogleQueue client created");
	}

	public void onConnected(Bundle connectionHint)
	{
        MCSLog.v("MCSGoogleQueue onConnected");
		// Repeated connections reuse a worker that is still running.
		startThread();

        if (mLoginCallback != null && mSocial != null)
        {
		    mLoginCallback.onSuccess(mSocial);
        }
    }

	public void onConnectionFailed(ConnectionResult result)
	{
        MCSLog.v("MCSGoogleQueue onConnectionFailed");
		// The worker is stopped first, so it cannot start any operation that is about to be failed
		// and cleared under the list lock.
		stopThread();

		synchronized (mOperations)
		{
			for (GoogleOperation operation : mOperations)
			{
				operation.onConnectionFailed(result);
			}

			mOperations.clear();
		}

		// The flag stays true while a resolution activity is open. The RC_SIGN_IN listener resets
		// it, or the branch below resets it when nothing was launched.
		mResolvingConnectionFailure = true;
		if (!resolveConnectionFailure
        (
				mGameActivity,
		        result,
				RC_SIGN_IN,
				"Error message"
        ))
        {
			mResolvingConnectionFailure = false;
            // The login error is sent only when no resolution started; otherwise the outcome comes
            // from the later reconnect.
            if (mLoginCallback != null && mSocial != null)
            {
                mLoginCallback.onError(this.mSocial, new MCSocialException("Can not resolve connection to google clients queue", new RuntimeException()));
            }
        }
	}

	public void onConnectionSuspended(int cause)
	{
        MCSLog.v("MCSGoogleQueue onConnectionSuspended");
        if (mLoginCallback != null && mSocial != null)
        {
            mLoginCallback.onError(this.mSocial, new MCSocialException("Can not connect to google clients queue", new RuntimeException()));
        }
		disconnectApiClient();

		// Queued operations are failed and cleared only if a worker was running; with no worker
		// they stay in the list.
		if (stopThread())
		{
			synchronized (mOperations)
			{
				for (GoogleOperation operation : mOperations)
				{
					operation.onError(new MCSocialException(-1, "Google+ client's queue has stopped unexpectedly"));
				}
				mOperations.clear();
			}
		}
	}

	/**
	 * Only the worker stops; the client connection and queued operations are left as they are, and
	 * the next onConnected() starts a worker again.
	 */
	void stop()
	{
		stopThread();
	}
}

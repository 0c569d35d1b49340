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

/**
 * The queue of Google API operations. Operations are collected while the GoogleApiClient is not connected
 * and are executed one by one on the internal thread once the client connects. UI operations are posted
 * to the main thread, background operations run on the queue thread.
 */
class MCSGoogleQueue implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private GoogleApiClient mClient;		// internal client
	/**
	 * Operations are taken from the head, so they run in the order they were added; every access
	 * is guarded by synchronizing on this list.
	 */
	private final List<MCSGoogleQueue.GoogleOperation> mOperations = new LinkedList<MCSGoogleQueue.GoogleOperation>();
	/**
	 * Kept apart from mOperations so the queue thread can wait without holding the list lock that
	 * add() needs.
	 */
	private final Object mEmptyLock = new Object();	// sync object for wait between elements
	private volatile Thread mThread;		// thread to run operations
	private static int RC_SIGN_IN = 9001;	// resolution for connection failure
	private boolean mResolvingConnectionFailure = false;	// boolean flag for resolving google client connection failure
	private final Handler mMainHandler = new Handler(MCSocial.getAppContext().getMainLooper());		// main handler to execute UI requests
	private Activity mGameActivity;
	MCSocial.LoginCallback mLoginCallback;
	MCSocial mSocial;

	/**
	 * Operations added before init() are dropped with only a log entry; no callback is invoked for
	 * them.
	 */
	void add(MCSGoogleQueue.GoogleOperation operation) {
		if (mClient == null) {
			MCSLog.error("Cannot add operation to MCSGoogleQueue because client is null");
			return;
		}
		
		MCSLog.v("Operation added to MCSGoogleQueue");
		synchronized (mOperations) {
			mOperations.add(operation);
		}

		// Wakes the queue thread if it is waiting on an empty list; the notify comes after the
		// add, so the woken thread finds the new operation.
		synchronized (mEmptyLock) {
			mEmptyLock.notifyAll();
		}

		// if there is no connection make a try to connect (optional sign-in mode);
		// the queued operations will be executed after that
		if (!mClient.isConnected() && !mClient.isConnecting()) {
			// The optional sign-in mode noted above, unlike the plain connect() used by
			// connectApiClient.
			mClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
		}
	}

	void stop() {
		stopThread();
	}

	/**
	 * Reinitialising stops the old thread before disconnecting, so no queued operation starts on a
	 * client that is being torn down.
	 */
	void init(GoogleApiClient.Builder builder, Activity gameActivity) {
		MCSLog.v("MCSGoogleQueue init");
		if (mClient != null) {
			MCSLog.v("MCSGoogleQueue init no client");
			stopThread();
			mClient.disconnect();
		}

		builder.addConnectionCallbacks(this);
		builder.addOnConnectionFailedListener(this);
		mClient = builder.build();
		mGameActivity = gameActivity;
		MCSLog.v("MCSGoogleQueue client created");
	}

	void connectApiClient(MCSocial social, MCSocial.LoginCallback callback) {
		MCSLog.v("MCSGoogleQueue connectApiClient");
		if (mClient == null) {
			if (social != null && callback != null) {
				callback.onError(social, new MCSocialException("Can not connect api client", new RuntimeException()));
			}
			MCSLog.v("MCSGoogleQueue error no client");
			return;
		}

		boolean connected = mClient.isConnected();
		if (connected) {
			MCSLog.v("MCSGoogleQueue connectApiClient already connected");
			if (callback != null) {
				callback.onSuccess(social);
			}
		} else {
			// Stored so that onConnected, onConnectionSuspended or onConnectionFailed can report
			// the login result later, once.
			mSocial = social;
			mLoginCallback = callback;
			mClient.connect();
		}
	}


	void disconnectApiClient() {
		if (this.mClient != null) {
			this.mClient.disconnect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		MCSLog.v("MCSGoogleQueue onConnected");
		// The queue thread starts only after a connection, so operations added earlier wait in the
		// list until then.
		startThread();

		if (mLoginCallback != null && mSocial != null) {
			mLoginCallback.onSuccess(mSocial);
		}
		mLoginCallback = null;
	}

	@Override
	public void onConnectionSuspended(int cause) {
		MCSLog.v("MCSGoogleQueue onConnectionSuspended");
		if (mLoginCallback != null && mSocial != null) {
			mLoginCallback.onError(mSocial, new MCSocialException("Can not connect to google clients queue", new RuntimeException()));
		}
		mLoginCallback = null;

		disconnectApiClient();
		// clear queue if there was no any interrupt of thread (for example, in onConnectionFailed)
		if (stopThread()) {
			synchronized (mOperations) {
				for (GoogleOperation operation : mOperations) {
					operation.onError(new MCSocialException(-1,
							"Google+ client's queue has stopped unexpectedly"));
				}

				mOperations.clear();
			}
		}
	}

	/**
	 * Called when google client connection failed.
	 *
	 * @param connectionResult contains error info.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		MCSLog.v("MCSGoogleQueue onConnectionFailed");
		// stop all the operations
		stopThread();
		synchronized (mOperations) {
			for (GoogleOperation operation : mOperations) {
				operation.onConnectionFailed(connectionResult);
			}

			mOperations.clear();
		}

		// Set before resolution starts; it is cleared here on failure or by the activity-result
		// listener once the resolution activity returns.
		mResolvingConnectionFailure = true;
		boolean resolved = resolveConnectionFailure(mGameActivity, connectionResult,
				RC_SIGN_IN, "Error message");
		if (!resolved) {
			// If resolution can not be made we just leave the client in failed state
			mResolvingConnectionFailure = false;
			if (mLoginCallback != null && mSocial != null) {
				mLoginCallback.onError(mSocial, new MCSocialException("Can not resolve connection to google clients queue", new RuntimeException()));
			}
			mLoginCallback = null;

		}
	}

	/**
	 * Starts internal thread of the queue.
	 */
	private synchronized void startThread() {
		if (mThread == null) {
			mThread = new Thread(new MCSGoogleQueue.QueueRunnable());
			mThread.start();
		}
	}

	/**
	 * Tries to stop thread.
	 *
	 * @return true if thread has been stopped or false if thread has not been started.
	 */
	private synchronized boolean stopThread() {
		// Returns false if no thread is running, which callers use to tell whether this call did
		// the stopping.
		if (mThread == null) {
			return false;
		}

		mThread.interrupt();
		// Cleared right away; the loop goes on only while mThread is the running thread itself, so
		// it stops at its next check even once a new thread has started.
		mThread = null;
		return true;
	}

	/**
	 * The runnable of the thread.
	 */
	private class QueueRunnable implements Runnable {
		@Override
		public void run() {
			// An interrupt that arrives while waiting or awaiting ends the loop through the catch
			// blocks below.
			while (mThread == Thread.currentThread() && !Thread.currentThread().isInterrupted()) {
				MCSGoogleQueue.GoogleOperation operation = null;
				synchronized (mOperations) {
					if (mOperations.size() > 0) {
						operation = mOperations.get(0);
						mOperations.remove(0);
					}
				}

				if (operation == null) {
					try {
						// wait for new operations if there are no elements in list
						synchronized (mEmptyLock) {
							// Waits with no timeout; only add() or an interrupt wakes it, and a
							// spurious wakeup just repeats the loop. add() notifies under this lock,
							// so the list is checked again here: an operation added since the check
							// above is not left waiting.
							boolean empty;
							synchronized (mOperations) {
								empty = mOperations.isEmpty();
							}
							if (empty) {
								mEmptyLock.wait();
							}
						}
					} catch (InterruptedException ex) {
						MCSLog.v("MCSGoogleQueue thread has been stopped");
						break;
					}
				} else {
					MCSLog.v("Executing operation in MCSGoogleQueue");
					
					final GoogleOperation finalOperation = operation;
					// UI operations run on the main thread; the queue thread waits until they finish
					if (finalOperation instanceof GoogleUIOperation) {
						// The queue thread blocks until the posted UI operation finishes, so UI
						// operations never overlap the next operation.
						final CountDownLatch latch = new CountDownLatch(1);
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									((GoogleUIOperation) finalOperation).execute(mClient);
								} catch (Exception ex) {
									finalOperation.onError(new MCSocialException(ex));
									MCSLog.error("Fail to execute operation from Google+ client's queue.", ex);
								} finally {
									// Counted down in finally so the queue thread is released even
									// when execute throws.
									latch.countDown();
								}
							}
						});
						try {
							latch.await();
						} catch (InterruptedException ex) {
							MCSLog.v("MCSGoogleQueue thread has been stopped");
							break;
						}
					} else if (finalOperation instanceof GoogleBackgroundOperation) {
						try {
							((GoogleBackgroundOperation) operation).execute(mClient, mMainHandler);
						} catch (Exception ex) {
							finalOperation.onError(new MCSocialException(ex));
							MCSLog.error("Fail to execute operation from Google+ client's queue.", ex);
						}
					}
				}
			}
		}
	}

	/**
	 * Google operation interface.
	 */
	interface GoogleOperation {
		/**
		 * Called when connection failed.
		 *
		 * @param result - result of connection.
		 */
		void onConnectionFailed(ConnectionResult result);

		/**
		 * Called when error occurred whilee google clients queue operation. Error will be put
		 * into exception and passed here.
		 *
		 * @param exception - the error that occurred
		 */
		void onError(MCSocialException exception);
	}

	/**
	 * Ui google operation interface. This one executes on the main thread.
	 */
	interface GoogleUIOperation extends GoogleOperation {
		/**
		 * Executes the operation.
		 * This should finish with a call to onError callback or onSuccess in derivatives.
		 */
		void execute(GoogleApiClient client);
	}

	/**
	 * Background google operation. Executes in background thread.
	 */
	interface GoogleBackgroundOperation extends GoogleOperation {
		/**
		 * Executes the operation in background thread.
		 * This should finish with a call to onError callback or onSuccess in derivatives.
		 *
		 * @param client - connected google client
		 * @param handler - handler of the main thread to invoke some stuff on the main thread
		 */
		void execute(GoogleApiClient client, Handler handler);
	}

    /**
     * Called from onConnectionFailed to resolve connection error.
     *
     * @return true if resolution started, false otherwise.
     */
	private boolean resolveConnectionFailure(final Activity activity, ConnectionResult result, int RC_SIGN_IN, String errorMessage) {
        MCSLog.v("MCSGoogleQueue resolveConnectionFailure");
        if (result.hasResolution()) {
            MCSLog.v("MCSGoogleQueue resolveConnectionFailure has resolution");
            // The listener reconnects only for this request code and only when the user finished
            // the resolution with RESULT_OK.
            MCSLifecycle.registerResultListener(new MCSLifecycle.ActivityResultListener() {
                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    if (requestCode == RC_SIGN_IN) {
                        mResolvingConnectionFailure = false;
                        if (resultCode == Activity.RESULT_OK) {
                            mClient.connect();
                        }
                        else {
                            MCSLog.error("Can not connect to Google Play Games");
                        }
                    }
                }
            });

            try {
                result.startResolutionForResult(activity, RC_SIGN_IN);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent. Attempt to connect
                // to get an updated ConnectionResult.
                mClient.connect();
            }
        } else {
            MCSLog.v("MCSGoogleQueue has no resolution error");
            int errorCode = result.getErrorCode();
            // Shown when there is no resolution; the method still returns false, so the caller
            // reports a login error.
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, RC_SIGN_IN);
            if (errorDialog != null) {
                errorDialog.show();
            }
        }
        return false;
    }
}

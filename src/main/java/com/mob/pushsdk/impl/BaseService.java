/*
 * Runs an abstract service on one HandlerThread, created when the instance is built. Every request
 * and lifecycle event is posted to the host handler and handled there one at a time, so subclasses
 * see their hooks on a single thread in posting order. start stores the client, registers the
 * hooks and posts START; stop removes them and posts STOP, after which the looper quits and is
 * never made again for this instance.
 */
package com.mob.pushsdk.impl;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.mob.MobSDK;
import com.mob.pushsdk.base.PLog;
import com.mob.tools.utils.DeviceHelper;

import java.util.Arrays;

/**
 * In-process service host.
 * 1. The service runs on its own looper thread; client requests go to dispatchMessage there, with a reply callback.
 * 2. Network changes, the app going to the foreground or background, and memory trims reach the lifecycle hooks.
 * 3. dispatch hands the service's events to the client.
 */
public abstract class BaseService {
	private static final int START = 1, REQUEST = 2, NETWORK = 3, RESUME = 4, PAUSE = 5, APP_STATE = 6, STOP = 7;

	/**
	 * Declared before host so that this field is already set when host is built from it.
	 */
	protected Looper looper = newLooper();                    // the service thread
	private final Handler host = new Handler(looper, new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Any throwable from a hook is logged and dropped, so one failing message does not end
			// the service thread.
			try {
				if (msg.what == START) {
					onStart();
				} else if (msg.what == REQUEST) {
					Object[] request = (Object[]) msg.obj;
					dispatchMessage((Message) request[0], (Handler.Callback) request[1]);
				} else if (msg.what == NETWORK) {
					onNetworkChanged(networkType());
				} else if (msg.what == RESUME) {
					onResume();
				} else if (msg.what == PAUSE) {
					onPause();
				} else if (msg.what == APP_STATE) {
					onAppState(msg.arg1);
				} else if (msg.what == STOP) {
					onStop();
					// quitSafely ends the loop once the messages already due have run; later posts
					// are not delivered.
					looper.quitSafely();
				}
			} catch (Throwable t) {
				PLog.getInstance().d(t);
			}
			return true;
		}
	});
	private final Hooks hooks = new Hooks();
	private Handler.Callback client;                          // gets the service events

	private static Looper newLooper() {
		HandlerThread thread = new HandlerThread("PushServiceHost");
		thread.start();
		return thread.getLooper();
	}

	/**
	 * Starts the service: registers the network and lifecycle hooks and calls onStart on the service thread.
	 *
	 * @param client gets the events the service dispatches; may be null
	 */
	public final void start(Handler.Callback client) {
		// Set before START is posted, so the client is in place when onStart runs and dispatches.
		this.client = client;
		Application app = (Application) MobSDK.getContext().getApplicationContext();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// From Android 13 a dynamic receiver takes an export flag; not exported limits it to
		// broadcasts from the system and this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			app.registerReceiver(hooks, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			app.registerReceiver(hooks, filter);
		}
		app.registerActivityLifecycleCallbacks(hooks);
		app.registerComponentCallbacks(hooks);
		host.sendEmptyMessage(START);
	}

	/** A client request: handed to dispatchMessage on the service thread; results come back through reply. */
	public final void send(Message request, Handler.Callback reply) {
		// The request is copied with Message.obtain because the caller may recycle its message
		// before the service thread reads it.
		host.obtainMessage(REQUEST, new Object[]{Message.obtain(request), reply}).sendToTarget();
	}

	/** Stops the service: unregisters the hooks, calls onStop and ends the service thread. */
	public final void stop() {
		Application app = (Application) MobSDK.getContext().getApplicationContext();
		// unregisterReceiver throws when the receiver is not registered, e.g. stop without start;
		// the error is logged and stop goes on.
		try {
			app.unregisterReceiver(hooks);
		} catch (Throwable t) {
			PLog.getInstance().d(t);
		}
		app.unregisterActivityLifecycleCallbacks(hooks);
		app.unregisterComponentCallbacks(hooks);
		host.sendEmptyMessage(STOP);
	}

	/** Hands a service event to the client. */
	protected final void dispatch(Message msg) {
		// Runs the client on the calling thread; events sent with no client are dropped.
		if (client != null) {
			client.handleMessage(msg);
		}
	}

	/** The network type in the codes PushService uses: 0 none or other, 1 wifi, 2 2G, 3 3G, 4 4G. */
	private static int networkType() {
		String type = DeviceHelper.getInstance(MobSDK.getContext()).getNetworkType();
		// A name not in the list gives -1 from indexOf and so 0, e.g. "4G" gives 4 and "5G" gives
		// 0.
		return Math.max(0, Arrays.asList("none", "wifi", "2G", "3G", "4G").indexOf(type));
	}

	protected abstract void dispatchMessage(Message msg, Handler.Callback callback);

	protected abstract int getServiceType();

	protected void onStart() {
	}

	protected void onAliveCheck() {
	}

	protected void onNetworkChanged(int type) {
	}

	/** The app came to the foreground. */
	protected void onResume() {
	}

	/** The app went to the background. */
	protected void onPause() {
	}

	protected void onStop() {
	}

	/** The app state changed; state is a ComponentCallbacks2 trim level. */
	protected void onAppState(int state) {
	}

	/**
	 * One object serves as the connectivity receiver, the activity lifecycle callbacks and the
	 * trim callbacks. Each hook only posts a message, so the work runs on the service thread.
	 */
	private class Hooks extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
		private int started;                                  // activities started and not stopped

		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent is ignored; the type is read again on the service thread when the message
			// is handled.
			host.sendEmptyMessage(NETWORK);
		}

		@Override
		public void onActivityStarted(Activity activity) {
			// RESUME is posted when the count goes from 0 to 1 and PAUSE when it returns to 0.
			// Moving between two activities, where the new one starts before the old one stops,
			// posts neither.
			if (started++ == 0) {
				host.sendEmptyMessage(RESUME);
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			if (--started == 0) {
				host.sendEmptyMessage(PAUSE);
			}
		}

		@Override
		public void onTrimMemory(int level) {
			host.obtainMessage(APP_STATE, level, 0).sendToTarget();
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
		}

		@Override
		public void onLowMemory() {
		}
	}
}

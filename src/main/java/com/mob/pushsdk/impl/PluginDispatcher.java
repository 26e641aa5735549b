/*
 * Sits between the push channel and the notification display. onReceive hops to the service
 * thread's handler, turns the JSON payload into a message, shows it through
 * PushNotificationManager and queues its ack with MessageAckManager. init must run before
 * onReceive, because the handler is only created there. A separate ServerWorker, started by
 * loadPlugins and ended by release, runs a HandlerThread whose handler gives each posted Message
 * to the plugin's callback.
 */
package com.mob.pushsdk.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.base.PLog;
import com.mob.pushsdk.plugins.PluginManager;
import com.mob.tools.utils.Hashon;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands on what the push channel receives: each payload, a JSON object {"messageId", "title", "content", "extras"},
 * becomes a MobPushNotifyMessage that is shown as a notification and acked. Plugin events go to the vendor plugin
 * on the plugin worker thread, which runs once a plugin config is loaded.
 */
public class PluginDispatcher {
	private static PluginDispatcher instance;

	private Handler handler;                                  // on the service thread
	private ServerWorker worker;

	public static synchronized PluginDispatcher getInstance() {
		if (instance == null) {
			instance = new PluginDispatcher();
		}
		return instance;
	}

	/** Shows a pushed message as a notification; its id comes from the message id. */
	public static void onShowNotify(MobPushNotifyMessage msg) {
		if (msg != null) {
			// The same message id always gives the same notification id, so a repeated message
			// replaces the one shown. For example, "abc" becomes "abc".hashCode() = 96354.
			PushNotificationManager.getInstance().showNotify(String.valueOf(msg.getMessageId()).hashCode(), msg);
		}
	}

	public void init(BaseService service) {
		handler = new Handler(service.looper);
	}

	public synchronized void loadPlugins(HashMap<String, Object> config) {
		// Only the first non-null config starts a worker, and its contents are not read. After
		// release, the next config starts a fresh worker.
		if (config != null && worker == null) {
			worker = new ServerWorker();
		}
	}

	/** The plugin worker; null while no plugin config is loaded. */
	public synchronized ServerWorker getServerWorker() {
		return worker;
	}

	/** A pushed payload from the channel thread: parsed, shown and acked on the service thread. */
	public void onReceive(final byte[] payload) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// A payload that parses to no map is logged and dropped. Any exception, such
					// as a non-String field failing its cast, is caught and logged rather than
					// thrown out of the runnable.
					HashMap<String, Object> map = new Hashon().fromJson(new String(payload, "UTF-8"));
					if (map == null) {
						PLog.getInstance().w("push payload is no JSON object");
						return;
					}
					MobPushNotifyMessage msg = new MobPushNotifyMessage();
					msg.setMessageId((String) map.get("messageId"));
					msg.setTitle((String) map.get("title"));
					msg.setContent((String) map.get("content"));
					Object extras = map.get("extras");
					if (extras instanceof Map) {
						// Keys and values of the extras are stored as their String.valueOf text,
						// whatever type the parser produced.
						for (Map.Entry<?, ?> e : ((Map<?, ?>) extras).entrySet()) {
							msg.getExtrasMap().put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
						}
					}
					onShowNotify(msg);
					// false leaves this ack to the batched report instead of sending it at once.
					MessageAckManager.getInstance().ackMessage(msg.getMessageId(), false);
				} catch (Throwable t) {
					PLog.getInstance().d(t);
				}
			}
		});
	}

	/** Ends the plugin worker thread. */
	public synchronized void release() {
		if (worker != null) {
			// quitSafely still delivers messages already queued before the thread stops.
			worker.thread.quitSafely();
			worker = null;
		}
	}

	/** Delivers plugin events to the vendor plugin on its own thread. */
	public static class ServerWorker {
		private final HandlerThread thread = new HandlerThread("PushPluginWorker");
		private final Handler handler;

		ServerWorker() {
			thread.start();
			// The plugin is the handler's callback, so every Message sent through post is handled
			// on the PushPluginWorker thread.
			handler = new Handler(thread.getLooper(), PluginManager.getPlugin());
		}

		public void post(Message msg) {
			handler.sendMessage(msg);
		}
	}
}

/*
 * Stand-in for the push SDK's server calls. Each call posts {"op": ..., arguments} as JSON to the push server at the
 * "host:port" that the setting (system property) mobpush.server names, and reads {"status": ..., "res": ...}.
 * Callback calls run on one worker thread; requestToken answers on the caller's thread.
 */
package com.mob.pushsdk.biz;

import com.mob.pushsdk.base.PLog;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.ResHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PushOperations {
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "push-operations");
			t.setDaemon(true);
			return t;
		}
	});

	public static void getRegistrationId(OperationCallback callback) {
		async(callback, "rid");
	}

	public static void bindPhoneNumber(String rid, String phone, OperationCallback callback) {
		async(callback, "bindPhone", "rid", rid, "mobile", phone);
	}

	public static void reportPluginRegId(String pluginRegId) {
		async(null, "pluginRegId", "ids", new String[]{pluginRegId});
	}

	public static void reportHwId(String[] ids, String mobRegId, OperationCallback callback) {
		async(callback, "hwId", "ids", ids, "rid", mobRegId);
	}

	/** A null alias deletes it. */
	public static void setAlias(String alias, OperationCallback callback) {
		async(callback, "setAlias", "alias", alias);
	}

	public static void getAlias(OperationCallback callback) {
		async(callback, "getAlias");
	}

	/** operation 1 adds the tags, 2 deletes them. */
	public static void updateTags(String[] tags, int operation, OperationCallback callback) {
		async(callback, "updateTags", "tags", tags, "operation", operation);
	}

	public static void getTags(OperationCallback callback) {
		async(callback, "getTags");
	}

	public static void reportClick(String[] messageIds, OperationCallback callback) {
		async(callback, "click", "ids", messageIds);
	}

	public static void reportAck(String[] messageIds, OperationCallback callback) {
		async(callback, "ack", "ids", messageIds);
	}

	/** "token" and the channel "nodes" the server gives this device; null when the server cannot be reached. */
	public static HashMap<String, Object> requestToken(boolean forceRefresh) {
		try {
			HashMap<String, Object> reply = call("token", "force", forceRefresh);
			return ResHelper.forceCast(reply.get("res"));
		} catch (Throwable t) {
			PLog.getInstance().d("push requestToken failed: " + t);
			return null;
		}
	}

	/** The vendor plugin setup; no phone maker's plugin ships with this app, so there is none. */
	public static HashMap<String, Object> getPluginConfig() {
		return null;
	}

	private static void async(final OperationCallback callback, final String op, final Object... args) {
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				Object res = null;
				int status;
				Throwable error = null;
				try {
					HashMap<String, Object> reply = call(op, args);
					status = ResHelper.forceCast(reply.get("status"), -1);
					res = reply.get("res");
				} catch (Throwable t) {
					status = -1;
					error = t;
				}
				if (callback == null) {
					return;
				}
				if (status == 200) {
					callback.onSuccess(res);
				} else {
					callback.onFailure(status, error);
				}
			}
		});
	}

	private static HashMap<String, Object> call(String op, Object... args) throws Exception {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("op", op);
		for (int i = 0; i < args.length; i += 2) {
			request.put((String) args[i], args[i + 1]);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL("http://" + System.getProperty("mobpush.server") + "/").openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json");
		try {
			try (OutputStream out = conn.getOutputStream()) {
				out.write(new Hashon().toJson(request).getBytes("UTF-8"));
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
				byte[] buf = new byte[4096];
				for (int n; in != null && (n = in.read(buf)) > 0; ) {
					body.write(buf, 0, n);
				}
			}
			HashMap<String, Object> reply = new Hashon().fromJson(body.toString("UTF-8"));
			if (reply == null) {
				reply = new HashMap<String, Object>();
				reply.put("status", conn.getResponseCode());
			}
			return reply;
		} finally {
			conn.disconnect();
		}
	}
}

/*
 * Keeps one UDP push channel open to a server node and routes in-process control messages for
 * notifications, plugins and settings. connectInBackground starts a worker thread that holds
 * socketLock while newUdpSocket fetches a token and node list, sends a connect packet, then blocks
 * reading server packets; when the socket closes or fails, the finally block calls
 * scheduleReconnect, which retries with growing delays. Closing the socket from restartSocket
 * (after network, IP, resume or ping-timeout events) is how a running receive loop is stopped and
 * restarted. Heartbeat and IP-check alarms feed pingReceiver, which drives ping and checkIpChanged
 * on the handler thread. Fields are shared between that handler thread and the socket thread
 * without synchronization, apart from socketLock around connection attempts.
 */
package com.mob.pushsdk.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.commons.LockAction;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushLocalNotification;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.base.PLog;
import com.mob.pushsdk.biz.PushCache;
import com.mob.pushsdk.biz.PushOperations;
import com.mob.pushsdk.util.ByteHelper;
import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.FileLocker;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.ResHelper;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Mob push消息服务实现类
 * 1、 根据网络状态和心跳频率来决定重连策略
 * 2、 启动时拉取必要的远程配置参数
 * 3、 根据网络状态及IP地址来决定是否重连/断开后重新连接
 */
public class PushService extends BaseService {

	private DatagramSocket socket;                            // 接收socket
	private Handler handler;                                  // 处理消息Handler
	private BroadcastReceiver pingReceiver;                   // 定时检测连接状态广播
	private PushMessageHandler messageHandler;				  // 消息处理器
	private PendingIntent pingPendingIntent;                  // 发送PING请求PendingIntent
	private PendingIntent checkIpPendingIntent;               // 检测IP变化PendingIntent

	/**
	 * -1 means no network type has been seen yet, and 0 (no network or an unknown type) blocks
	 * every connection attempt in connectInBackground and newUdpSocket.
	 */
	private int lastNetworkType = -1;                         // 上一次网络连接类型
	private String localIp = null;                            // 当前设备IP
	private int serverPort = 9999;                            // 推送通道端口号
	private String serverIp = null;                           // 服务器IP
	private int pingInterval = 180;                           // 心跳频率，即ping消息发送频率，默认为3分钟
	private int pingTimeoutCounts = 11;                       // 连接超时之前，发送PING消息的次数
	/**
	 * Incremented by each ping sent and reset to 0 by any packet received, so it counts pings sent
	 * since the server last answered.
	 */
	private int pingSendCounts = 0;                           // 发送ping消息的记录
	private int checkIpInterval = 60 * 60;                    // 检测IP变化频率，默认是1小时
	private int reportAckTime = 60;                            // 消息收到回执频率
	/**
	 * Reset to 0 only when the server's connect ack carries no error body; scheduleReconnect uses
	 * it to pick its delay and whether to retry on the same thread.
	 */
	private int udpConnectFailCount = 0;				      // udp连接失败次数

	private boolean pingAlive = false;                        // 实时保持的心跳状态
	private boolean isStopped = false;                        // push服务停止
	/**
	 * Lets only one thread at a time run newUdpSocket through connectInBackground; the direct
	 * retries in scheduleReconnect run while the lock is still held.
	 */
	private Lock socketLock = new ReentrantLock();       // 创建UDP锁

	private boolean receiverRegistered = false;               // 广播接收器注册

	/**
	 * Starts with the stop flag taken from PushCache, so a stop made earlier still holds after the
	 * service is created; the handler runs on the inherited looper.
	 */
	public PushService() {
		isStopped = isPushEnabled();
		handler = new Handler(looper, createHandlerCallback());
	}


	/**
	 * Runs on the handler's looper: 1 and 2 register and unregister the alarm receiver, 3 and 4
	 * send a ping, and 5 reconnects on this thread, so the scheduleReconnect sleeps block this
	 * looper.
	 */
	private Handler.Callback createHandlerCallback() {
		return new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what == 1) {//启动连接并绑定广播
					connect();
				}else if(msg.what == 2) {//结束连接并解绑广播
					disconnect();
				}else if(msg.what == 3){//启动ping的广播
					PLog.getInstance().d("pushService ping alive = " + pingAlive);
					if(PushService.this.pingAlive){
						AlarmManager am = (AlarmManager) MobSDK.getContext().getSystemService(Context.ALARM_SERVICE);
						Intent intent = new Intent("com.mob.push.intent.PING");
						intent.setPackage(MobSDK.getContext().getPackageName());
						// A new PendingIntent with the same request code and an equal intent
						// matches the armed PING alarm, so cancel removes it before ping arms a
						// fresh one.
						am.cancel(PendingIntent.getBroadcast(MobSDK.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
					}
					PushService.this.ping();
				}else if(msg.what == 4) {//执行ping操作
					ping();
				}else if(msg.what == 5) {//根据connectAckReceiver结果，判断是否新建udp连接
					// msg.obj must be a Boolean, or the cast throws.
					boolean forceFreshToken = (Boolean)msg.obj;
					// 重连
					scheduleReconnect(forceFreshToken);
				}
				return false;
			}
		};
	}

	/**
	 * Returns PushCache.isPushStopped() as it stands; the constructor uses it to set isStopped.
	 */
	public boolean isPushEnabled() {
		return PushCache.isPushStopped();
	}

	/**
	 * Routes by msg.what; codes without a branch here fall through to a lazily created
	 * PushMessageHandler, so a new code must be added before the final else or it will go there.
	 */
	@Override
	protected void dispatchMessage(Message msg, Handler.Callback callback) {
		if(msg.what == 2114) {//发送本地消息
			Bundle data = msg.getData();
			if (data != null) {
				MobPushLocalNotification notification = (MobPushLocalNotification) data.getSerializable("notification");
				if (notification != null) {
					MobPushNotifyMessage mobPushNotifyMessage = LocalNotificationManager.getInstance().getNotification(notification.getNotificationId());
					Bundle bundle = new Bundle();
					// Reply code 0 means a notification with this id already exists and nothing
					// was added; code 1 means it was added now.
					if (mobPushNotifyMessage != null) {
						bundle.putInt("code", 0);
					} else {
						LocalNotificationManager.getInstance().addNotification(notification);
						bundle.putInt("code", 1);
					}
					Message message = new Message();
					message.setData(bundle);
					// The reply is a new Message with what 0 that carries only the code bundle.
					callback.handleMessage(message);
				}
			}
		} else if (msg.what == 2113) {
			int icon = msg.getData().getInt("icon");
			PushNotificationManager.getInstance().setNotifyIcon(icon);
		} else if (msg.what == 2112) {
			PushCache.setNotifyIconHidden(msg.getData().getBoolean("hidden"));
		} else if (msg.what == 2111) {
			PushCache.setShowDetail(msg.getData().getBoolean("show"));
			PushNotificationManager.getInstance().updateShowDetail();
		} else if (msg.what == 2001) {
			// Closing the socket makes the blocked receive throw, which ends the receive loop; the
			// stop flag is also saved so it holds after a restart.
			if (!isStopped) {
				isStopped = true;
				if (socket != null) {
					socket.close();
				}
				PushCache.setPushStopped(true);
			}
		} else if (msg.what == 2002) {
			// Resuming reconnects with forceFreshToken true, so a new token is requested before
			// the connect packet.
			if (isStopped) {
				isStopped = false;
				PushCache.setPushStopped(false);
				connectInBackground(true);
			}
		} else if (msg.what == 2004) {
			Bundle data = msg.getData();
			if (data != null) {
				PushCache.setNotifyDisabled(data.getBoolean("disable"));
			}
		} else if (msg.what == 1003) {
			callback.handleMessage(msg);
		} else if (msg.what == 2003) {
			Bundle data = msg.getData();
			if (data != null) {
				MessageAckManager.getInstance().ackMessage(data.getString("messageId"), true);
			}
		} else if (msg.what == 2102) {
			Bundle bundle = msg.getData();
			if (bundle != null) {
				MobPushLocalNotification localNotification = (MobPushLocalNotification) bundle.getSerializable("notification");
				if (localNotification != null) {
					LocalNotificationManager.getInstance().addNotification(localNotification);
				}
			}
		} else if (msg.what == 2103) {
			LocalNotificationManager.getInstance().removeAllNotifications();
		} else if (msg.what == 2101) {
			Bundle bundle = msg.getData();
			if (bundle != null) {
				int notificationId = bundle.getInt("notificationId");
				LocalNotificationManager.getInstance().removeNotification(notificationId);
			}
		} else if (msg.what == 2104) {//插件事件
			try {
				Message message = new Message();
				message.setData(msg.getData());
				message.what = msg.what;
				PluginDispatcher.getInstance().getServerWorker().post(message);
			} catch (Throwable t) {
				PLog.getInstance().d("MobPush plugin receiver ServerWorker error:" + t);
			}
		} else if (msg.what == 2106) {
			boolean result = msg.getData().getBoolean("result");
			if ("alias".equals(msg.getData().getString("operation"))) {
				com.mob.pushsdk.plugins.callback.AliasCallback.getInstance().onResult(result, null);
			} else {
				List<String> tags = (List<String>) msg.getData().getSerializable("extra");
				com.mob.pushsdk.plugins.callback.TagsCallback.getInstance().onResult(result, tags);
			}

		} else if (msg.what == 2105) {//负责分发是否显示通知
			Bundle data = msg.getData();
			if (data == null) {
				return ;
			}

			// onShowNotify is always called; an action of -1 stops here, and any other action
			// reposts the same data to the plugin worker as a 2104 event.
			MobPushNotifyMessage message = (MobPushNotifyMessage) data.getSerializable("msg");
			PluginDispatcher.onShowNotify(message);
			//如果不显示(默认)
		 	if (data.getInt("action") == -1) {
				return ;
			}
			Message pluginMessage = new Message();
			pluginMessage.setData(msg.getData());
			pluginMessage.what = 2104;
			try {
				PluginDispatcher.getInstance().getServerWorker().post(pluginMessage);//发给插件
			} catch (Throwable t) {
				PLog.getInstance().d("pushService plugin_show_notify error:" + t);
			}
		} else if (msg.what == 2109) {
			//发送定制消息
			Bundle data = msg.getData();
			if (data != null) {
				String json = data.getString("tailorNotification");
				PushCache.setTailorNotification(json);
				PushNotificationManager.getInstance().setTailorNotification(json);
			}
		} else if (msg.what == 2110) {
			//删除定制消息
			PushCache.setTailorNotification("");
			// The cache stores an empty string while the manager is given null; both are treated
			// here as clearing the custom notification.
			PushNotificationManager.getInstance().setTailorNotification(null);
		} else {
			// Created on first use, then reused for every later unhandled code.
			if (messageHandler == null) {
				messageHandler = new PushMessageHandler();
			}
			messageHandler.dispatch(msg, callback);
		}
	}

	@Override
	protected final void onStart() {
		// Registers the notification open and delete receiver, sets up local notifications and the
		// plugin dispatcher, then starts the first connection without forcing a fresh token.
		super.onStart();

		// 注册通知的点击广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mob.push.intent.NOTIFICATION_OPENED");
		filter.addAction("com.mob.push.intent.NOTIFICATION_DELETE");
		registerAppReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					// 通知角标--处理逻辑在{@code PushNotificationManager}
					String action = intent.getAction();
					if(action.equals("com.mob.push.intent.NOTIFICATION_OPENED")){
						// 此处处理启动Activity
						Bundle bundle = intent.getExtras();
						// requestCode is the notification id; it is removed from the extras before
						// msg is read and the badge count is updated.
						int notificationId = bundle.getInt("requestCode");
						bundle.remove("requestCode");
						MobPushNotifyMessage msg = ResHelper.forceCast(bundle.getSerializable("msg"), null);
						PushService.this.launchActivity(context, msg);
						//统计用户点击信息
						if (msg != null && com.mob.pushsdk.plugins.PluginManager.getPlugin() == null) {
							// Clicks are reported here only when no plugin is installed.
							PushOperations.reportClick(new String[]{msg.getMessageId()}, null);
						}
						//处理角标清十递减逻辑
						PushNotificationManager.getInstance().onNotificationRemoved(notificationId);
					}else if(action.equals("com.mob.push.intent.NOTIFICATION_DELETE")){
						//处理角标清十递减逻辑
						Bundle bundle = intent.getExtras();
						int notificationId = bundle.getInt("requestCode");
						PushNotificationManager.getInstance().onNotificationRemoved(notificationId);
					}
				} catch (Throwable t) {
					PLog.getInstance().d(t);
				}
			}
		}, filter);

		//初始化本地通知
		LocalNotificationManager.getInstance();
		//初始化插件dispatcher
		PluginDispatcher.getInstance().init(this);

		connectInBackground(false);
	}

	/**
	 * 注册只接收本应用发出广播的接收器
	 */
	private static void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the receiver is registered as not exported, so only this app's own
		// broadcasts reach it; older versions register it plainly.
		Context context = MobSDK.getContext();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * A message whose extras hold mobpush_link_k gets a VIEW-style intent built from that link,
	 * with mobpush_link_v passed as the "data" extra; otherwise, unless launching is disabled, the
	 * default launch intent carries the message as "msg".
	 */
	private void launchActivity(Context context, MobPushNotifyMessage msg) {
		Intent intent = null;
		try {
			String pkgName = null;
			if (msg != null && msg.getExtrasMap() != null && msg.getExtrasMap().containsKey("mobpush_link_k")) {
				HashMap<String, String> params = msg.getExtrasMap();
				pkgName = params.get("mobpush_link_pkg");
				String link = params.get("mobpush_link_k");
				if (!TextUtils.isEmpty(link)) {
					intent = new Intent();
					Uri uri = Uri.parse(link);
					intent.setData(uri);
					if (params.containsKey("mobpush_link_v")) {
						String v = params.get("mobpush_link_v");
						Bundle bundle = new Bundle();
						bundle.putString("data", v);
						intent.putExtras(bundle);
					}
				}
			}

			// The launch intent is used only when no link intent was built and launching is not
			// disabled in PushCache.
			if (!PushCache.isLaunchDisabled() && intent == null) {
				intent = createLaunchIntent();//默认被启动的App
				Bundle bundle = new Bundle();
				bundle.putSerializable("msg", msg);
				intent.putExtras(bundle);
			}
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// For mobpush_link_pkg, "2" means no launch, "1" leaves the intent without a
				// package so any app may handle it, and any other value pins that package; a
				// missing or blank value pins this app's own package.
				if (pkgName != null && !TextUtils.isEmpty(pkgName.trim())) {
					if (pkgName.trim().equals("2")) {//尚无pkg动作
						return;//不启动app
					}
					if (!pkgName.trim().equals("1")) {//public
						intent.setPackage(pkgName.trim());
					}
				} else {
					intent.setPackage(context.getPackageName());
				}
				com.mob.pushsdk.util.ActivityHelper.startActivity(intent);
			}
		} catch (Throwable t) {
			PLog.getInstance().d("MobPush launchActivity error: " + t);
		}
	}

	/**
	 * Prefers an activity answering "<package>.default.MAIN" when ActivityHelper reports one, then
	 * falls back to the package's launcher intent; it returns null when neither exists, and
	 * CLEAR_TOP brings an existing instance forward.
	 */
	private Intent createLaunchIntent() {
		Context context = MobSDK.getContext();
		String packageName = context.getPackageName();
		Intent intent = new Intent(packageName + ".default.MAIN");
		if (!com.mob.pushsdk.util.ActivityHelper.isIntentAvailable(context, packageName, intent)) {
			intent = null;
		}

		if (intent == null) {
			intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		}

		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		return intent;
	}

	@Override
	protected void onAliveCheck() {
		// 检测UDP是否连接
		PLog.getInstance().d("pushService onServiceAliveCheck alive = " + pingAlive + ", pingInterval = " + pingInterval);
		// Called on resume, app state changes and every network change; it cancels the pending
		// heartbeat and restarts the socket, so each of these events forces a reconnect.
		AlarmManager am = (AlarmManager) MobSDK.getContext().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.mob.push.intent.PING");
		intent.setPackage(MobSDK.getContext().getPackageName());
		am.cancel(PendingIntent.getBroadcast(MobSDK.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		restartSocket();// 重连UDP
	}

	/**
	 * 重新连接Socket
	 */
	private void restartSocket() {
		// Clearing the ping count first keeps the next heartbeat from counting as a timeout; an
		// open socket is only closed here because the receiving thread's finally block does the
		// reconnect, and only a missing or already closed socket starts a new thread directly.
		pingSendCounts = 0;
		PLog.getInstance().d("pushService restartSocket socket isClosed = " + (socket == null ? null : socket.isClosed()));
		if (socket != null && !socket.isClosed()) {
			socket.close();
		} else {
			socket = null;
			connectInBackground(false);
		}
	}

	/**
	 * 后台线程UDP连接
	 */
	private void connectInBackground(final boolean forceFreshToken) {
		// Returns without a thread when stopped, when isForb is set, or when there is no network;
		// the network type it records here is later compared in onNetworkChanged.
		if (isStopped || MobPush.isForb) {
			return;
		}

		lastNetworkType = getNetworkTypeCode();
		if (lastNetworkType == 0) {
			return ;
		}

		new Thread() {
			@Override
			public void run() {
				try {
					// A thread that cannot get the lock within 120 seconds gives up without
					// retrying, leaving the connection to the thread that holds it.
					if (socketLock.tryLock(120, TimeUnit.SECONDS)) {
						try {
							newUdpSocket(forceFreshToken);
						} finally {
							socketLock.unlock();
						}
					}
				} catch (Throwable t) {
					PLog.getInstance().d("pushService start new udp socket error:" + t);
				}
			}
		}.start();
	}

	/**
	 * 接收来自服务器的消息，相当于客户端
	 */
	private void newUdpSocket(boolean forceFreshToken) {
		// Blocks its thread for the whole connection: token request, connect handshake, then an
		// endless receive loop; every exit after the socket is created goes through the finally
		// block, which reconnects.
		if (isStopped || MobPush.isForb) {
			PLog.getInstance().d("pushService newUdpSocket isStopped");
			return;
		}

		lastNetworkType = getNetworkTypeCode();
		if (lastNetworkType == 0) {
			PLog.getInstance().d("pushService lastNetworkType is 0");
			return ;
		}
		PLog.getInstance().d("pushService newUdpSocket forceFreshToken = " + forceFreshToken);

		// 获取Mob Push的token和服务器节点数据
		HashMap<String, Object> res = PushOperations.requestToken(forceFreshToken);

		// Without a token or a server ip from the first node it returns before the try, so no
		// reconnect is scheduled and the next attempt waits for an outside trigger such as a
		// network change or resume.
		String token = null;
		if (res != null) {
			token = (String) res.get("token");
		}

		if (TextUtils.isEmpty(token)) {
			PLog.getInstance().d("pushService newUdpSocket token is null");
			return;
		}

		// 解析服务器节点数据
		int reconnectTime = parseServerConfig(res.get("nodes")); // in seconds
		if (TextUtils.isEmpty(serverIp)) {
			PLog.getInstance().d("pushService newUdpSocket serverIp is null");
			return;
		}

		MessageAckManager.getInstance().setReportAckTime(reportAckTime);

		try {
			Message message = new Message();
			message.what = 1004;
			dispatch(message);
			MessageAckManager.getInstance();
		} catch (Throwable t) {
			PLog.getInstance().d("pushService reconnet socket error:" + t);
		}

		//动态加载插件
		PluginDispatcher.getInstance().loadPlugins(PushOperations.getPluginConfig());


		PLog.getInstance().d("pushService token = ***, ip = " + serverIp + ":" + serverPort + ", pingInterval = " + pingInterval + ""
				+ ", pingTimeoutCounts = " + pingTimeoutCounts + ", linkSoTimeout = " + reconnectTime);


		boolean tokenInvalid = false;
		try {
			socket = new DatagramSocket();
			// The reconnect time in seconds limits only the wait for the connect ack; the default
			// of 30 gives 30000 ms, and the receive loop later clears the limit.
			socket.setSoTimeout(reconnectTime * 1000);
			InetAddress serverAddress = InetAddress.getByName(serverIp);
			InetSocketAddress inetSocketAddress = new InetSocketAddress(serverAddress, serverPort);
			socket.connect(inetSocketAddress);
			socket.setReuseAddress(true);
			PLog.getInstance().d("pushService connect local " + (socket == null ? null : "" + socket.getLocalAddress() + socket.getLocalPort()));

			// 发起连接消息
			ByteBuffer buffer = ByteBuffer.allocate(26);
			// The connect packet is always 26 bytes: a version byte of 1, the token bytes, then
			// zero padding, so a 20-byte token is followed by 5 zero bytes; a token longer than 25
			// bytes makes put throw, which is logged before the reconnect.
			byte version = 1;
			buffer.put(version);// 版本
			buffer.put(token.getBytes());
			DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity(), inetSocketAddress);
			socket.send(packet);
			// 等待服务端连接ACK消息并获取客户端IP和PORT
			byte[] connectAckByte = new byte[128];
			DatagramPacket connectAckPacket = new DatagramPacket(connectAckByte, connectAckByte.length);
			socket.receive(connectAckPacket);
			byte[] connectAckData = connectAckPacket.getData();
			PLog.getInstance().d("pushService connectAck = " + connectAckData[0]);

			//收到任何消息都重置
			pingSendCounts = 0;
			// A first byte of 2 is the only accepted ack type; any other value falls through to
			// the finally block and reconnects without resetting the fail count.
			if (2 == ByteHelper.toUnsigned(connectAckData[0])) {
				byte[] lengthBytes = new byte[]{connectAckData[1], connectAckData[2]};
				int length = ByteHelper.readShort(lengthBytes, 0);
				if (length > 0) {
					// 连接回执带有内容时结束本次连接
					length = length > connectAckData.length - 3 ? connectAckData.length - 3 : length;
					// A length field larger than the buffer is cut to the bytes left after the
					// 3-byte header: 128 - 3 = 125, so a length of 300 copies 125 bytes.
					byte[] connectBytes = new byte[length];
					System.arraycopy(connectAckData, 3, connectBytes, 0, connectBytes.length);
					// 分析连接返回消息，防止错误。
					HashMap<String, Object> connectResp = new Hashon().fromJson(new String(connectBytes, "UTF-8"));
					if (connectResp != null) {
						int status = ResHelper.forceCast(connectResp.get("status"), 0);
						// Status 4006 or 4007 in the error body sets tokenInvalid, so the
						// reconnect in finally asks for a fresh token.
						if (status == 4006 || status == 4007) { // 失效token。强制重新绑定。
							tokenInvalid = true;
						}
					}
					PLog.getInstance().d("pushService connectAck errorMsg = " + new String(connectBytes, "UTF-8"));
					return;
				}
				// Only a clean ack resets the fail count and registers the alarm receiver through
				// message 1.
				udpConnectFailCount = 0;
				handler.sendEmptyMessage(1);// 注册广播

				//准备接收消息
				byte[] dataByte = new byte[1024];
				PLog.getInstance().d("pushService receive msg isStopped = " + isStopped);

				// Leaves the loop only when the stop flag is seen, a receive throws (socket closed
				// or network error), or a type 4 packet carries a body.
				while (true) {
					if (isStopped) {
						break;
					}
					try {
						// getData returns the whole 1024-byte buffer, so clearing it keeps bytes
						// from a longer earlier packet out of a shorter one.
						Arrays.fill(dataByte, (byte)0);
						DatagramPacket dataAckPacket = new DatagramPacket(dataByte, dataByte.length);
						// No timeout: the thread waits until a packet arrives or the socket is
						// closed from elsewhere.
						socket.setSoTimeout(0);//不设置超时
						socket.receive(dataAckPacket);
						byte[] data = dataAckPacket.getData();
						int protocol = ByteHelper.toUnsigned(data[0]);
						PLog.getInstance().d("pushService receive msg protocol = " + protocol + ", server:" + dataAckPacket.getAddress() + ",serverPort:" + dataAckPacket.getPort());
						if (4 == protocol) {// 服务器接收确认
							// 获取回执包长度，和内容进行分析
							byte[] tokenAckLengthBytes = new byte[]{data[1], data[2]};
							int tokenAckLength = ByteHelper.readShort(tokenAckLengthBytes, 0);
							PLog.getInstance().d("pushService receive pingAck length = " + tokenAckLength + ", pingSendCounts = " + pingSendCounts);
							// Any type 4 packet counts as a ping reply and clears the ping count.
							pingSendCounts = 0;
							if (tokenAckLength > 0) {
								// 回执带有内容时结束本次连接
								tokenAckLength = tokenAckLength > data.length - 3 ? data.length - 3 : tokenAckLength;
								byte[] tokenAckBytes = new byte[tokenAckLength];
								System.arraycopy(data, 3, tokenAckBytes, 0, tokenAckBytes.length);
								// 分析返回消息，防止错误。
								HashMap<String, Object> tokenAckResp = new Hashon().fromJson(new String(tokenAckBytes, "UTF-8"));
								if (tokenAckResp != null) {
									int status = ResHelper.forceCast(tokenAckResp.get("status"), 0);
									if (status == 4006 || status == 4007) { // 失效token。强制重新绑定。
										tokenInvalid = true;
									}
								}
								PLog.getInstance().d("pushService receive pingAck errorMsg = " + new String(tokenAckBytes, "UTF-8"));
								return;
							}
						} else if (5 == protocol) {// 接收结果ACK
							//获取结果长度，和内容，转给接收者。
							byte[] dataLength = new byte[]{data[1], data[2]};
							int dataAckLength = ByteHelper.readShort(dataLength, 0);
							PLog.getInstance().d("pushService receive msg length = " + dataAckLength);
							if (dataAckLength > 0) {
								// Clamped the same way: 1024 - 3 gives at most 1021 payload bytes.
								dataAckLength = dataAckLength > data.length - 3 ? data.length - 3 : dataAckLength;
								byte[] dataAckBytes = new byte[dataAckLength];
								System.arraycopy(data, 3, dataAckBytes, 0, dataAckBytes.length);
								// Type 5 payloads are handed to the plugin dispatcher; other
								// packet types are only logged.
								PluginDispatcher.getInstance().onReceive(dataAckBytes);
							}
						}

					} catch (Throwable t) {
						// Breaking out leads to the finally block, which closes the socket and
						// reconnects.
						PLog.getInstance().d("pushService socket receiver failed, error:" + t);
						break;
					}
				}
			}
		} catch (Throwable t) {
			PLog.getInstance().d("pushService socket conect or receiver fail, error:" + t);
		} finally {
			// Clearing the field lets restartSocket and ping see that no socket is open while the
			// reconnect runs.
			if (socket != null) {
				socket.close();
			}
			socket = null;
			scheduleReconnect(tokenInvalid);// 重连socket
		}
	}


	/**
	 * 连接失败后按失败次数延时重连
	 */
	private void scheduleReconnect(boolean forceFreshToken) {
		// Runs on the calling thread and sleeps there: each passed threshold adds its wait, so a
		// count of 8 sleeps 5 + 10 = 15 seconds, and a count above 30 sleeps 5 + 10 + 30 + 60 +
		// 180 = 285 seconds.
		handler.sendEmptyMessage(2);// 反注册广播
		try {
			if (udpConnectFailCount > 3) {
				Thread.sleep(5000);
			}
			if (udpConnectFailCount > 6) {
				Thread.sleep(10000);
			}
			if (udpConnectFailCount > 10) {
				Thread.sleep(30000);
			}
			if (udpConnectFailCount > 15) {
				Thread.sleep(60000);
			}
			if (udpConnectFailCount > 30) { //30时,中间3分钟
				Thread.sleep(60 * 3 * 1000);
			}
			// Until the count reaches 6 the retry calls newUdpSocket directly on this thread; from
			// 7 on it goes through connectInBackground, which checks the network type first and
			// starts a new thread.
			udpConnectFailCount++;
			PLog.getInstance().d("pushService udp connect failed, start new udp connect count:" + udpConnectFailCount);
			if (udpConnectFailCount <= 6) {
				// 重连socket
				newUdpSocket(forceFreshToken);
			} else {
				connectInBackground(forceFreshToken);
			}
		} catch (Throwable t) {
			PLog.getInstance().d("pushService udp connect failed, start new udp connect error:" + t);
		}
	}


	/**
	 * 分析服务器配置数据。返回UDP重连时间间隔
	 *
	 * @param nodes 服务器节点信息
	 */
	private int parseServerConfig(Object nodes) {
		// Only the first node is used; missing keys take defaults (port 0, ping 180 s, 11
		// timeouts, ack 60 s, reconnect 30 s), and 30 is also returned when the cast fails or the
		// list is empty.
		int reconnectTime = 30;
		try {
			List<HashMap<String, Object>> serverConfig = (List<HashMap<String, Object>>) nodes;
			if (serverConfig != null) {
				if (!serverConfig.isEmpty()) {
					HashMap<String, Object> server = serverConfig.get(0);// 取第一条
					serverIp = (String) server.get("ip");
					if (serverIp != null) {
						serverIp = serverIp.trim();
					}
					// These writes replace the fields read by ping, startHeartAlarm and the
					// connect code, so a new node list changes the heartbeat from the next alarm
					// on.
					serverPort = ResHelper.forceCast(server.get("port"), 0);
					pingInterval = ResHelper.forceCast(server.get("heartSpaceTime"), 3 * 60);
					pingTimeoutCounts = ResHelper.forceCast(server.get("serverCloseSpace"), 11);
					reportAckTime = ResHelper.forceCast(server.get("reportAckTime"), 60);
					reconnectTime = ResHelper.forceCast(server.get("reConnectTime"), 30);
					int relevanceActive = ResHelper.forceCast(server.get("relevanceActive"), 1);
					updateRelevanceActive(relevanceActive == 1);
				}
			}
		} catch (Throwable t) {
			PLog.getInstance().d(t);
		}
		return reconnectTime;
	}

	//是否需要关联推活
	private void updateRelevanceActive(final boolean isActive) {
		// Holds a file lock on ".sl" in the cache root while it reads, edits and rewrites the
		// package-name list stored in ".slc", so processes sharing that cache root do not
		// overwrite each other.
		try {
			synchronizeProcess(new File(ResHelper.getCacheRoot(MobSDK.getContext()), ".sl"), new LockAction() {
				@Override
				public boolean run(FileLocker locker) {
					try {
						String path = new File(ResHelper.getCacheRoot(MobSDK.getContext()), ".slc").getPath();
						ArrayList<String> packageNameList = (ArrayList<String>) ResHelper.readObjectFromFile(path);
						if (packageNameList == null) {
							packageNameList = new ArrayList<String>();
						}
						String packageName = MobSDK.getContext().getPackageName();
						// Adds this app's package once when it is not already listed, and never on
						// devices from either manufacturer checked below; when inactive, it
						// removes the package.
						if (isActive) {
							boolean addPackage = true;
							for (String p : packageNameList) {
								if (packageName.equals(p)) {
									addPackage = false;
									break;
								}
							}
							//OPPO、VIVO手机不写入推活标记
							if (Build.MANUFACTURER.equalsIgnoreCase("OPPO") || Build.MANUFACTURER.equalsIgnoreCase("VIVO")) {
								addPackage = false;
							}
							if (addPackage) {
								packageNameList.add(packageName);
							}
						} else {
							packageNameList.remove(packageName);
						}
						ResHelper.saveObjectToFile(path, packageNameList);
					} catch (Throwable t) {
						PLog.getInstance().d(t);
					}
					// Returning false makes synchronizeProcess release the file lock once the list
					// is saved.
					return false;
				}
			});
		} catch (Throwable t) {
			PLog.getInstance().d(t);
		}
	}

	@Override
	protected final void onNetworkChanged(int type) {
		// onAliveCheck runs for every change, even an unchanged type, so each call restarts the
		// socket; the code below restarts it again only when the type really changed and a
		// previous type is known.
		super.onNetworkChanged(type);
		onAliveCheck();
		if (type == lastNetworkType) {
			return;
		}
		localIp = DeviceHelper.getInstance(MobSDK.getContext()).getIPAddress();
		PLog.getInstance().d("onNetworkChanged type = " + type + ", lastNetworkType = " + lastNetworkType);
		// The first type seen is only recorded; the restart from onAliveCheck above already
		// applies.
		if (lastNetworkType == -1) {
			lastNetworkType = type;
			return;
		}

		switch (lastNetworkType) {// 上次网络肯定不为0，可以不做处理
			case 0:
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			default:
				break;
		}

		// Recording the new type before restartSocket means a repeated event of the same type
		// returns early.
		lastNetworkType = type;
		restartSocket();
	}


	/**
	 * 连接push Service时，同时注册广播
	 */
	private void connect() {
		// Runs on the handler thread after a clean connect ack; it registers the PING and CHECK_IP
		// receiver and arms both alarms, and disconnect unregisters the receiver through message 2
		// before each reconnect.
		receiverRegistered = true;
		if (pingReceiver == null) {
			pingReceiver = createPingReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mob.push.intent.PING");
		filter.addAction("com.mob.push.intent.CHECK_IP");
		registerAppReceiver(pingReceiver, filter);

		startHeartAlarm();
		startCheckIpAlarm();
	}

	/**
	 * 断开socket，同时，反注册广播
	 */
	private void disconnect() {
		// The flag keeps unregisterReceiver from running on a receiver that is not registered; any
		// error it throws is logged.
		if (pingReceiver != null && receiverRegistered) {
			try {
				MobSDK.getContext().unregisterReceiver(pingReceiver);
			} catch (Throwable t) {
				PLog.getInstance().d("pushService disconnect error:" + t);
			}
		}
		receiverRegistered = false;
	}


	/**
	 * 检测IP变化
	 */
	private void checkIpChanged() {
		String ip = DeviceHelper.getInstance(MobSDK.getContext()).getIPAddress();
		if (localIp == null || "0.0.0.0".equals(localIp)) {
			localIp = ip;
			return;
		}
		PLog.getInstance().d("checkIpChanged lastIp = " + localIp + ", now = " + ip);
		if (!localIp.equals(ip)) {
			localIp = ip;
			restartSocket();
		}
	}


	/**
	 * 创建定时广播接收者
	 */
	private BroadcastReceiver createPingReceiver() {
		// Ignores intents whose package is not this app's; a PING hands off to the handler thread
		// as message 4, while CHECK_IP runs inline and then re-arms its one-shot alarm.
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null && (MobSDK.getContext() == null || MobSDK.getContext().getPackageName().equals(intent.getPackage()))) {
					String action = intent.getAction();
					if ("com.mob.push.intent.PING".equals(action)) {// 发PING广播
						handler.sendEmptyMessage(4);
					} else if ("com.mob.push.intent.CHECK_IP".equals(action)) {// 检测IP变化
						checkIpChanged();
						startCheckIpAlarm();
					}
				}
			}
		};
	}

	/**
	 * 发送PING消息
	 */
	private void ping() {
		// Sends one version-3 byte with no body and does not wait for a reply; replies are counted
		// by the receive loop instead.
		if(MobPush.isForb){
			return;
		}
		pingAlive = true;
		PLog.getInstance().d("pushService ping pingSendCounts = " + pingSendCounts + ", pingTimeoutCounts = " + pingTimeoutCounts);
		// With the defaults of 180 s and 11, pings 1 to 12 are sent without reply, and on the 13th
		// alarm, about 2340 seconds after connect, the count of 12 exceeds 11 and the socket
		// restarts.
		if (pingSendCounts > pingTimeoutCounts) {//超过重试次数，重连socket
			restartSocket();
			return;
		}
		// 发起PING消息, 不需要等回执
		try {
			// Without a connected open socket there is nothing to ping, so the socket restarts.
			if (socket != null && socket.isConnected() && !socket.isClosed()) {
				InetAddress serverAddress = InetAddress.getByName(serverIp);
				InetSocketAddress inetSocketAddress = new InetSocketAddress(serverAddress, serverPort);
				byte version = 3;
				ByteBuffer buffer = ByteBuffer.allocate(1);// PING消息无Data
				buffer.put(version);
				DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity(), inetSocketAddress);
				socket.send(packet);
				pingSendCounts++;

				// The heartbeat is a one-shot alarm re-armed only after a successful send; restart
				// paths depend on connect to arm it again.
				startHeartAlarm();
			} else {
				// 如果连接没有, 尝试重连
				restartSocket();
			}
		} catch (Throwable t) {
			PLog.getInstance().d("pushService ping failure, error:" + t);
			PLog.getInstance().d("pushService ping pingSendCounts = " + pingSendCounts);
			restartSocket();
		}


	}


	/**
	 * Any earlier heartbeat alarm is cancelled first so only one is pending; the wakeup alarm uses
	 * elapsed realtime, so the default 180 s fires 180000 ms from now.
	 */
	private void startHeartAlarm() {
		PLog.getInstance().d("pushService start heart");
		AlarmManager am = (AlarmManager) MobSDK.getContext().getSystemService(Context.ALARM_SERVICE);
		if (pingPendingIntent != null) {
			am.cancel(pingPendingIntent);
		}
		Intent intent = new Intent("com.mob.push.intent.PING");
		intent.setPackage(MobSDK.getContext().getPackageName());
		pingPendingIntent = PendingIntent.getBroadcast(MobSDK.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		long triggerTime = SystemClock.elapsedRealtime() + pingInterval * 1000L;
		// Uses the exact idle-allowed alarm from API 23, the exact alarm from API 19, and the
		// plain set call before that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					triggerTime, pingPendingIntent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pingPendingIntent);
		} else {
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pingPendingIntent);
		}
	}

	private void startCheckIpAlarm() {
		// Same pattern as the heartbeat with a separate action, so cancelling one alarm does not
		// touch the other, although both use request code 0.
		AlarmManager am = (AlarmManager) MobSDK.getContext().getSystemService(Context.ALARM_SERVICE);
		if (checkIpPendingIntent != null) {
			am.cancel(checkIpPendingIntent);
		}
		Intent intent = new Intent("com.mob.push.intent.CHECK_IP");
		intent.setPackage(MobSDK.getContext().getPackageName());
		checkIpPendingIntent = PendingIntent.getBroadcast(MobSDK.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// checkIpInterval is in seconds: 3600 gives 3600000 ms.
		long triggerTime = SystemClock.elapsedRealtime() + checkIpInterval * 1000L;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					triggerTime, checkIpPendingIntent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, checkIpPendingIntent);
		} else {
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, checkIpPendingIntent);
		}
	}


	/**
	 * 获取当前类型，0-无联网或其它网络，1-wifi，2-2G，3-3G，4-4G
	 */
	private int getNetworkTypeCode() {
		// Any type other than wifi, 4G, 3G or 2G maps to 0, which the connect paths treat as no
		// network.
		String networkType = DeviceHelper.getInstance(MobSDK.getContext()).getNetworkType();
		if ("wifi".equalsIgnoreCase(networkType)) {
			return 1;
		} else if ("4G".equalsIgnoreCase(networkType)) {
			return 4;
		} else if ("3G".equalsIgnoreCase(networkType)) {
			return 3;
		} else if ("2G".equalsIgnoreCase(networkType)) {
			return 2;
		}
		return 0;
	}


	@Override
	protected int getServiceType() {
		return 1;
	}

	@Override
	protected final void onPause() {
		// 释放由MobPush主动创建的worker线程
		releaseDispatcher();
		super.onPause();
	}

	@Override
	protected final void onStop() {
		// 释放由MobPush主动创建的worker线程
		releaseDispatcher();
		super.onStop();
	}

	@Override
	protected final void onResume() {
		// Resume and app state changes both end in onAliveCheck, which restarts the socket.
		super.onResume();
		onAliveCheck();
	}

	@Override
	protected final void onAppState(int state) {
		super.onAppState(state);
		onAliveCheck();
	}

	private void releaseDispatcher() {
		PluginDispatcher.getInstance().release();
	}

	/**
	 * Creates the lock file and its folders when missing, then runs the action only when the lock
	 * is obtained; the lock is released here only when the action returns false, so an action
	 * returning true must release it itself.
	 */
	public static final void synchronizeProcess(File lockFile, LockAction action) {
		try {
			if (!lockFile.getParentFile().exists()) {
				lockFile.getParentFile().mkdirs();
			}
			if (!lockFile.exists()) {
				lockFile.createNewFile();
			}
			FileLocker locker = new FileLocker();
			locker.setLockFile(lockFile.getAbsolutePath());
			if (locker.lock(true)) {
				if (!action.run(locker)) {
					locker.release();
				}
			}
		} catch (Throwable t) {
			PLog.getInstance().d("pushService synchronizeProcess error:" + t);
		}
	}

}

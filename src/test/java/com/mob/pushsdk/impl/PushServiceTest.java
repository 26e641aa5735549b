/*
 * Runs PushService against a local PushServer and Robolectric shadows. Each test starts the
 * service, sends it Messages keyed by what codes, and checks what reaches the notification
 * manager, the alarm manager, started activities and the server's reports. Replies and
 * notifications may arrive after a call returns, so checks poll through await(), which also idles
 * the main looper so posted work and broadcasts run. One test replaces the server's node with a
 * raw UDP socket to check the packet format byte by byte. PING and CHECK_IP alarms are never
 * waited out; fire() sends the armed alarm's PendingIntent directly.
 */
package com.mob.pushsdk.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;

import com.mob.MobSDK;
import com.mob.pushsdk.MobPushLocalNotification;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.biz.PushCache;
import com.mob.pushsdk.biz.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Tests share the service and server fields, and tearDown stops whatever a test started.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private Application app;
    private PushServer server;
    private PushService service;
    /**
     * The what code of every Message the service passes to its start callback, in arrival order; a
     * blocking queue so the callback can add from any thread.
     */
    private final LinkedBlockingQueue<Integer> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MobSDK.init(app);
        server = new PushServer();
        // Node settings are in place before startService(); the packet test adds port and
        // serverCloseSpace the same way.
        server.nodeConfig.put("reportAckTime", 1);
        // The service takes the server address from this property, so it connects to the local
        // server.
        System.setProperty("mobpush.server", server.address());
    }

    @After
    public void tearDown() {
        // Tests that never start the service leave it null; otherwise 2001 is sent first so the
        // link stops before the service does.
        if (service != null) {
            service.send(message(2001, null), null);
            service.stop();
        }
        server.close();
    }

    // Job 1: the service connects, the server pushes, a notification shows the message; the receipt is acked.
    @Test
    public void receivedPushIsShownAndAcked() throws Exception {
        startAndConnect();
        // Notifications are keyed by the message id's hashCode.
        String id = server.push("Class starts", "Room 3 at 19:00", null);
        Notification n = awaitNotification(id.hashCode());
        assertEquals("Class starts", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Room 3 at 19:00", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        await("ack", () -> server.reports.contains("ack:" + id));
        // The first event the service reported is 1004.
        assertEquals(Integer.valueOf(1004), events.peek());
    }

    // Job 2: tapping opens the message's link and reports the click; swiping away takes it off the badge count.
    @Test
    public void tapOpensLinkAndSwipeCountsRemoved() throws Exception {
        startAndConnect();
        HashMap<String, String> extras = new HashMap<>();
        // mobpush_link_k is the link the tap opens, and mobpush_link_v arrives as the data extra.
        extras.put("mobpush_link_k", "https://example.com/class/7");
        extras.put("mobpush_link_v", "seat 12");
        String a = server.push("A", "a", extras);
        awaitNotification(a.hashCode()).contentIntent.send();
        Intent opened = awaitStarted();
        assertEquals(Uri.parse("https://example.com/class/7"), opened.getData());
        assertEquals("seat 12", opened.getStringExtra("data"));
        assertEquals(app.getPackageName(), opened.getPackage());
        await("click", () -> server.reports.contains("click:" + a));
        // A tapped notification is also removed.
        assertNull(notifications().getNotification(a.hashCode()));

        Notification b = awaitNotification(server.push("B", "b", null).hashCode());
        // Swiping B runs its deleteIntent; C then carries the same badge number B had, so the
        // swiped B no longer counts.
        b.deleteIntent.send();
        ShadowLooper.idleMainLooper();
        Notification c = awaitNotification(server.push("C", "c", null).hashCode());
        assertEquals(b.number, c.number);
    }

    // Job 3: pings are answered; a network change or a new IP rebuilds the link; 2001 stops it, 2002 starts it anew.
    @Test
    public void keepsTheLinkAlive() throws Exception {
        startAndConnect();
        fire("com.mob.push.intent.PING");
        await("ping", () -> server.pings == 1);

        // A connectivity broadcast alone must make the service connect again, giving the server
        // its second connect.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(server.awaitConnects(2, 10000));

        // Two IP checks with different Wi-Fi addresses; by the end the server must have seen a
        // third connect.
        setWifiAddress(10, 0, 0, 2);
        fire("com.mob.push.intent.CHECK_IP");
        setWifiAddress(10, 0, 0, 3);
        fire("com.mob.push.intent.CHECK_IP");
        assertTrue(server.awaitConnects(3, 10000));

        // A message pushed while stopped is not kept: after 2002 reconnects, only the later
        // message is shown.
        tell(2001, null);
        assertTrue(PushCache.isPushStopped());
        String lost = server.push("lost", "sent while stopped", null);
        tell(2002, null);
        assertTrue(server.awaitConnects(4, 10000));
        awaitNotification(server.push("back", "after restart", null).hashCode());
        assertNull(notifications().getNotification(lost.hashCode()));
    }

    // Job 4: registration id, alias and tag requests reply as the tables say and keep the cache.
    @Test
    public void clientRequestsReplyWithServerResults() throws Exception {
        startService();
        // The registration id stays the same: a second 3001 returns the same value.
        String rid = request(3001, null).getString("data");
        assertNotNull(rid);
        assertEquals(rid, request(3001, null).getString("data"));

        // 3002 sets the alias (operation 1) and caches it; 3003 reads it back as operation 0.
        assertReply(request(3002, bundle("alias", "kid42")), 1, true, "alias", "kid42");
        assertEquals("kid42", PushCache.getAlias());
        assertReply(request(3003, null), 0, true, "alias", "kid42");

        // Adding tags replies with the tags sent; adding art again merges without a duplicate in
        // first-seen order: math,art plus art,music gives math,art,music.
        assertArrayEquals(new String[]{"math", "art"}, request(3005, tags("math", "art")).getStringArray("tags"));
        request(3005, tags("art", "music"));
        assertEquals("math,art,music", PushCache.getTags());
        Bundle got = request(3006, null);
        assertReply(got, 0, true);
        assertEquals(Arrays.asList("math", "art", "music"), Arrays.asList(got.getStringArray("tags")));
        // 3007 removes art (operation 2); 3008 replies operation 3 with the tags it cleared in
        // last_tags and empties the cache, so 3006 then has no tags and a second 3008 reports an
        // empty last_tags.
        assertReply(request(3007, tags("art")), 2, true);
        assertEquals("math,music", PushCache.getTags());
        assertReply(request(3008, null), 3, true, "last_tags", "math,music");
        assertNull(request(3006, null).getStringArray("tags"));
        assertEquals("", PushCache.getTags());
        assertReply(request(3008, null), 3, true, "last_tags", "");

        // 3004 clears the alias (operation 2, last_alias is the old one); afterwards 3003 gets no
        // alias and the cache holds an empty string.
        assertReply(request(3004, null), 2, true, "last_alias", "kid42");
        assertReply(request(3003, null), 0, true, "alias", null);
        assertEquals("", PushCache.getAlias());
    }

    // Job 4: local notifications are added once, shown at their time and removed; show-detail and icon settings apply.
    @Test
    public void localNotificationsAndDisplaySettings() throws Exception {
        startService();
        // 2114 adds a local notification: code 1 the first time and 0 for an id already added;
        // timestamp 0 shows it at once.
        assertEquals(1, request(2114, local(77, 0)).getInt("code"));
        assertEquals(0, request(2114, local(77, 0)).getInt("code"));
        Notification shown = awaitNotification(77);
        assertEquals("local 77", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // With show off, the shown notification has the app's label as title and no text.
        tell(2111, bundle("show", false));
        Notification plain = notifications().getNotification(77);
        assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()), plain.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertNull(plain.extras.getCharSequence(Notification.EXTRA_TEXT));

        Bundle icon = new Bundle();
        icon.putInt("icon", android.R.drawable.star_on);
        // Icon and hidden settings apply to notifications shown later: 78 is due in 60 s, nothing
        // shows until the main looper's clock has moved 60 s, and then it uses star_on and the
        // push_silent channel.
        tell(2113, icon);
        tell(2112, bundle("hidden", true));
        tell(2102, local(78, System.currentTimeMillis() + 60000));
        ShadowLooper.idleMainLooper();
        assertNull(notifications().getNotification(78));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Notification later = notifications().getNotification(78);
        assertEquals(android.R.drawable.star_on, later.getSmallIcon().getResId());
        assertEquals("push_silent", later.getChannelId());

        Bundle remove = new Bundle();
        remove.putInt("notificationId", 77);
        // 2101 removes one id and 2103 removes the rest; after removal, 77 can be added again with
        // code 1.
        tell(2101, remove);
        assertNull(notifications().getNotification(77));
        tell(2103, null);
        assertNull(notifications().getNotification(78));
        assertEquals(1, request(2114, local(77, 0)).getInt("code"));
    }

    // Rules: the connect packet, a connect ack with content (fresh token), message lengths past the packet,
    // and the ping timeout count (serverCloseSpace unanswered pings are sent, the next one rebuilds the link).
    @Test
    public void channelPacketsAndPingTimeout() throws Exception {
        // A loopback socket plays the node; its port goes into nodeConfig so the service sends its
        // connect packet here, and receive() gives up after 10 s.
        DatagramSocket node = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        node.setSoTimeout(10000);
        server.nodeConfig.put("port", node.getLocalPort());
        server.nodeConfig.put("serverCloseSpace", 1);
        try {
            startService();
            DatagramPacket connect = receive(node);
            // Connect packet: 26 bytes, type 1 in byte 0 and a token in bytes 1 to 25, trimmed of
            // padding.
            assertEquals(26, connect.getLength());
            assertEquals(1, connect.getData()[0]);
            String token = new String(connect.getData(), 1, 25, "UTF-8").trim();
            // A type 2 reply with a body, its length 15 matching the status JSON, makes the
            // service connect again with a different token; an empty type 2 reply is accepted and
            // the ping alarm gets armed.
            reply(node, connect.getSocketAddress(), 2, "{\"status\":4006}".getBytes("UTF-8"), 15);
            DatagramPacket again = receive(node);
            String fresh = new String(again.getData(), 1, 25, "UTF-8").trim();
            assertNotEquals(token, fresh);
            reply(node, again.getSocketAddress(), 2, new byte[0], 0);
            await("ping alarm", () -> alarm("com.mob.push.intent.PING") != null);

            byte[] json = "{\"messageId\":\"m1\",\"title\":\"long\",\"content\":\"cut to the buffer\"}".getBytes("UTF-8");
            // The length field 0xffff is far past the body, yet the message is still read from the
            // bytes that arrived and shown.
            reply(node, again.getSocketAddress(), 5, json, 0xffff);
            assertEquals("long", awaitNotification("m1".hashCode()).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

            // With nothing answered, the first two PINGs each send a type 3 packet and the third
            // sends a type 1 connect instead.
            for (int i = 0; i < 2; i++) {
                fire("com.mob.push.intent.PING");
                assertEquals(3, receive(node).getData()[0]);
            }
            fire("com.mob.push.intent.PING");
            assertEquals(1, receive(node).getData()[0]);
        } finally {
            node.close();
        }
    }

    // Rules: a failed server call replies result=false with the request's operation and the errorCode.
    @Test
    public void failedServerCallsReplyFailure() throws Exception {
        // Closed before the service starts, so every server call fails.
        server.close();
        startService();
        assertReply(request(3002, bundle("alias", "x")), 1, false, "alias", "x");
        assertEquals("", PushCache.getAlias());
        assertReply(request(3003, null), 0, false);
        assertReply(request(3004, null), 2, false);
        Bundle add = request(3005, tags("a"));
        assertReply(add, 1, false);
        // Even on failure, the add reply echoes the tags sent.
        assertArrayEquals(new String[]{"a"}, add.getStringArray("tags"));
        assertReply(request(3006, null), 0, false);
        assertReply(request(3007, tags("a")), 2, false);
        assertReply(request(3008, null), 3, false);
    }

    // Rules: what a tapped message opens, by its link keys.
    @Test
    public void tapLaunchRulesOfLinkKeys() throws Exception {
        server.close();
        startService();
        // An echo request first, so the service is handling messages before the broadcasts below.
        request(1003, null);
        String link = "app://lesson/3";
        // A link with no package opens in this app and carries no data extra.
        Intent own = open(link, null);
        assertEquals(Uri.parse(link), own.getData());
        assertEquals(app.getPackageName(), own.getPackage());
        assertFalse(own.hasExtra("data"));
        // mobpush_link_pkg "1" leaves the package unset, any other name sets it, and "2" starts
        // nothing.
        assertNull(open(link, "1").getPackage());
        assertEquals("com.example.reader", open(link, "com.example.reader").getPackage());
        assertNull(open(link, "2"));

        // With no link nothing starts until the app has an activity filtering
        // <package>.default.MAIN with the default category; then that action is launched with
        // NEW_TASK and CLEAR_TOP and the message in msg.
        assertNull(open(null, null));
        ComponentName main = new ComponentName(app, "start.Main");
        IntentFilter filter = new IntentFilter(app.getPackageName() + ".default.MAIN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        Intent launch = open(null, null);
        assertEquals(app.getPackageName() + ".default.MAIN", launch.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, launch.getFlags());
        assertEquals("msg", ((MobPushNotifyMessage) launch.getSerializableExtra("msg")).getMessageId());
    }

    private void startService() {
        service = new PushService();
        // The callback records each message's what code in events.
        service.start(msg -> events.add(msg.what));
    }

    private void startAndConnect() throws Exception {
        startService();
        // The first connect and an armed PING alarm together mean the link is up.
        assertTrue(server.awaitConnects(1, 10000));
        await("ping alarm", () -> alarm("com.mob.push.intent.PING") != null);
    }

    /** Sends a client request and returns its reply. */
    private Bundle request(int what, Bundle data) throws InterruptedException {
        LinkedBlockingQueue<Message> replies = new LinkedBlockingQueue<>();
        // Message.obtain(msg) keeps a copy, so the reply stays readable after the callback
        // returns; the wait is at most 10 s.
        service.send(message(what, data), msg -> replies.add(Message.obtain(msg)));
        Message reply = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull("no reply to " + what, reply);
        return reply.getData();
    }

    /** Sends a request that has no reply; returns once a 1003 echo sent after it has come back. */
    private void tell(int what, Bundle data) throws InterruptedException {
        service.send(message(what, data), null);
        // Relies on the service handling messages in the order they were sent.
        request(1003, null);
    }

    private static Message message(int what, Bundle data) {
        Message msg = new Message();
        msg.what = what;
        // With no data, the message keeps the empty Bundle getData gives.
        if (data != null) {
            msg.setData(data);
        }
        return msg;
    }

    private static void assertReply(Bundle reply, int operation, boolean result, String... keyValue) {
        // Default -9 makes a missing operation key fail as a mismatch instead of reading as 0.
        // Failures must also carry errorCode -1, and keyValue holds pairs of key and expected
        // value, where null expects no string.
        assertEquals(operation, reply.getInt("operation", -9));
        assertEquals(result, reply.getBoolean("result"));
        if (!result) {
            assertEquals(-1, reply.getInt("errorCode"));
        }
        for (int i = 0; i < keyValue.length; i += 2) {
            assertEquals(keyValue[i + 1], reply.getString(keyValue[i]));
        }
    }

    private static Bundle bundle(String key, Object value) {
        Bundle b = new Bundle();
        // Booleans go in as booleans; anything else is cast to String.
        if (value instanceof Boolean) {
            b.putBoolean(key, (Boolean) value);
        } else {
            b.putString(key, (String) value);
        }
        return b;
    }

    private static Bundle tags(String... tags) {
        Bundle b = new Bundle();
        b.putStringArray("tags", tags);
        return b;
    }

    private static Bundle local(int id, long time) {
        MobPushLocalNotification n = new MobPushLocalNotification();
        n.setNotificationId(id);
        n.setTitle("local " + id);
        n.setContent("text " + id);
        // Timestamp 0 is shown at once; a future time waits for the main looper's clock to reach
        // it.
        n.setTimestamp(time);
        Bundle b = new Bundle();
        b.putSerializable("notification", n);
        return b;
    }

    /** Broadcasts a tap on a message with the given link keys; returns the activity started, or null. */
    private Intent open(String link, String pkg) {
        MobPushNotifyMessage msg = new MobPushNotifyMessage();
        msg.setMessageId("msg");
        if (link != null) {
            msg.getExtrasMap().put("mobpush_link_k", link);
        }
        if (pkg != null) {
            msg.getExtrasMap().put("mobpush_link_pkg", pkg);
        }
        // Sent to this app's package with requestCode 5 and the message; the idle lets the
        // receiver run before the started activity is read.
        app.sendBroadcast(new Intent("com.mob.push.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .putExtra("requestCode", 5).putExtra("msg", msg));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Polls until the id is posted, then returns it; a test checking that a notification is absent
     * reads notifications() directly.
     */
    private Notification awaitNotification(int id) throws InterruptedException {
        await("notification " + id, () -> notifications().getNotification(id) != null);
        return notifications().getNotification(id);
    }

    private Intent awaitStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda keep the intent it took, since
        // getNextStartedActivity removes it.
        await("activity", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Fires the alarm PushService armed for action, as AlarmManager would. */
    private void fire(String action) throws Exception {
        // Waits until the service has armed the alarm, then sends its PendingIntent and idles so
        // the broadcast is handled.
        await(action, () -> alarm(action) != null);
        alarm(action).send();
        ShadowLooper.idleMainLooper();
    }

    private PendingIntent alarm(String action) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Matches by the saved intent's action; the first armed match is returned, and null
            // when there is none.
            if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a.operation;
            }
        }
        return null;
    }

    private void setWifiAddress(int... ip) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The four ints become the address bytes of a new WifiInfo, which is set as the current
        // connection.
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) ip[0], (byte) ip[1], (byte) ip[2], (byte) ip[3]}));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static DatagramPacket receive(DatagramSocket node) throws Exception {
        // A 1024-byte buffer; blocks until a packet arrives or the socket timeout ends.
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        node.receive(packet);
        return packet;
    }

    private static void reply(DatagramSocket node, SocketAddress to, int type, byte[] body, int length) throws Exception {
        // A three-byte header of type and a 16-bit length with the high byte first, then the body.
        // The length is written as given, so it can differ from the body: 15 gives 0x00 0x0F and
        // 0xffff gives 0xFF 0xFF.
        byte[] packet = new byte[3 + body.length];
        packet[0] = (byte) type;
        packet[1] = (byte) (length >> 8);
        packet[2] = (byte) length;
        System.arraycopy(body, 0, packet, 3, body.length);
        node.send(new DatagramPacket(packet, packet.length, to));
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 25 ms, about 10 s; each round idles the main looper before checking, so
        // posted work runs first.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }
}

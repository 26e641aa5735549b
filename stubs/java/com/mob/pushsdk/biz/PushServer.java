/*
 * Stand-in for the push server, for one device, on the loopback address at the port the setting (system property)
 * mobpush.port gives (0: any free port). The same port number serves
 * - UDP, the push channel: [1]+token connects and is answered [2,len16,json]; [3] pings and is answered [4,len16,json]
 *   (len 0 = fine, else {"status":4006} for an unknown token, {"status":4007} for an unknown sender);
 *   push() sends [5,len16,message json] to the connected device;
 * - HTTP, the API of PushOperations: a posted {"op":...} is answered {"status":200,"res":...} from what it was told
 *   (registration id, token, alias, tags); reports (ack, click, plugin ids) are kept in reports.
 */
package com.mob.pushsdk.biz;

import com.mob.tools.utils.Hashon;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {
	/** Settings given to the device with its token: heartSpaceTime, serverCloseSpace, reportAckTime, reConnectTime... */
	public final HashMap<String, Object> nodeConfig = new HashMap<String, Object>();
	public final List<String> reports = new CopyOnWriteArrayList<String>();
	public volatile int connects;
	public volatile int pings;

	private final DatagramSocket udp;
	private final HttpServer http;
	private final Random random = new Random();
	private String rid, token, alias, mobile;
	private final ArrayList<String> tags = new ArrayList<String>();
	private SocketAddress client;

	public PushServer() throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		udp = new DatagramSocket(Integer.getInteger("mobpush.port", 0), loopback);
		http = HttpServer.create(new InetSocketAddress(loopback, udp.getLocalPort()), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		http.start();
		Thread channel = new Thread("push-server") {
			@Override
			public void run() {
				receive();
			}
		};
		channel.setDaemon(true);
		channel.start();
	}

	/** "host:port" of this server, for the setting mobpush.server. */
	public String address() {
		return udp.getLocalAddress().getHostAddress() + ":" + udp.getLocalPort();
	}

	public synchronized boolean awaitConnects(int count, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (connects < count && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		return connects >= count;
	}

	/** Pushes a message to the connected device and returns its id. */
	public synchronized String push(String title, String content, Map<String, String> extras) throws IOException {
		if (client == null) {
			throw new IllegalStateException("no device connected");
		}
		String id = newId();
		send(client, 5, new Hashon().toJson(map("messageId", id, "title", title, "content", content, "extras", extras)));
		return id;
	}

	public void close() {
		udp.close();
		http.stop(0);
	}

	private void receive() {
		byte[] buf = new byte[1024];
		while (!udp.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				udp.receive(packet);
				onPacket(packet.getSocketAddress(), Arrays.copyOf(buf, packet.getLength()));
			} catch (IOException e) {
				// closed, or a reply could not be sent
			}
		}
	}

	private synchronized void onPacket(SocketAddress from, byte[] data) throws IOException {
		if (data.length > 0 && data[0] == 1) {
			boolean known = new String(data, 1, data.length - 1, "UTF-8").trim().equals(token);
			if (known) {
				client = from;
				connects++;
				notifyAll();
			}
			send(from, 2, known ? null : "{\"status\":4006}");
		} else if (data.length > 0 && data[0] == 3) {
			pings++;
			send(from, 4, from.equals(client) ? null : "{\"status\":4007}");
		}
	}

	private void send(SocketAddress to, int type, String json) throws IOException {
		byte[] body = json == null ? new byte[0] : json.getBytes("UTF-8");
		byte[] packet = new byte[3 + body.length];
		packet[0] = (byte) type;
		packet[1] = (byte) (body.length >> 8);
		packet[2] = (byte) body.length;
		System.arraycopy(body, 0, packet, 3, body.length);
		udp.send(new DatagramPacket(packet, packet.length, to));
	}

	private void answer(HttpExchange exchange) throws IOException {
		HashMap<String, Object> request = new Hashon().fromJson(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
		HashMap<String, Object> reply = new HashMap<String, Object>();
		try {
			reply.put("res", handle(request));
			reply.put("status", 200);
		} catch (IllegalArgumentException e) {
			reply.put("status", 400);
		}
		byte[] body = new Hashon().toJson(reply).getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized Object handle(HashMap<String, Object> request) {
		String op = request == null ? "" : String.valueOf(request.get("op"));
		switch (op) {
			case "rid":
				if (rid == null) {
					rid = newId();
				}
				return rid;
			case "token":
				if (token == null || Boolean.TRUE.equals(request.get("force"))) {
					token = newId();
				}
				HashMap<String, Object> node = map("ip", udp.getLocalAddress().getHostAddress(), "port", udp.getLocalPort());
				node.putAll(nodeConfig);
				return map("token", token, "nodes", Arrays.asList(node));
			case "bindPhone":
				mobile = (String) request.get("mobile");
				return map("mobile", mobile);
			case "setAlias":
				alias = (String) request.get("alias");
				return map("alias", alias);
			case "getAlias":
				return map("alias", alias);
			case "updateTags":
				for (Object tag : list(request.get("tags"))) {
					tags.remove(tag);
					if (Integer.valueOf(1).equals(request.get("operation"))) {
						tags.add((String) tag);
					}
				}
				// then answers the tags held now, as getTags
			case "getTags":
				return map("tags", new ArrayList<String>(tags));
			case "ack":
			case "click":
			case "pluginRegId":
			case "hwId":
				for (Object id : list(request.get("ids"))) {
					reports.add(op + ":" + id);
				}
				return null;
			default:
				throw new IllegalArgumentException("unknown op " + op);
		}
	}

	private String newId() {
		return Long.toHexString(random.nextLong());
	}

	private static List<Object> list(Object value) {
		return value == null ? new ArrayList<Object>() : (List<Object>) value;
	}

	private static HashMap<String, Object> map(Object... keyValues) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}
}

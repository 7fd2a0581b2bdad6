package stubs;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * STAND-IN, not the real services: small working replacements, on this machine, for the servers
 * the library talks to. They answer from what they are sent and from stubs/data.json.
 * <ul>
 * <li>HTTP localhost:18080 and HTTPS localhost:18443 (self-signed key in stubs/localhost.p12):
 * card service, FileEXS, app push, HostInfo message service, employee directory, event monitor,
 * at the paths of the library's settings</li>
 * <li>InfoService socket localhost:18081 (05 messages)</li>
 * <li>file-sending server localhost:18082, sending the files of an outbox folder</li>
 * <li>SMTP localhost:3025: GreenMail</li>
 * </ul>
 * Started by stubs/start, and by the tests through {@link #start(File)}.
 */
public class StandIns {
	private static final ResourceBundle config = ResourceBundle.getBundle("velvelio.esunutil.config");
	private static final ResourceBundle infoConfig = ResourceBundle.getBundle("velvelio.esunutil.info.config");
	private static final ResourceBundle ioConfig = ResourceBundle.getBundle("velvelio.esunutil.io.config");

	/** The SMTP stand-in; the tests read the mail it received. */
	public static GreenMail greenMail;

	private static JSONObject data;
	private static final List<String> uploads = new ArrayList<String>();

	public static void main(String[] args) throws Exception {
		start(new File(args.length > 0 ? args[0] : "target/outbox"));
		System.out.println("stand-ins running; Ctrl-C stops them");
		int shown = 0;
		while (true) {
			// SMTP: show each mail received
			MimeMessage[] mails = greenMail.getReceivedMessages();
			for (; shown < mails.length; shown++) {
				System.out.println("[SMTP] from " + ((InternetAddress) mails[shown].getFrom()[0]).toUnicodeString() + " to "
						+ Arrays.toString(mails[shown].getAllRecipients()) + ": " + mails[shown].getSubject());
			}
			Thread.sleep(500);
		}
	}

	/** Starts every stand-in once per JVM. */
	public static synchronized void start(File outbox) throws Exception {
		if (greenMail != null) {
			return;
		}
		data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data.json").toPath()), "UTF-8"));

		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 18080), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", 18443), 0);
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/localhost.p12")) {
			keyStore.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", StandIns::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}

		serve(Integer.parseInt(infoConfig.getString("InfoServicePort")), StandIns::infoService);
		outbox.mkdirs();
		serve(18082, socket -> sendFile(socket, outbox));

		greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
	}

	private interface Connection {
		void handle(Socket socket) throws Exception;
	}

	private static void serve(int port, Connection connection) throws Exception {
		ServerSocket server = new ServerSocket(port, 50, java.net.InetAddress.getByName("localhost"));
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket socket = server.accept()) {
					connection.handle(socket);
				} catch (Exception e) {
					System.out.println("[port " + port + "] " + e);
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	// ===== HTTP and HTTPS =====

	private static void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			if ("POST".equals(exchange.getRequestMethod()) && !body.startsWith("{")) {
				params.putAll(form(body));
			}
			String reply;
			if (path.equals(ResourceBundle.getBundle("velvelio.esunutil.bankapi.config").getString("getBannerService"))) {
				reply = cardService(body);
			} else if (path.equals(config.getString("fexsUpload"))) {
				reply = fexsUpload(params);
			} else if (path.equals(config.getString("fexsUploadStatus"))) {
				synchronized (uploads) {
					reply = uploads.contains(params.get("userAD") + "/" + params.get("itemCodeFileName")) ? "7" : "0";
				}
			} else if (path.equals(java.net.URI.create(infoConfig.getString("appAlertUrl")).getPath())) {
				reply = appPush(body);
			} else if (path.equals(infoConfig.getString("messageService"))) {
				reply = hostInfo(params);
			} else if (path.equals(config.getString("commonUserService"))) {
				JSONObject user = data.getJSONObject("employees").optJSONObject(String.valueOf(params.get("emno")));
				if (user == null) {
					send(exchange, 404, "NOT FOUND");
					return;
				}
				reply = user.toString();
			} else if (path.equals(config.getString("eventService"))) {
				reply = event(params);
			} else {
				send(exchange, 404, "NOT FOUND");
				return;
			}
			send(exchange, 200, reply);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(exchange, 500, e.toString());
			} catch (Exception ignore) {
			}
		}
	}

	private static Map<String, String> form(String text) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int idx = pair.indexOf('=');
				params.put(URLDecoder.decode(idx < 0 ? pair : pair.substring(0, idx), "UTF-8"),
						idx < 0 ? "" : URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String reply) throws Exception {
		byte[] bytes = reply.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Card service: a JSON request gets RC 00 and the banners of the data file. */
	private static String cardService(String body) {
		try {
			new JSONObject(body);
		} catch (Exception e) {
			return new JSONObject().put("RC", "99").put("MSG", "request is not JSON").toString();
		}
		System.out.println("[CardService] getBanner " + body);
		return new JSONObject().put("RC", "00").put("banners", data.getJSONArray("banners")).toString();
	}

	/** FileEXS upload notice: records the upload and answers OK and its number. */
	private static String fexsUpload(Map<String, String> params) {
		String fileName = params.get("fileName");
		String userAD = params.get("userAD");
		if (fileName == null || fileName.isEmpty() || userAD == null || userAD.isEmpty()) {
			return "ERROR";
		}
		synchronized (uploads) {
			uploads.add(userAD + "/" + fileName);
			System.out.println("[FileEXS] upload " + uploads.size() + ": " + params);
			return "OK" + uploads.size();
		}
	}

	/** App push: OK for a push_msg to at least one account. */
	private static String appPush(String body) {
		JSONObject request = new JSONObject(body);
		JSONArray account = request.optJSONArray("account");
		boolean ok = "push_msg".equals(request.optString("cmd")) && account != null && account.length() > 0;
		System.out.println("[AppPush] " + (ok ? "push to " + account + ": " + request.optJSONObject("data") : "refused " + body));
		return new JSONObject().put("status", ok ? "OK" : "ER").toString();
	}

	/** Employee numbers of a group, or the staff member himself; null when unknown. */
	private static List<String> members(String idType, String id) {
		List<String> emnos = new ArrayList<String>();
		if ("G".equals(idType)) {
			JSONArray group = data.getJSONObject("groups").optJSONArray(id);
			if (group == null) {
				return null;
			}
			for (int i = 0; i < group.length(); i++) {
				emnos.add(group.getString(i));
			}
		} else if (data.getJSONObject("employees").has(id)) {
			emnos.add(id);
		} else {
			return null;
		}
		return emnos;
	}

	/** HostInfo message service: mail (E), SMS (M), push (P), and mail lists (L). */
	private static String hostInfo(Map<String, String> params) throws Exception {
		String type = params.get("type");
		String idType = params.get("idType");
		String id = params.get("id");
		if ("L".equals(type)) {
			List<String> emnos = members(idType, id);
			if (emnos == null) {
				return id + "#|NOTFOUND$|@#@END";
			}
			List<String> mails = new ArrayList<String>();
			for (String emno : emnos) {
				mails.add(data.getJSONObject("employees").getJSONObject(emno).getString("EMAIL"));
			}
			return String.join(",", mails) + "$|@#@END";
		}
		String code = "E".equals(type) ? "250 OK" : "M".equals(type) ? "OK" : "S";
		String text = "M".equals(type) ? "SMS " + URLDecoder.decode(params.get("smsContent"), "Big5")
				: URLDecoder.decode(params.get("subject"), "Big5") + " / " + URLDecoder.decode(params.get("content"), "Big5");
		List<String> answers = new ArrayList<String>();
		for (String oneId : id.split(",")) {
			List<String> emnos = members(idType, oneId);
			if (emnos == null) {
				answers.add(oneId + "#|F NOTFOUND");
				continue;
			}
			for (String emno : emnos) {
				System.out.println("[HostInfo] " + type + " to " + emno + " (transfer " + params.get("isTransferAllowed") + "): " + text);
				answers.add(emno + "#|" + code);
			}
		}
		return String.join("$|", answers) + "@#@END";
	}

	/** Event monitor: prints the event. */
	private static String event(Map<String, String> params) {
		if (params.get("eventID") == null || params.get("systemName") == null) {
			return "ER";
		}
		System.out.println("[EventMonitor] " + params.get("eventID") + " from " + params.get("systemName") + ": "
				+ params.get("subject") + " / " + params.get("content"));
		return "OK";
	}

	// ===== sockets =====

	/** InfoService: a 4-byte length, then a 05 message of 14 fields separated by $|. */
	private static void infoService(Socket socket) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] message = new byte[in.readInt()];
		in.readFully(message);
		String text = new String(message);
		boolean ok = text.startsWith("05") && text.split("[$][|]", -1).length == 14;
		System.out.println("[InfoService] " + (ok ? "" : "refused ") + text);
		socket.getOutputStream().write((ok ? "OK" : "ER").getBytes());
		socket.getOutputStream().flush();
	}

	/** File-sending server: after ID and PASSWD, sends the first file of the outbox, or NODATA. */
	private static void sendFile(Socket socket, File outbox) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		PrintStream out = new PrintStream(socket.getOutputStream());
		if (!ioConfig.getString("filetransfer_ID").equals(reader.readLine())
				|| !ioConfig.getString("filetransfer_PASSWD").equals(reader.readLine())) {
			out.println("E_登入帳號或密碼錯誤");
			out.flush();
			return;
		}
		File[] files = outbox.listFiles(File::isFile);
		if (files == null || files.length == 0) {
			out.println("NODATA");
			out.flush();
			return;
		}
		Arrays.sort(files);
		out.println(files[0].getName());
		out.flush();
		String answer = reader.readLine();
		System.out.println("[FileServer] " + files[0].getName() + ": " + answer);
		if (answer == null || answer.startsWith("E_")) {
			return;
		}
		Files.copy(files[0].toPath(), out);
		out.flush();
		socket.shutdownOutput();
		File sent = new File(outbox.getAbsoluteFile().getParentFile(), "sent");
		sent.mkdirs();
		Files.move(files[0].toPath(), new File(sent, files[0].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}

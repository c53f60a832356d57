// Stand-in for the two internet fax services (99fax and MyFax), not the real services: a small HTTP server.
// Run: java stubs/FaxServiceStub.java PORT FOLDER
// FOLDER/<account>/.password holds the account's password; a wrong account or password is refused (403).
// POST /send?account&password&to  body = zip of the fax's files -> message id; kept in FOLDER/<account>/sent/<id>/
// GET /status?account&password&id -> "sent" when the number is digits (dashes allowed) and files arrived, else "failed"; 404 unknown id
// GET /list?account&password      -> a line per fax in FOLDER/<account>/inbox/: name TAB sender (name before "_") TAB time
// GET /fetch?account&password&name -> the fax's bytes, moved to FOLDER/<account>/taken/ so each is handed out once
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FaxServiceStub {
	static File folder;

	public static void main(String[] args) throws Exception {
		folder = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", FaxServiceStub::handle);
		server.start();
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			String[] p = kv.split("=", 2);
			q.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
		}
		return q;
	}

	static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = query(ex);
			File acc = new File(folder, q.getOrDefault("account", ""));
			File pw = new File(acc, ".password");
			if (q.getOrDefault("account", "").isEmpty() || !pw.exists()
					|| !Files.readString(pw.toPath()).trim().equals(q.get("password"))) {
				reply(ex, 403, "wrong account or password".getBytes());
				return;
			}
			String path = ex.getRequestURI().getPath();
			if (path.endsWith("/send")) {
				File sent = new File(acc, "sent");
				sent.mkdirs();
				String id = "M" + (sent.list().length + 1);
				File dir = new File(sent, id);
				dir.mkdirs();
				Files.writeString(new File(dir, ".to").toPath(), q.getOrDefault("to", ""));
				try (ZipInputStream zis = new ZipInputStream(ex.getRequestBody())) {
					for (ZipEntry e; (e = zis.getNextEntry()) != null;) {
						Files.copy(zis, new File(dir, new File(e.getName()).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
				reply(ex, 200, id.getBytes());
			} else if (path.endsWith("/status")) {
				File dir = new File(acc, "sent/" + new File(q.getOrDefault("id", "x")).getName());
				if (!dir.isDirectory()) {
					reply(ex, 404, new byte[0]);
					return;
				}
				boolean ok = Files.readString(new File(dir, ".to").toPath()).replace("-", "").matches("\\d+") && dir.list().length > 1;
				reply(ex, 200, (ok ? "sent" : "failed").getBytes());
			} else if (path.endsWith("/list")) {
				File[] files = new File(acc, "inbox").listFiles(File::isFile);
				StringBuilder sb = new StringBuilder();
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if (files != null) {
					Arrays.sort(files);
					for (File f : files) {
						String n = f.getName();
						sb.append(n).append('\t').append(n.contains("_") ? n.substring(0, n.indexOf('_')) : "")
								.append('\t').append(fmt.format(f.lastModified())).append('\n');
					}
				}
				reply(ex, 200, sb.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/fetch")) {
				File f = new File(acc, "inbox/" + new File(q.getOrDefault("name", "x")).getName());
				if (!f.isFile()) {
					reply(ex, 404, new byte[0]);
					return;
				}
				byte[] data = Files.readAllBytes(f.toPath());
				File taken = new File(acc, "taken");
				taken.mkdirs();
				Files.move(f.toPath(), new File(taken, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				reply(ex, 200, data);
			} else {
				reply(ex, 404, new byte[0]);
			}
		} catch (Exception e) {
			reply(ex, 500, String.valueOf(e).getBytes());
		}
	}
}

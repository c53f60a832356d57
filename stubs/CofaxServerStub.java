// Stand-in for the Cofax fax server, not the real server: a small HTTP server working on the shared Cofax folder.
// Run: java stubs/CofaxServerStub.java PORT COFAXPATH INBOX
// INBOX/<faxno>/.login holds "user password" of the fax line; the faxes of the line are the other files there,
// named <sender>_<anything>, received at the file's time.
// GET /list?faxno&user&password    -> writes COFAXPATH/Receive/<faxno>/FaxList.ok: name TAB yyyy.MM.dd HH:mm:ss TAB sender
// GET /control?faxno&user&password&files=name1 name2 -> extracts those faxes to COFAXPATH/Extract/<faxno>/ and writes
//     COFAXPATH/ControlInfo/<faxno>/FaxControl.ok: name TAB path of the extracted file
// A wrong user or password is refused (403) and FaxControl.err is written beside the file that was asked for.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class CofaxServerStub {
	static File cofax, inbox;

	public static void main(String[] args) throws Exception {
		cofax = new File(args[1]);
		inbox = new File(args[2]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", CofaxServerStub::handle);
		server.start();
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		int code = 200;
		try {
			Map<String, String> q = new HashMap<>();
			for (String kv : ex.getRequestURI().getRawQuery().split("&")) {
				String[] p = kv.split("=", 2);
				q.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
			}
			String faxno = new File(q.getOrDefault("faxno", "x")).getName();
			File line = new File(inbox, faxno);
			File login = new File(line, ".login");
			boolean list = ex.getRequestURI().getPath().endsWith("/list");
			File out = new File(cofax, list ? "Receive/" + faxno : "ControlInfo/" + faxno);
			out.mkdirs();
			if (!login.exists() || !Files.readString(login.toPath()).trim().equals(q.get("user") + " " + q.get("password"))) {
				Files.writeString(new File(out, "FaxControl.err").toPath(), "wrong user or password");
				code = 403;
			} else if (list) {
				File[] files = line.listFiles(f -> f.isFile() && !f.getName().startsWith("."));
				Arrays.sort(files, Comparator.comparingLong(File::lastModified));
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
				StringBuilder sb = new StringBuilder();
				for (File f : files) {
					String n = f.getName();
					sb.append(n).append('\t').append(fmt.format(f.lastModified())).append('\t')
							.append(n.contains("_") ? n.substring(0, n.indexOf('_')) : "").append('\n');
				}
				Files.writeString(new File(out, "FaxList.ok").toPath(), sb);
			} else {
				File extract = new File(cofax, "Extract/" + faxno);
				extract.mkdirs();
				StringBuilder sb = new StringBuilder();
				for (String n : q.getOrDefault("files", "").trim().split(" +")) {
					File f = new File(line, new File(n).getName());
					if (!n.isEmpty() && f.isFile()) {
						File to = new File(extract, f.getName());
						Files.copy(f.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
						sb.append(f.getName()).append('\t').append(to.getAbsolutePath()).append('\n');
					}
				}
				Files.writeString(new File(out, "FaxControl.ok").toPath(), sb);
			}
		} catch (Exception e) {
			code = 500;
		}
		ex.sendResponseHeaders(code, -1);
		ex.close();
	}
}

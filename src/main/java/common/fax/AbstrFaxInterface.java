/*
 * Talks to an internet fax service over HTTP, and subclasses only supply the key prefix used in
 * fax.properties. Each public method goes through call, which builds the URL as url + method +
 * account and password parameters, POSTs a body when given one and returns the response bytes.
 * send zips the files and returns the service's message id; query and receive parse text replies,
 * and fetch returns raw fax bytes.
 */
package common.fax;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

//互联网传真服务的交互：各服务只在 fax.properties 中的地址、帐号、密码不同
public abstract class AbstrFaxInterface {

	/**
	 * Loaded on the first setting lookup and then kept for the life of this instance.
	 */
	private Properties prop;

	//该服务在 fax.properties 中的前缀
	protected abstract String getPrefix();

	private String setting(String name) {
		if (prop == null) {
			prop = FaxBean.loadFaxProperties();
		}
		// Missing keys read as empty; with prefix fax.myfax, the name url reads fax.myfax.url.
		return prop.getProperty(getPrefix() + "." + name, "");
	}

	//传入的帐号为空时用 fax.properties 中的帐号
	private byte[] call(String method, String account, String query, byte[] body) throws IOException {
		if (account == null || account.equals("")) {
			account = setting("account");
		}
		URL url = new URL(setting("url") + method + "?account=" + enc(account) + "&password="
				+ enc(setting("password")) + query);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		if (body != null) {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			try (OutputStream os = con.getOutputStream()) {
				os.write(body);
			}
		}
		int code = con.getResponseCode();
		// A 404 is not treated as an error but returns null; query turns that into an empty
		// status, and receiveFax skips the fax when fetch returns it.
		if (code == 404) {
			return null;
		}
		// Any other non-200 code throws an IOException naming the prefix and the method, such as
		// "fax.99fax status: HTTP 500".
		if (code != 200) {
			throw new IOException(getPrefix() + " " + method + ": HTTP " + code);
		}
		try (InputStream is = con.getInputStream()) {
			return is.readAllBytes();
		}
	}

	static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}

	//发送传真的文件，返回服务的消息号
	public String send(String to, ArrayList files) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// All files go into one in-memory zip with each entry named by the file's base name; two
		// files with the same base name make ZipOutputStream throw on the duplicate entry.
		try (ZipOutputStream zos = new ZipOutputStream(bos)) {
			for (int i = 0; i < files.size(); i++) {
				File f = (File) files.get(i);
				zos.putNextEntry(new ZipEntry(f.getName()));
				zos.write(Files.readAllBytes(f.toPath()));
				zos.closeEntry();
			}
		}
		// send always uses the configured account, because it passes an empty account to call.
		return new String(call("send", "", "&to=" + enc(to), bos.toByteArray()), StandardCharsets.UTF_8).trim();
	}

	//发送状态：sent、failed，没有结果时为空
	public String query(String account, String msgId) throws IOException {
		byte[] res = call("status", account, "&id=" + enc(msgId), null);
		return res == null ? "" : new String(res, StandardCharsets.UTF_8).trim();
	}

	//新收到的传真，每项为 {名称, 发送方号码, 接收时间 yyyy-MM-dd HH:mm:ss}
	public ArrayList receive(String account) throws IOException {
		ArrayList list = new ArrayList();
		// The reply holds one fax per line with TAB-separated fields, and blank lines are skipped.
		for (String line : new String(call("list", account, "", null), StandardCharsets.UTF_8).split("\n")) {
			if (!line.trim().equals("")) {
				list.add(line.split("\t"));
			}
		}
		return list;
	}

	//取一份收到的传真，服务只交出一次
	public byte[] fetch(String account, String name) throws IOException {
		return call("fetch", account, "&name=" + enc(name), null);
	}
}

/*
 * Drives a Cofax fax server over HTTP and keeps each line's receive state in ts_cofaxparam of
 * tenant DBA. getFaxList and getFaxControl only send a GET request; the server writes its answer
 * as a file, which ReceiveFaxListImpl and ExtRactFaxImpl read. loadCofaxFile copies an exported
 * fax into the EnterFax folder. upfaxparamflg and upfaxdatetime share one update helper, which
 * opens and frees a connection on each call.
 */
package cofax;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.ejb.EJBException;

import common.db.DBConnectionManager;
import common.log.Logger;
import enterbean.EntAsp;

//与Cofax传真服务器的交互：请求写出 FaxList.ok / FaxControl.ok，取导出的传真文件
public class CofaxSesBean {

	static Logger log = new Logger();
	DBConnectionManager manager = DBConnectionManager.getInstance();

	//请求服务器把该线路的传真列表写入 Receive/<faxno>/FaxList.ok
	public void getFaxList(String faxno, String server, String user, String password) {
		request(server, "list?faxno=" + enc(faxno) + "&user=" + enc(user) + "&password=" + enc(password));
	}

	//请求服务器导出这些传真(以空格分隔)并写入 ControlInfo/<faxno>/FaxControl.ok
	public void getFaxControl(String faxno, String server, String user, String password, String filenames) {
		request(server, "control?faxno=" + enc(faxno) + "&user=" + enc(user) + "&password=" + enc(password)
				+ "&files=" + enc(filenames.trim()));
	}

	private void request(String server, String query) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(server + query).openConnection();
			int code = con.getResponseCode();
			if (code != 200) {
				log.writeLog("ERROR", "", "", "CofaxSesBean", "request", server + " HTTP " + code);
			}
			con.disconnect();
		} catch (Exception ex) {
			log.writeLog("ERROR", "", "", "CofaxSesBean", "request", ex.getMessage());
		}
	}

	/**
	 * Null becomes an empty parameter value, and UTF-8 encoding turns a space into +, so "a b" is
	 * sent as a+b.
	 */
	private static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}

	//把导出的传真文件复制到传真目录，成功时返回空
	public String loadCofaxFile(String path, String newName) {
		try {
			File dir = new File(EntAsp.getEntsoftPath("") + "Entsoft/enterdoc.war/EnterFax/");
			dir.mkdirs();
			Files.copy(new File(path).toPath(), new File(dir, newName).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return "";
		} catch (Exception ex) {
			return ex.toString();
		}
	}

	public void upfaxparamflg(String faxno, String flg) {
		update("update ts_cofaxparam set c_flg = ? where c_faxno = ?", flg, faxno);
	}

	//time 为 yyyy.MM.dd HH:mm:ss
	public void upfaxdatetime(String faxno, String time) {
		try {
			// The pattern expects dots in the date, so a time written with dashes fails to parse
			// and surfaces as an EJBException.
			Timestamp ts = new Timestamp(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").parse(time).getTime());
			update("update ts_cofaxparam set c_lasttime = ? where c_faxno = ?", ts, faxno);
		} catch (java.text.ParseException ex) {
			throw new EJBException(ex.getMessage());
		}
	}

	/**
	 * val is always bound first and faxno second, so each sql passed in must have its placeholders
	 * in that order. The connection is freed in finally even when the update fails.
	 */
	private void update(String sql, Object val, String faxno) {
		Connection conn = null;
		try {
			conn = manager.getConnection("enter", "DBA");
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setObject(1, val);
			ps.setString(2, faxno);
			ps.executeUpdate();
			ps.close();
		} catch (Exception ex) {
			throw new EJBException(ex.getMessage());
		} finally {
			try {
				if (conn != null)
					manager.freeConnection("enter", conn);
			} catch (Exception ex) {
				throw new EJBException(ex.getMessage());
			}
		}
	}
}

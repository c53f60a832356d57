/*
 * Moves faxes between this system and outside fax platforms. addOneFAX queues a send task in the
 * 3G platform's own database. sendOneFAX, querySingleFax and receiveFax go through the
 * AbstrFaxInterface given to setImplement, which must be called before them. Outgoing files are
 * read from the send/<faxId>/ subfolder of the tenant's fax folder, received files are written
 * into that folder, and the results land in the tenant's ts_fax, ts_msg and tracking tables
 * through FaxInfSesBean and MsgSesEJBBean.
 */
package common.fax;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.ejb.EJBException;

import common.db.DBConnectionManager;
import enterbean.EntAsp;
import enterbean.EntSys;
import enterepknl.MsgSesEJBBean;
import ixvevio.FaxInfSesBean;

//3G传真平台(数据库)与互联网传真服务(AbstrFaxInterface)的收发
public class FaxBean {

	DBConnectionManager manager = DBConnectionManager.getInstance();
	AbstrFaxInterface implement = null;

	/**
	 * Reads fax.properties from EnterCRM/bin under the configured JBoss path on every call, so
	 * getFAXDBCon always sees the current file. A missing or unreadable file becomes an
	 * EJBException.
	 */
	static Properties loadFaxProperties() {
		Properties prop = new Properties();
		try (InputStream is = new FileInputStream(EntSys.getJbossPath() + "EnterCRM/bin/fax.properties")) {
			prop.load(is);
		} catch (Exception ex) {
			throw new EJBException("fax.properties: " + ex.getMessage());
		}
		return prop;
	}

	private static String faxFolder(String tenantID) {
		// The tenant ID becomes a folder level only when sys.online is true: tenant DBA gives
		// .../enterdoc.war/DBA/EnterFax/ online and .../enterdoc.war/EnterFax/ otherwise.
		return EntAsp.getEntsoftPath("") + "Entsoft/enterdoc.war" + (EntSys.getSysOnline() ? "/" + tenantID : "") + "/EnterFax/";
	}

	public void setImplement(AbstrFaxInterface implement) {
		this.implement = implement;
	}

	//3G传真平台的数据库
	public Connection getFAXDBCon() throws Exception {
		Properties prop = loadFaxProperties();
		return DriverManager.getConnection(prop.getProperty("fax.3g.url"), prop.getProperty("fax.3g.user"),
				prop.getProperty("fax.3g.password"));
	}

	//在3G平台添加一个发送任务
	public void addOneFAX(String tenantID, String faxId, String subject, String systemName, String gesName,
			String faxNum, Timestamp sendTime, String userID, String files, String folder, String faxStatus,
			String ex1, String ex2, String ex3, String ex4) throws Exception {
		// files is a ;-separated list whose names become absolute paths under send/<faxId>/,
		// joined back with ;, so a.tif;b.tif gives two absolute paths. Empty tokens are dropped by
		// StringTokenizer.
		String paths = "";
		StringTokenizer st = new StringTokenizer(files, ";");
		while (st.hasMoreTokens()) {
			paths += (paths.equals("") ? "" : ";") + new File(faxFolder(tenantID) + "send/" + faxId + "/" + st.nextToken()).getAbsolutePath();
		}
		Connection con = getFAXDBCon();
		try {
			// The status column is always written as 0, and sendtime holds the current time in
			// whole seconds since the epoch, not a timestamp.
			PreparedStatement ps = con.prepareStatement("insert into aofax_send_task (ext2, sender2, fax, subject,"
					+ " faxfile, status, faxStatus, sendtime) values (?,?,?,?,?,'0',?,?)");
			ps.setString(1, faxId);
			ps.setString(2, userID);
			ps.setString(3, faxNum);
			ps.setString(4, subject);
			ps.setString(5, paths);
			ps.setString(6, faxStatus);
			ps.setLong(7, System.currentTimeMillis() / 1000);
			ps.executeUpdate();
			ps.close();
		} finally {
			con.close();
		}
	}

	//通过互联网传真服务发送，保存服务的消息号
	public void sendOneFAX(String tenantID, String faxId, String systemName, String gesName, String faxNum,
			Timestamp sendTime, String userID, String files, String ownFax, String ex1, String ex2, String ex3)
			throws Exception {
		ArrayList list = new ArrayList();
		StringTokenizer st = new StringTokenizer(files, ";");
		while (st.hasMoreTokens()) {
			// Only File objects are built here; a missing file surfaces when send reads it and
			// throws.
			list.add(new File(faxFolder(tenantID) + "send/" + faxId + "/" + st.nextToken()));
		}
		String msgId = implement.send(faxNum, list);
		// The stored message id lets querySingleFax find this row later by c_msg_id.
		update(tenantID, "update ts_fax set c_msg_id = ? where c_id = ?", msgId, faxId);
	}

	//查询发送结果，有结果时更新状态并通知发送人
	public void querySingleFax(String tenantID, String account, String msgId, String faxNum, String sendDate,
			String userID) throws Exception {
		String status = implement.query(account, msgId);
		// Only the two final replies count: sent sets c_sendstatus to 3 and failed sets it to 2.
		// Any other reply, including the empty one from a 404, returns early without writing
		// anything.
		String result = status.equals("sent") ? "发送成功!" : status.equals("failed") ? "发送失败!" : "";
		if (result.equals("")) {
			return;
		}
		update(tenantID, "update ts_fax set c_sendstatus = ? where c_msg_id = ?", status.equals("sent") ? "3" : "2", msgId);
		MsgSesEJBBean msgSes = new MsgSesEJBBean();
		// The sender gets a message from System that names the send date, the number and the
		// outcome.
		msgSes.msgSnd(tenantID, "L", "S", "System", userID, "您在" + sendDate + "发送给" + faxNum + "的传真" + result,
				"", "", "", "", "");
	}

	//接收服务上的新传真，记为接收传真
	public void receiveFax(String tenantID, String ownFax, String account) throws Exception {
		FaxInfSesBean faxInfSes = new FaxInfSesBean();
		ArrayList list = implement.receive(account);
		for (int i = 0; i < list.size(); i++) {
			String[] fax = (String[]) list.get(i);
			// Each listed fax is fetched by name, and a null answer (404) skips it, since the
			// service hands each fax out only once.
			byte[] data = implement.fetch(account, fax[0]);
			if (data == null) {
				continue;
			}
			File file = new File(faxFolder(tenantID) + fax[0]);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), data);
			// Timestamp.valueOf needs the form yyyy-[m]m-[d]d hh:mm:ss and otherwise throws
			// IllegalArgumentException, ending the loop after this fax's file has already been
			// written.
			Timestamp ts = Timestamp.valueOf(fax[2]);
			faxInfSes.addFaxLog(tenantID, "R", "正在接收传真号码为：" + fax[1] + " 的传真");
			ArrayList users = new ArrayList();
			Connection conn = manager.getConnection("enter", tenantID);
			try {
				// The recipients are the users who linked the sender's number in ts_faxusr, and
				// distinct keeps one row per user.
				PreparedStatement ps = conn.prepareStatement("select distinct c_usr from ts_faxusr where c_faxadd = ?");
				ps.setString(1, fax[1]);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					users.add(rs.getString(1));
				}
				rs.close();
				ps.close();
			} finally {
				manager.freeConnection("enter", conn);
			}
			// Flag 1 marks a sender known to some user; when nobody matches, the fax goes to Admin
			// with flag 2.
			String flag = users.isEmpty() ? "2" : "1";
			if (users.isEmpty()) {
				users.add("Admin");
			}
			int faxId = 0;
			// One ts_fax row is added for each recipient. faxId keeps the id of the last one, and
			// the track below uses that id and the last recipient.
			for (int u = 0; u < users.size(); u++) {
				faxId = faxInfSes.addOneFax(tenantID, (String) users.get(u), ownFax, "接收传真", fax[1], "", ts.toString() + " 传真",
						"", fax[0], String.valueOf(data.length), "", ts, "", "", "", "", "", flag, "2", fax[0]);
			}
			// A track is added only when the sender number is known, with a fax id text of the
			// form ownFax/id.
			if (!fax[1].equals("")) {
				faxInfSes.addfaxtrk(tenantID, fax[1], "", "", ts, fax[0], ownFax.trim() + "/" + faxId, (String) users.get(users.size() - 1));
			}
		}
	}

	/**
	 * val is bound first and key second, so each sql must have its two placeholders in that order.
	 */
	private void update(String tenantID, String sql, String val, String key) throws Exception {
		Connection conn = manager.getConnection("enter", tenantID);
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, val);
			ps.setString(2, key);
			ps.executeUpdate();
			ps.close();
		} finally {
			manager.freeConnection("enter", conn);
		}
	}
}

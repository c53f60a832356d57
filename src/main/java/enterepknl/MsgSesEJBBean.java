/*
 * Stores a message for a user in the tenant's ts_msg table, stamped by the database's getDate()
 * function. Each msgSnd call opens its own connection and frees it in finally. setService records
 * a tenant, IP and user in instance fields.
 */
package enterepknl;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.ejb.EJBException;

import common.db.DBConnectionManager;

public class MsgSesEJBBean {

	DBConnectionManager manager = DBConnectionManager.getInstance();
	String strCommonTenant = "";
	String strCommonIP = "";
	String strCommonUser = "";

	public void setService(String tenantID, String ip, String user) {
		strCommonTenant = tenantID;
		strCommonIP = ip;
		strCommonUser = user;
	}

	//发送一条事务消息
	public void msgSnd(String tenantID, String type, String kind, String from, String to, String msg,
			String par1, String par2, String par3, String par4, String flag) {
		Connection conn = null;
		try {
			conn = manager.getConnection("enter", tenantID);
			PreparedStatement ps = conn.prepareStatement("insert into ts_msg (c_type, c_kind, c_from, c_to, c_msg,"
					+ " c_par1, c_par2, c_par3, c_par4, c_flag, c_date) values (?,?,?,?,?,?,?,?,?,?,getDate())");
			// The ten values bind to placeholders 1 to 10 in order, so vals must follow the column
			// list of the insert.
			String[] vals = {type, kind, from, to, msg, par1, par2, par3, par4, flag};
			for (int i = 0; i < vals.length; i++) {
				ps.setString(i + 1, vals[i]);
			}
			ps.executeUpdate();
			ps.close();
		} catch (Exception ex) {
			// Any failure, including one while connecting, becomes an EJBException that carries
			// only the message.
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

/*
 * Reads one option value by name from the tenant's ts_option table, using a new connection per
 * call that is freed in finally, and wraps any error in EJBException.
 */
package enterepknl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.EJBException;

import common.db.DBConnectionManager;

public class OptSesEJBBean {

	DBConnectionManager manager = DBConnectionManager.getInstance();
	String strCommonTenant = "";
	String strCommonIP = "";
	String strCommonUser = "";

	public void setService(String tenantID, String ip, String user) {
		strCommonTenant = tenantID;
		strCommonIP = ip;
		strCommonUser = user;
	}

	//选项值，未设置时为null
	public String getOptVal(String tenantID, String name) {
		Connection conn = null;
		try {
			conn = manager.getConnection("enter", tenantID);
			PreparedStatement ps = conn.prepareStatement("select c_value from ts_option where c_name = ?");
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			// Only the first matching row counts, and a row whose value is SQL NULL also gives
			// null, the same as no row.
			String val = rs.next() ? rs.getString(1) : null;
			rs.close();
			ps.close();
			return val;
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

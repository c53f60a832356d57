/*
 * Looks up the department fax numbers or e-mail addresses of one or more users by joining ts_usr
 * to ts_dpt, reusing one prepared statement for every user ID.
 */
package enterepusr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.EJBException;

import common.db.DBConnectionManager;

public class EntUsrSesBean {

	DBConnectionManager manager = DBConnectionManager.getInstance();

	//用户所在部门的传真(fax)或邮件地址(eml)，多个用户以 ; 分隔，结果也以 ; 连接
	public String getDptEmlOrFax(String tenantID, String userID, String type) {
		Connection conn = null;
		try {
			conn = manager.getConnection("enter", tenantID);
			PreparedStatement ps = conn.prepareStatement("select d.c_fax, d.c_eml from ts_usr u, ts_dpt d"
					+ " where u.c_dptid = d.c_dptid and u.c_usrid = ?");
			String val = "";
			// With u1;u2 and type fax, the result is the two department fax numbers joined by ;.
			// Users with no matching department or with an empty value are skipped, so the result
			// can be empty.
			for (String usr : userID.split(";")) {
				ps.setString(1, usr);
				ResultSet rs = ps.executeQuery();
				// Any type other than fax selects the e-mail column.
				String one = rs.next() ? rs.getString(type.equals("fax") ? 1 : 2) : null;
				if (one != null && !one.equals("")) {
					val += (val.equals("") ? "" : ";") + one;
				}
				rs.close();
			}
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

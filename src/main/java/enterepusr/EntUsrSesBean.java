package enterepusr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.EJBException;

import common.db.DBConnectionManager;

public class EntUsrSesBean {

	DBConnectionManager manager = DBConnectionManager.getInstance();

	//用户所在部门的传真(fax)或邮件地址(eml)
	public String getDptEmlOrFax(String tenantID, String userID, String type) {
		Connection conn = null;
		try {
			conn = manager.getConnection("enter", tenantID);
			PreparedStatement ps = conn.prepareStatement("select d.c_fax, d.c_eml from ts_usr u, ts_dpt d"
					+ " where u.c_dptid = d.c_dptid and u.c_usrid = ?");
			ps.setString(1, userID);
			ResultSet rs = ps.executeQuery();
			String val = "";
			if (rs.next()) {
				val = rs.getString(type.equals("fax") ? 1 : 2);
			}
			rs.close();
			ps.close();
			return val == null ? "" : val;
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

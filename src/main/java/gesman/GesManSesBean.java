/*
 * Inserts a body text under a detail ID into the tenant's tbr_gestrkdtl table; the tests read a
 * track's body by joining tbr_gestrk to it on c_dtlid. Errors become EJBException.
 */
package gesman;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.ejb.EJBException;

import common.db.DBConnectionManager;

public class GesManSesBean {

	DBConnectionManager manager = DBConnectionManager.getInstance();

	//客户跟踪明细
	public void insertGestrkdtl(String tenantID, String dtlid, String body) {
		Connection conn = null;
		try {
			conn = manager.getConnection("enter", tenantID);
			PreparedStatement ps = conn.prepareStatement("insert into tbr_gestrkdtl (c_dtlid, c_body) values (?,?)");
			ps.setString(1, dtlid);
			ps.setString(2, body);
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

/*
 * Loads every Cofax line from ts_cofaxparam of tenant DBA once, at construction, sorted by fax
 * number, into FaxParam objects. Any database error becomes an EJBException, and the connection is
 * freed in finally either way.
 */
package cofax;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.ejb.EJBException;

import common.db.DBConnectionManager;

//Cofax传真线路，来自租户DBA的 ts_cofaxparam
public class FaxParamImpl {

	private final ArrayList faxparList = new ArrayList();

	public FaxParamImpl() {
		DBConnectionManager manager = DBConnectionManager.getInstance();
		Connection conn = null;
		try {
			conn = manager.getConnection("enter", "DBA");
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery("select * from ts_cofaxparam order by c_faxno");
			while (rs.next()) {
				Timestamp last = rs.getTimestamp("c_lasttime");
				// A stored time becomes Timestamp.toString() text, of the form yyyy-mm-dd hh:mm:ss
				// with a fractional part such as .0, and a NULL column becomes an empty string.
				faxparList.add(new FaxParam(rs.getString("c_faxno"), rs.getString("c_serversadd"), rs.getString("c_user"),
						rs.getString("c_password"), last == null ? "" : last.toString(), rs.getString("c_flg")));
			}
			rs.close();
			st.close();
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

	public ArrayList getFaxparList() {
		return faxparList;
	}
}

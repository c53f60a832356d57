/*
 * Holds one connection, opened at construction, for running plain SQL text, and the caller must
 * call disConnect when done. execSQL returns each row as a list of its first n column values as
 * strings, and execUpdate returns the number of affected rows.
 */
package common.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class DBManipulation1 {

	private final String name;
	private final Connection con;

	public DBManipulation1(String name, String tenantID) throws SQLException {
		this.name = name + tenantID;
		con = DBConnectionManager.getInstance().getConnection(name, tenantID);
	}

	/**
	 * Uses the pool name alone with an empty tenant, so the pool enter reads the keys enter.url,
	 * enter.user and enter.password.
	 */
	public DBManipulation1(String poolName) throws SQLException {
		this(poolName, "");
	}

	//每行为前n列的值
	public ArrayList execSQL(String sql, int n) throws SQLException {
		ArrayList rows = new ArrayList();
		Statement st = con.createStatement();
		ResultSet rs = st.executeQuery(sql);
		while (rs.next()) {
			ArrayList row = new ArrayList();
			// Columns are 1-based, so n must not exceed the column count; getString past the last
			// column throws.
			for (int i = 1; i <= n; i++) {
				row.add(rs.getString(i));
			}
			rows.add(row);
		}
		rs.close();
		st.close();
		return rows;
	}

	public int execUpdate(String sql) throws SQLException {
		Statement st = con.createStatement();
		int n = st.executeUpdate(sql);
		st.close();
		return n;
	}

	public void disConnect() throws SQLException {
		DBConnectionManager.getInstance().freeConnection(name, con);
	}
}

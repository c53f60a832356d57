/*
 * Single shared source of JDBC connections. Each call opens a fresh DriverManager connection from
 * the pool's url, user and password settings, and freeConnection simply closes it.
 */
package common.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import enterbean.EntSys;

public class DBConnectionManager {

	private static final DBConnectionManager instance = new DBConnectionManager();

	public static DBConnectionManager getInstance() {
		return instance;
	}

	//连接池按名称加租户命名，如 enterDBA
	public Connection getConnection(String name, String tenantID) throws SQLException {
		// Name and tenant are joined with no separator, so enter and DBA read the keys
		// enterDBA.url, enterDBA.user and enterDBA.password.
		String pool = name + tenantID;
		return DriverManager.getConnection(EntSys.getSetting(pool + ".url"),
				EntSys.getSetting(pool + ".user"), EntSys.getSetting(pool + ".password"));
	}

	public void freeConnection(String name, Connection con) throws SQLException {
		con.close();
	}
}

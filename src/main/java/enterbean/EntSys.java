/*
 * Gives static access to settings from entsoft.properties on the classpath, loaded on first use
 * and then cached; missing keys read as empty strings.
 */
package enterbean;

import java.io.InputStream;
import java.util.Properties;

import javax.ejb.EJBException;

public class EntSys {

	private static Properties settings;

	//系统设置，来自 entsoft.properties
	public static synchronized String getSetting(String key) {
		// synchronized ensures concurrent first callers load the file only once. A failed load
		// throws EJBException and leaves settings null, so the next call tries again.
		if (settings == null) {
			try (InputStream is = EntSys.class.getResourceAsStream("/entsoft.properties")) {
				Properties prop = new Properties();
				prop.load(is);
				settings = prop;
			} catch (Exception ex) {
				throw new EJBException("entsoft.properties: " + ex.getMessage());
			}
		}
		return settings.getProperty(key, "");
	}

	public static boolean getSysOnline() {
		// Only the text true, in any letter case, turns online mode on; an empty setting gives
		// false.
		return Boolean.parseBoolean(getSetting("sys.online"));
	}

	public static String getDbname() {
		return getSetting("sys.dbname");
	}

	public static String getJbossPath() {
		return getSetting("sys.jbosspath");
	}
}

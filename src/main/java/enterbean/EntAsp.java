/*
 * Plainly prefixes s with the entsoft.path setting, so that setting must end with a path
 * separator.
 */
package enterbean;

public class EntAsp {

	//Entsoft/enterdoc.war 所在的目录
	public static String getEntsoftPath(String s) {
		return EntSys.getSetting("entsoft.path") + s;
	}
}

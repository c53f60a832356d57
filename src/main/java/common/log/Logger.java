/*
 * Writes one line to standard error: the level, ip, user, Class.method and the message, separated
 * by spaces.
 */
package common.log;

public class Logger {

	public void writeLog(String level, String ip, String user, String cls, String method, String message) {
		System.err.println(level + " " + ip + " " + user + " " + cls + "." + method + ": " + message);
	}
}

/*
 * Returns a random UUID as a 36-character, upper-case string with hyphens.
 */
package enterbean;

import java.util.UUID;

public class RandomGUID {

	public static String GUID() {
		return UUID.randomUUID().toString().toUpperCase();
	}
}

/*
 * Fax service that reads its url, account and password under the fax.99fax keys of fax.properties.
 */
package common.fax;

//99fax 互联网传真服务
public class Fax99Bean extends AbstrFaxInterface {

	protected String getPrefix() {
		return "fax.99fax";
	}
}

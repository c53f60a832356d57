/*
 * Extends AbstrFaxInterface, overriding only getPrefix to return "fax.myfax".
 */
package common.fax;

//MyFax 互联网传真服务
public class MyFaxBean extends AbstrFaxInterface {

	protected String getPrefix() {
		return "fax.myfax";
	}
}

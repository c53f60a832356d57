/*
 * Holds one row of ts_cofaxparam as read by FaxParamImpl: the server address and login of a Cofax
 * line, plus its receive state in the last time and flag columns.
 */
package cofax;

//一条Cofax传真线路的参数
public class FaxParam {

	private final String faxNo, serversAdd, user, password, c_lasttime, flg;

	public FaxParam(String faxNo, String serversAdd, String user, String password, String c_lasttime, String flg) {
		this.faxNo = faxNo;
		this.serversAdd = serversAdd;
		this.user = user;
		this.password = password;
		this.c_lasttime = c_lasttime;
		this.flg = flg;
	}

	public String getFaxNo() {
		return faxNo;
	}

	public String getServersAdd() {
		return serversAdd;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	//最后接收时间，Timestamp.toString() 的格式，没有时为空
	public String getC_lasttime() {
		return c_lasttime;
	}

	//N 空闲，Y 正在接收
	public String getFlg() {
		return flg;
	}
}

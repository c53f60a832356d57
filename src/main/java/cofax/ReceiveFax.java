/*
 * Immutable record of one FaxList.ok line: the file name, the receive time text and the sender
 * number, which is empty when the line has only two fields.
 */
package cofax;

//FaxList.ok 中的一份传真
public class ReceiveFax {

	private final String filename, recvtime, cidnumber;

	public ReceiveFax(String filename, String recvtime, String cidnumber) {
		this.filename = filename;
		this.recvtime = recvtime;
		this.cidnumber = cidnumber;
	}

	public String getFilename() {
		return filename;
	}

	//yyyy.MM.dd HH:mm:ss
	public String getRecvtime() {
		return recvtime;
	}

	//发送方号码
	public String getCidnumber() {
		return cidnumber;
	}
}

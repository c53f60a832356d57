// Example: sends a fax on platform T with addOneFaxEx and prints it back with getFaxLstByUsrID.
// Run from the repo root, after the database is up (see README.md).
import ixvevio.FaxInfSesBean;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.HashMap;

public class SendFax {
	public static void main(String[] args) throws Exception {
		Files.createDirectories(Paths.get("target/outbox"));
		Files.writeString(Paths.get("target/outbox/hello.tif"), "a fax page");
		FaxInfSesBean bean = new FaxInfSesBean();
		String id = bean.addOneFaxEx("DBA", "alice", "", "发送传真", "010-12345678", "", "Hello", "First fax",
				"hello.tif", 10, "N", new Timestamp(System.currentTimeMillis()), "Y", "", "", "", "", "target/outbox/", "");
		System.out.println("sent fax " + id);
		HashMap map = bean.getFaxLstByUsrID("DBA", "alice", "发送传真", "sys", 10, 1);
		System.out.println("alice's sent faxes (" + map.get("rowCount") + "): " + map.get("getFaxLstAll"));
	}
}

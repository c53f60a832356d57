/*
 * Tests the Cofax receive cycle of RecFax against a stub server started as a separate Java process
 * on port 8702, using target/cofax and target/cofaxin. Each RecFax call advances one step: asking
 * for the list, asking for the export, then storing the faxes and removing the answer files.
 */
package ixvevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CofaxTest extends FaxTestBase {
	static final String IN = "target/cofaxin/8001/", LIST = "target/cofax/Receive/8001/FaxList.ok";
	static Process stub;

	@BeforeAll
	static void startStub() throws Exception {
		stub = start(8702, System.getProperty("java.home") + "/bin/java", "stubs/CofaxServerStub.java", "8702", "target/cofax", "target/cofaxin");
	}

	@AfterAll
	static void stopStub() {
		stub.destroy();
	}

	static void inbox(String name, String at) throws Exception {
		file(IN + name, name).setLastModified(ts(at).getTime());
	}

	@Test
	void receiveFromACofaxLineInThreeStepsThenOnlyNewerFaxes() throws Exception {
		opt("FAXCOMP", "C");
		// Removes a fax left from an earlier run, so the first round sees only two faxes.
		new File(IN + "777_c.tif").delete();
		file(IN + ".login", "cu cp");
		inbox("555_a.tif", "2026-12-17 09:00:00");
		inbox("666_b.tif", "2026-12-17 09:30:00");
		ins("ts_cofaxparam", 6, "8001", "http://localhost:8702/", "cu", "cp", null, "N");
		ins("ts_faxusr", 3, "555", "", "u1");
		ins("tba_gescod (c_gesnum, c_tratel)", 2, "G1", "555");
		bean.RecFax("DBA");
		assertTrue(new File(LIST).exists());
		bean.RecFax("DBA");
		assertTrue(new File("target/cofax/ControlInfo/8001/FaxControl.ok").exists());
		// After two calls both answer files exist but nothing is stored yet; the third call
		// imports the faxes.
		assertRows("select count(*) from ts_fax", "0");
		bean.RecFax("DBA");
		// 555 belongs to u1 and customer G1, so it gets flag 3, while unknown 666 goes to Admin
		// with flag 2. The stored file names put the line number 8001 in front of the file name.
		assertRows("select c_user, c_faxadd, c_folder, c_from, c_filenam, c_strangeflag, c_senddate from ts_fax order by c_id",
				"u1|8001|接收传真|555|8001555_a.tif|3|2026-12-17 09:00:00", "Admin|8001|接收传真|666|8001666_b.tif|2|2026-12-17 09:30:00");
		assertEquals("666_b.tif", Files.readString(new File(FAX + "8001666_b.tif").toPath()));
		assertFalse(new File(LIST).exists() || new File("target/cofax/ControlInfo/8001/FaxControl.ok").exists());
		// The line is back to idle N, with c_lasttime at the newest fax's time; the later rounds
		// rely on this to pick only newer faxes.
		assertRows("select c_lasttime, c_flg from ts_cofaxparam", "2026-12-17 09:30:00|N");
		assertRows("select c_faxfrm, c_faxid from tbr_gestrk", "555|8001/1");

		inbox("777_c.tif", "2026-12-17 10:00:00");
		for (int i = 0; i < 3; i++)
			bean.RecFax("DBA");
		assertRows("select c_from from ts_fax order by c_id", "555", "666", "777");
		// With no newer fax, two more calls leave no list behind and add no rows.
		bean.RecFax("DBA");
		bean.RecFax("DBA");
		assertFalse(new File(LIST).exists());
		assertRows("select count(*) from ts_fax", "3");
	}

	@Test
	void aRefusedListIsClearedAndAskedForAgain() throws Exception {
		opt("FAXCOMP", "C");
		file(IN + ".login", "cu cp");
		ins("ts_cofaxparam", 6, "8001", "http://localhost:8702/", "cu", "bad", null, "N");
		File err = new File("target/cofax/Receive/8001/FaxControl.err");
		// The password bad is refused, and FaxControl.err appears in the Receive folder. The next
		// call removes it without asking for a list, and once the password is right a list arrives
		// again.
		bean.RecFax("DBA");
		assertTrue(err.exists());
		bean.RecFax("DBA");
		assertFalse(err.exists() || new File(LIST).exists());
		sql("update ts_cofaxparam set c_password = ?", "cp");
		bean.RecFax("DBA");
		assertTrue(new File(LIST).exists());
	}
}

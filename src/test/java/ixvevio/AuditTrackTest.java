/*
 * Tests the audited sending, customer matching, tracking and archive paths of the fax bean. Each
 * test seeds tables or files, calls one or more bean methods, and compares query results or files
 * with exact expected values.
 */
package ixvevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class AuditTrackTest extends FaxTestBase {

	@Test
	void submitForAuditRecordsTheFaxAndTellsTheAuditor() throws Exception {
		// There are two auditing rows for user a. As the expected ts_msg row shows, only the row
		// for boss, marked F, leads to a request to audit.
		ins("ts_auditing", 3, "a", "boss", "F", "a", "other", "M");
		file("target/in/x.tif", "X");
		String id = submit("x.tif");
		// The fax is stored with c_audflg N, and the dash is dropped from its number in
		// ts_faxforsend, so 010-1 becomes 0101.
		assertRows("select c_id, c_from, c_audflg from ts_fax", id + "|010-1|N");
		assertRows("select c_id, number, c_filename from ts_faxforsend", id + "|0101|x.tif");
		// The submitted file is copied from target/in/ into send/<id>/ under the fax folder.
		assertTrue(new File(FAX + "send/" + id + "/x.tif").exists());
		assertRows("select c_from, c_to, c_msg from ts_msg", "a|boss|a的传真[ 主题：Offer ]请求您的审核！");
		// With option FAXCOMP set to G, a file name containing a space is kept unchanged in ts_fax
		// and on disk.
		opt("FAXCOMP", "G");
		file("target/in/my page.tif", "P");
		id = submit("my page.tif");
		assertEquals(List.of("my page.tif"), rows("select c_filenam from ts_fax where c_id = ?", id));
		assertTrue(new File(FAX + "send/" + id + "/my page.tif").exists());
	}

	String submit(String files) {
		// Submits as user a of tenant DBA with source folder target/in/, so files names a file in
		// that folder.
		return bean.addOneFaxExAud("DBA", "a", "888", SEND, "010-1", "", "Offer", "", files, 1, "N",
				ts("2026-12-17 10:00:00"), "N", "", "", "", "", "target/in/", "");
	}

	@Test
	void faxesNeedingAuditAreThoseOfTheAuditedUsers() throws Exception {
		ins("ts_auditing", 3, "a", "boss", "F", "b", "boss", "F", "c", "boss", "M");
		// The loop passes ids 1 to 4 with the letters a, b, c and a taken from abca.
		for (int id = 1; id <= 4; id++)
			fax(id, "abca".substring(id - 1, id), SEND, "888", "100", "1" + id, "2");
		sql("update ts_fax set c_audflg = ? where c_id < ?", "N", 4);
		// Only ids 2 and 1 come back, matching the data: c's auditing row is marked M, and fax 4
		// was left without c_audflg N.
		assertEquals(List.of("2", "1"), col(bean.getAllFaxNeedAud("DBA", "boss"), 23, 3));
		// A user who audits nobody gets an empty list.
		assertEquals(List.of(), bean.getAllFaxNeedAud("DBA", "nobody"));
	}

	int add(String from) {
		return bean.addOneFax("DBA", "a", "888", REC, from, "", "s", "", "f.tif", "1", "", ts("2026-12-17 10:00:00"),
				"", "", "", "", "", "1", "2", "");
	}

	@Test
	void aCustomersNumberMarksTheFax() throws Exception {
		// Customer G1 has phone 555 and the list 1;22;3 in c_ex5, and customer G2 has a contact Li
		// with fax 777.
		ins("tba_gescod (c_gesnum, c_gesnam, c_tratel, c_ex5)", 4, "G1", "Acme", "555", "1;22;3", "G2", "Bolt", "", "");
		ins("tba_gesconman (c_gesnum, c_connam, c_confax)", 3, "G2", "Li", "777");
		for (String from : new String[] {"555", "22", "777", "999"})
			add(from);
		// 555 matches G1's phone, 22 is one entry of G1's ;-list, and 777 matches G2 through its
		// contact, so these rows get strange flag 3 and the customer. 999 matches nobody and keeps
		// flag 1.
		assertRows("select c_from, c_strangeflag, c_gesnum, c_gesnam from ts_fax order by c_id",
				"555|3|G1|Acme", "22|3|G1|Acme", "777|3|G2|Bolt", "999|1||");
	}

	@Test
	void aTrackForACustomersFaxOnly() throws Exception {
		ins("tba_gescod (c_gesnum, c_gesnam, c_tratel, c_gestyp, c_geslev)", 5, "G1", "Acme", "555", "T1", "L1");
		ins("tba_gesconman (c_gesnum, c_connam, c_confax)", 3, "G1", "Li", "777");
		ins("tba_usrges (c_stfnum, c_gesnum, c_stfnam)", 3, "s1", "G1", "Wang", "s2", "G1", "Zhao");
		// Three tracks are attempted: 555 matches a customer phone, 777 matches a contact fax and
		// 999 matches nothing.
		bean.addfaxtrk("DBA", "555", "sub", "hello", ts("2026-12-17 10:00:00"), "f.tif", "888/1", "a");
		bean.addfaxtrk("DBA", "777", "", "", ts("2026-12-17 11:00:00"), "g.tif", "888/2", "a");
		bean.addfaxtrk("DBA", "999", "", "", ts("2026-12-17 12:00:00"), "h.tif", "888/3", "a");
		// Only the two matched faxes produce a track. The contact name is filled only for the
		// contact match, all linked staff numbers and names are joined with ;, the direction is
		// 被动, and the body sits in tbr_gestrkdtl.
		assertRows("select c_gesnum, c_gesnam, c_gesconnam, c_gestyp, c_geslev, c_stfnum, c_stfnam, c_trkdat, c_faxfrm,"
				+ " c_subjct, c_filename, c_faxid, c_direct, b.c_body from tbr_gestrk t join tbr_gestrkdtl b using (c_dtlid)"
				+ " order by c_trkdat",
				"G1|Acme||T1|L1|s1;s2|Wang;Zhao|2026-12-17 10:00:00|555|sub|f.tif|888/1|被动|hello",
				"G1|Acme|Li|T1|L1|s1;s2|Wang;Zhao|2026-12-17 11:00:00|777||g.tif|888/2|被动|");
	}

	@Test
	void copyAnArchivedFileIntoTheFaxFolder() throws Exception {
		file("target/Entsoft/enterdoc.war/arc/doc1", "D");
		// With folder argument EnterFaxtemp the copies land in Ente/rFax/temp. A name without an
		// extension gets .tif while p.pdf keeps its own, and a missing source adds no file.
		bean.copyFaxPigeonholeFil("arc/doc1", "EnterFaxtemp", "page");
		bean.copyFaxPigeonholeFil("arc/doc1", "EnterFaxtemp", "p.pdf");
		bean.copyFaxPigeonholeFil("arc/none", "EnterFaxtemp", "q");
		File dir = new File("target/Entsoft/enterdoc.war/Ente/rFax/temp");
		assertEquals("D", Files.readString(new File(dir, "page.tif").toPath()));
		assertEquals(List.of("p.pdf", "page.tif"), List.of(dir.list()).stream().sorted().toList());
	}

	@Test
	void archivedDocumentsThatTheUserMaySee() throws Exception {
		ins("tbi_docInf (c_id, c_dir, c_lbl, c_oprid)", 4, "1", "0001", "D", "u1", "2", "00010002", "D", "u2", "3", "0002", "D", "u1",
				"4", "0001", "F", "u1", "5", "0001", "D", "u2");
		ins("tbi_oprprm", 4, "0001", "u1", "F", "T", "00010002", "u1", "T", "F", "0002", "u1", "T", "T");
		// Only docs 1 and 2 are expected, each row 42 values long; u2, who has no tbi_oprprm rows,
		// gets nothing.
		ArrayList rows = bean.getDocInfFilFaxModule("DBA", "0001", "u1");
		assertEquals(List.of("1", "2"), rows.stream().map(r -> ((List) r).get(0)).sorted().toList());
		assertEquals(42, ((List) rows.get(0)).size());
		assertEquals(List.of(), bean.getDocInfFilFaxModule("DBA", "0001", "u2"));
	}
}

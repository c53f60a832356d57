/*
 * Checks the receive and send-result jobs of FaxInfSesBean on the default FAXCOMP T, and then the
 * fax log query. Each job runs twice on the same rows, but the expectations match a single run, so
 * rows already handled must be marked and skipped.
 */
package ixvevio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ReceiveTest extends FaxTestBase {

	@Test
	void receiveOnTheSystemFaxOnceForEachOwner() throws Exception {
		// Three queued received faxes: 1 from 555 and 2 from 666 carry N in the last column, while
		// 3 from 777 already carries Y and must not be taken.
		ins("ts_faxforrece", 6, 1, "555", "a.tif", "12", ts("2026-12-17 09:00:00"), "N", 2, "666", "b.tif", null,
				ts("2026-12-17 09:30:00"), "N", 3, "777", "c.tif", "1", ts("2026-12-17 08:00:00"), "Y");
		// Number 555 has two owners, so fax 1 becomes one ts_fax row for each; 666 has no owner
		// and goes to Admin.
		ins("ts_faxusr", 3, "555", "", "u1", "555", "", "u2");
		ins("tba_gescod (c_gesnum, c_gesnam, c_tratel)", 3, "G1", "Acme", "555");
		bean.RecFax("DBA");
		bean.RecFax("DBA");
		// c_faxadd is the AUTOSETFAXADD option from reset, and a null size is stored as 0.
		assertRows("select c_user, c_faxadd, c_folder, c_from, c_filenam, c_size, c_strangeflag, c_subject from ts_fax order by c_id",
				"u1|888;999|接收传真|555|a.tif|12|3|2026-12-17 09:00:00.0 传真",
				"u2|888;999|接收传真|555|a.tif|12|3|2026-12-17 09:00:00.0 传真",
				"Admin|888;999|接收传真|666|b.tif|0|2|2026-12-17 09:30:00.0 传真");
		assertRows("select distinct c_wrtotsfax from ts_faxforrece", "Y");
		assertEquals(List.of("正在接收传真号码为：555 的传真", "正在接收传真号码为：666 的传真"), rows("select c_log from ts_fax_log where c_log like ?", "正在%"));
		assertEquals(List.of("4"), rows("select count(*) from ts_fax_log where c_tag = ? and c_log in (?, ?)", "R", "开始接收传真", "传真接收完成！"));
		// Only 555 maps to a tba_gescod row, so one tracking row is written; its c_faxid ends with
		// /2, the id of u2's copy.
		assertRows("select c_gesnum, c_faxfrm, c_filename, c_faxid from tbr_gestrk", "G1|555|a.tif|888;999/2");
	}

	@Test
	void sendResultsOfTheSystemFaxAreToldOnce() throws Exception {
		for (int id = 1; id <= 4; id++)
			fax(id, "u" + id, SEND, "888", "100", "1" + id, "2");
		// Four queue rows, with flags Y for fax 1, F for 2 and N for 3, and fax 4 with Y whose
		// last column is already M.
		ins("ts_faxforsend", 6, 1, "100", "x", "1", "Y", "N", 2, "200", "x", "2", "F", "N", 3, "300", "x", "3", "N", "N", 4, "400", "x", "4", "Y", "M");
		bean.faxMsg("DBA");
		bean.faxMsg("DBA");
		assertRows("select c_to, c_msg from ts_msg order by c_to",
				"u1|您在2026-12-11 10:00:00发送给100的传真发送成功!", "u2|您在2026-12-12 10:00:00发送给200的传真发送失败!");
		// Faxes 1 and 2 are marked M. Fax 3 is still waiting and stays N. Fax 4 was already M and
		// produces no message.
		assertRows("select c_dealflag from ts_faxforsend order by c_id", "M", "M", "N", "M");
	}

	@Test
	void theFaxLogFiltersOrdersAndPages() throws Exception {
		for (String l : new String[] {"R1", "S2", "R3", "R4"}) {
			bean.addFaxLog("DBA", l.substring(0, 1), l);
			// The pause gives each entry a later time, so the order of the log is certain.
			Thread.sleep(5);
		}
		// Filters tag R with two rows a page, page 1; the last argument "1" orders newest first,
		// while "0" below orders oldest first.
		ArrayList r = bean.getFaxLog("DBA", "R", 2, 1, "", "1");
		assertEquals(List.of("R4", "R3"), col((List) r.get(0), 5, 4));
		assertEquals("3", r.get(1));
		assertEquals(List.of("R1"), col((List) bean.getFaxLog("DBA", "R", 2, 2, "", "1").get(0), 5, 4));
		r = bean.getFaxLog("DBA", "", 10, 1, "", "0");
		assertEquals(List.of("R1", "S2", "R3", "R4"), col((List) r.get(0), 5, 4));
		assertEquals(List.of("R", "S", "R", "R"), col((List) r.get(0), 5, 3));
	}
}

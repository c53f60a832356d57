/*
 * Checks the list queries of FaxInfSesBean for one user's sent faxes, other users' faxes, faxes by
 * folder or department, and received faxes. Before each test eight faxes are seeded: ids 1 to 5
 * and 7 by a, 6 by b and 8 by c, with fax 7 carrying c_delflg 1. Later ids get later days, so the
 * expected id orders run newest first. Each list is a flat Vector of 15 or 18 values per row, read
 * with col, beside a rowCount string.
 */
package ixvevio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ListsTest extends FaxTestBase {

	@BeforeEach
	void faxes() throws Exception {
		for (int id = 1; id <= 4; id++)
			fax(id, "a", SEND, "888", "100", "1" + id, "2");
		fax(5, "a", SEND, "777", "100", "15", "2");
		fax(6, "b", SEND, "999", "100", "16", "2");
		fax(7, "a", SEND, "888", "100", "17", "1");
		fax(8, "c", SEND, "888", "100", "18", "2");
	}

	/**
	 * Adds one ts_faxforsend row per flag pair. The first letter fills the fifth column and the
	 * second letter fills the sixth, so "YN" gives Y then N.
	 */
	static void queue(int id, String... flags) throws Exception {
		for (String f : flags)
			ins("ts_faxforsend", 6, id, "100", "x.tif", String.valueOf(id), f.substring(0, 1), f.substring(1));
	}

	@Test
	void sentFaxesShowTheQueueStatusAndPage() throws Exception {
		queue(1, "YN");
		queue(2, "FN");
		queue(3, "NN");
		// Fax 4 gets one Y row and one N row, and the check below expects a status of its own for
		// that mix.
		queue(4, "YN", "NN");
		Hashtable all = bean.getSndFaxLstAll("DBA", "a", 10, 1);
		Vector v = (Vector) all.get("getFaxLstAll");
		// Column 3 of each 15-value row is the fax id and column 14 is the status text.
		assertEquals(List.of("4", "3", "2", "1"), col(v, 15, 3));
		assertEquals(List.of("部分发送成功", "等待发送", "发送失败", "已成功发送"), col(v, 15, 14));
		assertEquals("4", all.get("rowCount"));
		// With two rows a page, page 2 skips the newest two and leaves 2 and 1.
		assertEquals(List.of("2", "1"), col((Vector) bean.getSndFaxLstAll("DBA", "a", 2, 2).get("getFaxLstAll"), 15, 3));
	}

	@Test
	void otherUsersFaxesShowTheirStatus() throws Exception {
		queue(2, "YN");
		queue(3, "NY");
		queue(4, "NN");
		queue(6, "YN", "NY");
		Hashtable all = bean.getFaxLstAll("DBA", "c", 10, 1);
		Vector v = (Vector) all.get("getFaxLstAll");
		// Fax 1 has no queue rows, so its status column is empty.
		assertEquals(List.of("6", "4", "3", "2", "1"), col(v, 15, 3));
		assertEquals(List.of("发送失败", "等待发送", "发送失败", "已成功发送", ""), col(v, 15, 14));
		assertEquals("5", all.get("rowCount"));
		assertEquals(List.of("3", "2"), col((Vector) bean.getFaxLstAll("DBA", "c", 2, 2).get("getFaxLstAll"), 15, 3));
	}

	@Test
	void faxesOfUsersInAFolderTheTrashAndTheDepartmentNumber() throws Exception {
		fax(9, "b", REC, "888", "100", "19", "2");
		// Users are ';'-separated. A page size of 3 splits the five listed faxes into 6, 4, 3 and
		// then 2, 1.
		HashMap m = bean.getFaxLstByUsrID("DBA", "a;b", SEND, "sys", 3, 1);
		assertEquals(List.of("6", "4", "3"), col((Vector) m.get("getFaxLstAll"), 18, 3));
		assertEquals("5", m.get("rowCount"));
		assertEquals(List.of("2", "1"), col((Vector) bean.getFaxLstByUsrID("DBA", "a;b", SEND, "sys", 3, 2).get("getFaxLstAll"), 18, 3));
		// The trash folder value returns only fax 7, the one with c_delflg 1.
		assertEquals(List.of("7"), col((Vector) bean.getFaxLstByUsrID("DBA", "垃圾箱", "", "sys", 10, 1).get("getFaxLstAll"), 18, 3));
		ins("ts_dpt", 3, "d1", "777", "", "d2", "888", "");
		ins("ts_usr", 2, "a", "d1", "b", "d2");
		assertEquals(List.of("5"), col((Vector) bean.getFaxLstByUsrID("DBA", "a", "", "dpt", 10, 1).get("getFaxLstAll"), 18, 3));
		assertEquals(List.of("9", "5", "4", "3", "2", "1"), col((Vector) bean.getFaxLstByUsrID("DBA", "a;b", "", "dpt", 10, 1).get("getFaxLstAll"), 18, 3));
		// The paper list uses the key getFaxListAll, not getFaxLstAll.
		HashMap paper = bean.getPaperFaxListByUsrID("DBA", "a;b", "", "sys", 10, 1);
		assertEquals(List.of("9", "6", "4", "3", "2", "1"), col((Vector) paper.get("getFaxListAll"), 18, 3));
	}

	@Test
	void receivedFaxesTheirNumbersAndAssigningNumbers() throws Exception {
		fax(10, "Admin", REC, "888", "222", "20", "2");
		fax(11, "x", REC, "888", "111", "21", "2");
		fax(12, "x", REC, "888", "111", "22", "2");
		fax(13, "x", REC, "777", "333", "23", "2");
		assertEquals(List.of("222", "Admin", "111", "x"), List.copyOf(bean.getFaxLst("DBA")));
		ins("ts_faxusr", 3, "111", "", "x", "111", "", "y");
		// After the call, 222 and 333 belong to x, y keeps 111, and fax 10 from 222 moves from
		// Admin to x.
		bean.setFaxusr("DBA", new String[] {"222", "333"}, "x");
		assertRows("select c_faxadd, c_usr from ts_faxusr order by 1, 2", "111|y", "222|x", "333|x");
		assertRows("select c_user from ts_fax where c_id = 10", "x");
		// x now owns faxes 10 to 13; page 1 of size 2 gives the newest two, while rowCount counts
		// all four.
		Hashtable rec = bean.getRecFaxLstAll("DBA", "x", 2, 1);
		assertEquals(List.of("13", "12"), col((Vector) rec.get("getFaxLstAll"), 15, 3));
		assertEquals(List.of("已接收", "已接收"), col((Vector) rec.get("getFaxLstAll"), 15, 14));
		assertEquals("4", rec.get("rowCount"));
	}
}

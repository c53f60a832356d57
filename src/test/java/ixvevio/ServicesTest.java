/*
 * Checks sending, receiving and result polling through the other transports chosen by FAXCOMP. G
 * works through the aofax task tables. F and M talk over HTTP to a local service process on port
 * 8701, which keeps its files under target/faxsvc. The process runs once for the whole class. The
 * superclass reset runs before accounts, so each test starts with no service files except the two
 * account passwords, fax99 and myfax. A test may overwrite a password to force a refusal.
 */
package ixvevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import javax.ejb.EJBException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServicesTest extends FaxTestBase {
	/**
	 * The folder the service process reads and writes; the same path is passed to it at start.
	 */
	static final String SVC = "target/faxsvc/";
	static Process stub;

	@BeforeAll
	static void startStub() throws Exception {
		// Runs the service source directly with the current Java and gives it its port and folder.
		stub = start(8701, System.getProperty("java.home") + "/bin/java", "stubs/FaxServiceStub.java", "8701", SVC);
	}

	@AfterAll
	static void stopStub() {
		// Stops the process so the port is free for a later run.
		stub.destroy();
	}

	@BeforeEach
	void accounts() throws Exception {
		file(SVC + "fax99/.password", "pw99");
		file(SVC + "myfax/.password", "pwmy");
	}

	@Test
	void sendOnThe3GPlatformAddsASendTask() throws Exception {
		opt("FAXCOMP", "G");
		file("target/in/x.tif", "X");
		file("target/in/y.tif", "Y");
		// Seconds since the epoch, compared with sendtime within a five-second margin.
		long now = System.currentTimeMillis() / 1000;
		String id = send(bean, "a", "010-123", "x.tif;y.tif");
		String dir = new File(FAX + "send/" + id).getAbsolutePath();
		// Under G the number keeps its dash, faxfile joins the absolute paths of the stored files
		// with ';', and the new task has status 0 and faxStatus N.
		assertRows("select ext2, sender2, fax, faxfile, status, faxStatus from aofax.aofax_send_task",
				id + "|a|010-123|" + dir + "/x.tif;" + dir + "/y.tif|0|N");
		assertTrue(Math.abs(Long.parseLong(rows("select sendtime from aofax.aofax_send_task").get(0)) - now) < 5);
		assertEquals("Y", Files.readString(new File(dir, "y.tif").toPath()));
	}

	@Test
	void sendThroughEitherInternetServiceStoresItsMessageId() throws Exception {
		file("target/in/x.tif", "X");
		for (String comp : new String[] {"F", "M"}) {
			opt("FAXCOMP", comp);
			String id = send(bean, "a", "010-123", "x.tif");
			// Each account has its own sent folder, so both sends get id M1: F goes to fax99 and M
			// goes to myfax.
			String sent = SVC + (comp.equals("F") ? "fax99" : "myfax") + "/sent/M1/";
			assertEquals("X", Files.readString(new File(sent + "x.tif").toPath()));
			// The number reaches the service without its dash.
			assertEquals("010123", Files.readString(new File(sent + ".to").toPath()));
			assertEquals(List.of("M1"), rows("select c_msg_id from ts_fax where c_id = ?", id));
		}
	}

	@Test
	void aRefusedSendFailsTheCall() throws Exception {
		opt("FAXCOMP", "F");
		// The stored password no longer matches, so the service answers 403 and the bean throws.
		file(SVC + "fax99/.password", "other");
		file("target/in/x.tif", "X");
		assertThrows(EJBException.class, () -> send(bean, "a", "010", "x.tif"));
		// The fax row remains, with an empty message id.
		assertRows("select c_msg_id from ts_fax", "");
	}

	@Test
	void auditPassSendsTheFaxAndAReturnSendsNothing() throws Exception {
		for (int id = 1; id <= 4; id++) {
			fax(id, "a", SEND, "888", "010-55", "1" + id, "2");
			// Each fax stores p.tif with its own content, so the copy at the service can be traced
			// back to its fax.
			sql("update ts_fax set c_filenam = ? where c_id = ?", "p.tif", id);
			file(FAX + "send/" + id + "/p.tif", "P" + id);
		}
		opt("FAXCOMP", "G");
		// FAXCOMP is read at each call. Faxes 1 and 3 are handled under G, fax 1 passed and fax 3
		// returned with B. Fax 4 passes under T, and fax 2 passes under F.
		bean.setAudPassByFax("DBA", "1", 1, "Y");
		bean.setAudPassByFax("DBA", "3", 3, "B");
		opt("FAXCOMP", "T");
		bean.setAudPassByFax("DBA", "4", 4, "Y");
		opt("FAXCOMP", "F");
		bean.setAudPassByFax("DBA", "2", 2, "Y");
		bean.faxMsg("DBA");
		assertRows("select ext2, sender2, fax from aofax.aofax_send_task", "1|a|010-55");
		assertEquals("P2", Files.readString(new File(SVC + "fax99/sent/M1/p.tif").toPath()));
		// The myfax account is never used, so its sent folder is never created.
		assertFalse(new File(SVC + "myfax/sent").exists());
		// Faxes 1 and 2, passed under G and F, lose the dash. Fax 2 gets message id M1 and send
		// status 3 after faxMsg reads M1 as sent. Returned fax 3 and fax 4, passed under T, keep
		// the dash and have no id.
		assertRows("select c_audflg, c_from, c_msg_id, c_sendstatus from ts_fax order by c_id", "Y|01055|null|", "Y|01055|M1|3",
				"B|010-55|null|", "Y|010-55|null|");
	}

	@Test
	void receiveOnThe3GPlatform() throws Exception {
		opt("FAXCOMP", "G");
		// The task table holds the absolute path of the received file.
		String path = new File("target/in/r1.tif").getAbsolutePath();
		file(path, "T");
		// The .sfx file beside the .tif is expected to be copied as well.
		file("target/in/r1.sfx", "S");
		long at = ts("2026-12-17 09:00:00").getTime() / 1000;
		ins("ts_faxusr", 3, "555", "", "u1");
		// The task for 555 has readflag 0 and is taken; the one for 666 already has 1 and is
		// skipped.
		ins("aofax.aofax_recv_task (fax, recvtime, faxfile, readflag)", 4, "555", at, path, "0", "666", at, path, "1");
		bean.RecFax("DBA");
		assertRows("select c_user, c_folder, c_from, c_filenam, c_senddate from ts_fax", "u1|接收传真|555|r1.tif|2026-12-17 09:00:00");
		assertEquals("S", Files.readString(new File(FAX + "r1.sfx").toPath()));
		assertEquals("T", Files.readString(new File(FAX + "r1.tif").toPath()));
		// Every task ends marked read, so a later run finds nothing new.
		assertRows("select distinct readflag from aofax.aofax_recv_task", "1");
	}

	@Test
	void receiveFromEitherInternetServiceOnce() throws Exception {
		ins("ts_faxusr", 3, "555", "", "u1");
		ins("tba_gescod (c_gesnum, c_tratel)", 2, "G1", "555");
		// Inbox names begin with the sender number before '_', which the service reports as the
		// sender.
		file(SVC + "fax99/inbox/555_a.tif", "A");
		file(SVC + "myfax/inbox/666_b.tif", "B");
		// Running F again after M shows that a fax already fetched, which the service has moved to
		// taken, is not received twice.
		for (String comp : new String[] {"F", "M", "F"}) {
			opt("FAXCOMP", comp);
			bean.RecFax("DBA");
		}
		assertRows("select c_user, c_faxadd, c_folder, c_from, c_filenam, c_msg_id from ts_fax order by c_id",
				"u1|888;999|接收传真|555|555_a.tif|555_a.tif", "Admin|888;999|接收传真|666|666_b.tif|666_b.tif");
		assertEquals("B", Files.readString(new File(FAX + "666_b.tif").toPath()));
		assertEquals(List.of("正在接收传真号码为：555 的传真", "正在接收传真号码为：666 的传真"),
				rows("select c_log from ts_fax_log where c_log like ? order by 1", "正在%"));
		// Only 555 is tied to G1, and c_faxid ends with /1, the id of u1's fax.
		assertRows("select c_gesnum, c_faxfrm, c_filename, c_faxid from tbr_gestrk", "G1|555|555_a.tif|888;999/1");
	}

	@Test
	void sendResultsOfThe3GPlatform() throws Exception {
		opt("FAXCOMP", "G");
		long at = ts("2026-12-17 09:00:00").getTime() / 1000;
		for (int id = 1; id <= 4; id++) {
			fax(id, "u" + id, SEND, "888", "100", "1" + id, "2");
			// Faxes 1 to 4 get task statuses 2, 3, 4 and 1, taken one character at a time from
			// "2341".
			ins("aofax.aofax_send_task (ext2, sender2, fax, status, faxStatus, sendtime)", 6, String.valueOf(id), "u" + id, "10" + id,
					"2341".substring(id - 1, id), "N", at);
		}
		bean.faxMsg("DBA");
		// The expectations below map the task status to the fax. Status 2 gives send status 3 and
		// a success message. Status 3 gives 2 and a failure message, and status 4 gives 5 and a
		// cancel message. Status 1 gives 1 and no message. The three finished tasks get faxStatus
		// Y, and fax 4's task stays N.
		assertRows("select c_sendstatus from ts_fax order by c_id", "3", "2", "5", "1");
		assertRows("select c_to, c_msg from ts_msg order by c_to", "u1|您在2026-12-17 09:00:00.000发送给101的传真发送成功!",
				"u2|您在2026-12-17 09:00:00.000发送给102的传真发送失败!", "u3|您在2026-12-17 09:00:00.000发送给103的传真发送取消!");
		assertRows("select faxStatus from aofax.aofax_send_task order by ext2", "Y", "Y", "Y", "N");
	}

	@Test
	void sendResultsOfAnInternetService() throws Exception {
		opt("FAXCOMP", "F");
		file("target/in/x.tif", "X");
		send(bean, "a", "010-123", "x.tif");
		// abc is not all digits, so the service reports the second send as failed.
		send(bean, "b", "abc", "x.tif");
		fax(3, "c", SEND, "888", "300", "13", "2");
		// The service never issued M9 and answers 404, so fax 3 keeps an empty send status and
		// gets no message.
		sql("update ts_fax set c_msg_id = ? where c_id = ?", "M9", 3);
		bean.faxMsg("DBA");
		// The second poll adds no messages, so faxes already finished are not told twice.
		bean.faxMsg("DBA");
		assertRows("select c_sendstatus from ts_fax order by c_id", "3", "2", "");
		assertRows("select c_to, c_msg from ts_msg order by c_to", "a|您在2026-12-17 10:00:00发送给010123的传真发送成功!",
				"b|您在2026-12-17 10:00:00发送给abc的传真发送失败!");
	}

	@Test
	void sentFaxesOffTheSystemFaxShowTheAuditAndSendStatus() throws Exception {
		opt("FAXCOMP", "G");
		// Each entry is the audit flag followed by the send status: fax 1 is not yet audited, fax
		// 2 is returned, and faxes 3 to 8 passed with send status 0 to 5.
		String[] flags = {"N", "B", "Y0", "Y1", "Y2", "Y3", "Y4", "Y5"};
		for (int id = 1; id <= 8; id++) {
			fax(id, "a", SEND, "888", "100", "2" + id, "2");
			sql("update ts_fax set c_audflg = ?, c_sendstatus = ? where c_id = ?", flags[id - 1].substring(0, 1), flags[id - 1].substring(1), id);
		}
		Vector v = (Vector) bean.getSndFaxLstAll("DBA", "a", 10, 1).get("getFaxLstAll");
		// Later days make fax 8 the newest, so the labels run from Y5 back to N.
		assertEquals(List.of("传真被取消", "传真已提交", "发送成功", "发送失败", "正在发送", "等待发送", "审核退回", "等待审核"), col(v, 15, 14));
	}
}

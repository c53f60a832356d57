/*
 * Shared setup and helpers for the fax bean tests. One database connection is opened per test
 * class. Before every test the listed tables are emptied, the working folders under target are
 * deleted, and baseline options are written. Subclasses seed rows with ins, fax and opt, drive a
 * FaxInfSesBean, and check results with rows and assertRows, which read the database back as
 * '|'-joined strings. start launches an outside process and waits until its port accepts
 * connections.
 */
package ixvevio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import common.db.DBConnectionManager;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

abstract class FaxTestBase {
	/**
	 * SEND and REC are the values the tests write to c_folder; FAX is the root under which stored
	 * fax files are checked, such as FAX + "send/" + id.
	 */
	static final String SEND = "发送传真", REC = "接收传真", FAX = "target/Entsoft/enterdoc.war/EnterFax/";
	static Connection con;
	FaxInfSesBean bean = new FaxInfSesBean();

	@BeforeAll
	static void connect() throws Exception {
		con = DBConnectionManager.getInstance().getConnection("enter", "DBA");
	}

	@BeforeEach
	void reset() throws Exception {
		// Emptying every table the bean touches keeps one test's rows out of the next; the two
		// aofax tables carry their schema name.
		for (String t : ("ts_fax ts_faxforsend ts_faxforrece ts_faxusr ts_fax_log ts_sysreg ts_auditing ts_option ts_msg"
				+ " ts_dpt ts_usr ts_cofaxparam tba_gescod tba_gesconman tba_usrges tbi_docInf tbi_oprprm tbr_gestrk"
				+ " tbr_gestrkdtl aofax.aofax_send_task aofax.aofax_recv_task").split(" "))
			sql("delete from " + t);
		// Files.walk yields a folder before its contents, so reverse order deletes children first,
		// since File.delete fails on a folder that is not empty.
		for (String d : new String[] {"target/Entsoft", "target/in", "target/cofax", "target/faxsvc"})
			if (new File(d).exists())
				Files.walk(new File(d).toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
		new File(FAX).mkdirs();
		// Every test starts from FAXCOMP T, AUTOSETFAXADD 888;999 and an empty FaxUser; a test
		// switches transport with another opt call.
		opt("FAXCOMP", "T", "AUTOSETFAXADD", "888;999", "FaxUser", "");
	}

	/**
	 * Binds the values to the ? placeholders in order, 1-based; the caller must close the
	 * statement.
	 */
	static PreparedStatement prepare(String q, Object... v) throws Exception {
		PreparedStatement ps = con.prepareStatement(q);
		for (int i = 0; i < v.length; i++)
			ps.setObject(i + 1, v[i]);
		return ps;
	}

	// one statement, its values as parameters
	static void sql(String q, Object... v) throws Exception {
		try (PreparedStatement ps = prepare(q, v)) {
			ps.execute();
		}
	}

	// rows of width values each, into a table or "table (columns)"
	static void ins(String into, int width, Object... v) throws Exception {
		// One insert per row: with width 3 and six values, the rows are v[0..2] and v[3..5].
		for (int i = 0; i < v.length; i += width)
			sql("insert into " + into + " values (" + "?, ".repeat(width - 1) + "?)", Arrays.copyOfRange(v, i, i + width));
	}

	static void opt(String... nv) throws Exception {
		// Takes name, value pairs; replace into overwrites an option that is already present.
		for (int i = 0; i < nv.length; i += 2)
			sql("replace into ts_option values (?, ?)", nv[i], nv[i + 1]);
	}

	// rows of a query, each row's columns joined by '|'
	static List<String> rows(String q, Object... v) throws Exception {
		List<String> l = new ArrayList<>();
		try (PreparedStatement ps = prepare(q, v); ResultSet rs = ps.executeQuery()) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				// A null column after the first becomes the text "null", as in the "Y|01055|null|"
				// expectation.
				String r = rs.getString(1);
				for (int i = 2; i <= n; i++)
					r += "|" + rs.getString(i);
				l.add(r);
			}
		}
		return l;
	}

	static void fax(int id, String user, String folder, String faxadd, String from, String day, String delflg) throws Exception {
		ins("ts_fax (c_id, c_user, c_folder, c_faxadd, c_from, c_senddate, c_delflg, c_audflg, c_sendstatus, c_subject)", 10,
				id, user, folder, faxadd, from, ts("2026-12-" + day + " 10:00:00"), delflg, "Y", "", "s" + id);
	}

	// the values at index col of each row of a list that has width values a row
	static List<Object> col(List<?> v, int width, int col) {
		List<Object> l = new ArrayList<>();
		// Steps by width from col: width 15 and col 3 take indexes 3, 18, 33 and on.
		for (int i = col; i < v.size(); i += width)
			l.add(v.get(i));
		return l;
	}

	static File file(String path, String text) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
		return f;
	}

	static Timestamp ts(String s) {
		return Timestamp.valueOf(s);
	}

	static String send(FaxInfSesBean bean, String user, String to, String files) {
		return bean.addOneFaxEx("DBA", user, "888", SEND, to, "", "subj", "body", files, 10, "N",
				ts("2026-12-17 10:00:00"), "Y", "", "", "", "", "target/in/", "");
	}

	static Process start(int port, String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		// Tries up to 100 times, 200 ms apart, about 20 seconds, and returns at the first
		// connection that succeeds.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("localhost", port)) {
				return p;
			} catch (Exception e) {
				Thread.sleep(200);
			}
		}
		throw new IllegalStateException("stand-in did not start: " + String.join(" ", cmd));
	}

	static void assertRows(String q, String... expected) throws Exception {
		// The rows are compared in order, so a query returning several rows needs an order by.
		assertEquals(List.of(expected), rows(q));
	}
}

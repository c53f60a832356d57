/*
 * Checks sending on the default FAXCOMP T and on C. The tests cover where the sent files are
 * stored, what is queued, and what happens when the copy fails. They also check that concurrent
 * adds get distinct ids and how the read, delete and purge calls change a fax row.
 */
package ixvevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import javax.ejb.EJBException;
import org.junit.jupiter.api.Test;

class SendTest extends FaxTestBase {

	@Test
	void sendOnTheSystemFaxQueuesEachFile() throws Exception {
		file("target/in/x.tif", "X");
		file("target/in/y.tif", "Y");
		String id = send(bean, "a", "010-123", "x.tif;y.tif");
		// The dash is stripped from the number, so 010-123 is stored as 010123.
		assertRows("select c_id, c_user, c_from, c_filenam, c_folder from ts_fax", id + "|a|010123|x.tif;y.tif|" + SEND);
		// There is one queue row per file, with the fax id in both the first and fourth columns
		// and N in both flags.
		assertRows("select * from ts_faxforsend order by c_filename", id + "|010123|x.tif|" + id + "|N|N", id + "|010123|y.tif|" + id + "|N|N");
		assertEquals("Y", Files.readString(new File(FAX + "send/" + id + "/y.tif").toPath()));
		assertTrue(new File(FAX + "send/" + id + "/x.tif").exists());
		// The files are moved out of target/in, not copied.
		assertFalse(new File("target/in/x.tif").exists() || new File("target/in/y.tif").exists());
	}

	@Test
	void aFailedCopyKeepsTheFileAndFailsTheSend() throws Exception {
		file("target/in/x.tif", "X");
		// A plain file at send/1 takes the place of the folder for fax 1, the first id after the
		// reset wipe, so the copy fails.
		file(FAX + "send/1", "a file where the fax's folder goes");
		assertThrows(EJBException.class, () -> send(bean, "a", "010", "x.tif"));
		assertTrue(new File("target/in/x.tif").exists());
	}

	@Test
	void faxesAddedAtOnceGetTheirOwnIds() throws Exception {
		// Forty adds run on eight threads, and the ids must come out as 1 to 40 with no repeats.
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<Integer>> ids = new ArrayList<>();
		for (int i = 0; i < 40; i++)
			ids.add(pool.submit(() -> bean.addOneFax("DBA", "a", "888", REC, "100", "", "s", "", "r.tif", "1", "", ts("2026-12-17 10:00:00"),
					"", "", "", "", "", "2", "2", "")));
		for (Future<Integer> id : ids)
			id.get();
		pool.shutdown();
		assertRows("select count(distinct c_id), max(c_id) from ts_fax", "40|40");
	}

	@Test
	void sendOnCofaxCopiesTheFilesOnly() throws Exception {
		// Under C, the space in the name becomes '_' in both the stored name and the file, and
		// nothing is queued.
		opt("FAXCOMP", "C");
		file("target/in/my page.tif", "P");
		String id = send(bean, "a", "010", "my page.tif");
		assertEquals(List.of("my_page.tif"), rows("select c_filenam from ts_fax where c_id = ?", id));
		assertEquals("P", Files.readString(new File(FAX + "send/" + id + "/my_page.tif").toPath()));
		assertEquals(List.of(), rows("select * from ts_faxforsend"));
	}

	@Test
	void detailReadFlagAndDelete() throws Exception {
		fax(1, "a", REC, "888", "100", "11", "2");
		fax(2, "a", REC, "888", "200", "12", "2");
		// setFaxReadFlg marks fax 1, and the last value of the detail list shows the flag.
		bean.setFaxReadFlg("DBA", "1", "1");
		assertEquals(Arrays.asList("a", "888", REC, "1", "100", null, "s1", null, null, null, null, "2026-12-11 10:00:00", "1"),
				bean.getOneDetailFax("DBA", "1"));
		// delOneFax with "1" sets c_delflg to 1, and with "2" sets it back to 2.
		bean.delOneFax("DBA", "1", "1");
		assertRows("select c_delflg from ts_fax order by c_id", "1", "2");
		bean.delOneFax("DBA", "1", "2");
		assertRows("select c_delflg from ts_fax order by c_id", "2", "2");
		// quitedelFaxOneEx removes the row of fax 1 for good.
		assertEquals("删除成功", bean.quitedelFaxOneEx("DBA", 1));
		assertRows("select c_id from ts_fax", "2");
	}
}

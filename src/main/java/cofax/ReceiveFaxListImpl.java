/*
 * Reads a Cofax FaxList.ok file into ReceiveFax entries. It also provides readLines, the UTF-8,
 * TAB-splitting reader that ExtRactFaxImpl uses too.
 */
package cofax;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

//读 FaxList.ok：每行 文件名<TAB>接收时间<TAB>发送方号码
public class ReceiveFaxListImpl {

	private final ArrayList reclist = new ArrayList();

	public ReceiveFaxListImpl(String path) throws IOException {
		for (String[] f : readLines(path)) {
			// Each line needs at least two fields; a line holding only a file name makes the
			// constructor throw ArrayIndexOutOfBoundsException.
			reclist.add(new ReceiveFax(f[0], f[1], f.length > 2 ? f[2] : ""));
		}
	}

	//Cofax的 .ok 文件：每行以TAB分隔的字段
	static ArrayList<String[]> readLines(String path) throws IOException {
		ArrayList<String[]> lines = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			// Blank and whitespace-only lines are skipped, but other lines are not trimmed, so a
			// trailing space stays in the last field.
			if (!line.trim().equals("")) {
				lines.add(line.split("\t"));
			}
		}
		return lines;
	}

	public ArrayList getReclist() {
		return reclist;
	}
}

/*
 * Parses a FaxControl.ok file at construction into ExtRactFax entries in file order, using the
 * shared TAB-splitting reader in ReceiveFaxListImpl.
 */
package cofax;

import java.io.IOException;
import java.util.ArrayList;

//读 FaxControl.ok：每行 文件名<TAB>导出文件的路径
public class ExtRactFaxImpl {

	private final ArrayList ractfaxlist = new ArrayList();

	public ExtRactFaxImpl(String path) throws IOException {
		for (String[] f : ReceiveFaxListImpl.readLines(path)) {
			ractfaxlist.add(new ExtRactFax(f[0], f.length > 1 ? f[1] : null));
		}
	}

	public ArrayList getRactfaxlist() {
		return ractfaxlist;
	}
}

/*
 * Immutable pair of an exported fax's file name and the path it was exported to; the path is null
 * when the control line has only one field.
 */
package cofax;

//FaxControl.ok 中一份已导出的传真
public class ExtRactFax {

	private final String fileName, filePath;

	public ExtRactFax(String fileName, String filePath) {
		this.fileName = fileName;
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}
}

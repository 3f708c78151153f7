// Stand-in for a class of the obfuscated zip library ZipArchiver imports; it hands on to zip4j 1.3.3.
package a.a.a.e;

import net.lingala.zip4j.model.FileHeader;

/**
 * Stand-in for the obfuscated zip library's entry header (zip4j 1.3.3
 * net.lingala.zip4j.model.FileHeader), as ZipArchiver uses it. Hands on to zip4j.
 */
public class f {

	private final FileHeader header;

	public f(FileHeader header) {
		this.header = header;
	}

	/** The zip4j header handed on to ZipFile. */
	public FileHeader header() {
		return header;
	}

	/** getFileName() */
	public String o() {
		return header.getFileName();
	}
}

// Stand-in for a class of the obfuscated zip library ZipArchiver imports; it hands on to zip4j 1.3.3.
package a.a.a.a;

import a.a.a.c.a_2;
import a.a.a.e.f;
import a.a.a.e.m;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the obfuscated zip library's archive class (zip4j 1.3.3
 * net.lingala.zip4j.core.ZipFile), with the members ZipArchiver calls. Hands on to zip4j.
 */
public class c {

	private final ZipFile zipFile;

	public c(String path) throws a_2 {
		try {
			zipFile = new ZipFile(path);
		} catch (ZipException e) {
			throw new a_2(e);
		}
	}

	/** addFile(File, ZipParameters) */
	public void a(File file, m parameters) throws a_2 {
		try {
			zipFile.addFile(file, parameters.parameters());
		} catch (ZipException e) {
			throw new a_2(e);
		}
	}

	/** getFileHeaders() */
	public List<f> a() throws a_2 {
		try {
			List<f> entries = new ArrayList<f>();
			for (Object header : zipFile.getFileHeaders()) {
				entries.add(new f((FileHeader) header));
			}
			return entries;
		} catch (ZipException e) {
			throw new a_2(e);
		}
	}

	/** extractFile(FileHeader, String destPath) */
	public void a(f entry, String destPath) throws a_2 {
		try {
			zipFile.extractFile(entry.header(), destPath);
		} catch (ZipException e) {
			throw new a_2(e);
		}
	}

	/** setPassword(String) */
	public void a(String password) throws a_2 {
		try {
			zipFile.setPassword(password);
		} catch (ZipException e) {
			throw new a_2(e);
		}
	}
}

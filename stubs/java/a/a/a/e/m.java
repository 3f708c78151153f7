// Stand-in for a class of the obfuscated zip library ZipArchiver imports; it hands on to zip4j 1.3.3.
package a.a.a.e;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * Stand-in for the obfuscated zip library's parameters (zip4j 1.3.3
 * net.lingala.zip4j.model.ZipParameters), with the members ZipArchiver calls. Hands on to zip4j.
 * Encryption is asked of zip4j only when a non-empty password is given.
 */
public class m {

	private final ZipParameters parameters = new ZipParameters();
	private boolean encrypt;
	private boolean hasPassword;

	/** The zip4j parameters handed on to ZipFile. */
	public ZipParameters parameters() {
		return parameters;
	}

	/** setCompressionMethod(int) */
	public void a(int method) {
		parameters.setCompressionMethod(method);
	}

	/** The obfuscated call has no argument; taken as setCompressionLevel(DEFLATE_LEVEL_NORMAL). */
	public void e() {
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
	}

	/** setEncryptFiles(boolean) */
	public void a(boolean encryptFiles) {
		encrypt = encryptFiles;
		parameters.setEncryptFiles(encrypt && hasPassword);
	}

	/** setEncryptionMethod(int) */
	public void b(int method) {
		parameters.setEncryptionMethod(method);
	}

	/** setPassword(String) */
	public void a(String password) {
		hasPassword = password != null && password.length() > 0;
		if (hasPassword) {
			parameters.setPassword(password);
		}
		parameters.setEncryptFiles(encrypt && hasPassword);
	}

	/** setRootFolderInZip(String) */
	public void b(String rootFolder) {
		parameters.setRootFolderInZip(rootFolder);
	}
}

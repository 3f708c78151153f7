// Stand-in for a class of the obfuscated zip library ZipArchiver imports; it hands on to zip4j 1.3.3.
package a.a.a.c;

/**
 * Stand-in for the obfuscated zip library's exception class (zip4j 1.3.3
 * net.lingala.zip4j.exception.ZipException), as ZipArchiver imports it. Carries zip4j's exception.
 */
public class a_2 extends Exception {

	public a_2(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}

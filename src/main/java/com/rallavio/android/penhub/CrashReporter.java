/*
 * Records uncaught exceptions to files and uploads them later. install fills AppInfo and makes a
 * CrashReporter the default handler. On a crash, uncaughtException writes a .stacktrace file in
 * AppPaths.traceDir, with three header lines followed by the trace, then hands the throwable to
 * the handler that was the default before. sendStacktraces later parses each file, posts its
 * fields as a UTF-8 form, and deletes the files. deleteStacktraces and hasStacktraces use the same
 * file listing.
 */
package com.rallavio.android.penhub;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.minobex.util.DebugLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {
	/**
	 * This is captured when the object is built, and install constructs the reporter before
	 * registering it, so it holds the handler being replaced.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	/**
	 * Sends one HTTP POST per file, each with its own client that is shut down afterwards. The URL
	 * comes from the crashreport.url system property, or a fixed default otherwise. The finally
	 * block deletes every listed file whether or not its post succeeded, so each trace is sent at
	 * most once, and an exception ends the sending but not the deletion.
	 */
	public static void sendStacktraces() {
		String[] fileNames = listStacktraceFiles();
		try {
			if (fileNames != null) {
				if (fileNames.length > 0) {
					for (String fileName : fileNames) {
	                    String filePath = AppPaths.traceDir + "/" + fileName;
	                    StringBuilder stacktrace = new StringBuilder();
	                    BufferedReader reader = new BufferedReader(new FileReader(filePath));
	                    String phoneModel = null;
	                    String androidVersion = null;
	                    String packageVersion = null;
	                    // The first three lines hold the package version, the Android version and the phone model
	                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
	                        if (packageVersion == null) {
	                        	packageVersion = line;
	                        	continue;
	                        } 
	                        if (androidVersion == null) {
	                        	androidVersion = line;
	                        	continue;
	        				}
	        				if (phoneModel == null) {
	        					phoneModel = line;
	        					continue;
	        				} 
	        				
	        				// Lines after the header are rejoined with the platform line
	        				// separator. A file with fewer than three lines leaves later header
	        				// fields null and the stacktrace empty.
	        				stacktrace.append(line);
	                    	stacktrace.append(System.getProperty("line.separator"));
	                    }
	                    reader.close();
	                    String stacktraceText = stacktrace.toString();
	                    DefaultHttpClient httpClient = new DefaultHttpClient();
	                    HttpPost httpPost = new HttpPost(System.getProperty("crashreport.url", "http://api.crashlog.example/mobile/exception.aspx"));
	                    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	                    // The package name comes from this process's AppInfo rather than from the
	                    // file, unlike the other three fields.
	                    params.add(new BasicNameValuePair("package_name", AppInfo.packageName));
	                    params.add(new BasicNameValuePair("package_version", packageVersion));
	                    params.add(new BasicNameValuePair("phone_model", phoneModel));
	                    params.add(new BasicNameValuePair("android_version", androidVersion));
	                    params.add(new BasicNameValuePair("stacktrace", stacktraceText));
	                    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
	                    try {
	                        httpClient.execute(httpPost);
	                    } finally {
	                        httpClient.getConnectionManager().shutdown();
	                    }
				    }
				}
			}
	    } catch (Exception exception) {
	    	exception.printStackTrace();
	    } finally {
	    	try {
                for (String fileName : fileNames) {
                    String filePath = AppPaths.traceDir + "/" + fileName;
                    File file = new File(filePath);
                    if (file.exists()) {
                    	file.delete();
                    }
                }
	    	} catch (Exception exception) {
	    		exception.printStackTrace();
	    	}
	    }
		
	}

	/**
	 * The file name joins versionName and the millisecond timestamp with no separator, so version
	 * 2.1 at 1234 ms gives 2.11234.stacktrace. Header lines end in \n to match the readLine
	 * parsing in sendStacktraces. Write errors are ignored, so a crash that cannot be written is
	 * not recorded.
	 */
	public static void writeStacktrace(Throwable ex) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        String msTimestamp = Long.toString(new Date().getTime());
        String path = AppInfo.versionName + msTimestamp;
        final String name = AppPaths.traceDir + "/" + path + ".stacktrace";
        File dir = new File(AppPaths.traceDir);
        // mkdir creates only the last path element, so it succeeds only when the parent of
        // traceDir already exists.
        if (!dir.exists()) {
            dir.mkdir();
        }
        try {
            DebugLog.logWrite();
            BufferedWriter bos = new BufferedWriter(new FileWriter(name));
            bos.write(AppInfo.versionName + '\n');
            bos.write(AppInfo.osVersion + '\n');
            bos.write(AppInfo.deviceModel + '\n');
            bos.write(stringWriter.toString());
            bos.flush();
            bos.close();
        } catch (Exception e) {
        }
    }

	/**
	 * This must run before a crash for the header lines to carry real values; if the package
	 * lookup fails, they stay "unknown". It always returns true.
	 */
	public static boolean install(Context context) {
			PackageManager packageManager = context.getPackageManager();
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
				
				AppInfo.versionName = packageInfo.versionName;
				AppInfo.packageName = packageInfo.packageName;
				AppInfo.deviceModel = Build.MODEL;
				AppInfo.osVersion = Build.VERSION.RELEASE;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Installed once per process: a reporter chained in front of another would write each crash again.
			if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter))
				Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
		
		return true;
	}

	/**
	 * Deletes the same files that sendStacktraces would send, without sending them.
	 */
	public static void deleteStacktraces() {
        String[] fileNames = listStacktraceFiles();
        try {
            for (String fileName : fileNames) {
                String filePath = AppPaths.traceDir + "/" + fileName;
                File file = new File(filePath);
                if (file.exists()) {
                	file.delete();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

	public static boolean hasStacktraces() {
		String[] fileNames = listStacktraceFiles();
		return fileNames != null && fileNames.length > 0;
	}

	/**
	 * mkdir makes sure the directory exists before listing. File.list returns null if the path
	 * still is not a directory or cannot be read, which hasStacktraces treats as no files.
	 */
	private static String[] listStacktraceFiles() {
        File dir = new File(AppPaths.traceDir);
        dir.mkdir();
        return dir.list(new StacktraceFilter());
    }

	@Override
	public final void uncaughtException(Thread thread, Throwable throwable) {
        // The file is written before delegating because the previous handler may end the process.
        writeStacktrace(throwable);
        this.defaultHandler.uncaughtException(thread, throwable);
    }
}

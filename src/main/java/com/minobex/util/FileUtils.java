/*
 * Copies, moves and deletes files, creating missing parent directories before writing. copyFile
 * and copyPathToDir open the source, hand the stream to writeStreamToFile or writeStreamToDir, and
 * close it themselves. The write methods close only their output. Failures are printed and
 * reported as null or false rather than thrown.
 */
package com.minobex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

	/**
	 * 파일을 지정한 경로로 복사한다.
	 * @param src 원본 파일
	 * @param dest 복사할 대상 파일
	 * @return 복사에 성공한 대상 파일. 복사에 실패하면 null을 리턴한다.
	 */
	public static File copyFile(File src, File dest) {
		File copyFile = null;
		
		// A null or missing src returns null without touching dest.
		if (src != null && src.exists()) {
			try {
				File dir = dest.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileInputStream fis = new FileInputStream(src);
				try {
					copyFile = writeStreamToFile(fis, dest);
				} finally {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return copyFile;
	}

	/**
	 * 스트림을 파일에 쓴다.
	 * @param is 입력 스트림
	 * @param dest 출력 파일
	 * @return 성공하면 출력 파일, 실패하면 null
	 */
	public static File writeStreamToFile(InputStream is, File dest) {
		if (is == null || dest == null) {
			return null;
		}
		
		File outFile = null;
		try {
			File dir = dest.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
		
			outFile = dest;
			FileOutputStream fos = new FileOutputStream(outFile);
			try {
				byte[] buf = new byte[1024];
				int size = 0;
				// Copies in 1 KB chunks until read signals end of stream with -1.
				while ((size = is.read(buf)) > 0) {
					fos.write(buf, 0, size);
				}
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return outFile;
	}
	
	/**
	 * 스트림을 파일에 쓴다.
	 * @param is 입력 스트림
	 * @param destDir 출력 디렉토리
	 * @param destName 출력 파일명
	 * @return 성공하면 출력 파일, 실패하면 null
	 */
	public static File writeStreamToDir(InputStream is, String destDir, String destName) {
		File outFile = null;
		try {
			File dir = new File(destDir);
			// The result is ignored. If the directory can't be made, opening the output throws and
			// null is returned. Only IOException is caught here.
			dir.mkdirs();
		
			outFile = new File(dir, destName);
			FileOutputStream fos = new FileOutputStream(outFile);
			try {
				byte[] buf = new byte[1024];
				int size = 0;
				while ((size = is.read(buf)) > 0) {
					fos.write(buf, 0, size);
				}
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return outFile;
	}
	
	public static File copyPathToDir(String srcPath, String destDir, String destName) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(srcPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		
		try {
			return writeStreamToDir(fis, destDir, destName);
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Children are removed first. The parent delete is tried after each child and can only succeed
	 * once the last child is gone, since File.delete fails on a non-empty directory.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory()) {
	        File[] children = fileOrDirectory.listFiles();
	        if (children != null && children.length > 0) {
	            for (File child : children) {
	            	deleteRecursive(child);
	            	fileOrDirectory.delete();
	            }
	            return;
	        }
	        fileOrDirectory.delete();
	    }
	    else
	    {
	    	fileOrDirectory.delete();
	    }
	}
	
	/**
	 * 파일 이동
	 */
	public static boolean moveFile(File src, File dest) {
		boolean isSuccess = false;
		try{
			if(src != null && dest != null){
				if(src != null && !src.exists())
					return isSuccess;
				
				File dir = dest.getParentFile();
				if(dir != null && !dir.exists()){
					dir.mkdirs();
				}
				
				// An existing dest is deleted first so renameTo can take its place. The result of
				// renameTo becomes the return value.
				if(dest.exists())
					dest.delete();
				isSuccess = src.renameTo(dest);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return isSuccess;
	}
}

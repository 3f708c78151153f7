/*
 * On first install, detected by the absence of the DotNote database, clears the temp and cache
 * directories, adds a .nomedia marker to the app data directory, copies the bundled doc_data
 * assets into the resource directory and loads pen-linker data. initialize must run before the
 * copy helpers, because it stores the static context they use to reach the AssetManager. An
 * exception in the first-install steps is passed to ErrorReporter, while the copy helpers log or
 * ignore their own I/O errors.
 */
package com.rallavio.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.rallavio.android.penhub.AppPaths;
import com.rallavio.android.penhub.database.DotNoteDatabaseHelper;
import com.rallavio.android.penhub.database.OutBoxManager;
import com.rallavio.android.penhub.penlinker.PenlinkerHandler;
import com.minobex.util.ErrorReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/***
 * 앱 최초 설치 시에 하는 일.
 * 
 * Asset Data Initialize 체크하여, 없으면 initialize 한다.
 * 
 */
public final class AssetDataInitializer {

	/**
	 * Asset Manage 참조
	 */
	private static AssetManager assetManager;	
	
	private static OutBoxManager cachedConfig = null;
	
	private static Context context;
	
	/**
	 * 앱 최초 설치 시에 하는 일.
	 * 
	 */
	public static void initialize(Context context) {
		
		// The static context is what copyAssetDir and copyFile2 use to open assets, so it is set
		// before any of the install steps.
		AssetDataInitializer.context = context;
		
		assetManager = context.getResources().getAssets();		
		
		
		// When the database already exists, initialize only records the context and the asset
		// manager and copies nothing.
		if(!DotNoteDatabaseHelper.exists()){		//최초 설치
			
			try{
				
				File tempDir = new File(AppPaths.tempDir);					// Temp .......................
				if(tempDir.exists()){
					// Only direct children are deleted, and File.delete fails on a non-empty
					// subdirectory, so nested content stays.
					for (String child : tempDir.list()){
						new File(tempDir, child).delete();
					} 
				}
					
				File cachedDir = new File(AppPaths.cacheDir);				// Cache .......................
				if(cachedDir.exists()){
					for (String child : cachedDir.list()){
						new File(cachedDir, child).delete();
					} 
				}
					
				// A .nomedia file makes the Android media scanner skip this folder, and a failure
				// to create it is ignored.
				String nomediaFullPath = AppPaths.appDataDir + "/.nomedia";		// No Media .......................
				File nomediaFile = new File(nomediaFullPath);
				if(!nomediaFile.exists()){
					try{
						nomediaFile.createNewFile();
					} catch (IOException ie){
					}
				}
			
				// doc_info.xml is always rewritten on first install, while the whole tree is
				// copied only if either marker folder is missing, for example when overlay exists
				// but unimation does not.
				copyFile2("doc_data/doc_info.xml", AppPaths.resourceDir);
				if(!fileExists("doc_data/overlay", AppPaths.resourceDir) || !fileExists("doc_data/unimation", AppPaths.resourceDir))
					copyAssetDir("doc_data",AppPaths.resourceDir);
				
				PenlinkerHandler penLinkerHandler = new PenlinkerHandler(AssetDataInitializer.context);
				penLinkerHandler.loadPenlinkerData();
	    		
			}catch(Exception ex){
				ErrorReporter.error();
			}
		}
	}

	private static boolean fileExists(String filename, String path){
		String filePath = path+"/"+filename;
		File file = new File(filePath);
		return file.exists();
	}
	
	/**
	 * AssetManager.list returns an empty array for a plain file, so that case is copied as a file
	 * and anything else is mirrored as a directory. For example, "doc_data" lists "overlay", which
	 * recurses as "doc_data/overlay".
	 */
	private static void copyAssetDir(String path, String base) {
		AssetManager assetMgr = context.getResources().getAssets();
		String[] files = null;
		
		try {
			files = assetMgr.list(path);
			if(files.length==0) {
				copyFile2(path,base);
			}else {
				String createPath = base+"/"  + path;
				File file = new File(createPath);
				if(file.exists()==false) {
					file.mkdirs();
				}
				for(int i=0; i < files.length; i++) {
					String tmp = "";
					// An empty path is the asset root, so its children are joined without a
					// leading slash.
					if(path.equals(""))
						tmp = "";
					else
						tmp = path + "/";
	
					copyAssetDir(tmp+files[i], base);
				}
			}
		} catch (IOException e) {

		}
	}
	
	
	/**
	 * Streams the asset in 1024-byte chunks. Streams are nulled after a normal close so the
	 * finally block does not close them twice, and a failure is only logged, with a null target
	 * name if open failed.
	 */
	private static void copyFile2(String filename, String base){
		
		AssetManager assetManager = context.getResources().getAssets();
		
		InputStream in = null;
		OutputStream out = null;
		String newFileName = null;
		
		try {
			in = assetManager.open(filename);
			// .jpg assets are written without their extension
			if(filename.endsWith(".jpg") == true)
			{
				// For example, "doc_data/page.jpg" is written to base + "/doc_data/page".
				newFileName = base + "/" + filename.substring(0, filename.length()-4);
			} else
			{
				newFileName = base + "/"+ filename;
			}
			
			out = new FileOutputStream(newFileName);

			byte[] buffer = new byte[1024];
			int read;
			while((read = in.read(buffer)) != -1){
			  out.write(buffer, 0, read);
			}
			in.close();
			in = null;

			// write the output file
			out.flush();
			out.close();
			out = null;
			
			
		} catch (Exception e) {
			Log.e("InitializeData", "-init- ..... Exception in copyFile() of " + newFileName);
			Log.e("InitializeData", "-init- ..... Exception in copyFile() " + e.toString());
		} finally {
			try { if(in != null) in.close(); } catch (IOException ie) {}
			try { if(out != null) out.close(); } catch (IOException ie) {}
		}       
	}
	
}

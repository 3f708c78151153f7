/*
 * Wraps zip4j for two separate jobs: building a zip from files and directory trees, and extracting
 * an existing zip into a directory. Building needs createArchive first, because it makes the
 * archive and parameters that addFile and addDirectory share. Extraction opens the path recorded
 * by setArchivePath and walks its headers in extractEntries, checking each target with
 * isInsideDir. The stored password feeds both jobs.
 */
package com.minobex.archive;

import android.text.TextUtils;

import com.minobex.serialize.SerializeState;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Builds an archive with createArchive plus addFile/addDirectory, or extracts the archive named by
 * setArchivePath through extract. The two paths share only the password.
 */
public class ZipArchiver {
	
    private String archivePath = null;
    private String password = null;
    /**
     * Both are created by createArchive. Every add call rewrites the root folder in parameters, so
     * this pair is state shared between those calls.
     */
    private ZipFile archive = null;
    private ZipParameters parameters = null;
    
    public final void setPassword(String password) {
        this.password = password;
        // Does nothing to parameters until createArchive has made them. createArchive re-applies
        // the stored password, so the two calls can come in either order.
        applyParameters(parameters, password);
    }
    
    private static void applyParameters(ZipParameters p, String password) {
        if (p != null) {
            // zip4j refuses to encrypt with an empty password, so files are encrypted only when one is given.
            p.setEncryptFiles(!TextUtils.isEmpty(password));
            p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            p.setPassword(password);
        }
    }

    /**
     * Adds each regular file under source at dirInArchive and recurses into non-empty
     * subdirectories with the child name appended, so "docs" with subdirectory "img" maps to
     * "docs/img". Empty subdirectories are left out. Returns false when source is missing or no
     * archive exists.
     */
    public final boolean addDirectory(File source, String dirInArchive) throws IOException, CloneNotSupportedException {
        if (!source.exists()) {
            return false;
        }
        
        if (!source.isDirectory()) {
            throw new IOException(source.getAbsolutePath() + " is not Directory, file is used by AddFile");
        }
        
        try {
			if (archive != null) 
			{
				String[] entryList = source.list();
				for (int i =0, size = entryList.length; i < size; ++i)
				{
					// This is reset for each entry because a recursive call below leaves the
					// shared parameters pointing at the child folder.
					parameters.setRootFolderInZip(dirInArchive);
					File file = new File(source, entryList[i]);
					if (file.isFile())
						archive.addFile(file, parameters);
					else if (file.list().length > 0)
					{
						// A null or empty root gives "/img" for a child named img.
						String dir = TextUtils.isEmpty(dirInArchive) ? "" : dirInArchive;
						addDirectory(file, dir + "/" + entryList[i]);
					}
				}
				return true;
			}
		} catch (ZipException e) {
			throw new IOException(e.getMessage());
		}
		return false;
    }
    
    /**
     * Places one file under rootDir. A missing file, no archive or a zip4j failure all return
     * false.
     */
    public final boolean addFile(File file, String rootDir) throws CloneNotSupportedException {
        if (file.exists()) {
            try {
                if (archive != null) {
                    parameters.setRootFolderInZip(rootDir);
                    archive.addFile(file, parameters);
                    return true;
                }
            } catch (ZipException e) {
                // skip
            }
        }
        
        return false;
    }
    
    /**
     * Extracts entries in header order. Before each entry it checks state, and if isEnabled is
     * true it returns false, leaving earlier entries on disk. With overwrite, an existing target
     * is deleted first. Without it, an existing target is kept and the entry is skipped.
     */
    private static boolean extractEntries(ZipFile archive, String destDir, boolean overwrite, SerializeState state) throws ZipException, IOException, CloneNotSupportedException {
        boolean retValue = false;
        List<FileHeader> entryList = archive.getFileHeaders();
                
        for (int i = 0, size = entryList.size(); i < size; i++) {
            if (state.isEnabled()) {
                return retValue;
            }
            
            FileHeader entry = entryList.get(i);
            String fileName = entry.getFileName();
            
            try {
                File outFile = new File(destDir, fileName);
                
                // Rejects names such as "../x" that resolve outside destDir, before anything is
                // written.
                if (!isInsideDir(new File(destDir), outFile)) {
                    throw new IOException("entry is outside of target directory : " + fileName);
                }
                
                if (overwrite && outFile.exists()) {
                    outFile.delete();
                }
                
                if (!outFile.exists()) {
                    archive.extractFile(entry, destDir);
                }
            } catch (ZipException e) {
                throw new IOException(e.toString() + " : " + fileName);
            }
        }
        
        retValue = true;
        return retValue;    
    }
    
    /**
     * Compares canonical paths, so ".." and links are resolved. A separator is appended so that,
     * with base /data/out, the path /data/outside/a fails the prefix test while /data/out/a
     * passes.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }
    
    public final static boolean deleteFile(File file) {
        return deleteRecursively(file, false);
    }
    
    /**
     * Deletes depth first and returns false at the first failure. A missing source counts as
     * deleted. With onlyDeleteFile, directories stay and only their contents go.
     */
    private static boolean deleteRecursively(File source, boolean onlyDeleteFile) {
        if (source.exists()) {
            if (source.isFile()) {
                return source.delete();
            } else {
                File[] fileList = source.listFiles();
                boolean isDeleted = true;
                for (int i = 0; i < fileList.length; i++) {
                    isDeleted = deleteRecursively(fileList[i], onlyDeleteFile);
                    
                    if (!isDeleted) {
                        return isDeleted;
                    }
                }
                
                return onlyDeleteFile ? true : source.delete(); 
            }
        }

        return true;
    }
    
    public final boolean extract(String destDir, boolean overwrite, SerializeState state) {
        boolean retValue = false;
        
        // An empty password is treated as no password.
        if (password != null && password.length() > 0) {
            retValue = extractArchive(destDir, overwrite, password, state);
        } else {
            retValue = extractArchive(destDir, overwrite, null, state);
        }

        return retValue;
    }
    
    /**
     * Opens a new ZipFile per call and creates destDir when it is missing. Errors leave through
     * rethrow as exceptions, so a false result comes only from a stop through state.
     */
    private boolean extractArchive(String destDir, boolean overwrite, String password, SerializeState state) {
        boolean retValue = false;
        
        try {
            try {
                ZipFile work = new ZipFile(archivePath);
                
                if (password != null) {
                    work.setPassword(this.password);
                }

                File folder = new File(destDir);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                
                retValue = extractEntries(work, folder.getAbsolutePath(), overwrite, state);
            } catch (ZipException e) {
                throw new IOException(e.toString());
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
        
        return retValue;
    }
    
    /**
     * Must run before the add methods. Sets normal deflate, then applies any stored password. On
     * failure archive is cleared, so adds return false.
     */
    public final boolean createArchive(String path) throws IOException {
        try {
			archive = new ZipFile(path);
			parameters = new ZipParameters();
	        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
	        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
	        applyParameters(parameters, password);
			return true;
		} catch (ZipException e) {
			archive = null;
			throw new IOException(e.toString());
		}
    }
    
    /**
     * Records the path only if it exists; otherwise the previous path stays and false is returned.
     */
    public final boolean setArchivePath(String path) {
        File source = new File(path);
        if (!source.exists()) {
            return false;
        }
        
        archivePath = path;
        return true;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

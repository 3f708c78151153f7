/*
 * Binds one archive to one destination directory. The constructor records both, and
 * extractOrCleanup extracts and removes the whole destination when extraction stops early.
 */
package com.minobex.archive;

import com.minobex.serialize.SerializeState;

import java.io.File;

public final class ZipExtractor extends ZipArchiver {
    
    private String destDir = null;
    
    public ZipExtractor(String path, String destDir) {
        super();
        
        this.destDir = destDir;
        setArchivePath(path);
    }
    
    /**
     * extract returns false only when state stops it midway. Errors are thrown instead and skip
     * cleanup.
     */
    public final boolean extractOrCleanup(boolean overwrite, SerializeState state) {
        boolean retValue = false;
        if (this.extract(destDir, overwrite, state)) {
            retValue = true;
        } else {
            cleanup();
        }
        
        return retValue;
    }
    
    public final void cleanup() {
        if (destDir != null) {
            deleteFile(new File(destDir));
        }
    }
}

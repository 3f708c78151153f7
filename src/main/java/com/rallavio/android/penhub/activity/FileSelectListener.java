/*
 * Keeps folders whose names don't start with a dot and files ending in .pgc, .tgc or .pba; the
 * suffix test is case-sensitive, so NOTE.PGC is rejected.
 */
package com.rallavio.android.penhub.activity;

import java.io.File;
import java.io.FileFilter;

final class FileSelectListener implements FileFilter {
  
  final BaseActivity activity;
  
  FileSelectListener(BaseActivity activity) {
    
    super();
    this.activity = activity;
  }
  
  @Override
  public final boolean accept(File pathname) {
    return (pathname.isDirectory() && !pathname.getName().startsWith(".")) || (pathname.isFile() && (pathname.getName().endsWith(".pgc") || pathname.getName().endsWith(".tgc") || pathname.getName().endsWith(".pba")));
  }
  
}

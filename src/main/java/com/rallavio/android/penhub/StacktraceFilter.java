/*
 * Accepts only names ending in .stacktrace, the suffix that writeStacktrace gives crash files.
 */
package com.rallavio.android.penhub;

import java.io.File;
import java.io.FilenameFilter;

final class StacktraceFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String name) {
        return name.endsWith(".stacktrace");
    }
}

/*
 * Collects the names of regular files that parse as integers into the caller's list, and rejects
 * every entry.
 */
package com.pw.pccontrol.launcher;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

final class VersionDirFilter implements FilenameFilter {

    /**
     * Same list the caller passed in; accept adds to it directly.
     */
    private final List found;

    VersionDirFilter(List result) {
        found = result;
    }

    @Override
    public final boolean accept(File dir, String name) {
        try {
            File file = new File(dir, name);
            if (file.isFile()) {
                found.add(Integer.valueOf(name));
            }
        } catch (Exception e) {
            // skip names that are not numbers
        }

        return false;
    }
}

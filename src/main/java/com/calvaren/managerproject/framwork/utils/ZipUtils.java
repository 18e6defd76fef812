/*
 * Unpacks a zip archive under a folder, writing each file entry at its entry name relative to that
 * folder, and returns the first file written.
 */
package com.calvaren.managerproject.framwork.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * 解压 zip 到 folder, keeping the entries' relative paths, and returns the first file unpacked
     * (the ticket package holds one JSON file). An archive without files throws IOException.
     */
    public static File upZipFile(File zip, String folder) throws IOException {
        File base = new File(folder);
        File first = null;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buf = new byte[8192];
            ZipEntry entry;
            // getNextEntry positions the stream at that entry's data, so the read loop below sees
            // only this entry and ends at -1.
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(base, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry may sit in directories that had no entry of their own, so its
                // parent directories are made here.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                } finally {
                    os.close();
                }
                if (first == null) {
                    first = out;
                }
            }
        } finally {
            in.close();
        }
        // An empty archive, or one with only directory entries, leaves first null.
        if (first == null) {
            throw new IOException("no file in " + zip);
        }
        return first;
    }
}

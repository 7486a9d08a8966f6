/*
 * Walks the archive entry by entry, resolving each name against the archive's folder and refusing,
 * before writing, any entry whose canonical path falls outside that folder. Directory entries
 * become folders, and file entries are streamed through one shared 8 KB buffer. An exception stops
 * the walk, leaving earlier entries already written.
 */
package unzip;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded zip archive (an interactive ad or page component) into the folder that
 * holds the archive, keeping the entries' own folder structure.
 */
public class ZipExtractor {

    private final String zipPath;

    public ZipExtractor(String zipPath) {
        this.zipPath = zipPath;
    }

    public void extract() throws IOException {
        File zipFile = new File(zipPath);
        File targetDir = zipFile.getParentFile();
        byte[] buffer = new byte[8192];
        // A bare file name has no parent, so the base becomes the working directory, which is also
        // where new File(null, name) resolves entries.
        String basePath = (targetDir != null ? targetDir : new File("")).getCanonicalPath();
        try (InputStream in = new FileInputStream(zipFile);
             ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(targetDir, entry.getName());
                String targetPath = target.getCanonicalPath();
                // With base /data/x, an entry named ../y resolves to /data/y and fails. The
                // separator suffix also keeps /data/xy from passing as inside /data/x.
                if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    File parent = target.getParentFile();
                    // Covers file entries that come before their folder's own entry, or that have
                    // no folder entry at all.
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                        int read;
                        while ((read = zip.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
                zip.closeEntry();
            }
        }
    }
}

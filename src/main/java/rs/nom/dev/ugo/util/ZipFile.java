/*
 * Writes ZIP archives: one method packs a single file into a .zip beside it, the other recursively
 * adds a file or directory tree to a stream that the caller opens and must close.
 */
package rs.nom.dev.ugo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class ZipFile {

    /**
     * Zips dir/name+ext into dir/name.zip
     *
     * @return true - successfully
     */
    public static boolean zipFile(String dir, String name, String ext) {
        File src = new File(dir, name + ext);
        // The .zip is created before the source is opened, so a missing source still leaves a .zip
        // behind and returns false; an existing .zip is overwritten.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(dir, name + ".zip")));
                FileInputStream in = new FileInputStream(src)) {
            zos.putNextEntry(new ZipEntry(src.getName()));
            IOUtils.copy(in, zos);
            zos.closeEntry();
            return true;
        } catch (IOException ex) {
            System.out.println("Zip error: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Adds a directory with all its files to the archive, under parentPath (null = top level)
     */
    public static void addDirToZipArchive(ZipOutputStream zos, File dir, String parentPath) throws IOException {
        // Names are joined with '/': parentPath null and a dir logs holding a.txt give entries
        // logs/ then logs/a.txt.
        String entryName = (parentPath == null ? "" : parentPath + "/") + dir.getName();
        if (dir.isDirectory()) {
            zos.putNextEntry(new ZipEntry(entryName + "/"));
            zos.closeEntry();
            // listFiles gives null on an I/O error, and that directory's contents are then
            // skipped.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    addDirToZipArchive(zos, f, entryName);
                }
            }
        } else {
            zos.putNextEntry(new ZipEntry(entryName));
            try (FileInputStream in = new FileInputStream(dir)) {
                IOUtils.copy(in, zos);
            }
            zos.closeEntry();
        }
    }
}

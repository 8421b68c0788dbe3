package app.video;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Checks a downloaded zip by unpacking its entries beside it.
 */
final class FileVerifier {

    // false when the file is no whole zip or holds no entry
    static boolean isValid(String path) {
        File dir = new File(path).getParentFile();
        boolean unpacked = false;
        try (ZipFile zip = new ZipFile(path)) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                try (InputStream input = zip.getInputStream(entry)) {
                    Files.copy(input, new File(dir, entry.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                unpacked = true;
            }
        } catch (Exception e) {
            return false;
        }
        return unpacked;
    }
}

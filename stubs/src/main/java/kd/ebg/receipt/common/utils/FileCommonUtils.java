// Stand-in for the receipt common module's file helpers.
package kd.ebg.receipt.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileCommonUtils {

    public static void deleteFile(File file) {
        if (file != null && file.exists() && !file.delete()) {
            file.deleteOnExit();
        }
    }

    public static File getFileByPath(String path) {
        return new File(path);
    }

    /** Setting testEnv, "false" by default. */
    public static boolean isTestEnv() {
        return Boolean.parseBoolean(PropertiesConstantsUtils.getValue("testEnv"));
    }

    /** Copies the file to targetDir/fileName, creating the folder; the caller deletes the source. */
    public static boolean moveFile(File file, String targetDir, String fileName) {
        File target = new File(targetDir, fileName);
        try {
            if (file.getCanonicalFile().equals(target.getCanonicalFile())) {
                return true;
            }
            Files.createDirectories(target.getParentFile().toPath());
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

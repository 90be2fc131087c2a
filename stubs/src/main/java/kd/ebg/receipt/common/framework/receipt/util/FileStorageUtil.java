// Stand-in for the receipt common module's file storage: backup folders and the file server.
package kd.ebg.receipt.common.framework.receipt.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.utils.PropertiesConstantsUtils;

public class FileStorageUtil {

    /** bakPath/bankVersionId/accNo/date. */
    public static String getFileBakPathByAccNoAndDate(String bankVersionId, String accNo, String date) {
        String bakPath = PropertiesConstantsUtils.getValue("bakPath");
        return new File(bakPath + File.separator + bankVersionId + File.separator + accNo + File.separator + date).getPath();
    }

    /** Copies the file into the file-server folder (setting fileServerPath) and returns its stored name. */
    public static String upload(File file) {
        if (file == null || !file.isFile()) {
            throw new ReceiptException("file not found: " + file);
        }
        File target = new File(PropertiesConstantsUtils.getValue("fileServerPath"), file.getName());
        try {
            Files.createDirectories(target.getParentFile().toPath());
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new ReceiptException("upload failed: " + file.getName(), e);
        }
        return target.getName();
    }
}

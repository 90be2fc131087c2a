// Stand-in for the receipt common module's OFD check: an .ofd receipt must exist and not be empty.
package kd.ebg.receipt.common.utils.ofd;

import java.io.File;
import java.util.Locale;

public class OfdSignUtil {

    public static boolean checkOFDFile(String fileName, String dirPath) {
        if (fileName == null || !fileName.toLowerCase(Locale.ENGLISH).endsWith(".ofd")) {
            return true;
        }
        File file = new File(dirPath, fileName);
        return file.isFile() && file.length() > 0;
    }
}

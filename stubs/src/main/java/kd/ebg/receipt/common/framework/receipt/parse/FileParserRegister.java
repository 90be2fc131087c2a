// Stand-in for the receipt common module's receipt file parsers: .pdf and .ofd files of a known bank version.
package kd.ebg.receipt.common.framework.receipt.parse;

import java.util.Locale;

import kd.ebg.receipt.common.framework.receipt.parse.api.IFileInfo;
import standin.Store;

public class FileParserRegister {

    private static final IFileInfo FILE_INFO = new IFileInfo() {
    };

    public IFileInfo getFileInfo(String bankVersionId, String fileName) {
        if (bankVersionId == null || fileName == null || Store.row("bank_version", bankVersionId) == null) {
            return null;
        }
        String name = fileName.toLowerCase(Locale.ENGLISH);
        return name.endsWith(".pdf") || name.endsWith(".ofd") ? FILE_INFO : null;
    }
}

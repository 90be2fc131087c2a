/*
 * Tests BankReceiptApiUtil for ACC1 on 1 March 2024 against files placed on the front proxy before
 * each test. The tests cover listing by prefix, suffix and folder, downloading to the backup
 * folder or a given folder, reading file sizes, the extra date folder for CEB_DC, and the error
 * raised when the SFTP port is unreachable.
 */
package kd.ebg.receipt.business.receipt.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.business.StandInTest;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import standin.Store;

class BankReceiptApiUtilTest extends StandInTest {

    private final BankReceiptApiUtil util = new BankReceiptApiUtil(ACC1, LocalDate.of(2024, 3, 1));

    @BeforeEach
    void files() throws Exception {
        // The front proxy is emptied first so that files from one test never show up in another.
        // sub/A_3.pdf sits one folder below the default folder.
        emptyFrontProxy();
        frontProxyFile("A_1.pdf", "x");
        frontProxyFile("A_2.txt", "yy");
        frontProxyFile("B_1.pdf", "z");
        frontProxyFile("sub/A_3.pdf", "www");
    }

    @Test
    void listsFilesByNameSuffixAndPath() {
        // Only the top folder is searched, so sub/A_3.pdf is not listed; an empty suffix lists the
        // same files as no suffix.
        assertEquals(Arrays.asList("A_1.pdf", "A_2.txt"), util.getFileByName("A_"));
        assertEquals(Collections.singletonList("A_1.pdf"), util.getFileByName("A_", ".pdf"));
        assertEquals(Arrays.asList("A_1.pdf", "A_2.txt"), util.getFileByName("A_", ""));
        // The default folder appears as /L1, so /L1/sub reaches A_3.pdf.
        assertEquals(Collections.singletonList("A_3.pdf"), util.getFileByName("A", ".pdf", "/L1/sub"));
        assertTrue(util.getFileByName("C_").isEmpty());
        // A folder that does not exist gives an empty list, not an exception.
        assertTrue(util.getFileByName("A", null, "/none").isEmpty());
    }

    @Test
    void downloadsIntoBackupOrGivenPath() throws Exception {
        assertTrue(util.downloadReceiptFile("A_2.txt"));
        assertEquals("yy", read(new File(FileStorageUtil.getFileBakPathByAccNoAndDate(VERSION, ACC1, "2024-03-01"), "A_2.txt").toPath()));
        Path out = work.resolve("out");
        assertTrue(util.downloadReceiptFile("A_1.pdf", out.toString()));
        assertEquals("x", read(out.resolve("A_1.pdf")));
        assertTrue(util.downloadReceiptFileWithPath("/L1/sub", "A_3.pdf", out.toString()));
        assertEquals("www", read(out.resolve("A_3.pdf")));
        assertFalse(util.downloadReceiptFile("none.pdf", out.toString()));
        // /L1 holds no A_3.pdf at its top level. A failed download returns false and writes no
        // file, as the checks below show.
        assertFalse(util.downloadReceiptFileWithPath("/L1", "A_3.pdf", out.resolve("x").toString()));
        assertFalse(Files.exists(out.resolve("none.pdf")));
        assertFalse(Files.exists(out.resolve("x/A_3.pdf")));
    }

    @Test
    void sizeOfExactOrFirstContainingName() {
        assertEquals(2L, util.getFileSize("A_2.txt"));
        // "_1" is not an exact name, so the first listed file containing it is used: A_1.pdf (1
        // byte), ahead of B_1.pdf.
        assertEquals(1L, util.getFileSize("_1"));
        assertEquals(0L, util.getFileSize("none"));
    }

    @Test
    void cebDcAddsDateFolder() throws Exception {
        // For CEB_DC, listing, downloading and sizing all look in a folder named after the util's
        // date, 2024-03-01.
        frontProxyFile("2024-03-01/C_1.pdf", "cc");
        EBContext.setContext(EBContext.builder().customID(CUSTOM_ID).bankVersionID("CEB_DC").bankLoginID(LOGIN).build());
        assertEquals(Collections.singletonList("C_1.pdf"), util.getFileByName("C_", ".pdf"));
        assertTrue(util.downloadReceiptFile("C_1.pdf", work.toString()));
        assertEquals(2L, util.getFileSize("C_1.pdf"));
    }

    @Test
    void frontProxyDownThrows() throws Exception {
        int port;
        // The socket is closed before use, so nothing listens on the port and connecting to it
        // fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Store.putLoginSettings(LOGIN, Collections.singletonMap("ftpPort", String.valueOf(port)));
        ReceiptException e = assertThrows(ReceiptException.class, () -> util.getFileByName("A_"));
        assertTrue(e.getMessage().contains("SFTP服务异常"));
    }

    private static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), "UTF-8");
    }
}

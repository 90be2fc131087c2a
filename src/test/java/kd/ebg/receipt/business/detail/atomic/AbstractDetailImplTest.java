/*
 * Exercises the transaction-detail query of DemoDetailImpl. One test merges the rows put into
 * Store with what the bank side returns, across all pages, and filters them by account and date
 * range. The other test points the bank port at a socket that has been closed, then checks how the
 * error is wrapped and which stage is left recorded in EBContext.
 */
package kd.ebg.receipt.business.detail.atomic;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.receipt.business.StandInTest;
import kd.ebg.receipt.common.model.DetailInfo;
import standin.Store;
import standin.bundle.DemoDetailImpl;

class AbstractDetailImplTest extends StandInTest {

    private static final LocalDate DAY = LocalDate.of(2024, 3, 1);
    private final DemoDetailImpl impl = new DemoDetailImpl();

    @Test
    void gathersAllPagesOfAccountAndRange() {
        // R4 falls on the last day of the queried range. R5 falls one day after the range and R6
        // one day before it, so both must be left out.
        detail(11L, ACC1, DAY.plusDays(1), "R4");
        detail(12L, ACC1, DAY.plusDays(2), "R5");
        detail(13L, ACC1, DAY.minusDays(1), "R6");
        // The two receipt numbers that come from the bank side come first, then the stored R4. The
        // list order is asserted, not just membership.
        List<String> expected = Arrays.asList("6222000000000001-2024-03-01-R001-100.00-2024-03-01",
                "6222000000000001-2024-03-01-R002-250.50-2024-03-01", "R4");
        assertEquals(expected, receiptNos(impl.queryTransDetail(ACC1, DAY, DAY.plusDays(1))));
        // The identical call is repeated and must give the same list, so a second query may not
        // add duplicates or lose rows.
        assertEquals(expected, receiptNos(impl.queryTransDetail(ACC1, DAY, DAY.plusDays(1))));
    }

    @Test
    void bankDownGivesServiceExceptionAndKeepsStage() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port. Closing the socket at once leaves nothing
        // listening there, so the connection attempt fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Store.putLoginSettings(LOGIN, Collections.singletonMap("bankPort", String.valueOf(port)));
        EBServiceException e = assertThrows(EBServiceException.class, () -> impl.queryTransDetail(ACC1, DAY, DAY));
        // The expected message is the localized template with the cause's message filled into its
        // placeholder.
        assertEquals(String.format(ResManager.loadKDString("明细查询出现异常%s。", "AbstractDetailImpl_1",
                "ebg-receipt-business", new Object[0]), e.getCause().getMessage()), e.getMessage());
        // The process flag stays at the connection stage, and the context holds the very cause
        // object, not a copy.
        assertEquals(AbstractBankXmlImpl.PROCESS_CONNECTION, EBContext.getContext().getProcessFlag());
        assertSame(e.getCause(), EBContext.getContext().getExceptionMsg());
    }

    /**
     * Stores a minimal detail row keyed by id under the fixture bank version. Amount and other
     * fields stay unset.
     */
    private static void detail(Long id, String accNo, LocalDate day, String receiptNo) {
        DetailInfo detail = new DetailInfo();
        detail.setId(id);
        detail.setAccNo(accNo);
        detail.setBankVersionId(VERSION);
        detail.setTransDate(day);
        detail.setReceiptNo(receiptNo);
        Store.put("trans_detail", id, detail);
    }

    private static List<String> receiptNos(List<DetailInfo> details) {
        return details.stream().map(DetailInfo::getReceiptNo).collect(Collectors.toList());
    }
}

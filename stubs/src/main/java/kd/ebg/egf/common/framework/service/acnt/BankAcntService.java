package kd.ebg.egf.common.framework.service.acnt;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.ebg.egf.common.model.bank.BankAcnt;
import standin.Store;

/**
 * Stand-in for the gateway's bank account service: lookups over the store table "bank_acnt".
 */
public class BankAcntService {

    private static final BankAcntService INSTANCE = new BankAcntService();

    private BankAcntService() {
    }

    public static BankAcntService getInstance() {
        return INSTANCE;
    }

    public List<BankAcnt> findByBankVersionIdAndBankLoginIdAndHasReconciliation(String bankVersionId, String bankLoginId,
            boolean hasReconciliation) {
        List<BankAcnt> acnts = Store.rows("bank_acnt");
        return acnts.stream().filter(a -> Objects.equals(bankVersionId, a.getBankVersionId())
                && Objects.equals(bankLoginId, a.getBankLoginId())
                && Boolean.TRUE.equals(a.getHasReconciliation()) == hasReconciliation).collect(Collectors.toList());
    }

    public BankAcnt selectByAccNo(String accNo) {
        return accNo == null ? null : Store.row("bank_acnt", accNo);
    }

    /** The account when it belongs to the customer, else null (note: account number first). */
    public BankAcnt selectByCustomIDAndAccNo(String accNo, String customId) {
        BankAcnt acnt = selectByAccNo(accNo);
        return acnt != null && Objects.equals(customId, acnt.getCustomID()) ? acnt : null;
    }

    /** The customer's accounts of the bank version that fetch receipts or statements. */
    public List<BankAcnt> selectReconciliationByCustomIdAndBankVersion(String customId, String bankVersionId) {
        List<BankAcnt> acnts = Store.rows("bank_acnt");
        return acnts.stream().filter(a -> Objects.equals(customId, a.getCustomID())
                && Objects.equals(bankVersionId, a.getBankVersionId())
                && (Boolean.TRUE.equals(a.getHasReceipt()) || Boolean.TRUE.equals(a.getHasReconciliation())))
                .collect(Collectors.toList());
    }
}

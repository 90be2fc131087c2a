package kd.ebg.egf.common.repository.acnt;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import standin.Store;

/**
 * Stand-in for the gateway's bank account repository over the store table "bank_acnt".
 */
public class BankAcntRepository {

    private static final BankAcntRepository INSTANCE = new BankAcntRepository();

    private BankAcntRepository() {
    }

    public static BankAcntRepository getInstance() {
        return INSTANCE;
    }

    public List<BankAcnt> findByCustomIDAndBankVersionIdAndHasReceipt(String customId, String bankVersionId, boolean hasReceipt) {
        List<BankAcnt> acnts = Store.rows("bank_acnt");
        return acnts.stream().filter(a -> Objects.equals(customId, a.getCustomID())
                && Objects.equals(bankVersionId, a.getBankVersionId())
                && Boolean.TRUE.equals(a.getHasReceipt()) == hasReceipt).collect(Collectors.toList());
    }

    /** The customer's account as a record of type "bank_acnt" with the BankAcnt fields by name, or null. */
    public DynamicObject findDataByAccNoAndCustomId(String accNo, String customId) {
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, customId);
        if (acnt == null) {
            return null;
        }
        DynamicObject data = new DynamicObject(new DynamicObjectType("bank_acnt"));
        try {
            for (Field field : BankAcnt.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    data.set(field.getName(), field.get(acnt));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }
}

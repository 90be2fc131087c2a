package kd.ebg.egf.common.repository.bank.login;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.bank.login.BankLoginKey;
import standin.Store;

/**
 * Stand-in for the gateway's bank login repository over the store table "bank_login".
 */
public class BankLoginRepository {

    private static final BankLoginRepository INSTANCE = new BankLoginRepository();

    private BankLoginRepository() {
    }

    public static BankLoginRepository getInstance() {
        return INSTANCE;
    }

    /** The customer's login as a record of type "bank_login" {id, bankVersionId, customId}, or null. */
    public DynamicObject findDynamicByIdAndCustomId(BankLoginKey key) {
        BankLogin login = key.getBankLoginId() == null ? null : Store.row("bank_login", key.getBankLoginId());
        if (login == null || !Objects.equals(key.getCustomId(), login.getCustomId())) {
            return null;
        }
        DynamicObject data = new DynamicObject(new DynamicObjectType("bank_login"));
        data.set("id", login.getId());
        data.set("bankVersionId", login.getBankVersionId());
        data.set("customId", login.getCustomId());
        return data;
    }
}

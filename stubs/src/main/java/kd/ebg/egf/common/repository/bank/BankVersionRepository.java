package kd.ebg.egf.common.repository.bank;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.ebg.egf.common.model.bank.BankListEntity;
import standin.Store;

/**
 * Stand-in for the gateway's bank version repository over the store table "bank_version".
 */
public class BankVersionRepository {

    private static final BankVersionRepository INSTANCE = new BankVersionRepository();

    private BankVersionRepository() {
    }

    public static BankVersionRepository getInstance() {
        return INSTANCE;
    }

    /** The version as a record of type "bank_version" {id, name}, or null. */
    public DynamicObject loadDynamicObjectByBankVersionID(String bankVersionId) {
        BankListEntity version = bankVersionId == null ? null : Store.row("bank_version", bankVersionId);
        if (version == null) {
            return null;
        }
        DynamicObject data = new DynamicObject(new DynamicObjectType("bank_version"));
        data.set("id", version.getId());
        data.set("name", version.getName());
        return data;
    }
}

package kd.ebg.egf.common.framework.service.bank;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.ebg.egf.common.model.bank.BankListEntity;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import standin.Store;

/**
 * Stand-in for the gateway's bank version service: the versions ("bank_version") of a customer's
 * bank logins that are not deleted.
 */
public class BankVersionService {

    private static final BankVersionService INSTANCE = new BankVersionService();

    private BankVersionService() {
    }

    public static BankVersionService getInstance() {
        return INSTANCE;
    }

    public List<BankListEntity> findByCustomId(String customId) {
        Set<String> versionIds = new LinkedHashSet<>();
        for (BankLogin login : BankLoginService.getInstance().getNotDeleteByCustomId(customId)) {
            versionIds.add(login.getBankVersionId());
        }
        List<BankListEntity> versions = new ArrayList<>(16);
        for (String versionId : versionIds) {
            BankListEntity version = versionId == null ? null : Store.row("bank_version", versionId);
            if (version != null) {
                versions.add(version);
            }
        }
        return versions;
    }
}

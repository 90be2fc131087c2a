package kd.ebg.egf.common.framework.service.bank;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.ebg.egf.common.model.bank.login.BankLogin;
import standin.Store;

/**
 * Stand-in for the gateway's bank login service: lookups over the store table "bank_login".
 */
public class BankLoginService {

    private static final BankLoginService INSTANCE = new BankLoginService();

    private BankLoginService() {
    }

    public static BankLoginService getInstance() {
        return INSTANCE;
    }

    public List<BankLogin> getNotDeleteByCustomId(String customId) {
        List<BankLogin> logins = Store.rows("bank_login");
        return logins.stream().filter(l -> !l.isDeleted() && Objects.equals(customId, l.getCustomId()))
                .collect(Collectors.toList());
    }
}

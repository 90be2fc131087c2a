package kd.ebg.egf.common.model.bank.login;

/**
 * Stand-in for the gateway's bank login key: login id and customer id.
 */
public class BankLoginKey {

    private String bankLoginId;
    private String customId;

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }
}

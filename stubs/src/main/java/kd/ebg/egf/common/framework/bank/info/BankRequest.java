package kd.ebg.egf.common.framework.bank.info;

/**
 * Stand-in for the gateway's base of every bank request: the bank header.
 */
public class BankRequest {

    private BankHeader header;

    public BankHeader getHeader() {
        return header;
    }

    public void setHeader(BankHeader header) {
        this.header = header;
    }
}

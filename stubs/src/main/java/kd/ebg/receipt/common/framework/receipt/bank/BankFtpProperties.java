// Stand-in for the per-login front proxy settings, filled by EBConfigBuilder.
package kd.ebg.receipt.common.framework.receipt.bank;

public class BankFtpProperties {

    private String frontProxyPath;
    private String ftpHost;
    private String ftpPort;
    private String ftpUserName;
    private String ftpPassword;

    public String getFrontProxyPath() {
        return frontProxyPath;
    }

    public String getFtpHost() {
        return ftpHost;
    }

    public String getFtpPort() {
        return ftpPort;
    }

    public String getFtpUserName() {
        return ftpUserName;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }
}

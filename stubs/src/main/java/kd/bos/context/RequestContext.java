package kd.bos.context;

/**
 * Stand-in for the platform's request context: the current tenant (customer id), account id and
 * user id. One current context for the process, set by the host or a test with set().
 */
public class RequestContext {

    private static volatile RequestContext current = new RequestContext();

    private String tenantId;
    private String accountId;
    private String userId;

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

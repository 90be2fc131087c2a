package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ServiceLoader;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.receipt.business.receipt.atom.IBalanceReconciliationQuery;
import kd.ebg.receipt.business.receipt.bank.BalanceReconciliationQueryRequest;
import kd.ebg.receipt.business.receipt.framework.ReceiptSchedule;
import kd.ebg.receipt.business.receipt.utils.BalanceReconciliationConvert;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.QueryBalanceReconciliationRequest;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;

/**
 * Stand-in for the platform that hosts the module: loads a data file into the store, starts the
 * front-proxy (SFTP) and bank (HTTP) stand-ins on 127.0.0.1, then carries out its commands:
 * {@code <dataFile> [schedule [yyyyMMdd]] [<bizName> <request.json>] ...}.
 * Files are written under the work dir (system property standin.workDir, default target/standin-work):
 * relative folder settings resolve there, and the data's front-proxy folder is copied there first.
 */
public final class StandInHost {

    private static final String STATEMENT_QUERY = "balanceReconciliationQuery";

    private StandInHost() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.out.println("usage: <dataFile> [schedule [yyyyMMdd]] [<bizName> <request.json>] ...");
            return;
        }
        File workDir = new File(System.getProperty("standin.workDir", "target/standin-work"));
        try (World world = new World(new File(args[0]), workDir)) {
            System.out.println("front proxy sftp://127.0.0.1:" + world.ftpPort() + " serving " + world.frontProxyRoot()
                    + ", bank http://127.0.0.1:" + world.bankPort());
            for (int i = 1; i < args.length; i++) {
                if ("schedule".equals(args[i])) {
                    boolean dated = i + 1 < args.length && args[i + 1].matches("\\d{8}");
                    schedule(dated ? args[++i] : LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE));
                } else if (i + 1 < args.length) {
                    call(args[i], new File(args[++i]));
                } else {
                    System.out.println("error: no request file for " + args[i]);
                }
            }
        }
    }

    /** Runs the module's scheduled chain for one date, then prints the tasks of the tenant. */
    static void schedule(String transDate) {
        System.out.println("schedule " + transDate);
        try {
            ReceiptSchedule.start(transDate);
        } catch (RuntimeException e) {
            System.out.println("error: " + e.getMessage());
        }
        String tenantId = RequestContext.get().getTenantId();
        for (Object row : Store.rows("receipt_download_task")) {
            DynamicObject task = (DynamicObject) row;
            if (!Objects.equals(tenantId, task.getString("custom_id"))) {
                continue;
            }
            Object acnt = task.get("acc_no");
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("receiptTask", task.get("id"));
            line.put("accNo", acnt instanceof DynamicObject ? ((DynamicObject) acnt).getString("accNo") : acnt);
            line.put("transDate", text(task.get("trans_date")));
            for (String column : new String[]{"status", "receipt_num", "match_num", "upload_flag", "defect_type", "expmsg"}) {
                line.put(column, task.get(column));
            }
            line.put("details", details("receipt_download_detail", task.get("id"),
                    "fileName", "detailNo", "matchFlag", "uploadFlag", "uploadFileName"));
            System.out.println(JSON.toJSONString(line));
        }
        for (Object task : Store.rows("reconciliation_task")) {
            if (!Objects.equals(tenantId, field(task, "customNo"))) {
                continue;
            }
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("statementTask", field(task, "id"));
            line.putAll(pick(task, "accNo", "transDate", "status", "uploadFlag", "redo", "expmsg"));
            line.put("details", details("reconciliation_detail", field(task, "id"), "fileName", "reconciliationNo",
                    "reconciliationProtocolNo", "yearMonth", "uploadFlag", "uploadFileName"));
            System.out.println(JSON.toJSONString(line));
        }
    }

    /** Hands a request to the service method named bizName, as the gateway would. */
    static void call(String bizName, File requestFile) throws IOException {
        System.out.println(bizName + " " + requestFile);
        EBServiceMethod<?, ?> service = null;
        for (EBServiceMethod<?, ?> candidate : ServiceLoader.load(EBServiceMethod.class)) {
            if (bizName.equals(invoke(candidate, "bizName"))) {
                service = candidate;
                break;
            }
        }
        Method execute = null;
        for (Method method : service == null ? new Method[0] : service.getClass().getMethods()) {
            if ("executeClientRequest".equals(method.getName()) && !method.isBridge() && method.getParameterCount() == 2) {
                execute = method;
            }
        }
        String text = new String(Files.readAllBytes(requestFile.toPath()), StandardCharsets.UTF_8);
        if (execute == null && STATEMENT_QUERY.equals(bizName)) {
            queryStatements(JSON.parseObject(text, QueryBalanceReconciliationRequest.class));
            return;
        }
        if (execute == null) {
            System.out.println("error: no service method " + bizName);
            return;
        }
        JSONObject header = JSON.parseObject(text).getJSONObject("header");
        header = header == null ? new JSONObject() : header;
        String customId = header.getString("customId");
        String accNo = header.getString("accNo");
        BankAcnt acnt = null;
        String bankVersionId = null;
        String bankLoginId = null;
        if (Boolean.TRUE.equals(invoke(service, "needCheckAccNo")) && accNo != null && !accNo.isEmpty()) {
            acnt = checkedAccount(accNo, customId);
            if (acnt == null) {
                return;
            }
            bankVersionId = acnt.getBankVersionId();
            bankLoginId = acnt.getBankLoginId();
        }
        if ("receiptAccount".equals(header.getString("subBizType"))) {
            bankVersionId = header.getString("extData");
        }
        EBContext context = EBContext.builder().customID(customId).bankVersionID(bankVersionId)
                .bankLoginID(bankLoginId).bizName(bizName).logBizSeqID(header.getString("logBizSeqID")).build();
        if (acnt != null) {
            context.setBankAcnt(acnt);
        }
        EBContext.setContext(context);
        try {
            Object request = JSON.parseObject(text, execute.getParameterTypes()[0]);
            Object response = execute.invoke(service, request, context);
            System.out.println(JSON.toJSONString(response, SerializerFeature.PrettyFormat));
        } catch (InvocationTargetException e) {
            System.out.println("error: " + e.getCause().getMessage());
        } catch (ReflectiveOperationException | RuntimeException e) {
            System.out.println("error: " + e.getMessage());
        } finally {
            EBContext.destroy();
        }
    }

    /**
     * The gateway's statement query: the account is checked, the request is converted by the module,
     * answered by the implementation the registry gives, and converted back.
     */
    static void queryStatements(QueryBalanceReconciliationRequest request) {
        String customId = request.getHeader().getCustomId();
        String accNo = request.getHeader().getAccNo();
        if (checkedAccount(accNo, customId) == null) {
            return;
        }
        EBContext.setContext(EBContext.builder().customID(customId).bizName(STATEMENT_QUERY).build());
        try {
            BalanceReconciliationQueryRequest bankRequest = BalanceReconciliationConvert.convert(request);
            IBalanceReconciliationQuery query = BankBundleManager.getInstance().getImpl(
                    bankRequest.getHeader().getBankVersionID(), IBalanceReconciliationQuery.class, bankRequest);
            Object response = BalanceReconciliationConvert.convert(query.doBiz(bankRequest));
            System.out.println(JSON.toJSONString(response, SerializerFeature.PrettyFormat));
        } catch (RuntimeException e) {
            System.out.println("error: " + e.getMessage());
        } finally {
            EBContext.destroy();
        }
    }

    /** The customer's account, as the gateway checks it; null, with the error printed, when it is not theirs. */
    private static BankAcnt checkedAccount(String accNo, String customId) {
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, customId);
        if (acnt == null) {
            System.out.println("error: account " + accNo + " is not an account of customer " + customId);
        }
        return acnt;
    }

    private static List<Map<String, Object>> details(String table, Object taskId, String... names) {
        List<Map<String, Object>> result = new ArrayList<>(16);
        for (Object detail : Store.rows(table)) {
            if (Objects.equals(String.valueOf(taskId), String.valueOf(field(detail, "refid")))) {
                result.add(pick(detail, names));
            }
        }
        return result;
    }

    private static Map<String, Object> pick(Object row, String... names) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String name : names) {
            values.put(name, text(field(row, name)));
        }
        return values;
    }

    /** A field of a row by name (any case), or null when the row has none. */
    private static Object field(Object row, String name) {
        for (Class<?> c = row.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equalsIgnoreCase(name)) {
                    try {
                        f.setAccessible(true);
                        return f.get(row);
                    } catch (IllegalAccessException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    private static Object text(Object value) {
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return value instanceof LocalDate || value instanceof java.time.LocalDateTime ? value.toString() : value;
    }

    private static Object invoke(Object target, String method) {
        try {
            return target.getClass().getMethod(method).invoke(target);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}

/*
 * Creates reconciliation statement download tasks for one transaction date, for each account of
 * the bank login that has reconciliation enabled and belongs to the current customer. preTask sets
 * the logging context and looks up the task service, subProcess walks the accounts, and afterTask
 * clears the context. For each account a lock keyed on bank version, login and account is held
 * while existing tasks are looked up, and a task in CREATE status is saved for the day, or for the
 * month when the bank's settings ask for monthly statements, only if none exists. A failure for
 * one account is logged and the loop goes on to the next.
 */
package kd.ebg.receipt.business.receipt.impl.task.reconciliation;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.ReconciliationHandlerType;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankReconciliationProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.slf4j.MDC;

public class CreateTask extends TaskActuator {

    EBGLogger logger = EBGLogger.getInstance().getLogger(CreateTask.class);

    private ReconciliationDownloadTaskService reconciliationDownloadTaskService;

    public CreateTask(ReceiptHandlerRequest request) {
        super(request);
    }

    @Override
    public boolean preTask() {
        String bankVersionId = receiptHandlerRequest.getBankVersion();
        String bankLoginId = receiptHandlerRequest.getBankLoginId();
        String customId = receiptHandlerRequest.getCustomId();
        String batchNo = receiptHandlerRequest.getBatchSeqId();
        // The batch id is the business sequence id, while each run gets a fresh request sequence
        // id.
        EBContext.setContext(EBContext.builder()
                .customID(customId)
                .bankLoginID(bankLoginId)
                .bankVersionID(bankVersionId)
                .logBizSeqID(batchNo)
                .bizName("receipt")
                .logRequestSeqID(Sequence.genSequence())
                .build());
        MDC.put("bankVersion", bankVersionId);
        EBContext.getContext().setType("create");

        reconciliationDownloadTaskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);
        return true;
    }

    @Override
    public boolean afterTask() {

        MDC.remove("bankVersion");
        MDC.remove("type");
        EBContext.destroy();
        return true;
    }

    @Override
    public void subProcess() {

        String bankVersionId = receiptHandlerRequest.getBankVersion();
        String bankLoginId = receiptHandlerRequest.getBankLoginId();
        String transDateStr = receiptHandlerRequest.getTransDate();


        BankAcntService bankAcntService = BankAcntService.getInstance();
        LocalDate transDate = LocalDateUtil.parserDate(transDateStr);
        List<BankAcnt> bankAcntList = bankAcntService.findByBankVersionIdAndBankLoginIdAndHasReconciliation(bankVersionId, bankLoginId, true);

        //keep only the accounts of the current customer
        String customID = EBContext.getContext().getCustomID();
        // The customer id comes from the context set in preTask, so preTask must run first.
        bankAcntList = bankAcntList.stream().filter(item -> Objects.equals(customID, item.getCustomID())).collect(Collectors.toList());

        logger.info("\u4efb\u52a1\u6267\u884c\u5668\uff1a\u521b\u5efa\u5bf9\u8d26\u5355\u4efb\u52a1 \u94f6\u884c\u8d26\u6237\u4e2a\u6570:{}-{}", bankLoginId, bankAcntList.size());

        if (bankAcntList.isEmpty()) {
            return;
        }

        RequestContextUtils.handBankAcntListByBankVersion(bankAcntList);

        for (BankAcnt bankAcnt : bankAcntList) {

            String accNo = bankAcnt.getAccNo();
            try {

                // The lock key is the login id joined with the account number; a null lock raises
                // an exception that skips the inner try, so no release is attempted.
                FEPAccess access = FEPAccessUtil.access(bankVersionId, bankLoginId + accNo);
                if (Objects.nonNull(access)) {
                    logger.info("\u521b\u5efa\u5bf9\u8d26\u5355\u4efb\u52a1-\u8d26\u53f7\uff1a{} \u5904\u7406\u65f6\u95f4\uff1a{}-\u5f00\u59cb\u83b7\u53d6\u5206\u5e03\u5f0f\u9501", accNo, transDateStr);
                } else {
                    throw new ReceiptException(ResManager.loadKDString("\u521b\u5efa\u5bf9\u8d26\u5355\u4efb\u52a1-\u5f53\u524d\u4efb\u52a1\u83b7\u53d6\u524d\u7f6e\u673a\u9501\u5bf9\u8c61\u4e3a\u7a7a\u3002",
                            "CreateTask_0", "ebg-receipt-business", new Object[0]));
                }
                // Any error while looking up or creating tasks is logged here, and the finally
                // block releases the lock either way.
                try {
                    logger.info("\u521b\u5efa\u5bf9\u8d26\u5355\u4efb\u52a1- \u8d26\u53f7\uff1a{} \u5904\u7406\u65f6\u95f4\uff1a{}-\u83b7\u53d6\u5230\u5206\u5e03\u5f0f\u9501", accNo, transDateStr);
                    //banks without per-account statements use an empty account number
                    if (!RequestContextUtils.isAccNoOfReconciliationByBank(bankVersionId)) {
                        // Since accNo itself is reassigned, the lookup, the new task and the later
                        // log lines all use the blank number, and every account in the list works
                        // under that same number.
                        accNo = "";
                    }
                    List<ReconciliationInfo> downLoadTasks = reconciliationDownloadTaskService.findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionId, bankLoginId, transDate, transDate);
                    // Only the exact string "true" selects monthly mode; any other value,
                    // including null, falls to the daily branch.
                    BankReconciliationProperties bankBusinessProperties = EBConfigBuilder.getInstance().buildConfig(BankReconciliationProperties.class, bankLoginId);
                    if (Objects.equals(bankBusinessProperties.getIsMonthReconciliation(), "true")) {
                        //monthly statements: create one task per month that has none yet
                        Map<String, String> existTransDateMaps = Maps.newHashMapWithExpectedSize(16);
                        // The first lookup is replaced by one from the first of the month up to
                        // transDate; e.g. for day 15 it spans days 1 to 15, and each task's date
                        // is reduced to a yyyyMM key.
                        downLoadTasks = reconciliationDownloadTaskService.findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionId, bankLoginId, transDate.withDayOfMonth(1), transDate);
                        downLoadTasks.stream().forEach(t -> {
                            LocalDate date = t.getTransDate();
                            if (date != null) {
                                String dateStr = LocalDateUtil.formatDate(date, "yyyyMM");
                                if (!existTransDateMaps.containsKey(dateStr)) {
                                    existTransDateMaps.put(dateStr, dateStr);
                                }
                            }
                        });

                        // Each month returned is checked against those keys, and a missing month
                        // gets a task dated by parsing the month with 01 appended, the first day
                        // of that month for a yyyyMM value.
                        List<String> monthsBetweenDate = LocalDateUtil.getMonthsBetweenDate(transDate, transDate);
                        for (String month : monthsBetweenDate) {
                            if (!existTransDateMaps.containsKey(month)) {
                                LocalDate createLocalDate = LocalDateUtil.parserDate(month + "01");
                                createNewTask(receiptHandlerRequest, accNo, createLocalDate);
                            }
                        }
                    } else {
                        // Daily mode creates a task only when none exists for that exact date.
                        if (downLoadTasks.size() == 0) {
                            createNewTask(receiptHandlerRequest, accNo, transDate);
                        }
                    }

                    logger.info("\u521b\u5efa\u5bf9\u8d26\u5355\u4efb\u52a1- \u8d26\u53f7\uff1a{} \u5904\u7406\u65f6\u95f4\uff1a{}-\u6267\u884cdownload\u5b8c\u6210", accNo, transDateStr);
                } catch (Exception ex) {
                    logger.info("\u521b\u5efa\u5bf9\u8d26\u5355\u4efb\u52a1-\u64cd\u4f5c\u5f02\u5e38\u56de\u6eda- \u8d26\u53f7\uff1a{} \u5904\u7406\u65f6\u95f4\uff1a{}-\u5f02\u5e38\u539f\u56e0\uff1a{}", accNo, transDateStr, ex.getMessage());
                    logger.error("\u521b\u5efa\u5bf9\u8d26\u5355\u4efb\u52a1-\u64cd\u4f5c\u5f02\u5e38\uff1a", ex);
                } finally {
                    access.release();
                }
            } catch (Exception e) {
                logger.info("\u521b\u5efa\u5bf9\u8d26\u5355\u4efb\u52a1-\u8d26\u6237{}-\u65e5\u671f\uff1a{}-\u5f02\u5e38\u4fe1\u606f\uff1a{}", accNo, transDateStr, e.getMessage());
            }

        }
        logger.info("\u4efb\u52a1\u6267\u884c\u5668\uff1a\u521b\u5efa\u5bf9\u8d26\u5355\u4efb\u52a1");
    }

    /**
     * Ids are read from the receiptHandlerRequest field, not from the request parameter; the task
     * is saved in CREATE status and marked not uploaded.
     */
    public void createNewTask(ReceiptHandlerRequest request, String accNo, LocalDate transDate) {
        String bankVersionId = receiptHandlerRequest.getBankVersion();
        String bankLoginId = receiptHandlerRequest.getBankLoginId();
        String customId = receiptHandlerRequest.getCustomId();
        ReconciliationInfo downLoadTask = new ReconciliationInfo();
        downLoadTask.setAccNo(accNo);
        downLoadTask.setBankLoginId(bankLoginId);
        downLoadTask.setBankVersionId(bankVersionId);
        downLoadTask.setCustomNo(customId);
        downLoadTask.setStatus(TaskStatus.CREATE.getId());
        downLoadTask.setTransDate(transDate);
        downLoadTask.setUploadFlag(UploadTaskStatusEnum.UN_UPLOAD.getId());
        reconciliationDownloadTaskService.save(downLoadTask);
        logger.info("\u65b0\u589e\u5bf9\u8d26\u5355\u4efb\u52a1 -> \u94f6\u884c:" + bankVersionId + "; \u8d26\u53f7:" + accNo + "; \u4ea4\u6613\u65e5\u671f:" + transDate);
    }

    @Override
    public boolean match() {
        // This executor handles the request only when its type equals the CREATE reconciliation
        // handler name.
        return ReconciliationHandlerType.CREATE.getName().equals(receiptHandlerRequest.getType());
    }
}

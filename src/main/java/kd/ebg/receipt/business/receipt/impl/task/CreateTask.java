/*
 * Creates receipt download task records, one per bank account that needs a task for the request's
 * transaction date, and saves them together in one batch. preTask builds the EBContext and the
 * bankVersion MDC entry, subProcess builds and saves the records, and afterTask passes the batch
 * to ReceiptCommonAipUtil.handleReceiptInfo and then clears the context and MDC entries. afterTask
 * undoes what preTask sets, so the two are meant to run as a pair around subProcess. match accepts
 * both the CREATE and TODAY_CREATE handler types.
 */
package kd.ebg.receipt.business.receipt.impl.task;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLoginKey;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.common.constant.DetailDownloadStatusEnum;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.utils.ReceiptCommonAipUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.slf4j.MDC;

/**
 * 创建任务
 */
public class CreateTask extends TaskActuator {

	EBGLogger logger = EBGLogger.getInstance().getLogger(CreateTask.class);

	private DownloadTaskService downloadTaskService;

	public CreateTask(ReceiptHandlerRequest request) {
		super(request);
	}

	//创建任务之前，设置上下文
	@Override
	public boolean preTask() {
		String bankVersionId = receiptHandlerRequest.getBankVersion();
		String bankLoginId = receiptHandlerRequest.getBankLoginId();
		String customId = receiptHandlerRequest.getCustomId();
		String batchNo = receiptHandlerRequest.getBatchSeqId();

		// Every call gets a new request sequence ID, while the batch sequence ID from the request
		// is shared by all tasks in the batch.
		EBContext.setContext(EBContext.builder()
				.customID(customId)
				.bankLoginID(bankLoginId)
				.bankVersionID(bankVersionId)
				.logBizSeqID(batchNo)
				.bizName("receipt")
				.logRequestSeqID(Sequence.genSequence())
				.build()
		);
		this.downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
		MDC.put("bankVersion", bankVersionId);
		EBContext.getContext().setType("create");
		return true;
	}

	@Override
	public boolean afterTask() {
        // The transaction date is parsed again here with the same utility as in subProcess, so
        // both methods see the same LocalDate.
        String transDateStr = receiptHandlerRequest.getTransDate();
        LocalDate transDate = LocalDateUtil.parserDate(transDateStr);
		ReceiptCommonAipUtil.handleReceiptInfo(receiptHandlerRequest.getCustomId(),
				receiptHandlerRequest.getBankVersion(), receiptHandlerRequest.getBatchSeqId(), transDate);
		// Removing these keys stops the bank version and type from carrying over into later log
		// lines on the same thread.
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
		String customId = receiptHandlerRequest.getCustomId();
		String batchNo = receiptHandlerRequest.getBatchSeqId();
		LocalDate transDate = LocalDateUtil.parserDate(transDateStr);
		ReceiptCommonAipUtil receiptCommonAipUtil = new ReceiptCommonAipUtil();
		// This call decides which accounts get tasks for the given bank version, login and date,
		// so an account it leaves out gets no task in this run.
		List<BankAcnt> bankAcntList = receiptCommonAipUtil.getNeedCreateTaskBankAcntList(bankVersionId, bankLoginId, transDate);
        logger.info("任务执行器：创建回单任务 银行账户个数{}", bankAcntList.size());
        // With no accounts, the method returns before any login or version lookup and nothing is
        // saved.
        if (bankAcntList.isEmpty()) {
            return;
        }
        // The bank login and bank version are loaded once and then shared by every record built in
        // the loop.
        BankLoginRepository bankLoginRepository = BankLoginRepository.getInstance();
        BankLoginKey bankLoginKey = new BankLoginKey();
        bankLoginKey.setBankLoginId(bankLoginId);
        bankLoginKey.setCustomId(customId);
        DynamicObject bankLogin = bankLoginRepository.findDynamicByIdAndCustomId(bankLoginKey);
        BankVersionRepository bankVersionRepository = BankVersionRepository.getInstance();
        DynamicObject bankVersion = bankVersionRepository.loadDynamicObjectByBankVersionID(bankVersionId);
        List<DynamicObject> newTaskList = new ArrayList<>(1);
        for(BankAcnt bankAcnt : bankAcntList) {
            String accNo = bankAcnt.getAccNo();
            // Of the values set on this object, only its transaction date and todays flag are read
            // back to build the saved record. The status and flag fields of the saved record are
            // set separately in buildReceiptTaskDynamicObject.
            DownloadListTask downLoadTask = new DownloadListTask();
            downLoadTask.setAccNo(accNo);
            downLoadTask.setBankLoginId(bankLoginId);
            downLoadTask.setBatchNo(batchNo);
            downLoadTask.setBankVersionId(bankVersionId);
            downLoadTask.setCustomNo(customId);
            downLoadTask.setStatus(TaskStatus.CREATE.getId());
            // A request marked as today gives a flag of 1, and any other request gives 0.
            downLoadTask.setTodaysFlag(receiptHandlerRequest.isToday() ? 1 : 0);
            downLoadTask.setTransDate(transDate);
            downLoadTask.setUploadFlag(UploadTaskStatusEnum.UN_UPLOAD.getId());
            downLoadTask.setUploadNum(0);
            downLoadTask.setDetailFlag(DetailDownloadStatusEnum.UN_DOWNLOAD.getId());
            BankAcntRepository bankAcntRepository = BankAcntRepository.getInstance();
            // The account is loaded for each account number, and the record stores the loaded
            // object as its acc_no reference rather than the plain number string.
            DynamicObject bankAcct = bankAcntRepository.findDataByAccNoAndCustomId(accNo, customId);
            Date date = LocalDateUtil.localDate2Date(downLoadTask.getTransDate());
            DynamicObject dynamicObject = buildReceiptTaskDynamicObject(bankVersion, bankLogin, bankAcct, batchNo, date, downLoadTask.getTodaysFlag());
            newTaskList.add(dynamicObject);
            logger.info("新增任务 -> " + "银行:" + bankVersionId
                    + "; " + "账号:" + accNo
                    + "; " + "交易日期:" + transDateStr);
        }
        if (!newTaskList.isEmpty()) {
            // All records come from the same "receipt_download_task" entity, so the first one's
            // entity type applies to the whole array. The isEmpty check keeps get(0) from failing.
            SaveServiceHelper.save(newTaskList.get(0).getDataEntityType(), newTaskList.toArray());
        }
        logger.info("任务执行器：创建回单任务");
	}

	@Override
	public boolean match() {
		// Matching compares the request type with the names of both handler types, so a request of
		// either type gets the same task creation.
		return HandlerType.CREATE.getName().equals(receiptHandlerRequest.getType())
				|| HandlerType.TODAY_CREATE.getName().equals(receiptHandlerRequest.getType());
	}

	/**
	 * Each call returns a new, unsaved task record whose status, upload and detail flags start at
	 * CREATE, UN_UPLOAD and UN_DOWNLOAD.
	 */
	public DynamicObject buildReceiptTaskDynamicObject(DynamicObject bankVersion, DynamicObject bankLogin, DynamicObject bankAcct, String batchNo, Date transDate, int todaysFlag) {
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject("receipt_download_task");
        dataEntity.set("bank_version", bankVersion);
        dataEntity.set("bank_login", bankLogin);
        dataEntity.set("acc_no", bankAcct);
        dataEntity.set("batch_no", batchNo);
        dataEntity.set("trans_date", transDate);
        // A single Date instance is used for both timestamps, so createtime and modifytime are
        // equal when the record is new.
        Date date = new Date();
        dataEntity.set("createtime", date);
        dataEntity.set("modifytime", date);
        dataEntity.set("todays_flag", todaysFlag);
        dataEntity.set("status", TaskStatusEnum.CREATE.getId());
        dataEntity.set("upload_flag", UploadTaskStatusEnum.UN_UPLOAD.getId());
        dataEntity.set("detail_flag", DetailDownloadStatusEnum.UN_DOWNLOAD.getId());
        // custom_id comes from the tenant ID of the current request context, not from the
        // request's customId.
        dataEntity.set("custom_id", RequestContext.get().getTenantId());
        return dataEntity;
    }

}

/*
 * Maps each handler code to the class name of the task that performs it, and builds that task from
 * a ReceiptHandlerRequest by reflection. getTaskByType compares the request's type with each
 * constant's code in declaration order. On a match it loads the mapped class and invokes the
 * constructor that takes the request. Any failure along that chain is logged and yields null, as
 * does an unknown code.
 */
package kd.ebg.receipt.business.receipt.entity;

import java.lang.reflect.Constructor;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.business.receipt.impl.task.BatchDownLoadTask;
import kd.ebg.receipt.business.receipt.impl.task.CreateTask;
import kd.ebg.receipt.business.receipt.impl.task.DownLoadTask;
import kd.ebg.receipt.business.receipt.impl.task.IntegrityTask;
import kd.ebg.receipt.business.receipt.impl.task.MatchTask;
import kd.ebg.receipt.business.receipt.impl.task.ReceiptUploadTask;
import kd.ebg.receipt.business.receipt.impl.task.reconciliation.ReconciliationUploadTask;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public enum HandlerType {

    //创建回单任务处理
    CREATE("create", new MultiLangEnumBridge("创建回单任务处理。",
            "HandlerType_0", "ebg-receipt-business"), CreateTask.class.getName()),

    /**
     * Shares CreateTask with CREATE, as TODAY_DOWNLOAD shares DownLoadTask with DOWNLOAD; only the
     * code differs, and it reaches the task through the request's type.
     */
    TODAY_CREATE("today_create", new MultiLangEnumBridge("当日创建回单任务处理。",
            "HandlerType_1", "ebg-receipt-business"), CreateTask.class.getName()),

    //回单任务状态处理
    STATUS("status", new MultiLangEnumBridge("回单任务状态处理。",
            "HandlerType_2", "ebg-receipt-business"), null),

    //回单任务下载处理
    DOWNLOAD("download", new MultiLangEnumBridge("回单任务下载处理。",
            "HandlerType_3", "ebg-receipt-business"), DownLoadTask.class.getName()),

    //批量下载回单处理
    BATCH_DOWNLOAD("batch_download", new MultiLangEnumBridge("回单任务下载处理。",
            "HandlerType_3", "ebg-receipt-business"), BatchDownLoadTask.class.getName()),

    //当日回单任务下载处理
    TODAY_DOWNLOAD("today_download", new MultiLangEnumBridge("当日回单任务下载处理。",
            "HandlerType_4", "ebg-receipt-business"), DownLoadTask.class.getName()),

    //完整度处理
    INTEGRITY("integrity", new MultiLangEnumBridge("完整度处理",
            "HandlerType_5", "ebg-receipt-business"), IntegrityTask.class.getName()),

    //回单匹配处理
    MATCH("match", new MultiLangEnumBridge("回单匹配处理",
            "HandlerType_6", "ebg-receipt-business"), MatchTask.class.getName()),

    //回单文件上传处理
    UPLOAD("upload", new MultiLangEnumBridge("回单文件上传处理。",
            "HandlerType_7", "ebg-receipt-business"), ReceiptUploadTask.class.getName()),

    //回单任务下载重试
    RETRY("retry", new MultiLangEnumBridge("回单任务下载重试。",
            "HandlerType_8", "ebg-receipt-business"), null),

    /**
     * 电子对账单操作类型
     */
    CREATE_RECONCILIATION("create_reconciliation", null, kd.ebg.receipt.business.receipt.impl.task.reconciliation.CreateTask.class.getName()),
    /**
     * Full package names are needed here because the imported CreateTask and DownLoadTask already
     * occupy these simple names.
     */
    DOWNLOAD_RECONCILIATION("download_reconciliation", null, kd.ebg.receipt.business.receipt.impl.task.reconciliation.DownLoadTask.class.getName()),
    UPLOAD_RECONCILIATION("upload_reconciliation", null, ReconciliationUploadTask.class.getName());

    public static EBGLogger logger = EBGLogger.getInstance().getLogger(HandlerType.class);
    private String name;
    private MultiLangEnumBridge desc;
    /**
     * Class name loaded by getTaskByType; it is null for STATUS and RETRY, where Class.forName
     * throws NullPointerException and no task is returned.
     */
    private String implClass;

    HandlerType(String code, MultiLangEnumBridge descBridge, String implClass) {
        this.name = code;
        this.desc = descBridge;
        this.implClass = implClass;
    }

    public String getName() {
        return name;
    }

    public static TaskActuator getTaskByType(ReceiptHandlerRequest request) {
        HandlerType[] handlerTypes = HandlerType.values();
        for (HandlerType handlerType : handlerTypes) {
            if (handlerType.getName().equals(request.getType())) {
                try {
                    Class<?> cls = Class.forName(handlerType.implClass);
                    // Requires a public constructor taking exactly ReceiptHandlerRequest; each
                    // call creates a new instance.
                    Constructor<?> constructor = cls.getConstructor(ReceiptHandlerRequest.class);
                    return (TaskActuator) constructor.newInstance(request);
                } catch (Throwable e) {
                    // Throwable also covers exceptions thrown by the task's constructor, which
                    // arrive wrapped in InvocationTargetException, and a failed cast to
                    // TaskActuator; the loop then goes on and ends in null.
                    logger.monitorError("ebg-HandlerType#getTaskByType-error" + e.getMessage(), e);
                }
            }
        }
        // Also reached for a null type, since equals with a null argument returns false.
        return null;
    }
}

/*
 * Lists the electronic reconciliation statement handler codes with their localized descriptions.
 * Three codes equal the reconciliation codes in HandlerType, while status_reconciliation has no
 * entry there, so getTaskByType returns null for it.
 */
package kd.ebg.receipt.business.receipt.entity;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 电子对账单handle类型
 */
public enum ReconciliationHandlerType {

    CREATE("create_reconciliation",new MultiLangEnumBridge("创建对账单任务处理。",
            "ReconciliationHandlerType_0", "ebg-receipt-business")),
    STATUS("status_reconciliation",new MultiLangEnumBridge("对账单任务状态处理。",
            "ReconciliationHandlerType_1", "ebg-receipt-business")),
    DOWNLOAD("download_reconciliation",new MultiLangEnumBridge("对账单任务下载处理。",
            "ReconciliationHandlerType_2", "ebg-receipt-business")),
    UPLOAD("upload_reconciliation",new MultiLangEnumBridge("对账单上传处理。",
            "ReconciliationHandlerType_3", "ebg-receipt-business")),
    ;

    private String name;
    /**
     * Stored but never read in this enum; only the code is exposed.
     */
    private MultiLangEnumBridge desc;

    ReconciliationHandlerType(String code, MultiLangEnumBridge descBridge) {
        this.name = code;
        this.desc = descBridge;
    }

    public String getName() {
        return name;
    }

}

/*
 * Enumerates the receipt task lifecycle states, each with a numeric id, a localized display name
 * and an English code. Ids run from 1 to 11 in declaration order, and each English code equals the
 * constant's own name.
 */
package kd.ebg.receipt.business.receipt.entity;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum TaskStatus {

    CREATE(1, new MultiLangEnumBridge("创建", "TaskStatus_0",
            "ebg-receipt-business"),"CREATE"),
    PROCESSING(2, new MultiLangEnumBridge("预处理中", "TaskStatus_1",
            "ebg-receipt-business"),"PROCESSING"),
    COMPLETED(3, new MultiLangEnumBridge("预处理完成", "TaskStatus_2",
            "ebg-receipt-business"),"COMPLETED"),
    DOWNLOADING(4, new MultiLangEnumBridge("下载中", "TaskStatus_3",
            "ebg-receipt-business"),"DOWNLOADING"),
    DOWNLOADED(5, new MultiLangEnumBridge("下载完成", "TaskStatus_4",
            "ebg-receipt-business"),"DOWNLOADED"),
    RETRYING(6, new MultiLangEnumBridge("失败待重试", "TaskStatus_5",
            "ebg-receipt-business"), "RETRYING"),
    CHECKING(7, new MultiLangEnumBridge("完整度检查中", "TaskStatus_6",
            "ebg-receipt-business"),"CHECKING"),
    CHECKED(8, new MultiLangEnumBridge("完整度检查完成。", "TaskStatus_7",
            "ebg-receipt-business"),"CHECKED"),
    MATCHING(9, new MultiLangEnumBridge("回单码匹配中", "TaskStatus_8",
            "ebg-receipt-business"),"MATCHING"),
    FINISH(10, new MultiLangEnumBridge("完成", "TaskStatus_9",
            "ebg-receipt-business"), "FINISH"),
    FAILED(11, new MultiLangEnumBridge("失败", "TaskStatus_10",
            "ebg-receipt-business"), "FAILED");

    /**
     * Numeric form of the state; the enum offers no reverse lookup by id, so callers converting a
     * stored id must compare it against getId themselves.
     */
    private int id;

    private MultiLangEnumBridge cnName;

    private String enName;

    TaskStatus(int id, MultiLangEnumBridge cnName, String enName) {
        this.id = id;
        this.cnName = cnName;
        this.enName = enName;
    }

    public int getId() {
        return id;
    }

    /**
     * Resolves the localized name through loadKDString on every call rather than caching it.
     */
    public String getCnName() {
        return cnName.loadKDString();
    }

    /**
     * Identical to name() for every constant.
     */
    public String getEnName() {
        return enName;
    }
}

/*
 * Defines a receipt handler that is initialised and then run through doBiz. Its defaults group
 * fetched details by account and turn off two flow switches unless an implementation overrides
 * them.
 */
package kd.ebg.receipt.business.receipt.atom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

/**
 * 银行回单处理接口：获取回单列表（FETCH）和下载回单文件（DOWNLOAD），由银行注册中心按银行版本提供实现。
 */
public interface IBankReceiptHandle {

    /**
     * 处理前的初始化
     */
    void init(BankReceiptHandleRequest request);

    /**
     * 按请求类型处理，返回BankReceiptHandleResponseEB（data为List&lt;DownloadListDetail&gt;）
     */
    Object doBiz(BankReceiptHandleRequest request);

    /**
     * 由回单文件名组装回单关键字JSON（JSON对象文本）
     */
    String installReceiptJson(String fileName);

    /**
     * 按账号分组，保持原有顺序
     */
    default Map<String, List<DownloadListDetail>> getGroupList(List<DownloadListDetail> details) {
        // LinkedHashMap keeps accounts in the order first seen: details for accounts A, B, A give
        // {A:[1st,3rd], B:[2nd]}. A null account number becomes its own key, and an empty input
        // gives an empty map.
        Map<String, List<DownloadListDetail>> groupMap = new LinkedHashMap<>(16);
        for (DownloadListDetail detail : details) {
            groupMap.computeIfAbsent(detail.getAccNo(), k -> new ArrayList<>(16)).add(detail);
        }
        return groupMap;
    }

    /**
     * 获取列表后是否中断（不再下载）
     */
    default boolean isBreak() {
        return false;
    }

    /**
     * 获取列表前是否先删除已有明细及关键字
     */
    default boolean isRemoveDetailBefore() {
        return false;
    }
}

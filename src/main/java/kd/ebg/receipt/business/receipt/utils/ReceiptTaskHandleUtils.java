/*
 * Saves the receipt JSON of download details through EBCReceiptInfoJsonService, keyed by detail
 * id. handReceiptJsonRecordOnDownload first copies the JSON of freshly downloaded details onto the
 * stored details by file name, then hands them to handReceiptJsonRecord, which saves each entry
 * that has both an id and non-empty JSON.
 */
package kd.ebg.receipt.business.receipt.utils;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 回单任务处理工具：保存回单关键字信息（按明细id存回单JSON）。
 */
public class ReceiptTaskHandleUtils {

    private static final ReceiptTaskHandleUtils INSTANCE = new ReceiptTaskHandleUtils();

    private ReceiptTaskHandleUtils() {
    }

    public static ReceiptTaskHandleUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 保存每条明细的回单关键字JSON，JSON为空或明细未入库（无id）的不保存
     */
    public void handReceiptJsonRecord(List<DownloadListDetail> details) {
        if (Objects.isNull(details) || details.isEmpty()) {
            return;
        }
        // The service is looked up only once the list is known to be non-empty.
        EBCReceiptInfoJsonService jsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
        for (DownloadListDetail detail : details) {
            String receiptJson = detail.getReceiptJson();
            if (Objects.isNull(detail.getId()) || EBGStringUtils.isEmpty(receiptJson)) {
                continue;
            }
            jsonService.save(detail.getId(), receiptJson);
        }
    }

    /**
     * 下载环节：已入库的明细按文件名取本次下载明细的回单JSON，再保存关键字信息
     */
    public void handReceiptJsonRecordOnDownload(List<DownloadListDetail> storedDetails, List<DownloadListDetail> downloadDetails) {
        if (Objects.isNull(storedDetails) || storedDetails.isEmpty()) {
            return;
        }
        int size = Objects.isNull(downloadDetails) ? 0 : downloadDetails.size();
        Map<String, String> jsonMap = Maps.newHashMapWithExpectedSize(size);
        if (size > 0) {
            for (DownloadListDetail detail : downloadDetails) {
                // When file names repeat, the JSON of the last download detail with that name
                // wins.
                jsonMap.put(detail.getFileName(), detail.getReceiptJson());
            }
        }
        for (DownloadListDetail detail : storedDetails) {
            // A stored detail with no matching file name keeps its own JSON.
            if (jsonMap.containsKey(detail.getFileName())) {
                // The stored detail objects are changed in place, so callers see the copied JSON
                // afterwards.
                detail.setReceiptJson(jsonMap.get(detail.getFileName()));
            }
        }
        handReceiptJsonRecord(storedDetails);
    }
}

// Stand-in for the receipt common module's match-number rule.
package kd.ebg.receipt.common.framework.match;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

public class MatchRule {

    private static final MatchRule INSTANCE = new MatchRule();

    public static MatchRule getInstance() {
        return INSTANCE;
    }

    /** accNo-date-v1-v2-v3: the values of the default match keys in the receipt JSON ("" when missing). */
    public String getReceiptMatchNo(String accNo, String date, String receiptJson) {
        JSONObject json = EBGStringUtils.isEmpty(receiptJson) ? null : JSON.parseObject(receiptJson);
        StringBuilder matchNo = new StringBuilder().append(accNo).append('-').append(date);
        for (String key : CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY) {
            String value = json == null ? null : json.getString(key);
            matchNo.append('-').append(value == null ? "" : value);
        }
        return matchNo.toString();
    }

    /** Repeated match numbers get -0001, -0002 ...; the first stays as it is. */
    public void handleMatchNoRepeat(Map<String, Integer> countMap, List<DownloadListDetail> details) {
        for (DownloadListDetail detail : details) {
            String detailNo = detail.getDetailNo();
            if (detailNo == null) {
                continue;
            }
            if (countMap.containsKey(detailNo)) {
                int recount = countMap.get(detailNo) + 1;
                countMap.put(detailNo, recount);
                detail.setDetailNo(detailNo + "-" + String.format("%04d", recount));
            } else {
                countMap.put(detailNo, 0);
            }
        }
    }
}

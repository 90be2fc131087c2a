// Stand-in for the receipt common module's check of the match fields of a receipt's keyword JSON.
package kd.ebg.receipt.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;

public class ReceiptMatchUtils {

    private static final ReceiptMatchUtils INSTANCE = new ReceiptMatchUtils();

    public static ReceiptMatchUtils getInstance() {
        return INSTANCE;
    }

    /** The required match keys (key -> key); the same for every bank version. */
    public Map<String, String> selectMustFiledByBankVersion(String bankVersionId) {
        Map<String, String> fields = Maps.newLinkedHashMap();
        for (String key : CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY) {
            fields.put(key, key);
        }
        return fields;
    }

    /** Names of the required keys missing or blank in the JSON, joined with ","; "" when none. */
    public String isDefectByMatchNo(String receiptJson, Map<String, String> mustFields) {
        if (mustFields == null || mustFields.isEmpty()) {
            return "";
        }
        JSONObject json = null;
        try {
            json = EBGStringUtils.isEmpty(receiptJson) ? null : JSON.parseObject(receiptJson);
        } catch (JSONException e) {
            json = null;
        }
        List<String> missing = new ArrayList<>(16);
        for (Map.Entry<String, String> field : mustFields.entrySet()) {
            String value = json == null ? null : json.getString(field.getKey());
            if (value == null || value.trim().isEmpty()) {
                missing.add(field.getValue());
            }
        }
        return String.join(",", missing);
    }
}

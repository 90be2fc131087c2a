/*
 * Gates non-payment queries with two switches checked in order: first a global system property,
 * then a per-bank setting. If either switch is off, the request ends with a pre-check exception
 * carrying a localized message. The bank-level message names the bank by its first keyword.
 */
package kd.ebg.receipt.business.receipt.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.properties.SystemPropertyConfig;

public class AccessUtils {
    /**
     * 对非支付通道的访问控制
     */
    public static void checkQueryAllowed(EBContext context){
        String bankVersionID = context.getBankVersionID();
        //全局控制通道开关
        boolean isQueryAllowed = SystemPropertyConfig.NOT_PAYMENT_ALLOW.getCurrentValueAsBoolean();
        if(!isQueryAllowed){
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("非支付通道已关闭，请在银企全局参数配置中开启“非支付通道开关”后重新发起请求。", "AccessUtils_0", "ebg-receipt-business", new Object[0]));
        }

        // 银行级别通道开关
        if(!isAllowBankQuery(bankVersionID)){
            String bankName = BankBundleManager.getInstance().getBankKeyWords(bankVersionID).get(0);
            // Appends the localized suffix only when the name ends with neither localized ending,
            // so the suffix is never doubled. get(0) expects the bank to have at least one
            // keyword.
            if (!(bankName.endsWith(ResManager.loadKDString("银行", "AccessUtils_1", "ebg-receipt-business", new Object[0]))||bankName.endsWith(ResManager.loadKDString("行", "AccessUtils_2", "ebg-receipt-business", new Object[0]))))
                bankName += ResManager.loadKDString("银行", "AccessUtils_1", "ebg-receipt-business", new Object[0]);
            throw EBExceiptionUtil.preCheckException(String.format(
                    ResManager.loadKDString("%s的非支付通道已关闭，请在银行参数配置中开启'银行非支付通道开关'后重新发起请求", "AccessUtils_3", "ebg-receipt-business", new Object[0]), bankName));
        }
    }

    /**
     * 检查当前银行配置中是否支持查询
     */
    private static boolean isAllowBankQuery(String bankVersionID) {
        // Defaults to allowed. When no property row matches, or when loading or reading the value
        // throws, queries for the bank are permitted.
        boolean result = true;
        try {
            // Matches the bank_query_allow property stored for this bank version under the
            // BANK_BUSINESS object name.
            QFilter filter = QFilter.of("attr_key=? and object_id=? and object_name=?", "bank_query_allow", bankVersionID, "BANK_BUSINESS");
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("aqap_object_properties", "attr_value", filter.toArray());
            if (dynamicObject != null) {
                result = dynamicObject.getBoolean("attr_value");
            }
        } catch (Exception e) {
            result = true;//缺省时表示不控制
        }
        return result;
    }
}

package kd.ebg.egf.common.framework.service.properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in for the gateway's object property service: attr_value of a row of the store table
 * "aqap_object_properties", or null when there is none.
 */
public class ObjectPropertyService {

    private static final ObjectPropertyService INSTANCE = new ObjectPropertyService();

    private ObjectPropertyService() {
    }

    public static ObjectPropertyService getInstance() {
        return INSTANCE;
    }

    /** Earliest query date of a bank version (yyyy-MM-dd or yyyyMMdd). */
    public String getBankSearchDetailDate(String bankVersionId) {
        return getValue("bank_search_detail_date", bankVersionId, "BANK_BUSINESS");
    }

    /** Whether the query-date limit is lifted for an account ("false" = limited). */
    public String getAccnoSearchLimit(String accNo) {
        return getValue("accno_search_limit", accNo, "ACCOUNT");
    }

    private String getValue(String attrKey, String objectId, String objectName) {
        QFilter filter = QFilter.of("attr_key=? and object_id=? and object_name=?", attrKey, objectId, objectName);
        DynamicObject row = BusinessDataServiceHelper.loadSingle("aqap_object_properties", "attr_value", filter.toArray());
        return row == null ? null : row.getString("attr_value");
    }
}

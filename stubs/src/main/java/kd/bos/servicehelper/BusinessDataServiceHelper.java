package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import standin.Store;

/**
 * Stand-in for the platform's data service: reads DynamicObject rows of the store table named by
 * the entity. Values are compared as String.valueOf(...); the selected fields are not narrowed.
 */
public class BusinessDataServiceHelper {

    /** A copy of the first row whose values equal every filter's value, or null. */
    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> rows = Store.rows(entity);
        for (DynamicObject row : rows) {
            boolean matched = true;
            for (QFilter filter : filters) {
                for (QFilter condition : filter.toArray()) {
                    Object value = row.get(condition.getProperty());
                    matched &= String.valueOf(value).equals(String.valueOf(condition.getValue()));
                }
            }
            if (matched) {
                return row;
            }
        }
        return null;
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(new DynamicObjectType(entity));
    }
}

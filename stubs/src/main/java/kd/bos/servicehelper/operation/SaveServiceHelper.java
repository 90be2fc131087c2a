package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.id.ID;
import standin.Store;

/**
 * Stand-in for the platform's save service: saves DynamicObject rows into the store table named by
 * the entity type, under their "id" (a new ID.genLongId() when a row has none).
 */
public class SaveServiceHelper {

    public static void save(DynamicObjectType type, Object[] dataEntities) {
        for (Object entity : dataEntities) {
            DynamicObject row = (DynamicObject) entity;
            if (row.get("id") == null) {
                row.set("id", ID.genLongId());
            }
            Store.put(type.getName(), row.get("id"), row);
        }
    }
}

package kd.bos.dataentity.metadata.dynamicobject;

/**
 * Stand-in for the platform's entity type: the name of the entity (the store's table).
 */
public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

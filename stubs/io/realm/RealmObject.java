// Stand-in for Realm's base class of stored objects (see Realm).
package io.realm;

public abstract class RealmObject {
    Object get(String field) {
        try {
            java.lang.reflect.Field f = getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(field, e);
        }
    }
}

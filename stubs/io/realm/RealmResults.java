// Stand-in for Realm's query results (see Realm).
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Items can be added, while Realm's results throw UnsupportedOperationException on add.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    @SuppressWarnings("unchecked")
    public RealmResults<E> sort(String field, Sort order) {
        RealmResults<E> sorted = new RealmResults<>();
        sorted.addAll(this);
        Comparator<E> byField = Comparator.comparing(o -> (Comparable<Object>) o.get(field));
        sorted.sort(order == Sort.ASCENDING ? byField : byField.reversed());
        return sorted;
    }
}

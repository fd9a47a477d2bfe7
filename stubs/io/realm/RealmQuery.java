// Stand-in for Realm's query (see Realm): conditions joined left to right, by and unless or() stands between.
package io.realm;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> type;
    private final List<RealmObject> objects;
    private Predicate<RealmObject> condition = o -> true;
    private boolean or;

    RealmQuery(Class<E> type, List<RealmObject> objects) {
        this.type = type;
        this.objects = objects;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        Predicate<RealmObject> test = o -> Objects.equals(o.get(field), value);
        condition = or ? condition.or(test) : condition.and(test);
        or = false;
        return this;
    }

    public RealmQuery<E> or() {
        or = true;
        return this;
    }

    /**
     * Copies the matches into a plain list, so later inserts never show up in it, unlike Realm's
     * live results.
     */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (RealmObject o : objects) {
            if (type.isInstance(o) && condition.test(o)) {
                results.add(type.cast(o));
            }
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }
}

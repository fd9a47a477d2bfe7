// Stand-in for Realm's Android database, whose native core runs on Android devices only: an in-memory
// store of the objects put in with insert, emptied when the application calls init.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Realm {
    private static List<RealmObject> objects = new ArrayList<>();

    public static void init(Context context) {
        objects = new ArrayList<>();
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(type, objects);
    }

    /**
     * Needs no write transaction, while real Realm throws if insert runs outside one.
     */
    public void insert(RealmObject object) {
        objects.add(object);
    }

    public void close() {
    }
}

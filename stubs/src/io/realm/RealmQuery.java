// Stand-in for io.realm.RealmQuery (Realm Java): filters and sorts the stored rows of one class by field name.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private Field sortField;
    private Sort sortOrder;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = Realm.field(clazz, fieldName);
        this.sortOrder = sortOrder;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        // Realm's results update live as the data changes. This list is a snapshot taken under the
        // lock and never changes afterwards.
        RealmResults<E> results = new RealmResults<>();
        synchronized (Realm.LOCK) {
            for (Object row : Realm.rows(clazz)) {
                if (matches(row)) {
                    results.add((E) row);
                }
            }
        }
        if (sortField != null) {
            Comparator<E> order = new Comparator<E>() {
                @Override
                public int compare(E a, E b) {
                    Comparable<Object> x = (Comparable<Object>) Realm.get(sortField, a);
                    Object y = Realm.get(sortField, b);
                    if (x == null || y == null) {
                        return x == y ? 0 : (x == null ? -1 : 1);
                    }
                    return x.compareTo(y);
                }
            };
            Collections.sort(results, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(order) : order);
        }
        return results;
    }

    private RealmQuery<E> filter(String fieldName, Object value) {
        fields.add(Realm.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    private boolean matches(Object row) {
        for (int i = 0; i < fields.size(); i++) {
            if (!Objects.equals(Realm.get(fields.get(i), row), values.get(i))) {
                return false;
            }
        }
        return true;
    }
}

// Stand-in for io.realm.Realm (Realm Java), whose native core cannot load here: one process-wide in-memory store,
// rows kept per class, read and written by reflection, deep copies in and out, upserts by @PrimaryKey.
package io.realm;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class Realm {
    static final Object LOCK = new Object();
    private static final Map<Class<?>, List<Object>> STORE = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private boolean inTransaction;
    private boolean closed;
    /** The rows of each class as they stood when the write transaction began, put back on cancel. */
    private Map<Class<?>, List<Object>> rowsAtBegin;

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Realm's init loads its native library and sets a default configuration, but here it does
     * nothing, and getDefaultInstance works without it.
     */
    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        // Realm throws when no default configuration is set and reuses one counted instance per
        // thread. This returns a new, unconfigured instance on every call.
        return new Realm();
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        inTransaction = true;
        synchronized (LOCK) {
            rowsAtBegin = new HashMap<>();
            for (Map.Entry<Class<?>, List<Object>> entry : STORE.entrySet()) {
                rowsAtBegin.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
        }
    }

    public void commitTransaction() {
        checkOpen();
        // Realm throws when no write transaction is open, but this stub only clears the flag.
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /**
     * Ends the write transaction, undoing the rows it added, replaced or deleted (write transactions
     * are not kept apart between threads here, so rows another thread wrote meanwhile go too).
     */
    public void cancelTransaction() {
        checkOpen();
        synchronized (LOCK) {
            STORE.clear();
            STORE.putAll(rowsAtBegin);
        }
        inTransaction = false;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException e) {
            // Realm cancels the transaction here, undoing its writes. This stub only clears the
            // flag, so rows written before the exception stay in the store.
            inTransaction = false;
            throw e;
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz);
    }

    /** Stores a deep copy and returns it; a row with the same primary key is a constraint error. */
    public <E extends RealmModel> E copyToRealm(E object) {
        return store(object, false);
    }

    /** Stores a deep copy in place of the row with the same primary key; a stored row comes back as is. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return store(object, true);
    }

    /** A deep copy of the persisted fields, detached from the store. */
    public <E extends RealmModel> E copyFromRealm(E object) {
        checkOpen();
        synchronized (LOCK) {
            // Realm throws for an object it does not manage, but this copies any object it is
            // given.
            return copy(object);
        }
    }

    public void deleteAll() {
        checkOpen();
        synchronized (LOCK) {
            STORE.clear();
        }
    }

    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    private <E> E store(E object, boolean update) {
        // Realm throws unless a write transaction is open for copyToRealm, copyToRealmOrUpdate and
        // deleteAll. This store checks for none.
        checkOpen();
        synchronized (LOCK) {
            List<Object> rows = rows(object.getClass());
            for (Object row : rows) {
                if (row == object) {
                    return object;
                }
            }
            Field key = primaryKeyField(object.getClass());
            E stored = copy(object);
            if (key != null) {
                Object value = get(key, object);
                for (int i = 0; i < rows.size(); i++) {
                    if (Objects.equals(get(key, rows.get(i)), value)) {
                        if (!update) {
                            throw new IllegalArgumentException("Primary key value already exists: " + value);
                        }
                        rows.set(i, stored);
                        return stored;
                    }
                }
            }
            rows.add(stored);
            return stored;
        }
    }

    static List<Object> rows(Class<?> clazz) {
        List<Object> rows = STORE.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            STORE.put(clazz, rows);
        }
        return rows;
    }

    static void remove(Object object) {
        List<Object> rows = rows(object.getClass());
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == object) {
                rows.remove(i);
                return;
            }
        }
    }

    /** The declared field of that name in the class or its superclasses; Realm throws for an unknown field too. */
    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' does not exist in class " + clazz.getSimpleName());
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Field f : persistedFields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    private static List<Field> persistedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    /** A new instance from the no-arg constructor with every persisted field copied; models and lists are copied deeply. */
    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        if (object == null) {
            return null;
        }
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            for (Field f : persistedFields(object.getClass())) {
                f.set(copy, copyValue(f.get(object)));
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy " + object.getClass().getName(), e);
        }
    }

    private static Object copyValue(Object value) {
        if (value instanceof RealmModel) {
            return copy(value);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(copyValue(element));
            }
            return list;
        }
        return value;
    }
}

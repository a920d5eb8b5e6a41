/*
 * Maps annotated entity classes onto SQLite tables through reflection and keeps one open manager
 * per database file. getInstance resolves the file and reuses the cached manager unless its
 * database was closed; the constructor opens the file and settles the version. Each entity
 * operation first builds or fetches the class's TableInfo, then checks or creates its table, and
 * moves values through putValue or readValue. These two must agree on how each Java type is
 * stored. Known table names are cached per manager, so sqlite_master is queried only until a table
 * is found.
 */
package com.mivovel.xutils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivovel.xutils.DbManager;
import com.mivovel.xutils.db.annotation.Column;
import com.mivovel.xutils.db.annotation.Table;
import com.mivovel.xutils.ex.DbException;
import com.mivovel.xutils.x;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * DbManager 的实现：Android 自带的 SQLiteDatabase，实体的值都作为绑定参数传入。
 * 同一个数据库文件只打开一次。
 */
public final class DbManagerImpl implements DbManager {

    /**
     * Managers keyed by absolute database path; guarded by getInstance's class lock.
     */
    private static final HashMap<String, DbManagerImpl> DAO_MAP = new HashMap<>();
    /**
     * TableInfo per entity class, shared by every manager and guarded by its own lock in
     * TableInfo.of.
     */
    private static final HashMap<Class<?>, TableInfo> TABLES = new HashMap<>();

    private final SQLiteDatabase database;
    /**
     * Tables known to exist in this database; it only grows, and only inside synchronized methods.
     */
    private final Set<String> createdTables = new HashSet<>();

    public static synchronized DbManager getInstance(DaoConfig daoConfig) {
        File dir = daoConfig.getDbDir();
        File file = dir != null ? new File(dir, daoConfig.getDbName())
                : x.app().getDatabasePath(daoConfig.getDbName());
        String key = file.getAbsolutePath();
        DbManagerImpl dao = DAO_MAP.get(key);
        // A closed cached handle is replaced with a fresh manager under the same key.
        if (dao == null || !dao.database.isOpen()) {
            dao = new DbManagerImpl(file, daoConfig);
            DAO_MAP.put(key, dao);
        }
        return dao;
    }

    private DbManagerImpl(File file, DaoConfig config) {
        // Parent directories are created first so the file can be opened in a new location.
        file.getParentFile().mkdirs();
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
        if (config.getDbOpenListener() != null) {
            config.getDbOpenListener().onDbOpened(this);
        }
        // getVersion reads SQLite's user_version, which is 0 for a newly created file.
        int oldVersion = database.getVersion();
        int newVersion = config.getDbVersion();
        if (oldVersion != newVersion) {
            // Version 0 means a new file, so no upgrade runs. Example: stored 1 and configured 2
            // calls onUpgrade(db, 1, 2), then 2 is stored.
            if (oldVersion != 0 && config.getDbUpgradeListener() != null) {
                config.getDbUpgradeListener().onUpgrade(this, oldVersion, newVersion);
            }
            // Set after the listener, so an upgrade that throws leaves the old version in place.
            database.setVersion(newVersion);
        }
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public void saveOrUpdate(Object entity) throws DbException {
        TableInfo table = TableInfo.of(entity.getClass());
        try {
            // The table is created on the first save of a class, from its annotated fields.
            createTableIfNotExists(table);
            ContentValues values = new ContentValues();
            for (Field field : table.columns) {
                // Every column is written, null fields as NULL, so the row is fully replaced
                // rather than merged.
                putValue(values, field.getAnnotation(Column.class).name(), field.get(entity));
            }
            // replaceOrThrow does an INSERT OR REPLACE: a row with the same primary key is removed
            // and the new one inserted, which makes this both save and update.
            database.replaceOrThrow(quote(table.name), null, values);
        } catch (DbException e) {
            // Rethrown as is, so DbExceptions from table setup are not wrapped a second time.
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        // A missing table means nothing was ever saved; null is returned without creating the
        // table.
        if (idValue == null || !tableExists(table)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = database.query(quote(table.name), null, quote(table.idName()) + "=?",
                    new String[]{toArg(idValue)}, null, null, null, "1");
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Entities need a no-argument constructor, which may be private.
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Field field : table.columns) {
                int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                // Columns absent from the row are skipped, leaving the constructor's field values.
                if (index >= 0) {
                    field.set(entity, readValue(cursor, index, field.getType()));
                }
            }
            return entity;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public void delete(Object entity) throws DbException {
        TableInfo table = TableInfo.of(entity.getClass());
        try {
            // A null id or a missing table makes delete a no-op.
            Object idValue = table.id.get(entity);
            if (idValue == null || !tableExists(table)) {
                return;
            }
            database.delete(quote(table.name), quote(table.idName()) + "=?", new String[]{toArg(idValue)});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public Cursor execQuery(String sql) throws DbException {
        try {
            // Runs the SQL with no bound arguments; the caller closes the cursor.
            return database.rawQuery(sql, null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private synchronized boolean tableExists(TableInfo table) {
        // Only positive answers are cached, so a table created elsewhere is found on a later call.
        if (createdTables.contains(table.name)) {
            return true;
        }
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{table.name});
        try {
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                createdTables.add(table.name);
                return true;
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    private synchronized void createTableIfNotExists(TableInfo table) throws DbException {
        if (tableExists(table)) {
            return;
        }
        // Example: @Table(name = "user") with a long id column "id" and a String column "name"
        // builds CREATE TABLE IF NOT EXISTS "user" ("id" INTEGER PRIMARY KEY, "name" TEXT).
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
        for (int i = 0; i < table.columns.size(); i++) {
            Field field = table.columns.get(i);
            Column column = field.getAnnotation(Column.class);
            if (i > 0) sql.append(", ");
            sql.append(quote(column.name())).append(' ').append(sqlType(field.getType()));
            if (column.isId()) sql.append(" PRIMARY KEY");
            // The property text is appended verbatim after the type and any PRIMARY KEY.
            if (column.property().length() > 0) sql.append(' ').append(column.property());
        }
        database.execSQL(sql.append(')').toString());
        createdTables.add(table.name);
    }

    private static String quote(String name) {
        // Wraps identifiers in double quotes so names that are SQL keywords still work.
        return "\"" + name + "\"";
    }

    private static String toArg(Object value) {
        // Booleans become 1 or 0, matching how putValue stores them, so a boolean id still finds
        // its row.
        return value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : String.valueOf(value);
    }

    /**
     * A field type without a case here makes table creation fail with a DbException.
     */
    private static String sqlType(Class<?> type) throws DbException {
        if (type == String.class) return "TEXT";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) return "BLOB";
        throw new DbException("unsupported column type: " + type.getName());
    }

    private static void putValue(ContentValues values, String key, Object value) {
        // Booleans are stored as integers 1 or 0; any type with no case is stored as its toString
        // text.
        if (value == null) values.putNull(key);
        else if (value instanceof String) values.put(key, (String) value);
        else if (value instanceof Integer) values.put(key, (Integer) value);
        else if (value instanceof Long) values.put(key, (Long) value);
        else if (value instanceof Short) values.put(key, (Short) value);
        else if (value instanceof Boolean) values.put(key, (Boolean) value ? 1 : 0);
        else if (value instanceof Float) values.put(key, (Float) value);
        else if (value instanceof Double) values.put(key, (Double) value);
        else if (value instanceof byte[]) values.put(key, (byte[]) value);
        else values.put(key, value.toString());
    }

    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            // NULL becomes null for object types and the zero value for primitives, since a
            // primitive field can't hold null.
            if (!type.isPrimitive()) return null;
            return type == boolean.class ? Boolean.FALSE : readValue0(type);
        }
        if (type == String.class) return cursor.getString(index);
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        // Any other type is read as a blob.
        return cursor.getBlob(index);
    }

    private static Object readValue0(Class<?> type) {
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == short.class) return (short) 0;
        if (type == float.class) return 0f;
        return 0d;
    }

    /** 实体类的表名、列字段和主键字段（含父类中标注的字段） */
    private static final class TableInfo {
        final String name;
        final List<Field> columns = new ArrayList<>();
        /**
         * The first isId column found, searching the class itself before its superclasses.
         */
        Field id;

        private TableInfo(Class<?> type) throws DbException {
            Table table = type.getAnnotation(Table.class);
            if (table == null) {
                throw new DbException("no @Table on " + type.getName());
            }
            name = table.name();
            // Walks from the class up through its superclasses, so inherited annotated fields
            // become columns after the class's own.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    Column column = field.getAnnotation(Column.class);
                    // Static fields are skipped even when annotated.
                    if (column == null || Modifier.isStatic(field.getModifiers())) continue;
                    field.setAccessible(true);
                    columns.add(field);
                    // Later isId fields still become columns but do not replace the id.
                    if (column.isId() && id == null) id = field;
                }
            }
            if (id == null) {
                throw new DbException("no id column (@Column(isId = true)) in " + type.getName());
            }
        }

        String idName() {
            return id.getAnnotation(Column.class).name();
        }

        static TableInfo of(Class<?> type) throws DbException {
            // Built once per class and cached under the TABLES lock; a class that fails to build
            // is not cached and throws again on each call.
            synchronized (TABLES) {
                TableInfo info = TABLES.get(type);
                if (info == null) {
                    info = new TableInfo(type);
                    TABLES.put(type, info);
                }
                return info;
            }
        }
    }
}

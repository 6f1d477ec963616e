// Stand-in for xUtils3 (org.xutils.db.DbManagerImpl, the DbManager behind x.getDb), written from the project's calls.
// A small ORM over android.database.sqlite: @Table names the table, @Column fields (the class's and its superclasses')
// are its columns, read and written through the field's getter/setter when there is one, as xUtils3 does.
package org.xutils.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DbManagerImpl implements DbManager {

    // one manager per database file: two databases of the same name in different folders are different databases
    private static final Map<String, DbManagerImpl> MANAGERS = new HashMap<String, DbManagerImpl>();
    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase database;
    private final boolean allowTransaction;
    private final Set<String> existingTables = Collections.synchronizedSet(new HashSet<String>());

    private DbManagerImpl(File dbFile, boolean allowTransaction) {
        this.database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        this.allowTransaction = allowTransaction;
    }

    public static synchronized DbManagerImpl getInstance(DaoConfig config) {
        File dbFile = new File(config.getDbDir(), config.getDbName());
        String key = dbFile.getAbsolutePath();
        DbManagerImpl manager = MANAGERS.get(key);
        if (manager == null) {
            manager = new DbManagerImpl(dbFile, config.isAllowTransaction());
            MANAGERS.put(key, manager);
            if (config.getDbOpenListener() != null) {
                config.getDbOpenListener().onDbOpened(manager);
            }
        }
        // Only the stored version number changes here and no upgrade listener is called, unlike
        // xUtils3, which hands an existing database whose version differs to the config's upgrade
        // listener before storing the new version.
        if (manager.database.getVersion() != config.getDbVersion()) {
            manager.database.setVersion(config.getDbVersion());
        }
        return manager;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public void saveOrUpdate(Object entity) throws DbException {
        // A List passed here is looked up as an entity class and fails for lack of @Table, while
        // xUtils3 saves each element of a List. No generated id is ever written back into the
        // entity, whereas xUtils3 by default (autoGen) inserts an entity whose integer id is unset
        // and sets the new row id on it.
        TableInfo table = tableOf(entity.getClass());
        try {
            beginTransaction();
            try {
                createTableIfNotExists(table);
                StringBuilder names = new StringBuilder();
                StringBuilder marks = new StringBuilder();
                Object[] args = new Object[table.columns.size()];
                for (int i = 0; i < args.length; i++) {
                    ColumnInfo column = table.columns.get(i);
                    names.append(i == 0 ? "\"" : ",\"").append(column.name).append('"');
                    marks.append(i == 0 ? "?" : ",?");
                    args[i] = toDbValue(column.getValue(entity));
                }
                // REPLACE keeps one row per id: the row with the same id is replaced, otherwise a row is added
                database.execSQL("REPLACE INTO \"" + table.name + "\" (" + names + ") VALUES (" + marks + ")", args);
                if (allowTransaction) {
                    database.setTransactionSuccessful();
                }
            } finally {
                if (allowTransaction) {
                    database.endTransaction();
                }
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        TableInfo table = tableOf(entityType);
        try {
            if (!tableExists(table.name)) {
                return;
            }
            beginTransaction();
            try {
                database.execSQL("DELETE FROM \"" + table.name + "\" WHERE \"" + table.idName() + "\"=?",
                        new Object[]{toDbValue(idValue)});
                if (allowTransaction) {
                    database.setTransactionSuccessful();
                }
            } finally {
                if (allowTransaction) {
                    database.endTransaction();
                }
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        TableInfo table = tableOf(entityType);
        try {
            if (!tableExists(table.name)) {
                return null;
            }
            Object id = toDbValue(idValue);
            Cursor cursor = database.rawQuery("SELECT * FROM \"" + table.name + "\" WHERE \"" + table.idName()
                    + "\"=? LIMIT 1", new String[]{id == null ? null : String.valueOf(id)});
            try {
                return cursor.moveToNext() ? toEntity(table, entityType, cursor) : null;
            } finally {
                cursor.close();
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        TableInfo table = tableOf(entityType);
        List<T> result = new ArrayList<T>();
        try {
            if (!tableExists(table.name)) {
                // A missing table gives an empty list here, where xUtils3's findAll gives null in
                // that case.
                return result;
            }
            Cursor cursor = database.rawQuery("SELECT * FROM \"" + table.name + "\"", null);
            try {
                while (cursor.moveToNext()) {
                    result.add(toEntity(table, entityType, cursor));
                }
            } finally {
                cursor.close();
            }
            return result;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public int executeUpdateDelete(String sql) throws DbException {
        try {
            SQLiteStatement statement = database.compileStatement(sql);
            try {
                return statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public Cursor execQuery(String sql) throws DbException {
        try {
            return database.rawQuery(sql, null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        try {
            return database.rawQuery(sqlInfo.getSql(), sqlInfo.getBindArgsAsStrArray());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private void beginTransaction() {
        if (allowTransaction) {
            if (database.isWriteAheadLoggingEnabled()) {
                database.beginTransactionNonExclusive();
            } else {
                database.beginTransaction();
            }
        }
    }

    private boolean tableExists(String name) {
        if (existingTables.contains(name)) {
            return true;
        }
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{name});
        try {
            boolean exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
            if (exists) {
                existingTables.add(name);
            }
            return exists;
        } finally {
            cursor.close();
        }
    }

    private void createTableIfNotExists(TableInfo table) {
        if (tableExists(table.name)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.name).append("\" (");
        for (int i = 0; i < table.columns.size(); i++) {
            ColumnInfo column = table.columns.get(i);
            sql.append(i == 0 ? "\"" : ", \"").append(column.name).append("\" ").append(column.dbType());
            if (column.isId) {
                sql.append(" PRIMARY KEY");
            }
            if (column.property.length() > 0) {
                sql.append(' ').append(column.property);
            }
        }
        database.execSQL(sql.append(')').toString());
        existingTables.add(table.name);
    }

    private static TableInfo tableOf(Class<?> entityType) throws DbException {
        synchronized (TABLES) {   // not the class lock: getInstance holds that while it waits for a connection
        TableInfo table = TABLES.get(entityType);
        if (table == null) {
            table = new TableInfo(entityType);
            TABLES.put(entityType, table);
        }
        return table;
        }
    }

    private static <T> T toEntity(TableInfo table, Class<T> entityType, Cursor cursor) throws Exception {
        Constructor<T> constructor = entityType.getDeclaredConstructor();
        constructor.setAccessible(true);
        T entity = constructor.newInstance();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            ColumnInfo column = table.byName.get(cursor.getColumnName(i));
            // columns the class does not map are ignored; NULL leaves the field as the constructor set it
            if (column != null && !cursor.isNull(i)) {
                column.setValue(entity, readValue(column.field.getType(), cursor, i));
            }
        }
        return entity;
    }

    private static Object readValue(Class<?> type, Cursor cursor, int index) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) == 1;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        } else if (type == java.sql.Date.class) {
            return new java.sql.Date(cursor.getLong(index));
        } else if (type == java.util.Date.class) {
            return new java.util.Date(cursor.getLong(index));
        }
        return cursor.getString(index);
    }

    // dates are kept as milliseconds, booleans as 1/0; numbers, strings and byte[] are bound as they are
    private static Object toDbValue(Object value) {
        if (value instanceof java.util.Date) {
            return ((java.util.Date) value).getTime();
        } else if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value;
    }

    private static final class TableInfo {
        final String name;
        final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();   // the id column first
        final Map<String, ColumnInfo> byName = new HashMap<String, ColumnInfo>();
        ColumnInfo id;

        TableInfo(Class<?> entityType) throws DbException {
            Table tableAnnotation = entityType.getAnnotation(Table.class);
            if (tableAnnotation == null) {
                throw new DbException("no @Table on " + entityType.getName());
            }
            name = tableAnnotation.name();
            // the class's own fields first, then its superclasses'; a column name is taken once
            for (Class<?> type = entityType; type != null && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    Column columnAnnotation = field.getAnnotation(Column.class);
                    if (columnAnnotation == null || byName.containsKey(columnAnnotation.name())) {
                        continue;
                    }
                    ColumnInfo column = new ColumnInfo(type, field, columnAnnotation);
                    byName.put(column.name, column);
                    if (column.isId && id == null) {
                        id = column;
                        columns.add(0, column);
                    } else {
                        columns.add(column);
                    }
                }
            }
        }

        String idName() throws DbException {
            if (id == null) {
                throw new DbException("no @Column(isId = true) in table " + name);
            }
            return id.name;
        }
    }

    private static final class ColumnInfo {
        final String name;
        final String property;
        final boolean isId;
        final Field field;
        final Method getter;
        final Method setter;

        ColumnInfo(Class<?> declaringType, Field field, Column annotation) {
            this.name = annotation.name();
            this.property = annotation.property();
            this.isId = annotation.isId();
            this.field = field;
            field.setAccessible(true);
            String cap = Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
            boolean isBoolean = field.getType() == boolean.class || field.getType() == Boolean.class;
            Method get = isBoolean ? findMethod(declaringType, "is" + cap) : null;
            this.getter = get != null ? get : findMethod(declaringType, "get" + cap);
            this.setter = findMethod(declaringType, "set" + cap, field.getType());
        }

        // the method declared in the type or one of its superclasses, or null
        private static Method findMethod(Class<?> type, String methodName, Class<?>... parameterTypes) {
            for (; type != null && type != Object.class; type = type.getSuperclass()) {
                try {
                    Method method = type.getDeclaredMethod(methodName, parameterTypes);
                    method.setAccessible(true);
                    return method;
                } catch (NoSuchMethodException e) {
                    // look further up
                }
            }
            return null;
        }

        Object getValue(Object entity) throws Exception {
            return getter != null ? getter.invoke(entity) : field.get(entity);
        }

        void setValue(Object entity, Object value) throws Exception {
            if (setter != null) {
                setter.invoke(entity, value);
            } else {
                field.set(entity, value);
            }
        }

        String dbType() {
            Class<?> type = field.getType();
            if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
                return "REAL";
            } else if (type == String.class) {
                return "TEXT";
            } else if (type == byte[].class) {
                return "BLOB";
            }
            return "INTEGER";
        }
    }
}

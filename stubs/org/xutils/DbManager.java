// Stand-in for xUtils3 (org.xutils.DbManager), written from the project's calls: the DAOs' ORM and raw SQL calls,
// DbManager.DaoConfig and DbManager.DbOpenListener. The work is done by org.xutils.db.DbManagerImpl.
package org.xutils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;

import java.io.File;
import java.util.List;

public interface DbManager {

    /** Inserts the entity, or replaces the row with the same id; creates the table from the annotations if missing. */
    void saveOrUpdate(Object entity) throws DbException;

    void deleteById(Class<?> entityType, Object idValue) throws DbException;

    /** The row with that id, or null. */
    <T> T findById(Class<T> entityType, Object idValue) throws DbException;

    /** All rows of the entity's table; an empty list when the table does not exist. */
    <T> List<T> findAll(Class<T> entityType) throws DbException;

    void execNonQuery(String sql) throws DbException;

    int executeUpdateDelete(String sql) throws DbException;

    Cursor execQuery(String sql) throws DbException;

    Cursor execQuery(SqlInfo sqlInfo) throws DbException;

    SQLiteDatabase getDatabase();

    interface DbOpenListener {
        void onDbOpened(DbManager db);
    }

    class DaoConfig {
        private File dbDir;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private boolean allowTransaction = true;
        private DbOpenListener dbOpenListener;

        public DaoConfig setDbDir(File dbDir) {
            this.dbDir = dbDir;
            return this;
        }

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public DaoConfig setAllowTransaction(boolean allowTransaction) {
            this.allowTransaction = allowTransaction;
            return this;
        }

        public DaoConfig setDbOpenListener(DbOpenListener dbOpenListener) {
            this.dbOpenListener = dbOpenListener;
            return this;
        }

        public File getDbDir() {
            return dbDir;
        }

        public String getDbName() {
            return dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public boolean isAllowTransaction() {
            return allowTransaction;
        }

        public DbOpenListener getDbOpenListener() {
            return dbOpenListener;
        }
    }
}

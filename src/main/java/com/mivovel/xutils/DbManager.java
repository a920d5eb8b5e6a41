/*
 * Declares the database access used by the rest of the library: saving, finding and deleting
 * entities by their id column, raw queries, and the SQLite handle itself. DaoConfig carries the
 * settings that pick the database file and version, and the two listeners are called while the
 * database is being opened.
 */
package com.mivovel.xutils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivovel.xutils.ex.DbException;

import java.io.File;

/**
 * 数据库操作：实体类用 @Table/@Column 标注，表在第一次写入时创建。由 x.getDb(DaoConfig) 获得。
 */
public interface DbManager {

    /**
     * Gives the open handle for work the methods here don't cover.
     */
    SQLiteDatabase getDatabase();

    /** 按主键保存：已有则更新，没有则插入 */
    void saveOrUpdate(Object entity) throws DbException;

    /** 按主键查找，没有返回 null */
    <T> T findById(Class<T> entityType, Object idValue) throws DbException;

    /** 按主键删除 */
    void delete(Object entity) throws DbException;

    /**
     * The returned cursor is not closed here; the caller owns it and must close it.
     */
    Cursor execQuery(String sql) throws DbException;

    interface DbOpenListener {
        /**
         * In DbManagerImpl this runs right after the file opens, before the version check and any
         * upgrade.
         */
        void onDbOpened(DbManager db);
    }

    interface DbUpgradeListener {
        /**
         * Called only when the stored version is not 0 and differs from the configured one, so a
         * fresh file never triggers it.
         */
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }

    /** 数据库配置：名字、目录（空则用应用的数据库目录）、版本和监听 */
    class DaoConfig {
        /**
         * Null means the app's default database path for dbName.
         */
        private File dbDir;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbOpenListener dbOpenListener;
        private DbUpgradeListener dbUpgradeListener;

        public File getDbDir() {
            return dbDir;
        }

        public DaoConfig setDbDir(File dbDir) {
            this.dbDir = dbDir;
            return this;
        }

        public String getDbName() {
            return dbName;
        }

        public DaoConfig setDbName(String dbName) {
            if (dbName != null && dbName.length() > 0) {
                // Null or empty names are ignored, keeping the previous name.
                this.dbName = dbName;
            }
            return this;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public DbOpenListener getDbOpenListener() {
            return dbOpenListener;
        }

        public DaoConfig setDbOpenListener(DbOpenListener dbOpenListener) {
            this.dbOpenListener = dbOpenListener;
            return this;
        }

        public DbUpgradeListener getDbUpgradeListener() {
            return dbUpgradeListener;
        }

        public DaoConfig setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
            return this;
        }
    }
}

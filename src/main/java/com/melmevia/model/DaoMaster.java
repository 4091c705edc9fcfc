/*
 * Defines, creates and drops the two-table "ExclusiveTeacher" SQLite schema, and opens it through
 * SQLiteOpenHelper subclasses. OpenHelper creates both tables when the database first opens at
 * SCHEMA_VERSION; DevOpenHelper adds the upgrade path. CitiesDBHelper opens the database through
 * DevOpenHelper, wraps it in a DaoMaster and takes the database back with getDatabase. newSession
 * wraps the same database in a DaoSession, and the overload ignores its identity scope argument.
 */
package com.melmevia.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 数据库 "ExclusiveTeacher" 的入口(greenDAO 生成代码的写法). 表:
 * SYSTEM_MESSAGE(系统消息缓存), REQUEST_ITEM(每个角色的需求列表缓存).
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both SQLiteOpenHelper and AbstractDaoMaster; raising it makes existing installs
     * run onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates the tables. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // The IF NOT EXISTS form makes the call harmless on an existing database; onCreate passes
        // false because the file is new.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // UNIQUE(USERID, MESSAGEID) backs CitiesDBHelper's conflict-ignore insert. ISREAD defaults
        // to 0, which means unread.
        db.execSQL("CREATE TABLE " + constraint + "'SYSTEM_MESSAGE' ("
                + "'_id' INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "'USERID' TEXT,"
                + "'MESSAGEID' TEXT,"
                + "'MESSAGETYPE' TEXT,"
                + "'MESSAGECONTENT' TEXT,"
                + "'CREATETIME' TEXT,"
                + "'CREATETIMESTR' TEXT,"
                + "'DATAID' TEXT,"
                + "'DATAID2' TEXT,"
                + "'SENDER' TEXT,"
                + "'ISREAD' INTEGER NOT NULL DEFAULT 0,"
                + "UNIQUE ('USERID', 'MESSAGEID'));");
        // The CURROLE primary key keeps one cached list per role and lets the REPLACE insert
        // overwrite it.
        db.execSQL("CREATE TABLE " + constraint + "'REQUEST_ITEM' ("
                + "'CURROLE' INTEGER PRIMARY KEY,"
                + "'USERID' TEXT,"
                + "'JSONDATA' TEXT,"
                + "'CREATEDATA' INTEGER);");
    }

    /** Drops the tables. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        String constraint = ifExists ? "IF EXISTS " : "";
        db.execSQL("DROP TABLE " + constraint + "'SYSTEM_MESSAGE'");
        db.execSQL("DROP TABLE " + constraint + "'REQUEST_ITEM'");
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }
    }

    /** Drops and recreates all tables on upgrade, so cached rows do not survive a version change. */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Passes true so the drop does not fail when a table is missing.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
    }

    public DaoSession newSession() {
        return new DaoSession(db);
    }

    /**
     * The identity scope type is ignored; this returns the same kind of session as the overload
     * above.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db);
    }
}

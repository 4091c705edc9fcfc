package com.melmevia.model;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoSession;

/**
 * greenDAO 会话. 没有注册 DAO: 本地缓存由 CitiesDBHelper 直接用 SQL 读写.
 */
public class DaoSession extends AbstractDaoSession {

    public DaoSession(SQLiteDatabase db) {
        super(db);
    }
}

/*
 * Serves the app's local data from two sources. Dictionaries and province/city/district lists are
 * parsed once from assets/basedata.json into in-memory maps when the instance is built. The
 * system-message cache and the per-role request-list cache live in SQLite, opened through
 * DaoMaster. getInstance keeps one instance per application context. The asset maps are not
 * changed after construction, and every getter returns a copy of the stored list. Database methods
 * are synchronized on the instance: insertSystemMsgsIfNotExist stores the messages a fetch
 * returns, getSystemStatisticInfo sums them per type for the message menus, and
 * setSystemMsgReadByType clears a type's unread count.
 */
package com.melmevia.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melmevia.pojo.SystemMessageItemVo;
import com.melmevia.pojo.SystemMsgStatisticVo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据: 字典(rank, education, positionMode, wallettype)和省/市/区来自 assets/basedata.json;
 * 系统消息缓存和需求列表缓存在数据库 "ExclusiveTeacher"(见 DaoMaster)中.
 * 所有读写数据库的方法都是同步的, 可以在工作线程调用.
 */
public class CitiesDBHelper {

    /**
     * Asset name, also used in the load-failure message.
     */
    private static final String BASE_DATA_ASSET = "basedata.json";

    /**
     * Read and replaced only inside the synchronized getInstance.
     */
    private static CitiesDBHelper instance;

    private final Context context;
    private final SQLiteDatabase db;
    /**
     * Dictionary type name mapped to its rows, in the order of that type's JSON array.
     */
    private final Map<String, List<Dictionarie>> dictionaries = new HashMap<String, List<Dictionarie>>();
    /**
     * Province names in file order; the keys of cities are these names.
     */
    private final List<String> provinces = new ArrayList<String>();
    private final Map<String, List<City>> cities = new HashMap<String, List<City>>();
    /**
     * Keyed by city name across all provinces.
     */
    private final Map<String, List<String>> districts = new HashMap<String, List<String>>();

    /** 单例, 绑定在应用的 Context 上(传入 Activity 也可以). */
    public static synchronized CitiesDBHelper getInstance(Context context) {
        // Passing an Activity resolves to its application context, so all activities share one
        // instance. A different application context builds a new instance.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new CitiesDBHelper(appContext);
        }
        return instance;
    }

    private CitiesDBHelper(Context context) {
        this.context = context;
        // DevOpenHelper drops and recreates the tables when the schema version changes.
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, "ExclusiveTeacher", null);
        // Opening a writable database creates the tables on first use through OpenHelper.onCreate.
        db = new DaoMaster(helper.getWritableDatabase()).getDatabase();
        // Runs inside the first getInstance call, so a missing or malformed asset surfaces there
        // as IllegalStateException.
        loadBaseData();
    }

    private void loadBaseData() {
        try {
            JSONObject root = new JSONObject(readAsset(BASE_DATA_ASSET));

            JSONObject dictionaryRows = root.getJSONObject("dictionaries");
            // Each key of "dictionaries" becomes one dictionary type.
            JSONArray types = dictionaryRows.names();
            for (int i = 0; i < types.length(); i++) {
                String type = types.getString(i);
                JSONArray rows = dictionaryRows.getJSONArray(type);
                List<Dictionarie> list = new ArrayList<Dictionarie>();
                for (int j = 0; j < rows.length(); j++) {
                    JSONObject row = rows.getJSONObject(j);
                    // Keys are kept as strings; getDictionarieID compares against
                    // String.valueOf(id).
                    list.add(new Dictionarie(type, row.getString("key"), row.getString("value")));
                }
                dictionaries.put(type, list);
            }

            JSONArray provinceRows = root.getJSONArray("provinces");
            for (int i = 0; i < provinceRows.length(); i++) {
                JSONObject provinceRow = provinceRows.getJSONObject(i);
                String province = provinceRow.getString("name");
                JSONArray cityRows = provinceRow.getJSONArray("cities");
                List<City> cityList = new ArrayList<City>();
                for (int j = 0; j < cityRows.length(); j++) {
                    JSONObject cityRow = cityRows.getJSONObject(j);
                    String cityName = cityRow.getString("name");
                    cityList.add(new City(cityName, cityRow.getString("citycode")));
                    JSONArray districtRows = cityRow.getJSONArray("districts");
                    List<String> districtList = new ArrayList<String>();
                    for (int k = 0; k < districtRows.length(); k++) {
                        districtList.add(districtRows.getString(k));
                    }
                    // A later city with the same name replaces the district list of an earlier
                    // one.
                    districts.put(cityName, districtList);
                }
                provinces.add(province);
                cities.put(province, cityList);
            }
        } catch (IOException | JSONException e) {
            // JSON errors are wrapped as well as IO errors, so a partly parsed file never yields a
            // usable instance.
            throw new IllegalStateException("assets/" + BASE_DATA_ASSET + " 读取失败", e);
        }
    }

    /**
     * Collects all bytes before decoding as UTF-8, so a multibyte character split across two
     * 4096-byte reads is still decoded correctly.
     */
    private String readAsset(String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Closes the stream even when a read throws.
            in.close();
        }
    }

    /* ==================== 字典 ==================== */

    /** 某类字典的全部项, 按显示顺序; 未知类型返回空列表. */
    public List<Dictionarie> getAllDictionarieByType(String type) {
        List<Dictionarie> list = dictionaries.get(type);
        // A copy, so callers can edit the result without changing the cached list.
        return list == null ? new ArrayList<Dictionarie>() : new ArrayList<Dictionarie>(list);
    }

    /** 某类字典中 key 等于 id 的项; 没有则返回 null. */
    public Dictionarie getDictionarieID(int id, String type) {
        List<Dictionarie> list = dictionaries.get(type);
        if (list != null) {
            // For example, id 3 becomes "3". The first row with that key, in file order, wins.
            String key = String.valueOf(id);
            for (Dictionarie dictionarie : list) {
                if (key.equals(dictionarie.getKey())) {
                    return dictionarie;
                }
            }
        }
        return null;
    }

    /* ==================== 省/市/区 ==================== */

    /** 省名, 按显示顺序. */
    public List<String> getProvinces() {
        return new ArrayList<String>(provinces);
    }

    /** 某省的城市(名称和城市代码); 未知省份返回空列表. */
    public List<City> getCities(String province) {
        List<City> list = cities.get(province);
        return list == null ? new ArrayList<City>() : new ArrayList<City>(list);
    }

    /** 某城市的区县名; 城市名可带或不带 "市"(如 "深圳" 或 "深圳市"); 未知城市返回空列表. */
    public List<String> getDistricts(String cityName) {
        List<String> list = districts.get(cityName);
        // A null name finds no entry and skips the retry. A name already ending in "市" is not
        // retried.
        if (list == null && cityName != null && !cityName.endsWith("市")) {
            list = districts.get(cityName + "市");
        }
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /* ==================== 系统消息缓存 ==================== */

    /** 保存一条未读的系统消息; 同一用户已有同一 messageid 时不保存. */
    public synchronized void insertSystemMsgIfNotExist(SystemMessage systemMessage) {
        ContentValues values = new ContentValues();
        values.put("USERID", systemMessage.getUserid());
        values.put("MESSAGEID", systemMessage.getMessageid());
        values.put("MESSAGETYPE", systemMessage.getMessagetype());
        values.put("MESSAGECONTENT", systemMessage.getMessagecontent());
        values.put("CREATETIME", systemMessage.getCreatetime());
        values.put("CREATETIMESTR", systemMessage.getCreatetimestr());
        values.put("DATAID", systemMessage.getDataid());
        values.put("DATAID2", systemMessage.getDataid2());
        values.put("SENDER", systemMessage.getSender());
        // Stored as 1 or 0; getSystemStatisticInfo counts rows with 0 as unread.
        values.put("ISREAD", systemMessage.getIsread() ? 1 : 0);
        // Relies on UNIQUE(USERID, MESSAGEID): a repeated message is skipped, so its existing
        // ISREAD value is kept.
        db.insertWithOnConflict("SYSTEM_MESSAGE", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** 保存用户取到的一批系统消息, 已有的不保存. */
    public synchronized void insertSystemMsgsIfNotExist(String userId, List<SystemMessageItemVo> items) {
        // Each item is written by its own insert call.
        for (SystemMessageItemVo item : items) {
            SystemMessage msg = new SystemMessage();
            msg.setCreatetime(item.getCreateTime());
            msg.setCreatetimestr(item.getCreateTimeStr());
            msg.setDataid(item.getDataId());
            msg.setDataid2(item.getDataId2());
            msg.setMessageid(item.getId());
            msg.setMessagecontent(item.getMessage_content());
            msg.setMessagetype(item.getMessage_type());
            msg.setSender(item.getSender());
            msg.setUserid(userId);
            insertSystemMsgIfNotExist(msg);
        }
    }

    /**
     * 用户各类消息(1 预约, 2 评价, 3 到账, 4 系统)的统计, 每个有消息的类型一项, 按类型排列:
     * 未读数, 以及 CREATETIME 最大的一条的内容和时间.
     */
    public synchronized List<SystemMsgStatisticVo> getSystemStatisticInfo(String userId) {
        List<SystemMsgStatisticVo> result = new ArrayList<SystemMsgStatisticVo>();
        // A null user id returns an empty list without querying.
        if (userId == null) {
            return result;
        }
        // Size 5 lets types 1 to 4 index directly; index 0 is unused.
        int[] unreadcount = new int[5];
        String[] lastcontent = new String[5];
        String[] lasttimestr = new String[5];
        boolean[] hasMessage = new boolean[5];
        Cursor cursor = db.query("SYSTEM_MESSAGE",
                new String[]{"MESSAGETYPE", "MESSAGECONTENT", "CREATETIMESTR", "ISREAD"},
                "USERID=?", new String[]{userId}, null, null, "CREATETIME DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                int type;
                try {
                    // MESSAGETYPE is text. A null value throws on trim and a non-numeric one on
                    // parse; both rows are skipped.
                    type = Integer.parseInt(cursor.getString(0).trim());
                } catch (RuntimeException e) {
                    continue;
                }
                if (type < 1 || type > 4) {
                    continue;
                }
                // Only the first row of each type, the newest, supplies the content and time.
                if (!hasMessage[type]) {
                    hasMessage[type] = true;
                    lastcontent[type] = cursor.getString(1);
                    lasttimestr[type] = cursor.getString(2);
                }
                if (cursor.getInt(3) == 0) {
                    unreadcount[type]++;
                }
            }
        } finally {
            cursor.close();
        }
        // For example, rows of types 3 and 1 give two entries, type 1 first, and a lookup for type
        // 2 finds nothing.
        for (int type = 1; type <= 4; type++) {
            if (hasMessage[type]) {
                result.add(new SystemMsgStatisticVo(type, unreadcount[type], lastcontent[type], lasttimestr[type]));
            }
        }
        return result;
    }

    /** 把用户某类消息(messagetype 为 "1".."4")全部标为已读. */
    public synchronized void setSystemMsgReadByType(String userId, String type) {
        ContentValues values = new ContentValues();
        values.put("ISREAD", 1);
        // Only the given user's rows change; the type must equal the stored text.
        db.update("SYSTEM_MESSAGE", values, "USERID=? AND MESSAGETYPE=?", new String[]{userId, type});
    }

    /* ==================== 需求列表缓存 ==================== */

    /** 某角色最后一次保存的列表; 没有则返回 null. */
    public synchronized RequestItem getRequestItemByRoleId(int roleId) {
        // CURROLE is the primary key, so there is at most one row per role.
        Cursor cursor = db.query("REQUEST_ITEM", new String[]{"USERID", "JSONDATA", "CREATEDATA"},
                "CURROLE=?", new String[]{String.valueOf(roleId)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            RequestItem requestItem = new RequestItem();
            requestItem.setCurrole(roleId);
            requestItem.setUserid(cursor.getString(0));
            requestItem.setJsondata(cursor.getString(1));
            // CREATEDATA is optional; when it is null the date is left unset.
            if (!cursor.isNull(2)) {
                // Stored as epoch milliseconds, read back into a Date.
                requestItem.setCreatedata(new Date(cursor.getLong(2)));
            }
            return requestItem;
        } finally {
            cursor.close();
        }
    }

    /** 保存(或替换)某角色的列表. */
    public synchronized void addOrUpdateRequestItemByRoleId(RequestItem requestItem, int roleId) {
        ContentValues values = new ContentValues();
        values.put("CURROLE", roleId);
        values.put("USERID", requestItem.getUserid());
        values.put("JSONDATA", requestItem.getJsondata());
        // With a null date the column is omitted and stays NULL, because REPLACE drops the old row
        // together with its date.
        if (requestItem.getCreatedata() != null) {
            values.put("CREATEDATA", requestItem.getCreatedata().getTime());
        }
        // Any existing row for this role is deleted and the new one inserted.
        db.insertWithOnConflict("REQUEST_ITEM", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}

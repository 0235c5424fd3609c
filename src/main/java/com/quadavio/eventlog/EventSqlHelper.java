/*
 * Stores buffered events in the SQLite database HGEventLog.db, one table per given name, each
 * prefixed with "log_". Callers share one instance from getInstance. createTable must run for a
 * name before the other methods use it, since onCreate makes no tables. insert caps each table at
 * 1000 rows by dropping the oldest, getEventInfo reads batches by ascending id, and deleteEvent
 * removes a read batch by id.
 */
package com.quadavio.eventlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventSqlHelper extends SQLiteOpenHelper {
    private static EventSqlHelper s_Instance;
    /**
     * Reused by every insert; insert is synchronized, so two calls never fill it at once.
     */
    ContentValues contentValues = new ContentValues();
    private final String EVENT_ID = "event_Id";
    private final String EVENT_BODY = "event_body";
    private final String TYPE = "type";
    private final String TABLE_TITLE = "log_";

    public static synchronized EventSqlHelper getInstance(Context context) {
        if (s_Instance == null) {
            s_Instance = new EventSqlHelper(context);
        }
        return s_Instance;
    }

    public EventSqlHelper(Context context) {
        super(context, "HGEventLog.db", null, 1);
    }


    /**
     * Left empty because createTable makes the tables on demand, per name.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }


    /**
     * The parameter is a table suffix; EventSender passes appId joined with the region.
     */
    public synchronized void createTable(String appId) {
        final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+ TABLE_TITLE + appId +
                "(" +
                EVENT_ID + " INTEGER primary key Autoincrement," +
                EVENT_BODY + " text," +
                TYPE + " varchar )";
        getWritableDatabase().execSQL(CREATE_SQL);
    }

    // 数据库内日志达到1000条时删除最早的日志
    public synchronized void insert(String appId, int type, String log) {
        // Existing type-0 rows are deleted before a type-0 insert, so through this method a table
        // keeps at most one; BeatTask queues its beats as type 0.
        if (type == 0) {
            getWritableDatabase().delete(TABLE_TITLE  + appId, TYPE + "=?", new String[]{0 + ""});
        }
        // Trimming deletes count - 1000 + 1 of the oldest rows. For example, 1000 rows lose 1 and
        // 1003 lose 4, so the table holds 1000 after the insert.
        if (allCaseNum(appId) >= 1000) {
            final String DELETE_SQL =
                    "delete from " + TABLE_TITLE + appId + " where " + EVENT_ID + " in(select " +
                            EVENT_ID + " from " + TABLE_TITLE + appId + " order by " + EVENT_ID +
                            " limit " + (allCaseNum(appId) - 1000 + 1) + ")";
            getWritableDatabase().execSQL(DELETE_SQL);
        }
        contentValues.clear();
        contentValues.put(EVENT_BODY, log);
        contentValues.put(TYPE, type);
        getWritableDatabase().insert(TABLE_TITLE  + appId, null, contentValues);
    }

    public long allCaseNum(String appId) {
        final String SELECT_SQL = "select count(*) from " + TABLE_TITLE + appId;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SELECT_SQL, null);
        // count(*) yields exactly one row, so moveToFirst lands on it even when the table is
        // empty.
        cursor.moveToFirst();
        long allNum = cursor.getLong(0);
        cursor.close();
        return allNum;
    }

    public EventInfo[] getEventInfo(String appId) {
        final String SELECT_SQL = "select * from " + TABLE_TITLE + appId + " order by " + EVENT_ID +
            " limit " + 100;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SELECT_SQL, null);
        // Sized from the cursor, so it holds at most 100 entries, with the oldest ids first.
        EventInfo[] eventInfos = new EventInfo[cursor.getCount()];
        cursor.moveToFirst();
        int i = 0;
        while (!cursor.isAfterLast()) {
            int index_id = cursor.getColumnIndex(EVENT_ID);
            int index_body = cursor.getColumnIndex(EVENT_BODY);
            int index_type = cursor.getColumnIndex(TYPE);
            eventInfos[i] = new EventInfo(cursor.getLong(index_id), cursor.getString(index_body),
                cursor.getInt(index_type));
            i++;
            cursor.moveToNext();
        }
        cursor.close();
        return eventInfos;
    }

    public void deleteEvent(String appId, EventInfo[] ei) {
        // Builds a comma-separated list of quoted ids for the IN clause.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ei.length; i++) {
            if (i != 0) s.append(",");
            s.append("\'").append(ei[i].getEventId()).append("\'");
        }
        final String sql = "delete from " + TABLE_TITLE + appId + " where " + EVENT_ID +
            " IN (" + s + ")";
        getWritableDatabase().execSQL(sql);
    }



    /**
     * Row snapshot holding the id used by deleteEvent, the JSON body and the type.
     */
    public class EventInfo {
        private final long eventId;
        private final String eventBody;
        private final int type;

        public EventInfo(long eventId, String eventBody, int type) {
            this.eventId = eventId;
            this.eventBody = eventBody;
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public String getEventBody() {
            return eventBody;
        }

        public long getEventId() {
            return eventId;
        }
    }

}

/*
 * Stores and reads game-update task rows in the update_task_record table of a Room database,
 * converting each row to a GameUpdateTaskEntity and back. Writes (one insert, three single-column
 * updates keyed by taskId, a keyed delete and a full clear) each run in their own transaction and
 * reuse a compiled statement built in the constructor and handed out through acquire and release.
 * Reads take a pooled query, bind arguments in placeholder order, resolve column indices once,
 * then walk the cursor and build one entity per row. The only state the methods share is the
 * database handle and those cached statement holders, and each DAO method first checks that it is
 * not running inside a suspending transaction.
 */
package com.quadavio.gameupdate.repo;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * All SQL runs synchronously on the calling thread, so callers should stay off the main thread;
 * Room rejects main-thread queries and transactions unless the database was built to allow them.
 */
@SuppressWarnings("unchecked")
public final class GameUpdateTaskDao_Impl implements GameUpdateTaskDao {
  /**
   * Single database handle behind every transaction, query and thread check in this class; nothing
   * else here holds row data between calls.
   */
  private final RoomDatabase __db;

  /**
   * Writes a complete entity with INSERT OR REPLACE and is used only by insert; it compiles and
   * binds its own statement each time it is asked to insert.
   */
  private final EntityInsertionAdapter<GameUpdateTaskEntity> __insertionAdapterOfGameUpdateTaskEntity;

  /**
   * Cached "set status" update keyed by taskId; the holder keeps one compiled statement that later
   * calls get back through acquire after a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusByTaskId;

  /**
   * Cached update of downloadId for one taskId, used only by updateDownloadIdByTaskId.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadIdByTaskId;

  /**
   * Cached delete of the rows with one taskId, used only by deleteTaskRecord.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTaskRecord;

  /**
   * Cached update of apkPath for one taskId, used only by updateApkPathByTaskId.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateApkPathByTaskId;

  /**
   * Cached unconditional delete of every row in the table, used only by clearAll.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  /**
   * Only creates the statement holders; the SQL returned by each createQuery is compiled when that
   * holder first hands out a statement, so a typo in the SQL shows up on first use rather than
   * here.
   */
  public GameUpdateTaskDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGameUpdateTaskEntity = new EntityInsertionAdapter<GameUpdateTaskEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE means a row that clashes with an existing one on a unique key replaces it
        // instead of failing the insert. nullif(?, 0) turns an id of 0 into NULL, so the database
        // picks the id for such rows instead of storing 0.
        return "INSERT OR REPLACE INTO `update_task_record` (`taskId`,`appCode`,`downloadId`,`localVersion`,`localApkPath`,`targetVersion`,`status`,`updateType`,`downloadFileMd5`,`apkPath`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      // Binds the fields in the same order as the column list above; placeholder positions start
      // at 1 and must stay in step with that list if a column is added or moved.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GameUpdateTaskEntity entity) {
        // Android's bindString refuses a null value, so each nullable string gets an explicit
        // bindNull branch; this pattern repeats for every String column below.
        if (entity.getTaskId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getTaskId());
        }
        if (entity.getAppCode() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAppCode());
        }
        // downloadId is a primitive long and can't be null, so it is bound with no null branch.
        statement.bindLong(3, entity.getDownloadId());
        if (entity.getLocalVersion() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getLocalVersion());
        }
        if (entity.getLocalApkPath() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getLocalApkPath());
        }
        if (entity.getTargetVersion() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getTargetVersion());
        }
        // status and updateType are ints widened to long for binding; they are numbers in the row,
        // never NULL from this path.
        statement.bindLong(7, entity.getStatus());
        statement.bindLong(8, entity.getUpdateType());
        if (entity.getDownloadFileMd5() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getDownloadFileMd5());
        }
        if (entity.getApkPath() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getApkPath());
        }
        // id lands in the nullif placeholder: an entity with id 0 is written with a NULL id, while
        // id 7 is written as 7 and, under OR REPLACE, replaces any row already using 7.
        statement.bindLong(11, entity.getId());
      }
    };
    this.__preparedStmtOfUpdateStatusByTaskId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE update_task_record SET status = ? WHERE taskId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadIdByTaskId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE update_task_record SET downloadId = ? WHERE taskId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTaskRecord = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM update_task_record WHERE taskId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateApkPathByTaskId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE update_task_record SET apkPath = ? WHERE taskId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM update_task_record";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list because every column here maps straight to a String, long or int, so no
   * type converter has to be supplied to this DAO.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void clearAll() {
    // Throws at once if called inside a coroutine-style suspending transaction, where a blocking
    // call like this one could deadlock or run outside that transaction.
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction opens and is handed back in the finally block,
    // so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is ignored; an already empty table is simply a no-op.
      _stmt.executeUpdateDelete();
      // Marks the transaction for commit; if executeUpdateDelete throws, this line is skipped and
      // endTransaction rolls the delete back.
      __db.setTransactionSuccessful();
    } finally {
      // The transaction is closed before the statement is released, so the shared statement is
      // never handed to another caller while this transaction is still open.
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public void deleteTaskRecord(final String taskId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTaskRecord.acquire();
    int _argIndex = 1;
    // A null taskId is bound as SQL NULL, and "taskId = NULL" is never true in SQL, so a null
    // argument deletes nothing rather than failing.
    if (taskId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, taskId);
    }
    __db.beginTransaction();
    try {
      // Removes every row whose taskId matches, not just the first one; a taskId with no rows
      // leaves the table unchanged without raising an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTaskRecord.release(_stmt);
    }
  }

  @Override
  public void insert(final GameUpdateTaskEntity record) {
    __db.assertNotSuspendingTransaction();
    // Wrapping the single insert in a transaction means a failure during insert rolls back and
    // leaves no partial write behind.
    __db.beginTransaction();
    try {
      // The adapter compiles the INSERT OR REPLACE statement, binds record through bind above and
      // executes it; the new row id it produces is not returned to the caller.
      __insertionAdapterOfGameUpdateTaskEntity.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  @NonNull
  public List<GameUpdateTaskEntity> queryAllTask() {
    // No ORDER BY, so rows come back in whatever order SQLite scans them; callers shouldn't rely
    // on insertion order.
    final String _sql = "SELECT * FROM update_task_record";
    // Takes a pooled query object sized for zero arguments; it goes back to the pool in the
    // finally block after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the live cursor instead of an in-memory copy, and null means the query can't
    // be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up once by name before the loop; getColumnIndexOrThrow throws if
      // the table lacks one of these columns, which stops a schema mismatch at the first read.
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfAppCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appCode");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "localVersion");
      final int _cursorIndexOfLocalApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localApkPath");
      final int _cursorIndexOfTargetVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetVersion");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "updateType");
      final int _cursorIndexOfDownloadFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileMd5");
      final int _cursorIndexOfApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "apkPath");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // The list is pre-sized to the cursor's row count; an empty table gives an empty list, never
      // null.
      final List<GameUpdateTaskEntity> _result = new ArrayList<GameUpdateTaskEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GameUpdateTaskEntity _item;
        final String _tmpTaskId;
        // Nullable text columns are checked with isNull first so a stored NULL becomes a Java null
        // instead of whatever getString would return for it.
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        final String _tmpAppCode;
        if (_cursor.isNull(_cursorIndexOfAppCode)) {
          _tmpAppCode = null;
        } else {
          _tmpAppCode = _cursor.getString(_cursorIndexOfAppCode);
        }
        final long _tmpDownloadId;
        // Numeric columns are read without a null check, so the entity's primitive fields always
        // receive a number.
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        final String _tmpLocalVersion;
        if (_cursor.isNull(_cursorIndexOfLocalVersion)) {
          _tmpLocalVersion = null;
        } else {
          _tmpLocalVersion = _cursor.getString(_cursorIndexOfLocalVersion);
        }
        final String _tmpLocalApkPath;
        if (_cursor.isNull(_cursorIndexOfLocalApkPath)) {
          _tmpLocalApkPath = null;
        } else {
          _tmpLocalApkPath = _cursor.getString(_cursorIndexOfLocalApkPath);
        }
        final String _tmpTargetVersion;
        if (_cursor.isNull(_cursorIndexOfTargetVersion)) {
          _tmpTargetVersion = null;
        } else {
          _tmpTargetVersion = _cursor.getString(_cursorIndexOfTargetVersion);
        }
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpUpdateType;
        _tmpUpdateType = _cursor.getInt(_cursorIndexOfUpdateType);
        final String _tmpDownloadFileMd5;
        if (_cursor.isNull(_cursorIndexOfDownloadFileMd5)) {
          _tmpDownloadFileMd5 = null;
        } else {
          _tmpDownloadFileMd5 = _cursor.getString(_cursorIndexOfDownloadFileMd5);
        }
        final String _tmpApkPath;
        if (_cursor.isNull(_cursorIndexOfApkPath)) {
          _tmpApkPath = null;
        } else {
          _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
        }
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // Argument order here must match the entity constructor: taskId, appCode, downloadId,
        // localVersion, localApkPath, targetVersion, status, updateType, downloadFileMd5, apkPath,
        // id.
        _item = new GameUpdateTaskEntity(_tmpTaskId,_tmpAppCode,_tmpDownloadId,_tmpLocalVersion,_tmpLocalApkPath,_tmpTargetVersion,_tmpStatus,_tmpUpdateType,_tmpDownloadFileMd5,_tmpApkPath,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor first and then releasing the query in finally frees both even when a
      // column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  @NonNull
  public List<GameUpdateTaskEntity> queryCompleteTaskByVersion(final String targetVersion) {
    // Filters on targetVersion and on status equal to the literal in the SQL; only rows meeting
    // both conditions are returned.
    final String _sql = "SELECT * FROM update_task_record WHERE targetVersion = ? and status = 2105";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null targetVersion is bound as NULL, and comparing with NULL is never true, so the result
    // is then an empty list.
    if (targetVersion == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, targetVersion);
    }
    __db.assertNotSuspendingTransaction();
    // The one argument is already bound, so the cursor holds only the rows that pass both
    // conditions.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfAppCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appCode");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "localVersion");
      final int _cursorIndexOfLocalApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localApkPath");
      final int _cursorIndexOfTargetVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetVersion");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "updateType");
      final int _cursorIndexOfDownloadFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileMd5");
      final int _cursorIndexOfApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "apkPath");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // When nothing matches, the loop never runs and an empty list is returned.
      final List<GameUpdateTaskEntity> _result = new ArrayList<GameUpdateTaskEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GameUpdateTaskEntity _item;
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        final String _tmpAppCode;
        if (_cursor.isNull(_cursorIndexOfAppCode)) {
          _tmpAppCode = null;
        } else {
          _tmpAppCode = _cursor.getString(_cursorIndexOfAppCode);
        }
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        final String _tmpLocalVersion;
        if (_cursor.isNull(_cursorIndexOfLocalVersion)) {
          _tmpLocalVersion = null;
        } else {
          _tmpLocalVersion = _cursor.getString(_cursorIndexOfLocalVersion);
        }
        final String _tmpLocalApkPath;
        if (_cursor.isNull(_cursorIndexOfLocalApkPath)) {
          _tmpLocalApkPath = null;
        } else {
          _tmpLocalApkPath = _cursor.getString(_cursorIndexOfLocalApkPath);
        }
        final String _tmpTargetVersion;
        if (_cursor.isNull(_cursorIndexOfTargetVersion)) {
          _tmpTargetVersion = null;
        } else {
          _tmpTargetVersion = _cursor.getString(_cursorIndexOfTargetVersion);
        }
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpUpdateType;
        _tmpUpdateType = _cursor.getInt(_cursorIndexOfUpdateType);
        final String _tmpDownloadFileMd5;
        if (_cursor.isNull(_cursorIndexOfDownloadFileMd5)) {
          _tmpDownloadFileMd5 = null;
        } else {
          _tmpDownloadFileMd5 = _cursor.getString(_cursorIndexOfDownloadFileMd5);
        }
        final String _tmpApkPath;
        if (_cursor.isNull(_cursorIndexOfApkPath)) {
          _tmpApkPath = null;
        } else {
          _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
        }
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new GameUpdateTaskEntity(_tmpTaskId,_tmpAppCode,_tmpDownloadId,_tmpLocalVersion,_tmpLocalApkPath,_tmpTargetVersion,_tmpStatus,_tmpUpdateType,_tmpDownloadFileMd5,_tmpApkPath,_tmpId);
        _result.add(_item);
      }
      // Every matching row is returned, so more than one task with the same target version yields
      // several entities.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GameUpdateTaskEntity> queryOutDatedTask(final String localVersion) {
    // The bound value is compared with targetVersion as text, so ordering is character by
    // character: "1.9" <= "1.10" is false, because '9' sorts after '1' at the third character.
    final String _sql = "SELECT * FROM update_task_record WHERE targetVersion <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL makes every comparison NULL, so a null localVersion selects no rows.
    if (localVersion == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, localVersion);
    }
    __db.assertNotSuspendingTransaction();
    // The bound argument is tested only against targetVersion; the localVersion column of each row
    // plays no part in the filter.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfAppCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appCode");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "localVersion");
      final int _cursorIndexOfLocalApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localApkPath");
      final int _cursorIndexOfTargetVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetVersion");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "updateType");
      final int _cursorIndexOfDownloadFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileMd5");
      final int _cursorIndexOfApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "apkPath");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Rows whose targetVersion is NULL never satisfy "<=" and are left out of the result.
      final List<GameUpdateTaskEntity> _result = new ArrayList<GameUpdateTaskEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GameUpdateTaskEntity _item;
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        final String _tmpAppCode;
        if (_cursor.isNull(_cursorIndexOfAppCode)) {
          _tmpAppCode = null;
        } else {
          _tmpAppCode = _cursor.getString(_cursorIndexOfAppCode);
        }
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        final String _tmpLocalVersion;
        if (_cursor.isNull(_cursorIndexOfLocalVersion)) {
          _tmpLocalVersion = null;
        } else {
          _tmpLocalVersion = _cursor.getString(_cursorIndexOfLocalVersion);
        }
        final String _tmpLocalApkPath;
        if (_cursor.isNull(_cursorIndexOfLocalApkPath)) {
          _tmpLocalApkPath = null;
        } else {
          _tmpLocalApkPath = _cursor.getString(_cursorIndexOfLocalApkPath);
        }
        final String _tmpTargetVersion;
        if (_cursor.isNull(_cursorIndexOfTargetVersion)) {
          _tmpTargetVersion = null;
        } else {
          _tmpTargetVersion = _cursor.getString(_cursorIndexOfTargetVersion);
        }
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpUpdateType;
        _tmpUpdateType = _cursor.getInt(_cursorIndexOfUpdateType);
        final String _tmpDownloadFileMd5;
        if (_cursor.isNull(_cursorIndexOfDownloadFileMd5)) {
          _tmpDownloadFileMd5 = null;
        } else {
          _tmpDownloadFileMd5 = _cursor.getString(_cursorIndexOfDownloadFileMd5);
        }
        final String _tmpApkPath;
        if (_cursor.isNull(_cursorIndexOfApkPath)) {
          _tmpApkPath = null;
        } else {
          _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
        }
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new GameUpdateTaskEntity(_tmpTaskId,_tmpAppCode,_tmpDownloadId,_tmpLocalVersion,_tmpLocalApkPath,_tmpTargetVersion,_tmpStatus,_tmpUpdateType,_tmpDownloadFileMd5,_tmpApkPath,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GameUpdateTaskEntity queryRecordByTaskId(final String taskId) {
    // taskId is not declared unique in this query, so several rows could match; only the first one
    // the cursor yields is used.
    final String _sql = "SELECT * FROM update_task_record WHERE taskId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (taskId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taskId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfAppCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appCode");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "localVersion");
      final int _cursorIndexOfLocalApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localApkPath");
      final int _cursorIndexOfTargetVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetVersion");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "updateType");
      final int _cursorIndexOfDownloadFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileMd5");
      final int _cursorIndexOfApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "apkPath");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final GameUpdateTaskEntity _result;
      // moveToFirst reads only the first matching row and ignores any others.
      if (_cursor.moveToFirst()) {
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        final String _tmpAppCode;
        if (_cursor.isNull(_cursorIndexOfAppCode)) {
          _tmpAppCode = null;
        } else {
          _tmpAppCode = _cursor.getString(_cursorIndexOfAppCode);
        }
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        final String _tmpLocalVersion;
        if (_cursor.isNull(_cursorIndexOfLocalVersion)) {
          _tmpLocalVersion = null;
        } else {
          _tmpLocalVersion = _cursor.getString(_cursorIndexOfLocalVersion);
        }
        final String _tmpLocalApkPath;
        if (_cursor.isNull(_cursorIndexOfLocalApkPath)) {
          _tmpLocalApkPath = null;
        } else {
          _tmpLocalApkPath = _cursor.getString(_cursorIndexOfLocalApkPath);
        }
        final String _tmpTargetVersion;
        if (_cursor.isNull(_cursorIndexOfTargetVersion)) {
          _tmpTargetVersion = null;
        } else {
          _tmpTargetVersion = _cursor.getString(_cursorIndexOfTargetVersion);
        }
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpUpdateType;
        _tmpUpdateType = _cursor.getInt(_cursorIndexOfUpdateType);
        final String _tmpDownloadFileMd5;
        if (_cursor.isNull(_cursorIndexOfDownloadFileMd5)) {
          _tmpDownloadFileMd5 = null;
        } else {
          _tmpDownloadFileMd5 = _cursor.getString(_cursorIndexOfDownloadFileMd5);
        }
        final String _tmpApkPath;
        if (_cursor.isNull(_cursorIndexOfApkPath)) {
          _tmpApkPath = null;
        } else {
          _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
        }
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new GameUpdateTaskEntity(_tmpTaskId,_tmpAppCode,_tmpDownloadId,_tmpLocalVersion,_tmpLocalApkPath,_tmpTargetVersion,_tmpStatus,_tmpUpdateType,_tmpDownloadFileMd5,_tmpApkPath,_tmpId);
      } else {
        // No matching row (or a null taskId, which can't match) gives null, so callers must check
        // the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is released even when the single-row branch throws, keeping the pool from
      // losing entries.
      _statement.release();
    }
  }

  @Override
  public List<GameUpdateTaskEntity> queryResumeTaskRecord(final String appCode, final int updateType,
      final String targetVersion, final String md5) {
    // All four conditions must hold; a null for any string argument is bound as NULL, so that
    // condition is never true and the list comes back empty.
    final String _sql = "SELECT * FROM update_task_record WHERE appCode = ? and updateType = ? and downloadFileMd5 = ? and targetVersion = ?";
    // Sized for four arguments, one per placeholder in the SQL above.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (appCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appCode);
    }
    // updateType is a primitive int, so it is always bound as a number and needs no null branch.
    _argIndex = 2;
    _statement.bindLong(_argIndex, updateType);
    // Placeholder 3 is downloadFileMd5 in the SQL, so md5 is bound here even though it is the
    // method's last parameter; reordering the WHERE clause means changing these indices too.
    _argIndex = 3;
    if (md5 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, md5);
    }
    // targetVersion is bound last because it is the fourth placeholder in the SQL, not because of
    // where it sits in the parameter list.
    _argIndex = 4;
    if (targetVersion == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, targetVersion);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfAppCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appCode");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "localVersion");
      final int _cursorIndexOfLocalApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localApkPath");
      final int _cursorIndexOfTargetVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetVersion");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "updateType");
      final int _cursorIndexOfDownloadFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileMd5");
      final int _cursorIndexOfApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "apkPath");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<GameUpdateTaskEntity> _result = new ArrayList<GameUpdateTaskEntity>(_cursor.getCount());
      // Each row that passes all four filters becomes its own entity; several can come back if
      // more than one row shares the same key values.
      while (_cursor.moveToNext()) {
        final GameUpdateTaskEntity _item;
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        final String _tmpAppCode;
        if (_cursor.isNull(_cursorIndexOfAppCode)) {
          _tmpAppCode = null;
        } else {
          _tmpAppCode = _cursor.getString(_cursorIndexOfAppCode);
        }
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        final String _tmpLocalVersion;
        if (_cursor.isNull(_cursorIndexOfLocalVersion)) {
          _tmpLocalVersion = null;
        } else {
          _tmpLocalVersion = _cursor.getString(_cursorIndexOfLocalVersion);
        }
        final String _tmpLocalApkPath;
        if (_cursor.isNull(_cursorIndexOfLocalApkPath)) {
          _tmpLocalApkPath = null;
        } else {
          _tmpLocalApkPath = _cursor.getString(_cursorIndexOfLocalApkPath);
        }
        final String _tmpTargetVersion;
        if (_cursor.isNull(_cursorIndexOfTargetVersion)) {
          _tmpTargetVersion = null;
        } else {
          _tmpTargetVersion = _cursor.getString(_cursorIndexOfTargetVersion);
        }
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpUpdateType;
        _tmpUpdateType = _cursor.getInt(_cursorIndexOfUpdateType);
        final String _tmpDownloadFileMd5;
        if (_cursor.isNull(_cursorIndexOfDownloadFileMd5)) {
          _tmpDownloadFileMd5 = null;
        } else {
          _tmpDownloadFileMd5 = _cursor.getString(_cursorIndexOfDownloadFileMd5);
        }
        final String _tmpApkPath;
        if (_cursor.isNull(_cursorIndexOfApkPath)) {
          _tmpApkPath = null;
        } else {
          _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
        }
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new GameUpdateTaskEntity(_tmpTaskId,_tmpAppCode,_tmpDownloadId,_tmpLocalVersion,_tmpLocalApkPath,_tmpTargetVersion,_tmpStatus,_tmpUpdateType,_tmpDownloadFileMd5,_tmpApkPath,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GameUpdateTaskEntity> queryTaskByAppCode(final String appCode) {
    // Returns every task for one appCode; a null appCode matches nothing because of the SQL NULL
    // rule.
    final String _sql = "SELECT * FROM update_task_record WHERE appCode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfAppCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appCode");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "localVersion");
      final int _cursorIndexOfLocalApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localApkPath");
      final int _cursorIndexOfTargetVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetVersion");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "updateType");
      final int _cursorIndexOfDownloadFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileMd5");
      final int _cursorIndexOfApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "apkPath");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // An empty list means no task exists for that appCode.
      final List<GameUpdateTaskEntity> _result = new ArrayList<GameUpdateTaskEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GameUpdateTaskEntity _item;
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        final String _tmpAppCode;
        if (_cursor.isNull(_cursorIndexOfAppCode)) {
          _tmpAppCode = null;
        } else {
          _tmpAppCode = _cursor.getString(_cursorIndexOfAppCode);
        }
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        final String _tmpLocalVersion;
        if (_cursor.isNull(_cursorIndexOfLocalVersion)) {
          _tmpLocalVersion = null;
        } else {
          _tmpLocalVersion = _cursor.getString(_cursorIndexOfLocalVersion);
        }
        final String _tmpLocalApkPath;
        if (_cursor.isNull(_cursorIndexOfLocalApkPath)) {
          _tmpLocalApkPath = null;
        } else {
          _tmpLocalApkPath = _cursor.getString(_cursorIndexOfLocalApkPath);
        }
        final String _tmpTargetVersion;
        if (_cursor.isNull(_cursorIndexOfTargetVersion)) {
          _tmpTargetVersion = null;
        } else {
          _tmpTargetVersion = _cursor.getString(_cursorIndexOfTargetVersion);
        }
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpUpdateType;
        _tmpUpdateType = _cursor.getInt(_cursorIndexOfUpdateType);
        final String _tmpDownloadFileMd5;
        if (_cursor.isNull(_cursorIndexOfDownloadFileMd5)) {
          _tmpDownloadFileMd5 = null;
        } else {
          _tmpDownloadFileMd5 = _cursor.getString(_cursorIndexOfDownloadFileMd5);
        }
        final String _tmpApkPath;
        if (_cursor.isNull(_cursorIndexOfApkPath)) {
          _tmpApkPath = null;
        } else {
          _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
        }
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new GameUpdateTaskEntity(_tmpTaskId,_tmpAppCode,_tmpDownloadId,_tmpLocalVersion,_tmpLocalApkPath,_tmpTargetVersion,_tmpStatus,_tmpUpdateType,_tmpDownloadFileMd5,_tmpApkPath,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GameUpdateTaskEntity> queryTaskByStatus(final int status) {
    // Selects the rows whose status equals the bound number, whatever the value is; unlike
    // queryCompleteTaskByVersion, the status here comes from the caller.
    final String _sql = "SELECT * FROM update_task_record WHERE status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int status is widened to long for binding; no null case exists because the parameter is
    // primitive.
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfAppCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appCode");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
      final int _cursorIndexOfLocalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "localVersion");
      final int _cursorIndexOfLocalApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localApkPath");
      final int _cursorIndexOfTargetVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "targetVersion");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "updateType");
      final int _cursorIndexOfDownloadFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFileMd5");
      final int _cursorIndexOfApkPath = CursorUtil.getColumnIndexOrThrow(_cursor, "apkPath");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<GameUpdateTaskEntity> _result = new ArrayList<GameUpdateTaskEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GameUpdateTaskEntity _item;
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        final String _tmpAppCode;
        if (_cursor.isNull(_cursorIndexOfAppCode)) {
          _tmpAppCode = null;
        } else {
          _tmpAppCode = _cursor.getString(_cursorIndexOfAppCode);
        }
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        final String _tmpLocalVersion;
        if (_cursor.isNull(_cursorIndexOfLocalVersion)) {
          _tmpLocalVersion = null;
        } else {
          _tmpLocalVersion = _cursor.getString(_cursorIndexOfLocalVersion);
        }
        final String _tmpLocalApkPath;
        if (_cursor.isNull(_cursorIndexOfLocalApkPath)) {
          _tmpLocalApkPath = null;
        } else {
          _tmpLocalApkPath = _cursor.getString(_cursorIndexOfLocalApkPath);
        }
        final String _tmpTargetVersion;
        if (_cursor.isNull(_cursorIndexOfTargetVersion)) {
          _tmpTargetVersion = null;
        } else {
          _tmpTargetVersion = _cursor.getString(_cursorIndexOfTargetVersion);
        }
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpUpdateType;
        _tmpUpdateType = _cursor.getInt(_cursorIndexOfUpdateType);
        final String _tmpDownloadFileMd5;
        if (_cursor.isNull(_cursorIndexOfDownloadFileMd5)) {
          _tmpDownloadFileMd5 = null;
        } else {
          _tmpDownloadFileMd5 = _cursor.getString(_cursorIndexOfDownloadFileMd5);
        }
        final String _tmpApkPath;
        if (_cursor.isNull(_cursorIndexOfApkPath)) {
          _tmpApkPath = null;
        } else {
          _tmpApkPath = _cursor.getString(_cursorIndexOfApkPath);
        }
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new GameUpdateTaskEntity(_tmpTaskId,_tmpAppCode,_tmpDownloadId,_tmpLocalVersion,_tmpLocalApkPath,_tmpTargetVersion,_tmpStatus,_tmpUpdateType,_tmpDownloadFileMd5,_tmpApkPath,_tmpId);
        _result.add(_item);
      }
      // The list holds all tasks currently in that status, in the cursor's order, or nothing.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Sets apkPath on every row with this taskId; a missing taskId updates nothing and raises no
   * error.
   */
  @Override
  public void updateApkPathByTaskId(final String taskId, final String apkPath) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateApkPathByTaskId.acquire();
    int _argIndex = 1;
    // apkPath is bound first because it is the first placeholder (the SET value); a null apkPath
    // clears the column to NULL.
    if (apkPath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, apkPath);
    }
    // taskId fills the WHERE placeholder; a null taskId matches no row, so the update then changes
    // nothing.
    _argIndex = 2;
    if (taskId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, taskId);
    }
    __db.beginTransaction();
    try {
      // The number of updated rows is discarded, so callers can't tell from this method whether
      // any task was changed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // The transaction is always ended and the shared statement always returned, on both success
      // and failure.
      __db.endTransaction();
      __preparedStmtOfUpdateApkPathByTaskId.release(_stmt);
    }
  }

  /**
   * Replaces downloadId on the rows with this taskId, inside its own transaction.
   */
  @Override
  public void updateDownloadIdByTaskId(final String taskId, final long downloadId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadIdByTaskId.acquire();
    int _argIndex = 1;
    // The new downloadId goes into placeholder 1 (SET), the taskId into placeholder 2 (WHERE),
    // matching the SQL order.
    _stmt.bindLong(_argIndex, downloadId);
    _argIndex = 2;
    if (taskId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, taskId);
    }
    __db.beginTransaction();
    try {
      // Runs the update; if it throws, setTransactionSuccessful is skipped and the change is
      // rolled back.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadIdByTaskId.release(_stmt);
    }
  }

  /**
   * Sets status on the rows with this taskId; any int is accepted and written as given, with no
   * check of the value.
   */
  @Override
  public void updateStatusByTaskId(final String taskId, final int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusByTaskId.acquire();
    int _argIndex = 1;
    // status fills the SET placeholder and taskId the WHERE placeholder, so swapping these two
    // indices would write the wrong column.
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    if (taskId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, taskId);
    }
    __db.beginTransaction();
    try {
      // A taskId with no rows makes this a no-op; the row count is not checked or returned.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // Closing the transaction before releasing the statement keeps the reused statement from
      // being handed out while this write is still pending.
      __db.endTransaction();
      __preparedStmtOfUpdateStatusByTaskId.release(_stmt);
    }
  }
}

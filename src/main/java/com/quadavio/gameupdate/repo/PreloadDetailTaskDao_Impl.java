/*
 * Stores and reads preload detail task rows in the preload_detail_task_record table through Room.
 * The constructor builds one insertion adapter and two reusable statements, and the write methods
 * use them. Each write runs inside a transaction that commits only if no exception is thrown, and
 * each read closes its cursor and releases its pooled query in a finally block. Every method first
 * asserts that it is not running inside a suspending transaction. The result column drives several
 * reads: queryPendingTask returns rows with result 0, and queryBaseFileUseCount counts a base path
 * only on rows whose result is 0.
 */
package com.quadavio.gameupdate.repo;

import android.database.Cursor;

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
 * Implements PreloadDetailTaskDao by hand-binding each column, so any change to
 * PreloadDetailTaskEntity's fields or constructor order must be mirrored in the bind code and in
 * both row-mapping blocks below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PreloadDetailTaskDao_Impl implements PreloadDetailTaskDao {
  // Database that every statement, query and transaction in this class runs against.
  private final RoomDatabase __db;

  // Compiles and binds the INSERT OR REPLACE statement used by insert; it maps one entity's twelve
  // fields onto the twelve placeholders.
  private final EntityInsertionAdapter<PreloadDetailTaskEntity> __insertionAdapterOfPreloadDetailTaskEntity;

  // Reusable UPDATE statement; acquire hands out the compiled statement and release must follow so
  // later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfSetResultByTaskId;

  // Reusable DELETE statement for clearAll, with the same acquire-then-release rule.
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public PreloadDetailTaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPreloadDetailTaskEntity = new EntityInsertionAdapter<PreloadDetailTaskEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE replaces a row that conflicts on a key instead of failing. nullif(?, 0)
        // stores NULL when the bound id is 0, which lets SQLite assign an id if id is an integer
        // primary key. An entity with id 7 instead replaces the existing row with id 7.
        return "INSERT OR REPLACE INTO `preload_detail_task_record` (`targetFilePath`,`targetFileDir`,`type`,`targetFileMd5`,`targetFileSize`,`checkType`,`originFilePath`,`baseFilePath`,`baseFileMd5`,`patchFilePath`,`result`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PreloadDetailTaskEntity value) {
        if (value.getTargetFilePath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTargetFilePath());
        }
        if (value.getTargetFileDir() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTargetFileDir());
        }
        stmt.bindLong(3, value.getType());
        if (value.getTargetFileMd5() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTargetFileMd5());
        }
        stmt.bindLong(5, value.getTargetFileSize());
        stmt.bindLong(6, value.getCheckType());
        if (value.getOriginFilePath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOriginFilePath());
        }
        if (value.getBaseFilePath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getBaseFilePath());
        }
        if (value.getBaseFileMd5() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBaseFileMd5());
        }
        if (value.getPatchFilePath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPatchFilePath());
        }
        stmt.bindLong(11, value.getResult());
        // The id goes last because the twelfth placeholder is the one wrapped in nullif.
        stmt.bindLong(12, value.getId());
      }
    };
    this.__preparedStmtOfSetResultByTaskId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new result and placeholder 2 is the id, so setResultByTaskId must
        // bind them in that order.
        final String _query = "UPDATE preload_detail_task_record SET result = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it removes every row in the table.
        final String _query = "DELETE FROM preload_detail_task_record";
        return _query;
      }
    };
  }

  // No type converters are needed, since every mapped field is a string or a primitive.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final PreloadDetailTaskEntity record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPreloadDetailTaskEntity.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setResultByTaskId(final long taskId, final int result) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetResultByTaskId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, result);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, taskId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends, including on failure, so the shared
      // statement is always freed for the next call.
      __preparedStmtOfSetResultByTaskId.release(_stmt);
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public int countTask() {
    final String _sql = "SELECT COUNT(*) FROM preload_detail_task_record WHERE targetFileDir != ''";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields one row, so the fallback of 0 applies only if the cursor comes back
      // empty.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countTaskByResult(final int result) {
    final String _sql = "SELECT COUNT(*) FROM preload_detail_task_record WHERE result = ? and targetFileDir != ''";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, result);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int queryBaseFileUseCount(final String queryBaseFilePath) {
    final String _sql = "\n"
            + "        SELECT COUNT(*) FROM preload_detail_task_record\n"
            + "        WHERE targetFilePath = ?\n"
            + "        OR (result = 0 AND baseFilePath = ?)\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The same path is bound to both placeholders, so each half of the OR compares against one
    // value.
    if (queryBaseFilePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, queryBaseFilePath);
    }
    _argIndex = 2;
    if (queryBaseFilePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, queryBaseFilePath);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PreloadDetailTaskEntity queryLastTask() {
    final String _sql = "SELECT * FROM preload_detail_task_record ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter. A missing
      // column makes the lookup throw instead of reading the wrong field.
      final int _cursorIndexOfTargetFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "targetFilePath");
      final int _cursorIndexOfTargetFileDir = CursorUtil.getColumnIndexOrThrow(_cursor, "targetFileDir");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTargetFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "targetFileMd5");
      final int _cursorIndexOfTargetFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "targetFileSize");
      final int _cursorIndexOfCheckType = CursorUtil.getColumnIndexOrThrow(_cursor, "checkType");
      final int _cursorIndexOfOriginFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "originFilePath");
      final int _cursorIndexOfBaseFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "baseFilePath");
      final int _cursorIndexOfBaseFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "baseFileMd5");
      final int _cursorIndexOfPatchFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "patchFilePath");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final PreloadDetailTaskEntity _result;
      // LIMIT 1 means at most one row, so moveToFirst is enough and no loop is needed.
      if (_cursor.moveToFirst()) {
        final String _tmpTargetFilePath;
        if (_cursor.isNull(_cursorIndexOfTargetFilePath)) {
          _tmpTargetFilePath = null;
        } else {
          _tmpTargetFilePath = _cursor.getString(_cursorIndexOfTargetFilePath);
        }
        final String _tmpTargetFileDir;
        if (_cursor.isNull(_cursorIndexOfTargetFileDir)) {
          _tmpTargetFileDir = null;
        } else {
          _tmpTargetFileDir = _cursor.getString(_cursorIndexOfTargetFileDir);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpTargetFileMd5;
        if (_cursor.isNull(_cursorIndexOfTargetFileMd5)) {
          _tmpTargetFileMd5 = null;
        } else {
          _tmpTargetFileMd5 = _cursor.getString(_cursorIndexOfTargetFileMd5);
        }
        final long _tmpTargetFileSize;
        _tmpTargetFileSize = _cursor.getLong(_cursorIndexOfTargetFileSize);
        final int _tmpCheckType;
        _tmpCheckType = _cursor.getInt(_cursorIndexOfCheckType);
        final String _tmpOriginFilePath;
        if (_cursor.isNull(_cursorIndexOfOriginFilePath)) {
          _tmpOriginFilePath = null;
        } else {
          _tmpOriginFilePath = _cursor.getString(_cursorIndexOfOriginFilePath);
        }
        final String _tmpBaseFilePath;
        if (_cursor.isNull(_cursorIndexOfBaseFilePath)) {
          _tmpBaseFilePath = null;
        } else {
          _tmpBaseFilePath = _cursor.getString(_cursorIndexOfBaseFilePath);
        }
        final String _tmpBaseFileMd5;
        if (_cursor.isNull(_cursorIndexOfBaseFileMd5)) {
          _tmpBaseFileMd5 = null;
        } else {
          _tmpBaseFileMd5 = _cursor.getString(_cursorIndexOfBaseFileMd5);
        }
        final String _tmpPatchFilePath;
        if (_cursor.isNull(_cursorIndexOfPatchFilePath)) {
          _tmpPatchFilePath = null;
        } else {
          _tmpPatchFilePath = _cursor.getString(_cursorIndexOfPatchFilePath);
        }
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // Arguments must follow the entity constructor's parameter order, which is the same order
        // as the insert's column list.
        _result = new PreloadDetailTaskEntity(_tmpTargetFilePath,_tmpTargetFileDir,_tmpType,_tmpTargetFileMd5,_tmpTargetFileSize,_tmpCheckType,_tmpOriginFilePath,_tmpBaseFilePath,_tmpBaseFileMd5,_tmpPatchFilePath,_tmpResult,_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> queryFilePathWhiteList() {
    final String _sql = "\n"
            + "        SELECT targetFilePath FROM preload_detail_task_record\n"
            + "        UNION\n"
            + "        SELECT baseFilePath FROM preload_detail_task_record WHERE baseFilePath != ''\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized to the cursor's row count to avoid growing it during the loop.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // A NULL targetFilePath becomes a null element rather than being skipped.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> queryTargetFileDirList() {
    final String _sql = "SELECT DISTINCT targetFileDir FROM preload_detail_task_record WHERE targetFileDir != ''";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PreloadDetailTaskEntity> queryPendingTask() {
    final String _sql = "SELECT * FROM preload_detail_task_record where result = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTargetFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "targetFilePath");
      final int _cursorIndexOfTargetFileDir = CursorUtil.getColumnIndexOrThrow(_cursor, "targetFileDir");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTargetFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "targetFileMd5");
      final int _cursorIndexOfTargetFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "targetFileSize");
      final int _cursorIndexOfCheckType = CursorUtil.getColumnIndexOrThrow(_cursor, "checkType");
      final int _cursorIndexOfOriginFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "originFilePath");
      final int _cursorIndexOfBaseFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "baseFilePath");
      final int _cursorIndexOfBaseFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "baseFileMd5");
      final int _cursorIndexOfPatchFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "patchFilePath");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Each cursor row is mapped the same way as in queryLastTask and appended in cursor order.
      final List<PreloadDetailTaskEntity> _result = new ArrayList<PreloadDetailTaskEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PreloadDetailTaskEntity _item;
        final String _tmpTargetFilePath;
        if (_cursor.isNull(_cursorIndexOfTargetFilePath)) {
          _tmpTargetFilePath = null;
        } else {
          _tmpTargetFilePath = _cursor.getString(_cursorIndexOfTargetFilePath);
        }
        final String _tmpTargetFileDir;
        if (_cursor.isNull(_cursorIndexOfTargetFileDir)) {
          _tmpTargetFileDir = null;
        } else {
          _tmpTargetFileDir = _cursor.getString(_cursorIndexOfTargetFileDir);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpTargetFileMd5;
        if (_cursor.isNull(_cursorIndexOfTargetFileMd5)) {
          _tmpTargetFileMd5 = null;
        } else {
          _tmpTargetFileMd5 = _cursor.getString(_cursorIndexOfTargetFileMd5);
        }
        final long _tmpTargetFileSize;
        _tmpTargetFileSize = _cursor.getLong(_cursorIndexOfTargetFileSize);
        final int _tmpCheckType;
        _tmpCheckType = _cursor.getInt(_cursorIndexOfCheckType);
        final String _tmpOriginFilePath;
        if (_cursor.isNull(_cursorIndexOfOriginFilePath)) {
          _tmpOriginFilePath = null;
        } else {
          _tmpOriginFilePath = _cursor.getString(_cursorIndexOfOriginFilePath);
        }
        final String _tmpBaseFilePath;
        if (_cursor.isNull(_cursorIndexOfBaseFilePath)) {
          _tmpBaseFilePath = null;
        } else {
          _tmpBaseFilePath = _cursor.getString(_cursorIndexOfBaseFilePath);
        }
        final String _tmpBaseFileMd5;
        if (_cursor.isNull(_cursorIndexOfBaseFileMd5)) {
          _tmpBaseFileMd5 = null;
        } else {
          _tmpBaseFileMd5 = _cursor.getString(_cursorIndexOfBaseFileMd5);
        }
        final String _tmpPatchFilePath;
        if (_cursor.isNull(_cursorIndexOfPatchFilePath)) {
          _tmpPatchFilePath = null;
        } else {
          _tmpPatchFilePath = _cursor.getString(_cursorIndexOfPatchFilePath);
        }
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new PreloadDetailTaskEntity(_tmpTargetFilePath,_tmpTargetFileDir,_tmpType,_tmpTargetFileMd5,_tmpTargetFileSize,_tmpCheckType,_tmpOriginFilePath,_tmpBaseFilePath,_tmpBaseFileMd5,_tmpPatchFilePath,_tmpResult,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

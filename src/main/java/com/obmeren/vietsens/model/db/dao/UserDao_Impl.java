/*
 * Implements UserDao against the RoomDatabase it is given. insert binds one User into an INSERT OR
 * REPLACE statement inside a transaction. loadAll selects every row and rebuilds each User from
 * the cursor by column name. The insertion adapter is made once per DAO and serves every insert.
 */
package com.obmeren.vietsens.model.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obmeren.vietsens.model.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * UserDao over the User table, written in the form Room's processor gives its DAO classes.
 */
@SuppressWarnings("unchecked")
public final class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUser;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The bind positions follow the INSERT column list: 1 createdAt, 2 id, 3 name, 4 updatedAt.
    // Because of OR REPLACE, a User whose id already exists overwrites that row instead of
    // failing.
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // A null id binds NULL, and SQLite then gives the row the next id.
        return "INSERT OR REPLACE INTO `User`(`createdAt`,`id`,`name`,`updatedAt`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // A null string binds as NULL. For the NOT NULL text columns this makes the insert throw,
        // and the transaction in insert then rolls back.
        if (value.getCreatedAt() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCreatedAt());
        }
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUpdatedAt());
        }
      }
    };
  }

  @Override
  public void insert(User user) {
    // If bind or the insert throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every row in table order; an empty table gives an empty list, never null.
   */
  @Override
  public List<User> loadAll() {
    final String _sql = "SELECT * FROM User";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name, so their order in the select does not matter. A missing
      // column throws IllegalArgumentException.
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final User _item;
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final Long _tmpId;
        // Checked with isNull because getLong would turn NULL into 0, so a null id stays null
        // instead of becoming 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item = new User(_tmpCreatedAt,_tmpId,_tmpName,_tmpUpdatedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query is released even when building a User throws.
      _cursor.close();
      _statement.release();
    }
  }
}

/*
 * Stores cart items in the SQLite table cart_product through Room and reads them back as
 * CartProduct objects. The constructor builds three reusable statements on one RoomDatabase: an
 * insert-or-replace bound from eleven fields, a delete keyed on _id, and a delete of every row.
 * Each write runs in its own transaction that is marked successful only after the statement
 * completes, so a thrown exception rolls it back. Each read acquires a RoomSQLiteQuery, resolves
 * column indexes by name, copies rows into new CartProduct objects, and closes the cursor and
 * releases the query in a finally block.
 */
package com.obmeren.vietsens.model.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obmeren.vietsens.model.bean.CartProduct;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CartProductsDao_Impl implements CartProductsDao {
  /**
   * Database that every adapter and query here is bound to; it supplies the transactions and
   * cursors.
   */
  private final RoomDatabase __db;

  /**
   * Because the SQL is INSERT OR REPLACE, a row that conflicts with an existing key is replaced
   * instead of raising an error, so inserting the same key twice keeps the second call's values.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCartProduct;

  /**
   * Matches rows on _id alone; the other fields of the passed object play no part in which row is
   * removed.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCartProduct;

  /**
   * Reusable statement for deleteAllCart, taken with acquire and handed back with release around
   * each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCart;

  public CartProductsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Building the adapters runs no SQL; statements are only executed when a DAO method is called.
    this.__insertionAdapterOfCartProduct = new EntityInsertionAdapter<CartProduct>(__db) {
      @Override
      public String createQuery() {
        // Placeholder positions 1 to 11 follow this column list, so a column change must update
        // both this list and every index used in bind below.
        return "INSERT OR REPLACE INTO `cart_product`(`_id`,`name`,`vendorName`,`vendorId`,`price`,`quantity`,`createDate`,`image`,`district_id`,`province_id`,`weight`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CartProduct value) {
        // Text fields and the two Integer ids are bound as SQL NULL when absent; price, quantity,
        // createDate and weight are bound directly with no null check.
        if (value.get_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_id());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getVendorName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVendorName());
        }
        if (value.getVendorId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVendorId());
        }
        stmt.bindLong(5, value.getPrice());
        stmt.bindLong(6, value.getQuantity());
        stmt.bindLong(7, value.getCreateDate());
        if (value.getImage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImage());
        }
        if (value.getDistrict_id() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getDistrict_id());
        }
        if (value.getProvince_id() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getProvince_id());
        }
        stmt.bindLong(11, value.getWeight());
      }
    };
    this.__deletionAdapterOfCartProduct = new EntityDeletionOrUpdateAdapter<CartProduct>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `cart_product` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CartProduct value) {
        // A null _id binds NULL, and since "_id = NULL" is never true in SQL, deleting such an
        // object removes no row.
        if (value.get_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_id());
        }
      }
    };
    this.__preparedStmtOfDeleteAllCart = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every cart row is removed.
        final String _query = "DELETE FROM cart_product";
        return _query;
      }
    };
  }

  @Override
  public void insert(CartProduct product) {
    // setTransactionSuccessful comes after the insert; if the insert throws, endTransaction in
    // finally runs without it and the change is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCartProduct.insert(product);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(CartProduct product) {
    __db.beginTransaction();
    try {
      // If no row has this _id, the delete affects nothing and no error is raised.
      __deletionAdapterOfCartProduct.handle(product);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllCart() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCart.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllCart.release(_stmt);
    }
  }

  @Override
  public List<CartProduct> getAll() {
    // Newest first: a row with createDate 200 is returned before one with createDate 100.
    final String _sql = "SELECT * FROM cart_product order by createDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up once before the loop; getColumnIndexOrThrow throws if a named column
      // is absent from the result set.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfVendorName = _cursor.getColumnIndexOrThrow("vendorName");
      final int _cursorIndexOfVendorId = _cursor.getColumnIndexOrThrow("vendorId");
      final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("createDate");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfDistrictId = _cursor.getColumnIndexOrThrow("district_id");
      final int _cursorIndexOfProvinceId = _cursor.getColumnIndexOrThrow("province_id");
      final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
      // Sized to the row count; an empty table yields an empty list, not null.
      final List<CartProduct> _result = new ArrayList<CartProduct>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CartProduct _item;
        final String _tmp_id;
        _tmp_id = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpVendorName;
        _tmpVendorName = _cursor.getString(_cursorIndexOfVendorName);
        final String _tmpVendorId;
        _tmpVendorId = _cursor.getString(_cursorIndexOfVendorId);
        final int _tmpPrice;
        _tmpPrice = _cursor.getInt(_cursorIndexOfPrice);
        final int _tmpQuantity;
        _tmpQuantity = _cursor.getInt(_cursorIndexOfQuantity);
        final long _tmpCreateDate;
        _tmpCreateDate = _cursor.getLong(_cursorIndexOfCreateDate);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final Integer _tmpDistrict_id;
        // isNull is checked first because getInt alone cannot tell a stored NULL from 0, and these
        // ids are kept as nullable Integer.
        if (_cursor.isNull(_cursorIndexOfDistrictId)) {
          _tmpDistrict_id = null;
        } else {
          _tmpDistrict_id = _cursor.getInt(_cursorIndexOfDistrictId);
        }
        final Integer _tmpProvince_id;
        if (_cursor.isNull(_cursorIndexOfProvinceId)) {
          _tmpProvince_id = null;
        } else {
          _tmpProvince_id = _cursor.getInt(_cursorIndexOfProvinceId);
        }
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        // Values are passed by position, so this order must match the CartProduct constructor's
        // parameter order.
        _item = new CartProduct(_tmp_id,_tmpName,_tmpVendorName,_tmpVendorId,_tmpPrice,_tmpQuantity,_tmpCreateDate,_tmpImage,_tmpDistrict_id,_tmpProvince_id,_tmpWeight);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if reading a row throws, so the cursor is always closed and the query returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CartProduct getProductById(final String _id) {
    final String _sql = "SELECT * FROM cart_product WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, which the equality test never matches, so the method then
    // returns null.
    if (_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfVendorName = _cursor.getColumnIndexOrThrow("vendorName");
      final int _cursorIndexOfVendorId = _cursor.getColumnIndexOrThrow("vendorId");
      final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("createDate");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfDistrictId = _cursor.getColumnIndexOrThrow("district_id");
      final int _cursorIndexOfProvinceId = _cursor.getColumnIndexOrThrow("province_id");
      final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
      final CartProduct _result;
      // Only the first row is read; when no row matches, the result is null, not an exception.
      if(_cursor.moveToFirst()) {
        final String _tmp_id;
        _tmp_id = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpVendorName;
        _tmpVendorName = _cursor.getString(_cursorIndexOfVendorName);
        final String _tmpVendorId;
        _tmpVendorId = _cursor.getString(_cursorIndexOfVendorId);
        final int _tmpPrice;
        _tmpPrice = _cursor.getInt(_cursorIndexOfPrice);
        final int _tmpQuantity;
        _tmpQuantity = _cursor.getInt(_cursorIndexOfQuantity);
        final long _tmpCreateDate;
        _tmpCreateDate = _cursor.getLong(_cursorIndexOfCreateDate);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final Integer _tmpDistrict_id;
        // Same NULL handling as in getAll, keeping an absent district or province id as null
        // rather than 0.
        if (_cursor.isNull(_cursorIndexOfDistrictId)) {
          _tmpDistrict_id = null;
        } else {
          _tmpDistrict_id = _cursor.getInt(_cursorIndexOfDistrictId);
        }
        final Integer _tmpProvince_id;
        if (_cursor.isNull(_cursorIndexOfProvinceId)) {
          _tmpProvince_id = null;
        } else {
          _tmpProvince_id = _cursor.getInt(_cursorIndexOfProvinceId);
        }
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        _result = new CartProduct(_tmp_id,_tmpName,_tmpVendorName,_tmpVendorId,_tmpPrice,_tmpQuantity,_tmpCreateDate,_tmpImage,_tmpDistrict_id,_tmpProvince_id,_tmpWeight);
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
  public int getCount() {
    // COUNT(*) yields exactly one row, 0 for an empty table; the fallback below only covers a
    // cursor with no rows at all.
    final String _sql = "SELECT COUNT(*) FROM cart_product";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is the sole column of the COUNT(*) result.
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
}

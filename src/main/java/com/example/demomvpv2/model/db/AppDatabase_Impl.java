/*
 * Supplies the working database behind AppDatabase. createOpenHelper wraps a RoomOpenHelper around
 * a delegate that creates the cart_product and User tables, checks them against the expected
 * column layout on every open, and runs the registered callbacks. The SQLite helper itself comes
 * from the configuration's factory. createInvalidationTracker watches the same two tables. The DAO
 * accessors build each DAO once and then return that same instance, and clearAllTables empties
 * both tables together and then compacts the file.
 */
package com.example.demomvpv2.model.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.obmeren.vietsens.model.db.dao.CartProductsDao;
import com.obmeren.vietsens.model.db.dao.CartProductsDao_Impl;
import com.obmeren.vietsens.model.db.dao.UserDao;
import com.obmeren.vietsens.model.db.dao.UserDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * AppDatabase in the form Room's processor gives it (Room runtime 2.2.5); Room.databaseBuilder
 * finds this class by the name AppDatabase_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * MD5 of the two CREATE TABLE statements below. Room stores it in room_master_table and refuses
   * to open a file whose stored hash differs, so it must change whenever the schema does (and the
   * version with it).
   */
  private static final String IDENTITY_HASH = "bdc45a800ea82f034ef1931a99fcd548";

  // The columns here must match the TableInfo built in onValidateSchema in type, NOT NULL flag and
  // primary-key position, or every later open of the file fails. For example, image, district_id
  // and province_id are the only nullable columns, and both places mark them so.
  private static final String CREATE_CART_PRODUCT = "CREATE TABLE IF NOT EXISTS `cart_product` (`_id` TEXT NOT NULL, `name` TEXT NOT NULL, `vendorName` TEXT NOT NULL, `vendorId` TEXT NOT NULL, `price` INTEGER NOT NULL, `quantity` INTEGER NOT NULL, `createDate` INTEGER NOT NULL, `image` TEXT, `district_id` INTEGER, `province_id` INTEGER, `weight` INTEGER NOT NULL, PRIMARY KEY(`_id`))";

  // id has no NOT NULL, which is why its validation entry says notNull false with key position 1.
  // The three TEXT columns are NOT NULL, so a User with a null name, createdAt or updatedAt fails
  // on insert.
  private static final String CREATE_USER = "CREATE TABLE IF NOT EXISTS `User` (`createdAt` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL, `updatedAt` TEXT NOT NULL)";

  // Volatile so the unlocked null check in cartProductsDao sees an instance that another thread
  // has fully built. It is set once and never cleared.
  private volatile CartProductsDao _cartProductsDao;

  private volatile UserDao _userDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 given to the Delegate is the schema version checked against the file. The two
    // IDENTITY_HASH arguments are the current and legacy hashes checked against room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only for a fresh file. The tables come first, then room_master_table with the hash,
        // so the next open's hash check finds it.
        _db.execSQL(CREATE_CART_PRODUCT);
        _db.execSQL(CREATE_USER);
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when a migration is destructive: every cart and user row is lost, and then the
        // registered callbacks are told.
        _db.execSQL("DROP TABLE IF EXISTS `cart_product`");
        _db.execSQL("DROP TABLE IF EXISTS `User`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database and the invalidation tracker are set before the user callbacks run, so a
        // callback that queries already finds both in place.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      /**
       * Compares each table in the file with the columns the beans map to; a difference fails the
       * open instead of letting a DAO read the wrong columns.
       */
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives the name, SQL type, NOT NULL flag, primary-key position (0 means not
        // in the key) and default. Here _id is the only key column.
        final HashMap<String, TableInfo.Column> _columnsCartProduct = new HashMap<String, TableInfo.Column>(11);
        _columnsCartProduct.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartProduct.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartProduct.put("vendorName", new TableInfo.Column("vendorName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartProduct.put("vendorId", new TableInfo.Column("vendorId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartProduct.put("price", new TableInfo.Column("price", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartProduct.put("quantity", new TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartProduct.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartProduct.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartProduct.put("district_id", new TableInfo.Column("district_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartProduct.put("province_id", new TableInfo.Column("province_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartProduct.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCartProduct = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCartProduct = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCartProduct = new TableInfo("cart_product", _columnsCartProduct, _foreignKeysCartProduct, _indicesCartProduct);
        // TableInfo.read collects the live columns, foreign keys and indices. One missing, extra
        // or retyped column makes equals false, and a failed result is returned with both
        // descriptions.
        final TableInfo _existingCartProduct = TableInfo.read(_db, "cart_product");
        if (! _infoCartProduct.equals(_existingCartProduct)) {
          return new RoomOpenHelper.ValidationResult(false, "cart_product(com.obmeren.vietsens.model.bean.CartProduct).\n"
                  + " Expected:\n" + _infoCartProduct + "\n"
                  + " Found:\n" + _existingCartProduct);
        }
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(4);
        _columnsUser.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Key position 1 with notNull false, matching the CREATE statement, which gives id no NOT
        // NULL.
        _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "User");
        if (! _infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "User(com.obmeren.vietsens.model.bean.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "cart_product","User");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the work below blocks on writes.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Both deletes share one transaction. If the second one throws, the first is rolled back
      // too.
      _db.execSQL("DELETE FROM `cart_product`");
      _db.execSQL("DELETE FROM `User`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint moves write-ahead log pages into the main file before VACUUM shrinks
      // it. VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CartProductsDao cartProductsDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists. The repeated check
    // inside the lock stops two racing threads from each building one.
    if (_cartProductsDao != null) {
      return _cartProductsDao;
    } else {
      synchronized(this) {
        if(_cartProductsDao == null) {
          _cartProductsDao = new CartProductsDao_Impl(this);
        }
        return _cartProductsDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    // Same double-checked pattern as cartProductsDao, here for UserDao_Impl.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }
}

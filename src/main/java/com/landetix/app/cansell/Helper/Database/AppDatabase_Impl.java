/*
 * Sets up a Room database of six tables (categoryModel, Item, AddressItem, cityModel,
 * universityModel, appearanceModel) and hands out one shared AppDao. Method b wraps an anonymous
 * l.a_2 callback in l, together with two fixed hash strings, and passes the result through a
 * builder to the object in configuration.a, which returns the open helper. The callback's methods
 * create the tables, drop them, forward events to the callbacks held in field c, store the opened
 * database in field a, and compare each live table with a hard-coded description. Method c lists
 * the same six table names for g, with no shadow tables or views. getAppDao lazily creates a
 * single AppDao_Impl under a lock.
 */
package com.landetix.app.cansell.Helper.Database;

import androidx.room.b.c_2;
import androidx.room.g;
import androidx.room.j;
import androidx.room.l;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Cached DAO, created by the first getAppDao call. It is volatile so that the unlocked read in
  // getAppDao sees an instance that another thread has already fully published.
  private volatile AppDao _appDao;

  // Builds the open helper. All schema work lives in the anonymous callback below, and l receives
  // that callback plus two fixed hash strings. The first of those strings is the same literal that
  // b writes into room_master_table.
  @Override
  protected androidx.i.a.c_2 b(final androidx.room.a_2 configuration) {
    final l _openHelper = new l(configuration, new l.a_2(5) {
      // Runs the DDL for a fresh database: the six entity tables, each keyed by a single INTEGER
      // column, then room_master_table. IF NOT EXISTS turns each CREATE into a no-op for a table
      // that is already present. INSERT OR REPLACE with a fixed id keeps room_master_table at one
      // row for that id instead of failing on a repeated run.
      @Override
      public void b(final androidx.i.a.b_2 _db) {
        // Every categoryModel column is NOT NULL. parentID has no FOREIGN KEY clause, so the
        // database does not check that it names an existing row.
        _db.c("CREATE TABLE IF NOT EXISTS `categoryModel` (`itemID` INTEGER NOT NULL, `name` TEXT NOT NULL, `position` INTEGER NOT NULL, `description` TEXT NOT NULL, `parentID` INTEGER NOT NULL, `updateAt` TEXT NOT NULL, `logo` TEXT NOT NULL, `isHasChild` INTEGER NOT NULL, PRIMARY KEY(`itemID`))");
        // Item has 38 NOT NULL columns up to stateID, then 31 nullable ones. The nullable block
        // repeats all sixteen AddressItem columns under the same names and types, followed by shop
        // columns, extra-info columns and addressItems as a single TEXT column. The only
        // constraint is the itemID primary key.
        _db.c("CREATE TABLE IF NOT EXISTS `Item` (`itemID` INTEGER NOT NULL, `code` TEXT NOT NULL, `itemName` TEXT NOT NULL, `description` TEXT NOT NULL, `updateAt` TEXT NOT NULL, `created_at` TEXT NOT NULL, `offPrice` INTEGER NOT NULL, `price` INTEGER NOT NULL, `role_id` INTEGER NOT NULL, `buy` INTEGER NOT NULL, `addressId` INTEGER NOT NULL, `verify` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `state` TEXT NOT NULL, `sell_status` INTEGER NOT NULL, `picLink` TEXT NOT NULL, `address` TEXT NOT NULL, `appearance` INTEGER NOT NULL, `date` INTEGER NOT NULL, `bookVersion` TEXT NOT NULL, `author` TEXT NOT NULL, `front_cover` TEXT NOT NULL, `back_cover` TEXT NOT NULL, `bookPublisher` TEXT NOT NULL, `translator` TEXT NOT NULL, `seller` TEXT NOT NULL, `sellerID` INTEGER NOT NULL, `view` INTEGER NOT NULL, `bookDesc` TEXT NOT NULL, `status` INTEGER NOT NULL, `universityTXT` TEXT NOT NULL, `locationTXT` TEXT NOT NULL, `appearanceTXT` TEXT NOT NULL, `categoryTXT` TEXT NOT NULL, `university` INTEGER NOT NULL, `cityID` INTEGER NOT NULL, `stateID` INTEGER NOT NULL, `address_Id` INTEGER, `address_name` TEXT, `firstname` TEXT, `lastname` TEXT, `city_id` INTEGER, `roleId` INTEGER, `state_id` INTEGER, `university_id` INTEGER, `user_id` INTEGER, `addressContent` TEXT, `phoneN` TEXT, `mobileN` TEXT, `telegramN` TEXT, `google_lat` REAL, `google_lng` REAL, `selected` INTEGER, `shopName` TEXT, `shopDescription` TEXT, `workHours` TEXT, `shop_cityID` INTEGER, `shop_picLink` TEXT, `shop_updateAt` TEXT, `shop_stateID` INTEGER, `shop_district` TEXT, `shopID` INTEGER, `extraInfoColor` TEXT, `extraInfoText` TEXT, `managerName` TEXT, `paymentMethod` TEXT, `siteAddress` TEXT, `addressItems` TEXT, PRIMARY KEY(`itemID`))");
        // AddressItem has the same sixteen columns as Item's nullable address block, but here
        // every column is NOT NULL and address_Id is the key. google_lat and google_lng are REAL,
        // the only floating-point columns in the schema apart from their copies in Item.
        _db.c("CREATE TABLE IF NOT EXISTS `AddressItem` (`address_Id` INTEGER NOT NULL, `address_name` TEXT NOT NULL, `firstname` TEXT NOT NULL, `lastname` TEXT NOT NULL, `city_id` INTEGER NOT NULL, `roleId` INTEGER NOT NULL, `state_id` INTEGER NOT NULL, `university_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `addressContent` TEXT NOT NULL, `phoneN` TEXT NOT NULL, `mobileN` TEXT NOT NULL, `telegramN` TEXT NOT NULL, `google_lat` REAL NOT NULL, `google_lng` REAL NOT NULL, `selected` INTEGER NOT NULL, PRIMARY KEY(`address_Id`))");
        _db.c("CREATE TABLE IF NOT EXISTS `cityModel` (`itemID` INTEGER NOT NULL, `name` TEXT NOT NULL, `stateID` INTEGER NOT NULL, `stateName` TEXT NOT NULL, PRIMARY KEY(`itemID`))");
        _db.c("CREATE TABLE IF NOT EXISTS `universityModel` (`itemID` INTEGER NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`itemID`))");
        _db.c("CREATE TABLE IF NOT EXISTS `appearanceModel` (`itemID` INTEGER NOT NULL, `name` TEXT NOT NULL, `position` INTEGER NOT NULL, `description` TEXT NOT NULL, PRIMARY KEY(`itemID`))");
        // room_master_table is created last and holds one hash row under a fixed id. It is not
        // dropped by a and is not listed in c(), so it outlives a drop of the entity tables.
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6b5214adbc2f44266c9811025779bed3\")");
      }

      // Drops only the six entity tables. IF EXISTS lets this run even when some tables are
      // already gone, and because no table declares a foreign key the drop order has no effect.
      @Override
      public void a(final androidx.i.a.b_2 _db) {
        _db.c("DROP TABLE IF EXISTS `categoryModel`");
        _db.c("DROP TABLE IF EXISTS `Item`");
        _db.c("DROP TABLE IF EXISTS `AddressItem`");
        _db.c("DROP TABLE IF EXISTS `cityModel`");
        _db.c("DROP TABLE IF EXISTS `universityModel`");
        _db.c("DROP TABLE IF EXISTS `appearanceModel`");
      }

      // Calls a(_db) on each entry of the callback list in field c, casting each entry to j.b_2. A
      // null list means no callbacks, and the loop is skipped. The size is read once before the
      // loop starts.
      @Override
      protected void d(final androidx.i.a.b_2 _db) {
        if (AppDatabase_Impl.this.c != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.c.size(); _i < _size; _i++) {
            ((j.b_2) AppDatabase_Impl.this.c.get(_i)).a(_db);
          }
        }
      }

      // Field a is assigned before this.a(_db) and before any callback's b runs. Anything those
      // calls reach through field a therefore already sees the opened database.
      @Override
      public void c(final androidx.i.a.b_2 _db) {
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.a(_db);
        if (AppDatabase_Impl.this.c != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.c.size(); _i < _size; _i++) {
            ((j.b_2) AppDatabase_Impl.this.c.get(_i)).b(_db);
          }
        }
      }

      // Does nothing itself except forward the database to androidx.room.b.b_2.a.
      @Override
      public void f(final androidx.i.a.b_2 _db) {
        androidx.room.b.b_2.a(_db);
      }

      // Checks the live tables one at a time, in the order they are created in b. For each table
      // it builds the expected columns from name, SQL type, a not-null flag that mirrors the NOT
      // NULL markers in b, and a last argument that is 1 only for the PRIMARY KEY column. Each
      // table's foreign-key and index sets are empty. Any edit to a CREATE statement in b must be
      // mirrored here, or the check for that table fails.
      @Override
      protected void e(final androidx.i.a.b_2 _db) {
        // The initial capacity of 8 equals the number of put calls that follow. Each later map
        // follows the same rule: 69, 16, 4, 2 and 4.
        final HashMap<String, c_2.a_2> _columnsCategoryModel = new HashMap<String, c_2.a_2>(8);
        _columnsCategoryModel.put("itemID", new c_2.a_2("itemID", "INTEGER", true, 1));
        _columnsCategoryModel.put("name", new c_2.a_2("name", "TEXT", true, 0));
        _columnsCategoryModel.put("position", new c_2.a_2("position", "INTEGER", true, 0));
        _columnsCategoryModel.put("description", new c_2.a_2("description", "TEXT", true, 0));
        _columnsCategoryModel.put("parentID", new c_2.a_2("parentID", "INTEGER", true, 0));
        _columnsCategoryModel.put("updateAt", new c_2.a_2("updateAt", "TEXT", true, 0));
        _columnsCategoryModel.put("logo", new c_2.a_2("logo", "TEXT", true, 0));
        _columnsCategoryModel.put("isHasChild", new c_2.a_2("isHasChild", "INTEGER", true, 0));
        // Both sets stay empty because b declares no FOREIGN KEY clauses and no CREATE INDEX
        // statements for this table.
        final HashSet<c_2.b_2> _foreignKeysCategoryModel = new HashSet<c_2.b_2>(0);
        final HashSet<c_2.d> _indicesCategoryModel = new HashSet<c_2.d>(0);
        final c_2 _infoCategoryModel = new c_2("categoryModel", _columnsCategoryModel, _foreignKeysCategoryModel, _indicesCategoryModel);
        // c_2.a reads the live description of the named table from _db. equals then compares it
        // with the expected description built above.
        final c_2 _existingCategoryModel = c_2.a(_db, "categoryModel");
        // The first mismatch throws at once, so the tables after it are never checked. The message
        // names the model class and prints the expected and found descriptions one after the
        // other.
        if (!_infoCategoryModel.equals(_existingCategoryModel)) {
          throw new IllegalStateException("Migration didn't properly handle categoryModel(com.landetix.app.cansell.Helper.Model.categoryModel).\n"
                  + " Expected:\n" + _infoCategoryModel + "\n"
                  + " Found:\n" + _existingCategoryModel);
        }
        // From this point, Item's 69 expected columns follow the CREATE statement in b field for
        // field. The first 38 pass true for not-null.
        final HashMap<String, c_2.a_2> _columnsItem = new HashMap<String, c_2.a_2>(69);
        _columnsItem.put("itemID", new c_2.a_2("itemID", "INTEGER", true, 1));
        _columnsItem.put("code", new c_2.a_2("code", "TEXT", true, 0));
        _columnsItem.put("itemName", new c_2.a_2("itemName", "TEXT", true, 0));
        _columnsItem.put("description", new c_2.a_2("description", "TEXT", true, 0));
        _columnsItem.put("updateAt", new c_2.a_2("updateAt", "TEXT", true, 0));
        _columnsItem.put("created_at", new c_2.a_2("created_at", "TEXT", true, 0));
        _columnsItem.put("offPrice", new c_2.a_2("offPrice", "INTEGER", true, 0));
        _columnsItem.put("price", new c_2.a_2("price", "INTEGER", true, 0));
        _columnsItem.put("role_id", new c_2.a_2("role_id", "INTEGER", true, 0));
        _columnsItem.put("buy", new c_2.a_2("buy", "INTEGER", true, 0));
        _columnsItem.put("addressId", new c_2.a_2("addressId", "INTEGER", true, 0));
        _columnsItem.put("verify", new c_2.a_2("verify", "INTEGER", true, 0));
        _columnsItem.put("categoryId", new c_2.a_2("categoryId", "INTEGER", true, 0));
        _columnsItem.put("isSelected", new c_2.a_2("isSelected", "INTEGER", true, 0));
        _columnsItem.put("state", new c_2.a_2("state", "TEXT", true, 0));
        _columnsItem.put("sell_status", new c_2.a_2("sell_status", "INTEGER", true, 0));
        _columnsItem.put("picLink", new c_2.a_2("picLink", "TEXT", true, 0));
        _columnsItem.put("address", new c_2.a_2("address", "TEXT", true, 0));
        _columnsItem.put("appearance", new c_2.a_2("appearance", "INTEGER", true, 0));
        _columnsItem.put("date", new c_2.a_2("date", "INTEGER", true, 0));
        _columnsItem.put("bookVersion", new c_2.a_2("bookVersion", "TEXT", true, 0));
        _columnsItem.put("author", new c_2.a_2("author", "TEXT", true, 0));
        _columnsItem.put("front_cover", new c_2.a_2("front_cover", "TEXT", true, 0));
        _columnsItem.put("back_cover", new c_2.a_2("back_cover", "TEXT", true, 0));
        _columnsItem.put("bookPublisher", new c_2.a_2("bookPublisher", "TEXT", true, 0));
        _columnsItem.put("translator", new c_2.a_2("translator", "TEXT", true, 0));
        _columnsItem.put("seller", new c_2.a_2("seller", "TEXT", true, 0));
        _columnsItem.put("sellerID", new c_2.a_2("sellerID", "INTEGER", true, 0));
        _columnsItem.put("view", new c_2.a_2("view", "INTEGER", true, 0));
        _columnsItem.put("bookDesc", new c_2.a_2("bookDesc", "TEXT", true, 0));
        _columnsItem.put("status", new c_2.a_2("status", "INTEGER", true, 0));
        _columnsItem.put("universityTXT", new c_2.a_2("universityTXT", "TEXT", true, 0));
        _columnsItem.put("locationTXT", new c_2.a_2("locationTXT", "TEXT", true, 0));
        _columnsItem.put("appearanceTXT", new c_2.a_2("appearanceTXT", "TEXT", true, 0));
        _columnsItem.put("categoryTXT", new c_2.a_2("categoryTXT", "TEXT", true, 0));
        _columnsItem.put("university", new c_2.a_2("university", "INTEGER", true, 0));
        _columnsItem.put("cityID", new c_2.a_2("cityID", "INTEGER", true, 0));
        _columnsItem.put("stateID", new c_2.a_2("stateID", "INTEGER", true, 0));
        // From address_Id onward the not-null flag is false, matching the Item columns that b
        // declares without NOT NULL. address_Id is not a key in Item, so its last argument is 0,
        // unlike in the AddressItem check below.
        _columnsItem.put("address_Id", new c_2.a_2("address_Id", "INTEGER", false, 0));
        _columnsItem.put("address_name", new c_2.a_2("address_name", "TEXT", false, 0));
        _columnsItem.put("firstname", new c_2.a_2("firstname", "TEXT", false, 0));
        _columnsItem.put("lastname", new c_2.a_2("lastname", "TEXT", false, 0));
        _columnsItem.put("city_id", new c_2.a_2("city_id", "INTEGER", false, 0));
        _columnsItem.put("roleId", new c_2.a_2("roleId", "INTEGER", false, 0));
        _columnsItem.put("state_id", new c_2.a_2("state_id", "INTEGER", false, 0));
        _columnsItem.put("university_id", new c_2.a_2("university_id", "INTEGER", false, 0));
        _columnsItem.put("user_id", new c_2.a_2("user_id", "INTEGER", false, 0));
        _columnsItem.put("addressContent", new c_2.a_2("addressContent", "TEXT", false, 0));
        _columnsItem.put("phoneN", new c_2.a_2("phoneN", "TEXT", false, 0));
        _columnsItem.put("mobileN", new c_2.a_2("mobileN", "TEXT", false, 0));
        _columnsItem.put("telegramN", new c_2.a_2("telegramN", "TEXT", false, 0));
        _columnsItem.put("google_lat", new c_2.a_2("google_lat", "REAL", false, 0));
        _columnsItem.put("google_lng", new c_2.a_2("google_lng", "REAL", false, 0));
        _columnsItem.put("selected", new c_2.a_2("selected", "INTEGER", false, 0));
        // These shop and extra-info columns, along with addressItems, appear in no other table.
        // They are checked only here, all as nullable.
        _columnsItem.put("shopName", new c_2.a_2("shopName", "TEXT", false, 0));
        _columnsItem.put("shopDescription", new c_2.a_2("shopDescription", "TEXT", false, 0));
        _columnsItem.put("workHours", new c_2.a_2("workHours", "TEXT", false, 0));
        _columnsItem.put("shop_cityID", new c_2.a_2("shop_cityID", "INTEGER", false, 0));
        _columnsItem.put("shop_picLink", new c_2.a_2("shop_picLink", "TEXT", false, 0));
        _columnsItem.put("shop_updateAt", new c_2.a_2("shop_updateAt", "TEXT", false, 0));
        _columnsItem.put("shop_stateID", new c_2.a_2("shop_stateID", "INTEGER", false, 0));
        _columnsItem.put("shop_district", new c_2.a_2("shop_district", "TEXT", false, 0));
        _columnsItem.put("shopID", new c_2.a_2("shopID", "INTEGER", false, 0));
        _columnsItem.put("extraInfoColor", new c_2.a_2("extraInfoColor", "TEXT", false, 0));
        _columnsItem.put("extraInfoText", new c_2.a_2("extraInfoText", "TEXT", false, 0));
        _columnsItem.put("managerName", new c_2.a_2("managerName", "TEXT", false, 0));
        _columnsItem.put("paymentMethod", new c_2.a_2("paymentMethod", "TEXT", false, 0));
        _columnsItem.put("siteAddress", new c_2.a_2("siteAddress", "TEXT", false, 0));
        _columnsItem.put("addressItems", new c_2.a_2("addressItems", "TEXT", false, 0));
        final HashSet<c_2.b_2> _foreignKeysItem = new HashSet<c_2.b_2>(0);
        final HashSet<c_2.d> _indicesItem = new HashSet<c_2.d>(0);
        final c_2 _infoItem = new c_2("Item", _columnsItem, _foreignKeysItem, _indicesItem);
        final c_2 _existingItem = c_2.a(_db, "Item");
        if (!_infoItem.equals(_existingItem)) {
          throw new IllegalStateException("Migration didn't properly handle Item(com.landetix.app.cansell.Helper.Model.Item).\n"
                  + " Expected:\n" + _infoItem + "\n"
                  + " Found:\n" + _existingItem);
        }
        // AddressItem is checked with the same sixteen names and types as Item's address block,
        // but every flag here is true and address_Id carries 1 as the key column.
        final HashMap<String, c_2.a_2> _columnsAddressItem = new HashMap<String, c_2.a_2>(16);
        _columnsAddressItem.put("address_Id", new c_2.a_2("address_Id", "INTEGER", true, 1));
        _columnsAddressItem.put("address_name", new c_2.a_2("address_name", "TEXT", true, 0));
        _columnsAddressItem.put("firstname", new c_2.a_2("firstname", "TEXT", true, 0));
        _columnsAddressItem.put("lastname", new c_2.a_2("lastname", "TEXT", true, 0));
        _columnsAddressItem.put("city_id", new c_2.a_2("city_id", "INTEGER", true, 0));
        _columnsAddressItem.put("roleId", new c_2.a_2("roleId", "INTEGER", true, 0));
        _columnsAddressItem.put("state_id", new c_2.a_2("state_id", "INTEGER", true, 0));
        _columnsAddressItem.put("university_id", new c_2.a_2("university_id", "INTEGER", true, 0));
        _columnsAddressItem.put("user_id", new c_2.a_2("user_id", "INTEGER", true, 0));
        _columnsAddressItem.put("addressContent", new c_2.a_2("addressContent", "TEXT", true, 0));
        _columnsAddressItem.put("phoneN", new c_2.a_2("phoneN", "TEXT", true, 0));
        _columnsAddressItem.put("mobileN", new c_2.a_2("mobileN", "TEXT", true, 0));
        _columnsAddressItem.put("telegramN", new c_2.a_2("telegramN", "TEXT", true, 0));
        _columnsAddressItem.put("google_lat", new c_2.a_2("google_lat", "REAL", true, 0));
        _columnsAddressItem.put("google_lng", new c_2.a_2("google_lng", "REAL", true, 0));
        _columnsAddressItem.put("selected", new c_2.a_2("selected", "INTEGER", true, 0));
        final HashSet<c_2.b_2> _foreignKeysAddressItem = new HashSet<c_2.b_2>(0);
        final HashSet<c_2.d> _indicesAddressItem = new HashSet<c_2.d>(0);
        final c_2 _infoAddressItem = new c_2("AddressItem", _columnsAddressItem, _foreignKeysAddressItem, _indicesAddressItem);
        final c_2 _existingAddressItem = c_2.a(_db, "AddressItem");
        if (!_infoAddressItem.equals(_existingAddressItem)) {
          throw new IllegalStateException("Migration didn't properly handle AddressItem(com.landetix.app.cansell.Helper.Model.AddressItem).\n"
                  + " Expected:\n" + _infoAddressItem + "\n"
                  + " Found:\n" + _existingAddressItem);
        }
        // cityModel stores stateID and stateName side by side as ordinary NOT NULL columns, with
        // itemID as the key.
        final HashMap<String, c_2.a_2> _columnsCityModel = new HashMap<String, c_2.a_2>(4);
        _columnsCityModel.put("itemID", new c_2.a_2("itemID", "INTEGER", true, 1));
        _columnsCityModel.put("name", new c_2.a_2("name", "TEXT", true, 0));
        _columnsCityModel.put("stateID", new c_2.a_2("stateID", "INTEGER", true, 0));
        _columnsCityModel.put("stateName", new c_2.a_2("stateName", "TEXT", true, 0));
        final HashSet<c_2.b_2> _foreignKeysCityModel = new HashSet<c_2.b_2>(0);
        final HashSet<c_2.d> _indicesCityModel = new HashSet<c_2.d>(0);
        final c_2 _infoCityModel = new c_2("cityModel", _columnsCityModel, _foreignKeysCityModel, _indicesCityModel);
        final c_2 _existingCityModel = c_2.a(_db, "cityModel");
        if (!_infoCityModel.equals(_existingCityModel)) {
          throw new IllegalStateException("Migration didn't properly handle cityModel(com.landetix.app.cansell.Helper.Model.cityModel).\n"
                  + " Expected:\n" + _infoCityModel + "\n"
                  + " Found:\n" + _existingCityModel);
        }
        // universityModel is the smallest table, with only the itemID key and name.
        final HashMap<String, c_2.a_2> _columnsUniversityModel = new HashMap<String, c_2.a_2>(2);
        _columnsUniversityModel.put("itemID", new c_2.a_2("itemID", "INTEGER", true, 1));
        _columnsUniversityModel.put("name", new c_2.a_2("name", "TEXT", true, 0));
        final HashSet<c_2.b_2> _foreignKeysUniversityModel = new HashSet<c_2.b_2>(0);
        final HashSet<c_2.d> _indicesUniversityModel = new HashSet<c_2.d>(0);
        final c_2 _infoUniversityModel = new c_2("universityModel", _columnsUniversityModel, _foreignKeysUniversityModel, _indicesUniversityModel);
        final c_2 _existingUniversityModel = c_2.a(_db, "universityModel");
        if (!_infoUniversityModel.equals(_existingUniversityModel)) {
          throw new IllegalStateException("Migration didn't properly handle universityModel(com.landetix.app.cansell.Helper.Model.universityModel).\n"
                  + " Expected:\n" + _infoUniversityModel + "\n"
                  + " Found:\n" + _existingUniversityModel);
        }
        // appearanceModel has the same four columns, in the same order, as the first four of
        // categoryModel: itemID, name, position and description.
        final HashMap<String, c_2.a_2> _columnsAppearanceModel = new HashMap<String, c_2.a_2>(4);
        _columnsAppearanceModel.put("itemID", new c_2.a_2("itemID", "INTEGER", true, 1));
        _columnsAppearanceModel.put("name", new c_2.a_2("name", "TEXT", true, 0));
        _columnsAppearanceModel.put("position", new c_2.a_2("position", "INTEGER", true, 0));
        _columnsAppearanceModel.put("description", new c_2.a_2("description", "TEXT", true, 0));
        final HashSet<c_2.b_2> _foreignKeysAppearanceModel = new HashSet<c_2.b_2>(0);
        final HashSet<c_2.d> _indicesAppearanceModel = new HashSet<c_2.d>(0);
        final c_2 _infoAppearanceModel = new c_2("appearanceModel", _columnsAppearanceModel, _foreignKeysAppearanceModel, _indicesAppearanceModel);
        final c_2 _existingAppearanceModel = c_2.a(_db, "appearanceModel");
        if (!_infoAppearanceModel.equals(_existingAppearanceModel)) {
          throw new IllegalStateException("Migration didn't properly handle appearanceModel(com.landetix.app.cansell.Helper.Model.appearanceModel).\n"
                  + " Expected:\n" + _infoAppearanceModel + "\n"
                  + " Found:\n" + _existingAppearanceModel);
        }
      }

      // Has an empty body, so calling it changes nothing for this database.
      @Override
      public void g(final androidx.i.a.b_2 _db) {
      }
    }, "6b5214adbc2f44266c9811025779bed3", "21475c605b2f0d5ae77cef7397d20351");
    // Chains configuration.b, configuration.c and the open helper into a single configuration
    // object. The final a() with no arguments ends the chain and produces it.
    final androidx.i.a.c_2.b_2 _sqliteConfig = androidx.i.a.c_2.b_2.a(configuration.b)
        .a(configuration.c)
        .a(_openHelper)
        .a();
    // The object held in configuration.a builds the helper from that configuration, and b returns
    // it unchanged.
    final androidx.i.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  // Passes no shadow tables and no views to g, together with the six entity table names in the
  // same order as the CREATE statements in b. room_master_table is not included.
  @Override
  protected g c() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new g(this, _shadowTablesMap, _viewTables, "categoryModel","Item","AddressItem","cityModel","universityModel","appearanceModel");
  }

  // Uses double-checked locking. The fast path returns the cached DAO without taking a lock.
  // Otherwise it locks this database and checks again, so two threads racing on the first call
  // still create only one AppDao_Impl, and both receive it.
  @Override
  public AppDao getAppDao() {
    if (_appDao != null) {
      return _appDao;
    } else {
      synchronized(this) {
        if(_appDao == null) {
          _appDao = new AppDao_Impl(this);
        }
        return _appDao;
      }
    }
  }
}

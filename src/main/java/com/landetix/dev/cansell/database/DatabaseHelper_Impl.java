/*
 * Sets up the SQLite schema for thirteen app tables and connects it to the database open path.
 * Method a builds an l callback whose hooks create the tables plus room_master_table, drop the
 * thirteen tables, pass events to the listener list h, and compare each table's expected
 * description with the one a.u.r.d_2.a returns for the open database, throwing on the first
 * mismatch. That callback goes through a builder into configuration.a, and the result is returned.
 * Method d passes the same table names to a g_2. getDaoAccess lazily builds one DaoAccess_Impl
 * over this instance and shares it.
 */
package com.landetix.dev.cansell.database;

import a.u.g_2;
import a.u.j_2;
import a.u.l;

import app.store.data.local.dao.DaoAccess;
import app.store.data.local.dao.DaoAccess_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete subclass of DatabaseHelper. The thirteen table names appear in four places: the create
 * hook, the drop hook, the check hook and d(). When a table or column is added, renamed or
 * retyped, keep all four in step. The CREATE statement and its matching column map in the check
 * hook must also agree, or opening the database throws.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DatabaseHelper_Impl extends DatabaseHelper {
  // Cache for the single DaoAccess_Impl. It stays null until the first getDaoAccess call. It is
  // volatile so that a thread skipping the lock in getDaoAccess sees a fully built object, not a
  // half-published reference.
  public volatile DaoAccess _daoAccess;

  // Builds and returns the open helper for this database. First it wraps the configuration and the
  // anonymous hook object below in an l, together with two literal strings. It then feeds
  // configuration.b, configuration.c and that l into a builder. The built config goes to
  // configuration.a, and whatever configuration.a returns is handed back unchanged.
  @Override
  public a.w.a.c_2 a(a.u.a_2 configuration) {
    // The first trailing string passed to l is the same literal that the create hook writes into
    // room_master_table.identity_hash. If one of them changes, the other must change to match.
    l _openCallback = new l(configuration, new l.a_2(58) {
      // Creates every table on an empty database. Each statement uses IF NOT EXISTS, so running it
      // against a file that already has a table does not fail. It also leaves that table's
      // existing columns untouched, even if they differ from the statement. Such drift is caught
      // by the check hook g, not here.
      @Override
      public void a(a.w.a.b_2 _db) {
        // Only id is AUTOINCREMENT and marked as the key. bookId, save, shop and view are NOT
        // NULL, while type and the text columns may hold null. The column map at the top of g must
        // list these same twelve columns with the same flags.
        _db.b("CREATE TABLE IF NOT EXISTS `NotifyModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` INTEGER NOT NULL, `type` INTEGER, `title` TEXT, `bookImage` TEXT, `content` TEXT, `bookPrice` TEXT, `created_at` TEXT, `website` TEXT, `save` INTEGER NOT NULL, `shop` INTEGER NOT NULL, `view` INTEGER NOT NULL)");
        _db.b("CREATE TABLE IF NOT EXISTS `AddressModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `firstname` TEXT, `lastname` TEXT, `telegram` TEXT, `address` TEXT, `address_name` TEXT, `city_txt` TEXT, `university_txt` TEXT, `mobile` TEXT, `phone` TEXT, `city_id` INTEGER NOT NULL, `state_id` INTEGER NOT NULL, `university_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `updated_at` TEXT, `role_id` INTEGER NOT NULL, `google_lat` REAL NOT NULL, `google_lng` REAL NOT NULL)");
        // This is the only table keyed by text instead of an autoincrement id. The key is declared
        // with a separate PRIMARY KEY(isbn) clause, so inserting a second row with an equal isbn
        // is rejected. Here publicationYear is TEXT, unlike the INTEGER column of the same name in
        // BookModel.
        _db.b("CREATE TABLE IF NOT EXISTS `BookDataModel` (`isbn` TEXT NOT NULL, `link` TEXT, `coverImg` TEXT, `editor` TEXT, `name` TEXT NOT NULL, `price` TEXT, `publicationYear` TEXT, `publisher` TEXT, `translator` TEXT, `writer` TEXT, `category` TEXT, `main_category` TEXT, `book_lang` TEXT, `second_category` TEXT, `book_type` TEXT, `book_page` TEXT, `book_weight` TEXT, `book_appearance` TEXT, PRIMARY KEY(`isbn`))");
        _db.b("CREATE TABLE IF NOT EXISTS `ShopModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `firstname` TEXT, `lastname` TEXT, `email` TEXT, `mobile` TEXT, `active` INTEGER NOT NULL, `role_id` INTEGER NOT NULL, `addresses` TEXT, `detail` TEXT)");
        // This is the widest table, with 42 columns. Besides the id fields (cityId, stateId,
        // categoryId and so on), it also has NOT NULL text columns user, city, state, category and
        // appearance. An insert that leaves any of these null is refused by SQLite.
        _db.b("CREATE TABLE IF NOT EXISTS `BookModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `active` INTEGER NOT NULL, `addressId` INTEGER NOT NULL, `appearanceType` INTEGER NOT NULL, `buy` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, `cityId` INTEGER NOT NULL, `comment` TEXT, `coverImg` TEXT, `backImg` TEXT, `createdAt` TEXT NOT NULL, `deletedAt` TEXT, `editor` TEXT, `name` TEXT NOT NULL, `book_page` TEXT, `book_lang` TEXT, `isbn` TEXT, `price` TEXT NOT NULL, `publicationYear` INTEGER, `publisher` TEXT, `purchasedPrice` INTEGER NOT NULL, `qty` INTEGER NOT NULL, `sellStatus` INTEGER NOT NULL, `stateId` INTEGER NOT NULL, `translator` TEXT, `universityId` INTEGER NOT NULL, `updatedAt` TEXT NOT NULL, `userId` INTEGER NOT NULL, `verify` INTEGER NOT NULL, `view` INTEGER NOT NULL, `writer` TEXT, `book_type` TEXT, `book_weight` TEXT, `book_appearance` TEXT, `img` TEXT, `user` TEXT NOT NULL, `address` TEXT, `university` TEXT, `city` TEXT NOT NULL, `state` TEXT NOT NULL, `category` TEXT NOT NULL, `appearance` TEXT NOT NULL)");
        _db.b("CREATE TABLE IF NOT EXISTS `UserModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `firstname` TEXT, `token` TEXT, `lastname` TEXT, `email` TEXT, `mobile` TEXT, `active` INTEGER NOT NULL, `role_id` INTEGER NOT NULL, `verifyBooks` INTEGER NOT NULL, `pendingBooks` INTEGER NOT NULL, `addresses` TEXT, `address` TEXT, `detail` TEXT, `telegram` TEXT, `whatsapp` TEXT, `instagram` TEXT, `business_period_time` TEXT, `short_description` TEXT, `site_address` TEXT, `payment_method_and_shipping` TEXT, `color` TEXT, `city_id` INTEGER NOT NULL, `state_id` INTEGER NOT NULL)");
        // In this table every non-key column is nullable TEXT, including type and the id-like
        // fields. SliderModel below has nearly the same layout, but its type column is INTEGER.
        _db.b("CREATE TABLE IF NOT EXISTS `BannerModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `comment` TEXT, `type` TEXT, `position` TEXT, `role_id` TEXT, `type_id` TEXT, `updated_at` TEXT, `logo` TEXT, `query` TEXT, `categoryId` TEXT, `cityId` TEXT, `stateId` TEXT, `universityId` TEXT, `column` TEXT)");
        _db.b("CREATE TABLE IF NOT EXISTS `SliderModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `type` INTEGER, `position` TEXT, `comment` TEXT, `role_id` TEXT, `type_id` TEXT, `updated_at` TEXT, `logo` TEXT, `query` TEXT, `categoryId` TEXT, `cityId` TEXT, `stateId` TEXT, `universityId` TEXT, `column` TEXT)");
        _db.b("CREATE TABLE IF NOT EXISTS `CategoryModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `updated_at` TEXT, `logo` TEXT, `position` INTEGER NOT NULL, `parent` INTEGER NOT NULL, `nodes` TEXT)");
        _db.b("CREATE TABLE IF NOT EXISTS `UniversityModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `active` INTEGER NOT NULL)");
        _db.b("CREATE TABLE IF NOT EXISTS `AppearanceModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `active` INTEGER NOT NULL, `position` INTEGER NOT NULL, `description` TEXT)");
        _db.b("CREATE TABLE IF NOT EXISTS `CityModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `state_id` INTEGER NOT NULL, `active` INTEGER NOT NULL, `state` TEXT NOT NULL)");
        _db.b("CREATE TABLE IF NOT EXISTS `StateModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `active` INTEGER NOT NULL)");
        // Creates the bookkeeping table that the next statement fills. It is created after the app
        // tables and, unlike them, is not dropped by the drop hook.
        _db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE against the fixed primary key 42 keeps exactly one row for that id.
        // Running the create hook again overwrites the stored hash instead of adding a duplicate
        // row.
        _db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd550e8c29183cfd159005dd3b24ea36a')");
      }

      // Drops the thirteen app tables, in the same order they are created. IF EXISTS makes a
      // missing table a no-op instead of an error. No table declares foreign keys, so the order
      // does not matter for constraints. room_master_table is not dropped here.
      @Override
      public void b(a.w.a.b_2 _db) {
        _db.b("DROP TABLE IF EXISTS `NotifyModel`");
        _db.b("DROP TABLE IF EXISTS `AddressModel`");
        _db.b("DROP TABLE IF EXISTS `BookDataModel`");
        _db.b("DROP TABLE IF EXISTS `ShopModel`");
        _db.b("DROP TABLE IF EXISTS `BookModel`");
        _db.b("DROP TABLE IF EXISTS `UserModel`");
        _db.b("DROP TABLE IF EXISTS `BannerModel`");
        _db.b("DROP TABLE IF EXISTS `SliderModel`");
        _db.b("DROP TABLE IF EXISTS `CategoryModel`");
        _db.b("DROP TABLE IF EXISTS `UniversityModel`");
        _db.b("DROP TABLE IF EXISTS `AppearanceModel`");
        _db.b("DROP TABLE IF EXISTS `CityModel`");
        _db.b("DROP TABLE IF EXISTS `StateModel`");
      }

      // Passes the open database to every listener in the inherited list h by calling a(_db) on
      // each, in list order. If h is null, nothing runs.
      @Override
      public void c(a.w.a.b_2 _db) {
        if (DatabaseHelper_Impl.this.h != null) {
          // The size is read once before the loop, so the loop assumes h is not resized while it
          // walks the list.
          for (int _i = 0, _size = DatabaseHelper_Impl.this.h.size(); _i < _size; _i++) {
            ((j_2.b_2) DatabaseHelper_Impl.this.h.get(_i)).a(_db);
          }
        }
      }

      // Runs when the database is ready. It stores the handle in the inherited field a_5, then
      // calls this.a(_db), then calls b(_db) on every listener in h. Because a_5 is assigned
      // first, code reached from those calls can already read it.
      @Override
      public void d(a.w.a.b_2 _db) {
        DatabaseHelper_Impl.this.a_5 = _db;
        DatabaseHelper_Impl.this.a(_db);
        if (DatabaseHelper_Impl.this.h != null) {
          for (int _i = 0, _size = DatabaseHelper_Impl.this.h.size(); _i < _size; _i++) {
            ((j_2.b_2) DatabaseHelper_Impl.this.h.get(_i)).b(_db);
          }
        }
      }

      // Only forwards the handle to a.u.r.b_2.a; no other work happens in this hook.
      @Override
      public void f(a.w.a.b_2 _db) {
        a.u.r.b_2.a(_db);
      }

      // Checks the database table by table, in creation order. For each table it builds an
      // expected description from a column map and two empty sets, fetches a description for the
      // same name through a.u.r.d_2.a, and compares them with equals. At the first mismatch it
      // throws IllegalStateException, so later tables are not checked and only that one failure is
      // reported.
      @Override
      public void g(a.w.a.b_2 _db) {
        // The initial capacity matches the column count, 12 here. It is only a sizing hint, so a
        // wrong number changes memory use, not what gets compared.
        final HashMap<String, a.u.r.d_2.a_2> _columnsNotifyModel = new HashMap<String, a.u.r.d_2.a_2>(12);
        // Each entry holds the name, the declared type, a flag and a position. The flag is true
        // exactly where the CREATE statement says NOT NULL. The position is 1 only for the key
        // column and 0 otherwise. For example, id is INTEGER PRIMARY KEY NOT NULL, so it gets
        // ("id", "INTEGER", true, 1).
        _columnsNotifyModel.put("id", new a.u.r.d_2.a_2("id", "INTEGER", true, 1));
        _columnsNotifyModel.put("bookId", new a.u.r.d_2.a_2("bookId", "INTEGER", true, 0));
        // type is declared without NOT NULL, so its flag is false. Making the column NOT NULL in
        // the CREATE statement without flipping this to true would make the check throw.
        _columnsNotifyModel.put("type", new a.u.r.d_2.a_2("type", "INTEGER", false, 0));
        _columnsNotifyModel.put("title", new a.u.r.d_2.a_2("title", "TEXT", false, 0));
        _columnsNotifyModel.put("bookImage", new a.u.r.d_2.a_2("bookImage", "TEXT", false, 0));
        _columnsNotifyModel.put("content", new a.u.r.d_2.a_2("content", "TEXT", false, 0));
        _columnsNotifyModel.put("bookPrice", new a.u.r.d_2.a_2("bookPrice", "TEXT", false, 0));
        _columnsNotifyModel.put("created_at", new a.u.r.d_2.a_2("created_at", "TEXT", false, 0));
        _columnsNotifyModel.put("website", new a.u.r.d_2.a_2("website", "TEXT", false, 0));
        _columnsNotifyModel.put("save", new a.u.r.d_2.a_2("save", "INTEGER", true, 0));
        _columnsNotifyModel.put("shop", new a.u.r.d_2.a_2("shop", "INTEGER", true, 0));
        _columnsNotifyModel.put("view", new a.u.r.d_2.a_2("view", "INTEGER", true, 0));
        // Both sets are empty because the CREATE statement declares no foreign keys and no indices
        // are created. Adding either to the schema means adding matching entries here as well.
        final HashSet<a.u.r.d_2.b_2> _foreignKeysNotifyModel = new HashSet<a.u.r.d_2.b_2>(0);
        final HashSet<a.u.r.d_2.d_3> _indicesNotifyModel = new HashSet<a.u.r.d_2.d_3>(0);
        final a.u.r.d_2 _infoNotifyModel = new a.u.r.d_2("NotifyModel", _columnsNotifyModel, _foreignKeysNotifyModel, _indicesNotifyModel);
        // The description fetched for the table name is compared against the one built above. The
        // column maps are keyed by name, so the order in which entries are put does not change
        // equality.
        final a.u.r.d_2 _existingNotifyModel = a.u.r.d_2.a(_db, "NotifyModel");
        if (! _infoNotifyModel.equals(_existingNotifyModel)) {
          // The message contains the expected and the found descriptions. A developer can diff the
          // two to see which column's type, flag or key position differs.
          throw new IllegalStateException("Migration didn't properly handle NotifyModel(com.landetix.dev.cansell.models.NotifyModel).\n"
                  + " Expected:\n" + _infoNotifyModel + "\n"
                  + " Found:\n" + _existingNotifyModel);
        }
        // AddressModel has 18 columns. google_lat and google_lng are the only REAL columns in the
        // schema and are NOT NULL, hence ("REAL", true, 0).
        final HashMap<String, a.u.r.d_2.a_2> _columnsAddressModel = new HashMap<String, a.u.r.d_2.a_2>(18);
        _columnsAddressModel.put("id", new a.u.r.d_2.a_2("id", "INTEGER", true, 1));
        _columnsAddressModel.put("firstname", new a.u.r.d_2.a_2("firstname", "TEXT", false, 0));
        _columnsAddressModel.put("lastname", new a.u.r.d_2.a_2("lastname", "TEXT", false, 0));
        _columnsAddressModel.put("telegram", new a.u.r.d_2.a_2("telegram", "TEXT", false, 0));
        _columnsAddressModel.put("address", new a.u.r.d_2.a_2("address", "TEXT", false, 0));
        _columnsAddressModel.put("address_name", new a.u.r.d_2.a_2("address_name", "TEXT", false, 0));
        _columnsAddressModel.put("city_txt", new a.u.r.d_2.a_2("city_txt", "TEXT", false, 0));
        _columnsAddressModel.put("university_txt", new a.u.r.d_2.a_2("university_txt", "TEXT", false, 0));
        _columnsAddressModel.put("mobile", new a.u.r.d_2.a_2("mobile", "TEXT", false, 0));
        _columnsAddressModel.put("phone", new a.u.r.d_2.a_2("phone", "TEXT", false, 0));
        _columnsAddressModel.put("city_id", new a.u.r.d_2.a_2("city_id", "INTEGER", true, 0));
        _columnsAddressModel.put("state_id", new a.u.r.d_2.a_2("state_id", "INTEGER", true, 0));
        _columnsAddressModel.put("university_id", new a.u.r.d_2.a_2("university_id", "INTEGER", true, 0));
        _columnsAddressModel.put("user_id", new a.u.r.d_2.a_2("user_id", "INTEGER", true, 0));
        _columnsAddressModel.put("updated_at", new a.u.r.d_2.a_2("updated_at", "TEXT", false, 0));
        _columnsAddressModel.put("role_id", new a.u.r.d_2.a_2("role_id", "INTEGER", true, 0));
        _columnsAddressModel.put("google_lat", new a.u.r.d_2.a_2("google_lat", "REAL", true, 0));
        _columnsAddressModel.put("google_lng", new a.u.r.d_2.a_2("google_lng", "REAL", true, 0));
        final HashSet<a.u.r.d_2.b_2> _foreignKeysAddressModel = new HashSet<a.u.r.d_2.b_2>(0);
        final HashSet<a.u.r.d_2.d_3> _indicesAddressModel = new HashSet<a.u.r.d_2.d_3>(0);
        final a.u.r.d_2 _infoAddressModel = new a.u.r.d_2("AddressModel", _columnsAddressModel, _foreignKeysAddressModel, _indicesAddressModel);
        final a.u.r.d_2 _existingAddressModel = a.u.r.d_2.a(_db, "AddressModel");
        if (! _infoAddressModel.equals(_existingAddressModel)) {
          throw new IllegalStateException("Migration didn't properly handle AddressModel(com.landetix.dev.cansell.models.AddressModel).\n"
                  + " Expected:\n" + _infoAddressModel + "\n"
                  + " Found:\n" + _existingAddressModel);
        }
        final HashMap<String, a.u.r.d_2.a_2> _columnsBookDataModel = new HashMap<String, a.u.r.d_2.a_2>(18);
        // In this map the key column is text: isbn is TEXT NOT NULL and named in PRIMARY
        // KEY(isbn), so it gets true and position 1. The position does not come from
        // AUTOINCREMENT.
        _columnsBookDataModel.put("isbn", new a.u.r.d_2.a_2("isbn", "TEXT", true, 1));
        _columnsBookDataModel.put("link", new a.u.r.d_2.a_2("link", "TEXT", false, 0));
        _columnsBookDataModel.put("coverImg", new a.u.r.d_2.a_2("coverImg", "TEXT", false, 0));
        _columnsBookDataModel.put("editor", new a.u.r.d_2.a_2("editor", "TEXT", false, 0));
        // name is the only other NOT NULL column in BookDataModel, so it and isbn are the only
        // entries here with the flag set to true.
        _columnsBookDataModel.put("name", new a.u.r.d_2.a_2("name", "TEXT", true, 0));
        _columnsBookDataModel.put("price", new a.u.r.d_2.a_2("price", "TEXT", false, 0));
        _columnsBookDataModel.put("publicationYear", new a.u.r.d_2.a_2("publicationYear", "TEXT", false, 0));
        _columnsBookDataModel.put("publisher", new a.u.r.d_2.a_2("publisher", "TEXT", false, 0));
        _columnsBookDataModel.put("translator", new a.u.r.d_2.a_2("translator", "TEXT", false, 0));
        _columnsBookDataModel.put("writer", new a.u.r.d_2.a_2("writer", "TEXT", false, 0));
        _columnsBookDataModel.put("category", new a.u.r.d_2.a_2("category", "TEXT", false, 0));
        _columnsBookDataModel.put("main_category", new a.u.r.d_2.a_2("main_category", "TEXT", false, 0));
        _columnsBookDataModel.put("book_lang", new a.u.r.d_2.a_2("book_lang", "TEXT", false, 0));
        _columnsBookDataModel.put("second_category", new a.u.r.d_2.a_2("second_category", "TEXT", false, 0));
        _columnsBookDataModel.put("book_type", new a.u.r.d_2.a_2("book_type", "TEXT", false, 0));
        _columnsBookDataModel.put("book_page", new a.u.r.d_2.a_2("book_page", "TEXT", false, 0));
        _columnsBookDataModel.put("book_weight", new a.u.r.d_2.a_2("book_weight", "TEXT", false, 0));
        _columnsBookDataModel.put("book_appearance", new a.u.r.d_2.a_2("book_appearance", "TEXT", false, 0));
        final HashSet<a.u.r.d_2.b_2> _foreignKeysBookDataModel = new HashSet<a.u.r.d_2.b_2>(0);
        final HashSet<a.u.r.d_2.d_3> _indicesBookDataModel = new HashSet<a.u.r.d_2.d_3>(0);
        final a.u.r.d_2 _infoBookDataModel = new a.u.r.d_2("BookDataModel", _columnsBookDataModel, _foreignKeysBookDataModel, _indicesBookDataModel);
        final a.u.r.d_2 _existingBookDataModel = a.u.r.d_2.a(_db, "BookDataModel");
        if (! _infoBookDataModel.equals(_existingBookDataModel)) {
          throw new IllegalStateException("Migration didn't properly handle BookDataModel(com.landetix.dev.cansell.models.BookDataModel).\n"
                  + " Expected:\n" + _infoBookDataModel + "\n"
                  + " Found:\n" + _existingBookDataModel);
        }
        // ShopModel uses the same check pattern with nine columns. active and role_id are the only
        // non-key columns flagged true.
        final HashMap<String, a.u.r.d_2.a_2> _columnsShopModel = new HashMap<String, a.u.r.d_2.a_2>(9);
        _columnsShopModel.put("id", new a.u.r.d_2.a_2("id", "INTEGER", true, 1));
        _columnsShopModel.put("firstname", new a.u.r.d_2.a_2("firstname", "TEXT", false, 0));
        _columnsShopModel.put("lastname", new a.u.r.d_2.a_2("lastname", "TEXT", false, 0));
        _columnsShopModel.put("email", new a.u.r.d_2.a_2("email", "TEXT", false, 0));
        _columnsShopModel.put("mobile", new a.u.r.d_2.a_2("mobile", "TEXT", false, 0));
        _columnsShopModel.put("active", new a.u.r.d_2.a_2("active", "INTEGER", true, 0));
        _columnsShopModel.put("role_id", new a.u.r.d_2.a_2("role_id", "INTEGER", true, 0));
        _columnsShopModel.put("addresses", new a.u.r.d_2.a_2("addresses", "TEXT", false, 0));
        _columnsShopModel.put("detail", new a.u.r.d_2.a_2("detail", "TEXT", false, 0));
        final HashSet<a.u.r.d_2.b_2> _foreignKeysShopModel = new HashSet<a.u.r.d_2.b_2>(0);
        final HashSet<a.u.r.d_2.d_3> _indicesShopModel = new HashSet<a.u.r.d_2.d_3>(0);
        final a.u.r.d_2 _infoShopModel = new a.u.r.d_2("ShopModel", _columnsShopModel, _foreignKeysShopModel, _indicesShopModel);
        final a.u.r.d_2 _existingShopModel = a.u.r.d_2.a(_db, "ShopModel");
        if (! _infoShopModel.equals(_existingShopModel)) {
          throw new IllegalStateException("Migration didn't properly handle ShopModel(com.landetix.dev.cansell.models.ShopModel).\n"
                  + " Expected:\n" + _infoShopModel + "\n"
                  + " Found:\n" + _existingShopModel);
        }
        // The capacity of 42 matches the 42 columns of the BookModel CREATE statement, which must
        // be listed one for one below.
        final HashMap<String, a.u.r.d_2.a_2> _columnsBookModel = new HashMap<String, a.u.r.d_2.a_2>(42);
        _columnsBookModel.put("id", new a.u.r.d_2.a_2("id", "INTEGER", true, 1));
        _columnsBookModel.put("active", new a.u.r.d_2.a_2("active", "INTEGER", true, 0));
        _columnsBookModel.put("addressId", new a.u.r.d_2.a_2("addressId", "INTEGER", true, 0));
        _columnsBookModel.put("appearanceType", new a.u.r.d_2.a_2("appearanceType", "INTEGER", true, 0));
        _columnsBookModel.put("buy", new a.u.r.d_2.a_2("buy", "INTEGER", true, 0));
        _columnsBookModel.put("categoryId", new a.u.r.d_2.a_2("categoryId", "INTEGER", true, 0));
        _columnsBookModel.put("cityId", new a.u.r.d_2.a_2("cityId", "INTEGER", true, 0));
        _columnsBookModel.put("comment", new a.u.r.d_2.a_2("comment", "TEXT", false, 0));
        _columnsBookModel.put("coverImg", new a.u.r.d_2.a_2("coverImg", "TEXT", false, 0));
        _columnsBookModel.put("backImg", new a.u.r.d_2.a_2("backImg", "TEXT", false, 0));
        _columnsBookModel.put("createdAt", new a.u.r.d_2.a_2("createdAt", "TEXT", true, 0));
        _columnsBookModel.put("deletedAt", new a.u.r.d_2.a_2("deletedAt", "TEXT", false, 0));
        _columnsBookModel.put("editor", new a.u.r.d_2.a_2("editor", "TEXT", false, 0));
        _columnsBookModel.put("name", new a.u.r.d_2.a_2("name", "TEXT", true, 0));
        _columnsBookModel.put("book_page", new a.u.r.d_2.a_2("book_page", "TEXT", false, 0));
        _columnsBookModel.put("book_lang", new a.u.r.d_2.a_2("book_lang", "TEXT", false, 0));
        _columnsBookModel.put("isbn", new a.u.r.d_2.a_2("isbn", "TEXT", false, 0));
        _columnsBookModel.put("price", new a.u.r.d_2.a_2("price", "TEXT", true, 0));
        // This entry is INTEGER and nullable, matching `publicationYear` INTEGER in the BookModel
        // statement. It differs on purpose from the TEXT column of the same name in BookDataModel.
        _columnsBookModel.put("publicationYear", new a.u.r.d_2.a_2("publicationYear", "INTEGER", false, 0));
        _columnsBookModel.put("publisher", new a.u.r.d_2.a_2("publisher", "TEXT", false, 0));
        _columnsBookModel.put("purchasedPrice", new a.u.r.d_2.a_2("purchasedPrice", "INTEGER", true, 0));
        _columnsBookModel.put("qty", new a.u.r.d_2.a_2("qty", "INTEGER", true, 0));
        _columnsBookModel.put("sellStatus", new a.u.r.d_2.a_2("sellStatus", "INTEGER", true, 0));
        _columnsBookModel.put("stateId", new a.u.r.d_2.a_2("stateId", "INTEGER", true, 0));
        _columnsBookModel.put("translator", new a.u.r.d_2.a_2("translator", "TEXT", false, 0));
        _columnsBookModel.put("universityId", new a.u.r.d_2.a_2("universityId", "INTEGER", true, 0));
        _columnsBookModel.put("updatedAt", new a.u.r.d_2.a_2("updatedAt", "TEXT", true, 0));
        _columnsBookModel.put("userId", new a.u.r.d_2.a_2("userId", "INTEGER", true, 0));
        _columnsBookModel.put("verify", new a.u.r.d_2.a_2("verify", "INTEGER", true, 0));
        _columnsBookModel.put("view", new a.u.r.d_2.a_2("view", "INTEGER", true, 0));
        _columnsBookModel.put("writer", new a.u.r.d_2.a_2("writer", "TEXT", false, 0));
        _columnsBookModel.put("book_type", new a.u.r.d_2.a_2("book_type", "TEXT", false, 0));
        _columnsBookModel.put("book_weight", new a.u.r.d_2.a_2("book_weight", "TEXT", false, 0));
        _columnsBookModel.put("book_appearance", new a.u.r.d_2.a_2("book_appearance", "TEXT", false, 0));
        _columnsBookModel.put("img", new a.u.r.d_2.a_2("img", "TEXT", false, 0));
        // The NOT NULL text columns user, city, state, category and appearance each carry true.
        // Relaxing any of them in the CREATE statement requires setting its flag here to false.
        _columnsBookModel.put("user", new a.u.r.d_2.a_2("user", "TEXT", true, 0));
        _columnsBookModel.put("address", new a.u.r.d_2.a_2("address", "TEXT", false, 0));
        _columnsBookModel.put("university", new a.u.r.d_2.a_2("university", "TEXT", false, 0));
        _columnsBookModel.put("city", new a.u.r.d_2.a_2("city", "TEXT", true, 0));
        _columnsBookModel.put("state", new a.u.r.d_2.a_2("state", "TEXT", true, 0));
        _columnsBookModel.put("category", new a.u.r.d_2.a_2("category", "TEXT", true, 0));
        _columnsBookModel.put("appearance", new a.u.r.d_2.a_2("appearance", "TEXT", true, 0));
        final HashSet<a.u.r.d_2.b_2> _foreignKeysBookModel = new HashSet<a.u.r.d_2.b_2>(0);
        final HashSet<a.u.r.d_2.d_3> _indicesBookModel = new HashSet<a.u.r.d_2.d_3>(0);
        final a.u.r.d_2 _infoBookModel = new a.u.r.d_2("BookModel", _columnsBookModel, _foreignKeysBookModel, _indicesBookModel);
        final a.u.r.d_2 _existingBookModel = a.u.r.d_2.a(_db, "BookModel");
        if (! _infoBookModel.equals(_existingBookModel)) {
          throw new IllegalStateException("Migration didn't properly handle BookModel(com.landetix.dev.cansell.models.BookModel).\n"
                  + " Expected:\n" + _infoBookModel + "\n"
                  + " Found:\n" + _existingBookModel);
        }
        // UserModel is checked with 23 columns. active, role_id, verifyBooks, pendingBooks,
        // city_id and state_id are the non-key columns flagged true.
        final HashMap<String, a.u.r.d_2.a_2> _columnsUserModel = new HashMap<String, a.u.r.d_2.a_2>(23);
        _columnsUserModel.put("id", new a.u.r.d_2.a_2("id", "INTEGER", true, 1));
        _columnsUserModel.put("firstname", new a.u.r.d_2.a_2("firstname", "TEXT", false, 0));
        _columnsUserModel.put("token", new a.u.r.d_2.a_2("token", "TEXT", false, 0));
        _columnsUserModel.put("lastname", new a.u.r.d_2.a_2("lastname", "TEXT", false, 0));
        _columnsUserModel.put("email", new a.u.r.d_2.a_2("email", "TEXT", false, 0));
        _columnsUserModel.put("mobile", new a.u.r.d_2.a_2("mobile", "TEXT", false, 0));
        _columnsUserModel.put("active", new a.u.r.d_2.a_2("active", "INTEGER", true, 0));
        _columnsUserModel.put("role_id", new a.u.r.d_2.a_2("role_id", "INTEGER", true, 0));
        _columnsUserModel.put("verifyBooks", new a.u.r.d_2.a_2("verifyBooks", "INTEGER", true, 0));
        _columnsUserModel.put("pendingBooks", new a.u.r.d_2.a_2("pendingBooks", "INTEGER", true, 0));
        _columnsUserModel.put("addresses", new a.u.r.d_2.a_2("addresses", "TEXT", false, 0));
        _columnsUserModel.put("address", new a.u.r.d_2.a_2("address", "TEXT", false, 0));
        _columnsUserModel.put("detail", new a.u.r.d_2.a_2("detail", "TEXT", false, 0));
        _columnsUserModel.put("telegram", new a.u.r.d_2.a_2("telegram", "TEXT", false, 0));
        _columnsUserModel.put("whatsapp", new a.u.r.d_2.a_2("whatsapp", "TEXT", false, 0));
        _columnsUserModel.put("instagram", new a.u.r.d_2.a_2("instagram", "TEXT", false, 0));
        _columnsUserModel.put("business_period_time", new a.u.r.d_2.a_2("business_period_time", "TEXT", false, 0));
        _columnsUserModel.put("short_description", new a.u.r.d_2.a_2("short_description", "TEXT", false, 0));
        _columnsUserModel.put("site_address", new a.u.r.d_2.a_2("site_address", "TEXT", false, 0));
        _columnsUserModel.put("payment_method_and_shipping", new a.u.r.d_2.a_2("payment_method_and_shipping", "TEXT", false, 0));
        _columnsUserModel.put("color", new a.u.r.d_2.a_2("color", "TEXT", false, 0));
        _columnsUserModel.put("city_id", new a.u.r.d_2.a_2("city_id", "INTEGER", true, 0));
        _columnsUserModel.put("state_id", new a.u.r.d_2.a_2("state_id", "INTEGER", true, 0));
        final HashSet<a.u.r.d_2.b_2> _foreignKeysUserModel = new HashSet<a.u.r.d_2.b_2>(0);
        final HashSet<a.u.r.d_2.d_3> _indicesUserModel = new HashSet<a.u.r.d_2.d_3>(0);
        final a.u.r.d_2 _infoUserModel = new a.u.r.d_2("UserModel", _columnsUserModel, _foreignKeysUserModel, _indicesUserModel);
        final a.u.r.d_2 _existingUserModel = a.u.r.d_2.a(_db, "UserModel");
        if (! _infoUserModel.equals(_existingUserModel)) {
          throw new IllegalStateException("Migration didn't properly handle UserModel(com.landetix.dev.cansell.models.UserModel).\n"
                  + " Expected:\n" + _infoUserModel + "\n"
                  + " Found:\n" + _existingUserModel);
        }
        // BannerModel's map has 15 entries. Apart from id, all of them are nullable TEXT, matching
        // its CREATE statement.
        final HashMap<String, a.u.r.d_2.a_2> _columnsBannerModel = new HashMap<String, a.u.r.d_2.a_2>(15);
        _columnsBannerModel.put("id", new a.u.r.d_2.a_2("id", "INTEGER", true, 1));
        _columnsBannerModel.put("title", new a.u.r.d_2.a_2("title", "TEXT", false, 0));
        _columnsBannerModel.put("comment", new a.u.r.d_2.a_2("comment", "TEXT", false, 0));
        // For BannerModel, type is declared TEXT, so the expected type here is "TEXT". Compare
        // this with the SliderModel map, where type is "INTEGER".
        _columnsBannerModel.put("type", new a.u.r.d_2.a_2("type", "TEXT", false, 0));
        _columnsBannerModel.put("position", new a.u.r.d_2.a_2("position", "TEXT", false, 0));
        _columnsBannerModel.put("role_id", new a.u.r.d_2.a_2("role_id", "TEXT", false, 0));
        _columnsBannerModel.put("type_id", new a.u.r.d_2.a_2("type_id", "TEXT", false, 0));
        _columnsBannerModel.put("updated_at", new a.u.r.d_2.a_2("updated_at", "TEXT", false, 0));
        _columnsBannerModel.put("logo", new a.u.r.d_2.a_2("logo", "TEXT", false, 0));
        _columnsBannerModel.put("query", new a.u.r.d_2.a_2("query", "TEXT", false, 0));
        _columnsBannerModel.put("categoryId", new a.u.r.d_2.a_2("categoryId", "TEXT", false, 0));
        _columnsBannerModel.put("cityId", new a.u.r.d_2.a_2("cityId", "TEXT", false, 0));
        _columnsBannerModel.put("stateId", new a.u.r.d_2.a_2("stateId", "TEXT", false, 0));
        _columnsBannerModel.put("universityId", new a.u.r.d_2.a_2("universityId", "TEXT", false, 0));
        _columnsBannerModel.put("column", new a.u.r.d_2.a_2("column", "TEXT", false, 0));
        final HashSet<a.u.r.d_2.b_2> _foreignKeysBannerModel = new HashSet<a.u.r.d_2.b_2>(0);
        final HashSet<a.u.r.d_2.d_3> _indicesBannerModel = new HashSet<a.u.r.d_2.d_3>(0);
        final a.u.r.d_2 _infoBannerModel = new a.u.r.d_2("BannerModel", _columnsBannerModel, _foreignKeysBannerModel, _indicesBannerModel);
        final a.u.r.d_2 _existingBannerModel = a.u.r.d_2.a(_db, "BannerModel");
        if (! _infoBannerModel.equals(_existingBannerModel)) {
          throw new IllegalStateException("Migration didn't properly handle BannerModel(com.landetix.dev.cansell.models.BannerModel).\n"
                  + " Expected:\n" + _infoBannerModel + "\n"
                  + " Found:\n" + _existingBannerModel);
        }
        final HashMap<String, a.u.r.d_2.a_2> _columnsSliderModel = new HashMap<String, a.u.r.d_2.a_2>(15);
        _columnsSliderModel.put("id", new a.u.r.d_2.a_2("id", "INTEGER", true, 1));
        _columnsSliderModel.put("title", new a.u.r.d_2.a_2("title", "TEXT", false, 0));
        // For SliderModel, type is INTEGER in the CREATE statement. Copying the BannerModel map
        // here unchanged would break the check.
        _columnsSliderModel.put("type", new a.u.r.d_2.a_2("type", "INTEGER", false, 0));
        _columnsSliderModel.put("position", new a.u.r.d_2.a_2("position", "TEXT", false, 0));
        _columnsSliderModel.put("comment", new a.u.r.d_2.a_2("comment", "TEXT", false, 0));
        _columnsSliderModel.put("role_id", new a.u.r.d_2.a_2("role_id", "TEXT", false, 0));
        _columnsSliderModel.put("type_id", new a.u.r.d_2.a_2("type_id", "TEXT", false, 0));
        _columnsSliderModel.put("updated_at", new a.u.r.d_2.a_2("updated_at", "TEXT", false, 0));
        _columnsSliderModel.put("logo", new a.u.r.d_2.a_2("logo", "TEXT", false, 0));
        _columnsSliderModel.put("query", new a.u.r.d_2.a_2("query", "TEXT", false, 0));
        _columnsSliderModel.put("categoryId", new a.u.r.d_2.a_2("categoryId", "TEXT", false, 0));
        _columnsSliderModel.put("cityId", new a.u.r.d_2.a_2("cityId", "TEXT", false, 0));
        _columnsSliderModel.put("stateId", new a.u.r.d_2.a_2("stateId", "TEXT", false, 0));
        _columnsSliderModel.put("universityId", new a.u.r.d_2.a_2("universityId", "TEXT", false, 0));
        _columnsSliderModel.put("column", new a.u.r.d_2.a_2("column", "TEXT", false, 0));
        final HashSet<a.u.r.d_2.b_2> _foreignKeysSliderModel = new HashSet<a.u.r.d_2.b_2>(0);
        final HashSet<a.u.r.d_2.d_3> _indicesSliderModel = new HashSet<a.u.r.d_2.d_3>(0);
        final a.u.r.d_2 _infoSliderModel = new a.u.r.d_2("SliderModel", _columnsSliderModel, _foreignKeysSliderModel, _indicesSliderModel);
        final a.u.r.d_2 _existingSliderModel = a.u.r.d_2.a(_db, "SliderModel");
        if (! _infoSliderModel.equals(_existingSliderModel)) {
          throw new IllegalStateException("Migration didn't properly handle SliderModel(com.landetix.dev.cansell.models.SliderModel).\n"
                  + " Expected:\n" + _infoSliderModel + "\n"
                  + " Found:\n" + _existingSliderModel);
        }
        // CategoryModel has seven columns. position and parent are NOT NULL integers, and nodes is
        // nullable TEXT.
        final HashMap<String, a.u.r.d_2.a_2> _columnsCategoryModel = new HashMap<String, a.u.r.d_2.a_2>(7);
        _columnsCategoryModel.put("id", new a.u.r.d_2.a_2("id", "INTEGER", true, 1));
        _columnsCategoryModel.put("name", new a.u.r.d_2.a_2("name", "TEXT", false, 0));
        _columnsCategoryModel.put("updated_at", new a.u.r.d_2.a_2("updated_at", "TEXT", false, 0));
        _columnsCategoryModel.put("logo", new a.u.r.d_2.a_2("logo", "TEXT", false, 0));
        _columnsCategoryModel.put("position", new a.u.r.d_2.a_2("position", "INTEGER", true, 0));
        _columnsCategoryModel.put("parent", new a.u.r.d_2.a_2("parent", "INTEGER", true, 0));
        _columnsCategoryModel.put("nodes", new a.u.r.d_2.a_2("nodes", "TEXT", false, 0));
        final HashSet<a.u.r.d_2.b_2> _foreignKeysCategoryModel = new HashSet<a.u.r.d_2.b_2>(0);
        final HashSet<a.u.r.d_2.d_3> _indicesCategoryModel = new HashSet<a.u.r.d_2.d_3>(0);
        final a.u.r.d_2 _infoCategoryModel = new a.u.r.d_2("CategoryModel", _columnsCategoryModel, _foreignKeysCategoryModel, _indicesCategoryModel);
        final a.u.r.d_2 _existingCategoryModel = a.u.r.d_2.a(_db, "CategoryModel");
        if (! _infoCategoryModel.equals(_existingCategoryModel)) {
          throw new IllegalStateException("Migration didn't properly handle CategoryModel(com.landetix.dev.cansell.models.CategoryModel).\n"
                  + " Expected:\n" + _infoCategoryModel + "\n"
                  + " Found:\n" + _existingCategoryModel);
        }
        // UniversityModel and StateModel share the same three-column shape: id key, nullable name,
        // NOT NULL active.
        final HashMap<String, a.u.r.d_2.a_2> _columnsUniversityModel = new HashMap<String, a.u.r.d_2.a_2>(3);
        _columnsUniversityModel.put("id", new a.u.r.d_2.a_2("id", "INTEGER", true, 1));
        _columnsUniversityModel.put("name", new a.u.r.d_2.a_2("name", "TEXT", false, 0));
        _columnsUniversityModel.put("active", new a.u.r.d_2.a_2("active", "INTEGER", true, 0));
        final HashSet<a.u.r.d_2.b_2> _foreignKeysUniversityModel = new HashSet<a.u.r.d_2.b_2>(0);
        final HashSet<a.u.r.d_2.d_3> _indicesUniversityModel = new HashSet<a.u.r.d_2.d_3>(0);
        final a.u.r.d_2 _infoUniversityModel = new a.u.r.d_2("UniversityModel", _columnsUniversityModel, _foreignKeysUniversityModel, _indicesUniversityModel);
        final a.u.r.d_2 _existingUniversityModel = a.u.r.d_2.a(_db, "UniversityModel");
        if (! _infoUniversityModel.equals(_existingUniversityModel)) {
          throw new IllegalStateException("Migration didn't properly handle UniversityModel(com.landetix.dev.cansell.models.UniversityModel).\n"
                  + " Expected:\n" + _infoUniversityModel + "\n"
                  + " Found:\n" + _existingUniversityModel);
        }
        // AppearanceModel adds NOT NULL position and nullable description to that same
        // three-column shape.
        final HashMap<String, a.u.r.d_2.a_2> _columnsAppearanceModel = new HashMap<String, a.u.r.d_2.a_2>(5);
        _columnsAppearanceModel.put("id", new a.u.r.d_2.a_2("id", "INTEGER", true, 1));
        _columnsAppearanceModel.put("name", new a.u.r.d_2.a_2("name", "TEXT", false, 0));
        _columnsAppearanceModel.put("active", new a.u.r.d_2.a_2("active", "INTEGER", true, 0));
        _columnsAppearanceModel.put("position", new a.u.r.d_2.a_2("position", "INTEGER", true, 0));
        _columnsAppearanceModel.put("description", new a.u.r.d_2.a_2("description", "TEXT", false, 0));
        final HashSet<a.u.r.d_2.b_2> _foreignKeysAppearanceModel = new HashSet<a.u.r.d_2.b_2>(0);
        final HashSet<a.u.r.d_2.d_3> _indicesAppearanceModel = new HashSet<a.u.r.d_2.d_3>(0);
        final a.u.r.d_2 _infoAppearanceModel = new a.u.r.d_2("AppearanceModel", _columnsAppearanceModel, _foreignKeysAppearanceModel, _indicesAppearanceModel);
        final a.u.r.d_2 _existingAppearanceModel = a.u.r.d_2.a(_db, "AppearanceModel");
        if (! _infoAppearanceModel.equals(_existingAppearanceModel)) {
          throw new IllegalStateException("Migration didn't properly handle AppearanceModel(com.landetix.dev.cansell.models.AppearanceModel).\n"
                  + " Expected:\n" + _infoAppearanceModel + "\n"
                  + " Found:\n" + _existingAppearanceModel);
        }
        // CityModel holds both a NOT NULL integer state_id and a NOT NULL text state. Both are
        // flagged true below.
        final HashMap<String, a.u.r.d_2.a_2> _columnsCityModel = new HashMap<String, a.u.r.d_2.a_2>(5);
        _columnsCityModel.put("id", new a.u.r.d_2.a_2("id", "INTEGER", true, 1));
        _columnsCityModel.put("name", new a.u.r.d_2.a_2("name", "TEXT", false, 0));
        _columnsCityModel.put("state_id", new a.u.r.d_2.a_2("state_id", "INTEGER", true, 0));
        _columnsCityModel.put("active", new a.u.r.d_2.a_2("active", "INTEGER", true, 0));
        _columnsCityModel.put("state", new a.u.r.d_2.a_2("state", "TEXT", true, 0));
        final HashSet<a.u.r.d_2.b_2> _foreignKeysCityModel = new HashSet<a.u.r.d_2.b_2>(0);
        final HashSet<a.u.r.d_2.d_3> _indicesCityModel = new HashSet<a.u.r.d_2.d_3>(0);
        final a.u.r.d_2 _infoCityModel = new a.u.r.d_2("CityModel", _columnsCityModel, _foreignKeysCityModel, _indicesCityModel);
        final a.u.r.d_2 _existingCityModel = a.u.r.d_2.a(_db, "CityModel");
        if (! _infoCityModel.equals(_existingCityModel)) {
          throw new IllegalStateException("Migration didn't properly handle CityModel(com.landetix.dev.cansell.models.CityModel).\n"
                  + " Expected:\n" + _infoCityModel + "\n"
                  + " Found:\n" + _existingCityModel);
        }
        // StateModel is the last table checked. If it passes, the hook returns normally with every
        // table matched.
        final HashMap<String, a.u.r.d_2.a_2> _columnsStateModel = new HashMap<String, a.u.r.d_2.a_2>(3);
        _columnsStateModel.put("id", new a.u.r.d_2.a_2("id", "INTEGER", true, 1));
        _columnsStateModel.put("name", new a.u.r.d_2.a_2("name", "TEXT", false, 0));
        _columnsStateModel.put("active", new a.u.r.d_2.a_2("active", "INTEGER", true, 0));
        final HashSet<a.u.r.d_2.b_2> _foreignKeysStateModel = new HashSet<a.u.r.d_2.b_2>(0);
        final HashSet<a.u.r.d_2.d_3> _indicesStateModel = new HashSet<a.u.r.d_2.d_3>(0);
        final a.u.r.d_2 _infoStateModel = new a.u.r.d_2("StateModel", _columnsStateModel, _foreignKeysStateModel, _indicesStateModel);
        final a.u.r.d_2 _existingStateModel = a.u.r.d_2.a(_db, "StateModel");
        if (! _infoStateModel.equals(_existingStateModel)) {
          throw new IllegalStateException("Migration didn't properly handle StateModel(com.landetix.dev.cansell.models.StateModel).\n"
                  + " Expected:\n" + _infoStateModel + "\n"
                  + " Found:\n" + _existingStateModel);
        }
      }

      // This hook is left empty, so no work runs at this point of the open sequence.
      @Override
      public void e(a.w.a.b_2 _db) {
      }
    }, "d550e8c29183cfd159005dd3b24ea36a", "e141f638735feb60ced401a86b4376a7");
    // The builder starts from configuration.b. Then configuration.c and the l built above are set
    // on it, and a() produces the final config.
    final a.w.a.c_2.b_2.a_2 _sqliteConfigBuilder = a.w.a.c_2.b_2.a(configuration.b);
    _sqliteConfigBuilder.a(configuration.c);
    _sqliteConfigBuilder.a(_openCallback);
    final a.w.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    // The open helper comes from configuration.a applied to the built config and is returned as
    // is. This method does not keep its own reference to it.
    final a.w.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  // Hands a g_2 this instance plus two empty maps, for shadow tables and for view-to-table links,
  // because the schema declares neither. It also passes the thirteen app table names in creation
  // order. room_master_table is not in the list.
  @Override
  public g_2 d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new g_2(this, _shadowTablesMap, _viewTables, "NotifyModel","AddressModel","BookDataModel","ShopModel","BookModel","UserModel","BannerModel","SliderModel","CategoryModel","UniversityModel","AppearanceModel","CityModel","StateModel");
  }

  // Returns the shared DaoAccess, building it on first use with double-checked locking. The first
  // null test lets calls after creation skip the lock.
  @Override
  public DaoAccess getDaoAccess() {
    if (_daoAccess != null) {
      return _daoAccess;
    } else {
      // Locking on this serializes only the first-time construction among concurrent callers.
      synchronized(this) {
        // This re-test inside the lock is required. A second thread that passed the outer check
        // while the first was constructing would otherwise build a second DaoAccess_Impl and
        // overwrite the field.
        if(_daoAccess == null) {
          _daoAccess = new DaoAccess_Impl(this);
        }
        return _daoAccess;
      }
    }
  }
}

/*
 * Room database for five tables: shelf books, key/value settings, book chapters, read history and
 * download tasks. createOpenHelper builds a schema-version-1 delegate that creates, drops and
 * checks these tables and relays create and open events to any registered callbacks; the
 * configuration's factory then builds the concrete open helper around it.
 * createInvalidationTracker names the same five tables so observers hear of changes.
 * clearAllTables empties them in one transaction and then compacts the file. bookDao lazily builds
 * one BookDao_Impl that every caller shares.
 */
package com.telrinor.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile so that the unlocked read in bookDao sees an instance fully built under the lock.
   */
  private volatile BookDao _bookDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. The two hash strings passed after the delegate are
    // what RoomOpenHelper compares with the row kept in room_master_table to decide whether the
    // file matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column in every table is NOT NULL, and each table has a one-column primary key. IF
        // NOT EXISTS leaves an already present table untouched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `shelfbook` (`bookId` INTEGER NOT NULL, `name` TEXT NOT NULL, `author` TEXT NOT NULL, `img` TEXT NOT NULL, `updataState` INTEGER NOT NULL, `lastChapterName` TEXT NOT NULL, `serialStatus` TEXT NOT NULL, `userBookChapterName` TEXT NOT NULL, `lastReadDate` INTEGER NOT NULL, `lastUpdate` INTEGER NOT NULL, PRIMARY KEY(`bookId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `settingvalue` (`keyString` TEXT NOT NULL, `valueString` TEXT NOT NULL, PRIMARY KEY(`keyString`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bookchapter` (`chapterid` INTEGER NOT NULL, `bookid` INTEGER NOT NULL, `chapterIndex` INTEGER NOT NULL, `name` TEXT NOT NULL, `authorWord` TEXT NOT NULL, `author` TEXT NOT NULL, `shortContent` TEXT NOT NULL, `dlState` INTEGER NOT NULL, `filePath` TEXT NOT NULL, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`chapterid`))");
        // The index orders rows by bookid, then chapterIndex, so SQLite can use it both for
        // lookups by book alone and for a book's chapters in index order.
        _db.execSQL("CREATE  INDEX `index_bookchapter_bookid_chapterIndex` ON `bookchapter` (`bookid`, `chapterIndex`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `readhistory` (`bookId` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `lastUpdated` INTEGER NOT NULL, `scrollY` INTEGER NOT NULL, `page` INTEGER NOT NULL, `bookName` TEXT NOT NULL, `bookCover` TEXT NOT NULL, `bookAuthor` TEXT NOT NULL, `bookDesc` TEXT NOT NULL, `adInterval` INTEGER NOT NULL, PRIMARY KEY(`bookId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dltask` (`bookId` INTEGER NOT NULL, `count` INTEGER NOT NULL, `completeCount` INTEGER NOT NULL, `dlState` INTEGER NOT NULL, PRIMARY KEY(`bookId`))");
        // room_master_table is not one of the entity tables; it only holds the schema identity
        // that RoomOpenHelper reads when the file is opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one identity row, overwriting
        // whatever hash was there before.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3d6f0e3bfa8573d75253c97b0fce7bdc\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the five entity tables are dropped; room_master_table stays, and createAllTables
        // overwrites its row afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `shelfbook`");
        _db.execSQL("DROP TABLE IF EXISTS `settingvalue`");
        _db.execSQL("DROP TABLE IF EXISTS `bookchapter`");
        _db.execSQL("DROP TABLE IF EXISTS `readhistory`");
        _db.execSQL("DROP TABLE IF EXISTS `dltask`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered; otherwise each one runs in list
        // order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open connection is stored first, invalidation tracking is started on it next, and
        // user callbacks run last, so callbacks see a database that is already tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsShelfbook = new HashMap<String, TableInfo.Column>(10);
        // Column arguments are name, SQL type, NOT NULL flag, and position in the primary key: 1
        // for the key column, 0 for all others.
        _columnsShelfbook.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 1));
        _columnsShelfbook.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsShelfbook.put("author", new TableInfo.Column("author", "TEXT", true, 0));
        _columnsShelfbook.put("img", new TableInfo.Column("img", "TEXT", true, 0));
        _columnsShelfbook.put("updataState", new TableInfo.Column("updataState", "INTEGER", true, 0));
        _columnsShelfbook.put("lastChapterName", new TableInfo.Column("lastChapterName", "TEXT", true, 0));
        _columnsShelfbook.put("serialStatus", new TableInfo.Column("serialStatus", "TEXT", true, 0));
        _columnsShelfbook.put("userBookChapterName", new TableInfo.Column("userBookChapterName", "TEXT", true, 0));
        _columnsShelfbook.put("lastReadDate", new TableInfo.Column("lastReadDate", "INTEGER", true, 0));
        _columnsShelfbook.put("lastUpdate", new TableInfo.Column("lastUpdate", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShelfbook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShelfbook = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShelfbook = new TableInfo("shelfbook", _columnsShelfbook, _foreignKeysShelfbook, _indicesShelfbook);
        final TableInfo _existingShelfbook = TableInfo.read(_db, "shelfbook");
        // TableInfo equality covers the table name, columns, foreign keys and indices together.
        // One differing detail, such as a nullable column, fails the check.
        if (! _infoShelfbook.equals(_existingShelfbook)) {
          throw new IllegalStateException("Migration didn't properly handle shelfbook(com.telrinor.room.ShelfBook).\n"
                  + " Expected:\n" + _infoShelfbook + "\n"
                  + " Found:\n" + _existingShelfbook);
        }
        final HashMap<String, TableInfo.Column> _columnsSettingvalue = new HashMap<String, TableInfo.Column>(2);
        _columnsSettingvalue.put("keyString", new TableInfo.Column("keyString", "TEXT", true, 1));
        _columnsSettingvalue.put("valueString", new TableInfo.Column("valueString", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSettingvalue = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSettingvalue = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSettingvalue = new TableInfo("settingvalue", _columnsSettingvalue, _foreignKeysSettingvalue, _indicesSettingvalue);
        final TableInfo _existingSettingvalue = TableInfo.read(_db, "settingvalue");
        if (! _infoSettingvalue.equals(_existingSettingvalue)) {
          throw new IllegalStateException("Migration didn't properly handle settingvalue(com.telrinor.room.SettingValue).\n"
                  + " Expected:\n" + _infoSettingvalue + "\n"
                  + " Found:\n" + _existingSettingvalue);
        }
        final HashMap<String, TableInfo.Column> _columnsBookchapter = new HashMap<String, TableInfo.Column>(10);
        _columnsBookchapter.put("chapterid", new TableInfo.Column("chapterid", "INTEGER", true, 1));
        _columnsBookchapter.put("bookid", new TableInfo.Column("bookid", "INTEGER", true, 0));
        _columnsBookchapter.put("chapterIndex", new TableInfo.Column("chapterIndex", "INTEGER", true, 0));
        _columnsBookchapter.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsBookchapter.put("authorWord", new TableInfo.Column("authorWord", "TEXT", true, 0));
        _columnsBookchapter.put("author", new TableInfo.Column("author", "TEXT", true, 0));
        _columnsBookchapter.put("shortContent", new TableInfo.Column("shortContent", "TEXT", true, 0));
        _columnsBookchapter.put("dlState", new TableInfo.Column("dlState", "INTEGER", true, 0));
        _columnsBookchapter.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0));
        _columnsBookchapter.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookchapter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookchapter = new HashSet<TableInfo.Index>(1);
        // This entry must match the CREATE INDEX in createAllTables exactly: non-unique, with
        // columns bookid then chapterIndex in that order.
        _indicesBookchapter.add(new TableInfo.Index("index_bookchapter_bookid_chapterIndex", false, Arrays.asList("bookid","chapterIndex")));
        final TableInfo _infoBookchapter = new TableInfo("bookchapter", _columnsBookchapter, _foreignKeysBookchapter, _indicesBookchapter);
        final TableInfo _existingBookchapter = TableInfo.read(_db, "bookchapter");
        if (! _infoBookchapter.equals(_existingBookchapter)) {
          throw new IllegalStateException("Migration didn't properly handle bookchapter(com.telrinor.room.BookChapter).\n"
                  + " Expected:\n" + _infoBookchapter + "\n"
                  + " Found:\n" + _existingBookchapter);
        }
        // Map capacities equal the column counts, for example 11 for readhistory and 4 for dltask,
        // so the maps never resize while being filled.
        final HashMap<String, TableInfo.Column> _columnsReadhistory = new HashMap<String, TableInfo.Column>(11);
        _columnsReadhistory.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 1));
        _columnsReadhistory.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 0));
        _columnsReadhistory.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0));
        _columnsReadhistory.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0));
        _columnsReadhistory.put("scrollY", new TableInfo.Column("scrollY", "INTEGER", true, 0));
        _columnsReadhistory.put("page", new TableInfo.Column("page", "INTEGER", true, 0));
        _columnsReadhistory.put("bookName", new TableInfo.Column("bookName", "TEXT", true, 0));
        _columnsReadhistory.put("bookCover", new TableInfo.Column("bookCover", "TEXT", true, 0));
        _columnsReadhistory.put("bookAuthor", new TableInfo.Column("bookAuthor", "TEXT", true, 0));
        _columnsReadhistory.put("bookDesc", new TableInfo.Column("bookDesc", "TEXT", true, 0));
        _columnsReadhistory.put("adInterval", new TableInfo.Column("adInterval", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReadhistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReadhistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReadhistory = new TableInfo("readhistory", _columnsReadhistory, _foreignKeysReadhistory, _indicesReadhistory);
        final TableInfo _existingReadhistory = TableInfo.read(_db, "readhistory");
        if (! _infoReadhistory.equals(_existingReadhistory)) {
          throw new IllegalStateException("Migration didn't properly handle readhistory(com.telrinor.room.ReadHistory).\n"
                  + " Expected:\n" + _infoReadhistory + "\n"
                  + " Found:\n" + _existingReadhistory);
        }
        final HashMap<String, TableInfo.Column> _columnsDltask = new HashMap<String, TableInfo.Column>(4);
        _columnsDltask.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 1));
        _columnsDltask.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        _columnsDltask.put("completeCount", new TableInfo.Column("completeCount", "INTEGER", true, 0));
        _columnsDltask.put("dlState", new TableInfo.Column("dlState", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDltask = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDltask = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDltask = new TableInfo("dltask", _columnsDltask, _foreignKeysDltask, _indicesDltask);
        final TableInfo _existingDltask = TableInfo.read(_db, "dltask");
        if (! _infoDltask.equals(_existingDltask)) {
          throw new IllegalStateException("Migration didn't properly handle dltask(com.telrinor.room.DLTask).\n"
                  + " Expected:\n" + _infoDltask + "\n"
                  + " Found:\n" + _existingDltask);
        }
      }
    }, "3d6f0e3bfa8573d75253c97b0fce7bdc", "d2a5a8b5b7cad9cc2c6e529f8c274f62");
    // The helper configuration carries the database file name and the callback built above.
    // configuration.sqliteOpenHelperFactory picks the SQLite implementation that actually opens
    // the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only tables named here trigger change notifications; all five entity tables are listed, and
    // room_master_table is not.
    return new InvalidationTracker(this, "shelfbook","settingvalue","bookchapter","readhistory","dltask");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes, checkpoint and VACUUM all block
    // on disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction, and success is marked only after the last one. If
      // any delete throws, endTransaction rolls back and no table is emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `shelfbook`");
      _db.execSQL("DELETE FROM `settingvalue`");
      _db.execSQL("DELETE FROM `bookchapter`");
      _db.execSQL("DELETE FROM `readhistory`");
      _db.execSQL("DELETE FROM `dltask`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint writes logged changes into the main
      // file. The cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open, for example when clearAllTables is called from inside another transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BookDao bookDao() {
    // The fast path returns the shared instance without locking once it exists. The second null
    // check under the lock keeps two racing threads from each building a BookDao_Impl.
    if (_bookDao != null) {
      return _bookDao;
    } else {
      synchronized(this) {
        if(_bookDao == null) {
          _bookDao = new BookDao_Impl(this);
        }
        return _bookDao;
      }
    }
  }
}

/*
 * Stores and reads shelf, chapter, reading-history and task rows in a Room database for the
 * BookDao contract, turning each entity into SQL parameters and each cursor row back into an
 * entity. Writes go through insertion and update adapters or shared prepared statements, all built
 * once in the constructor and bound to __db. Every write runs inside its own transaction, so a
 * thrown error rolls the change back before it reaches the caller. The multi-step methods
 * inherited from BookDao are wrapped in the same begin, mark-successful, end sequence, so all
 * their statements commit together. Reads either run a pooled query at once on the calling thread,
 * or return LiveData that reruns the query on the database's query executor whenever the table it
 * watches is reported changed.
 */
package com.telrinor.room;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker.Observer;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telrinor.adnovel.http.BookReadHistoryDTO;
import com.telrinor.adnovel.http.ChapterItemDTO;
import com.telrinor.adnovel.http.DefShelfBookDTO;
import com.telrinor.adnovel.http.ShelfBookDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements every abstract query and write of BookDao against one RoomDatabase. The adapter
 * fields below are declared with raw types, which is why unchecked warnings are suppressed for the
 * whole class.
 */
@SuppressWarnings("unchecked")
public final class BookDao_Impl extends BookDao {
  /**
   * The database that every statement, query and transaction goes through; each adapter and shared
   * statement below is bound to this same instance in the constructor, so they all share its
   * connection and its transaction state.
   */
  private final RoomDatabase __db;

  /**
   * Builds and runs the shelfbook INSERT for insert(ShelfBook); it is created once and its
   * compiled statement is reused on every call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfShelfBook;

  /**
   * Runs the bookchapter INSERT for insert(BookChapter); created once and reused.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBookChapter;

  /**
   * Runs the readhistory INSERT for insert(ReadHistory); created once and reused.
   */
  private final EntityInsertionAdapter __insertionAdapterOfReadHistory;

  /**
   * Runs the dltask INSERT for insert(DLTask); created once and reused.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDLTask;

  /**
   * Rewrites a shelfbook row chosen by its bookId; used only by update(ShelfBook).
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfShelfBook;

  /**
   * Rewrites a bookchapter row chosen by its chapterid; used only by update(BookChapter).
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBookChapter;

  /**
   * Rewrites readhistory rows chosen by bookId; used only by update(ReadHistory).
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfReadHistory;

  /**
   * Rewrites dltask rows chosen by bookId; used only by update(DLTask).
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDLTask;

  /**
   * Compiled delete of one shelf entry by bookId, shared across calls to deleteBookByBookid; each
   * call acquires it, binds the id, runs it and releases it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteBookByBookid;

  /**
   * Compiled bulk reset of chapter dlState for one book, shared across calls to
   * resetChapterDLState.
   */
  private final SharedSQLiteStatement __preparedStmtOfResetChapterDLState;

  /**
   * Compiled update of a task's dlState for one book, shared across calls to updateTaskDLState.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateTaskDLState;

  /**
   * Compiled parameterless update that moves every task in state 1 to state 2, shared across calls
   * to stopAllDownloadTask.
   */
  private final SharedSQLiteStatement __preparedStmtOfStopAllDownloadTask;

  /**
   * Only wires up the adapters and shared statements; no SQL runs here, and each query text is
   * requested only when its statement is first acquired by one of the methods below. The same __db
   * is handed to every adapter so writes and reads see the same connection and transactions.
   */
  public BookDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfShelfBook = new EntityInsertionAdapter<ShelfBook>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a row that violates a constraint, such as a duplicate key, fail the
        // statement instead of replacing the stored row. The error propagates out of
        // insert(ShelfBook), which then skips setTransactionSuccessful, so endTransaction rolls
        // the insert back.
        return "INSERT OR ABORT INTO `shelfbook`(`bookId`,`name`,`author`,`img`,`updataState`,`lastChapterName`,`serialStatus`,`userBookChapterName`,`lastReadDate`,`lastUpdate`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the ten placeholders in the column order of the query text above, with 1-based
      // indices; position N here must match the Nth column name there, so adding or reordering a
      // column means editing both in step.
      @Override
      public void bind(SupportSQLiteStatement stmt, ShelfBook value) {
        stmt.bindLong(1, value.getBookId());
        // bindString does not accept a null value, so each nullable text field takes the bindNull
        // branch instead and the column is stored as SQL NULL.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAuthor());
        }
        if (value.getImg() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImg());
        }
        // updataState is bound directly with bindLong and has no NULL branch, so this column
        // always receives a number; lastReadDate and lastUpdate below follow the same rule.
        stmt.bindLong(5, value.getUpdataState());
        if (value.getLastChapterName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLastChapterName());
        }
        if (value.getSerialStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSerialStatus());
        }
        if (value.getUserBookChapterName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserBookChapterName());
        }
        stmt.bindLong(9, value.getLastReadDate());
        stmt.bindLong(10, value.getLastUpdate());
      }
    };
    this.__insertionAdapterOfBookChapter = new EntityInsertionAdapter<BookChapter>(__db) {
      @Override
      public String createQuery() {
        // Same ABORT rule as the shelf insert: a chapter that conflicts with a stored row throws
        // rather than overwriting it, so a caller that may see the same chapter twice has to check
        // first, for example with findChapterById, or use update instead.
        return "INSERT OR ABORT INTO `bookchapter`(`chapterid`,`bookid`,`chapterIndex`,`name`,`authorWord`,`author`,`shortContent`,`dlState`,`filePath`,`lastUpdated`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookChapter value) {
        // chapterid, bookid and chapterIndex are numeric and always bound; chapterid is also the
        // value the bookchapter update adapter later matches its WHERE clause on.
        stmt.bindLong(1, value.getChapterid());
        stmt.bindLong(2, value.getBookid());
        stmt.bindLong(3, value.getChapterIndex());
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getAuthorWord() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAuthorWord());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAuthor());
        }
        if (value.getShortContent() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getShortContent());
        }
        // dlState is stored exactly as given; other statements in this class compare it with
        // literal values, for instance resetChapterDLState skips rows already at 3, and
        // findChapterByBookidAndState filters on it.
        stmt.bindLong(8, value.getDlState());
        if (value.getFilePath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFilePath());
        }
        stmt.bindLong(10, value.getLastUpdated());
      }
    };
    this.__insertionAdapterOfReadHistory = new EntityInsertionAdapter<ReadHistory>(__db) {
      @Override
      public String createQuery() {
        // Eleven columns are written; bookId is also the column the readhistory update adapter and
        // findHistoryByBookId match on.
        return "INSERT OR ABORT INTO `readhistory`(`bookId`,`chapterId`,`progress`,`lastUpdated`,`scrollY`,`page`,`bookName`,`bookCover`,`bookAuthor`,`bookDesc`,`adInterval`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadHistory value) {
        // The six numeric fields go first and are always bound, then the four nullable strings
        // with NULL branches, and adInterval last in slot 11, matching the column list above.
        stmt.bindLong(1, value.getBookId());
        stmt.bindLong(2, value.getChapterId());
        stmt.bindLong(3, value.getProgress());
        stmt.bindLong(4, value.getLastUpdated());
        stmt.bindLong(5, value.getScrollY());
        stmt.bindLong(6, value.getPage());
        if (value.getBookName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBookName());
        }
        if (value.getBookCover() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getBookCover());
        }
        if (value.getBookAuthor() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBookAuthor());
        }
        if (value.getBookDesc() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBookDesc());
        }
        stmt.bindLong(11, value.getAdInterval());
      }
    };
    this.__insertionAdapterOfDLTask = new EntityInsertionAdapter<DLTask>(__db) {
      @Override
      public String createQuery() {
        // Four columns, all numeric, in the order bookId, count, completeCount, dlState.
        return "INSERT OR ABORT INTO `dltask`(`bookId`,`count`,`completeCount`,`dlState`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DLTask value) {
        // No NULL branches are needed because every DLTask field is bound as a number; the slot
        // order must follow the column list in the query text.
        stmt.bindLong(1, value.getBookId());
        stmt.bindLong(2, value.getCount());
        stmt.bindLong(3, value.getCompleteCount());
        stmt.bindLong(4, value.getDlState());
      }
    };
    this.__updateAdapterOfShelfBook = new EntityDeletionOrUpdateAdapter<ShelfBook>(__db) {
      @Override
      public String createQuery() {
        // Sets every column from the entity, bookId included, and matches the row by bookId
        // through the 11th placeholder. An entity whose bookId has no stored row updates nothing
        // and raises no error.
        return "UPDATE OR ABORT `shelfbook` SET `bookId` = ?,`name` = ?,`author` = ?,`img` = ?,`updataState` = ?,`lastChapterName` = ?,`serialStatus` = ?,`userBookChapterName` = ?,`lastReadDate` = ?,`lastUpdate` = ? WHERE `bookId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ShelfBook value) {
        // The first ten slots mirror the insert adapter exactly; only the extra WHERE slot at the
        // end differs.
        stmt.bindLong(1, value.getBookId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAuthor());
        }
        if (value.getImg() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImg());
        }
        stmt.bindLong(5, value.getUpdataState());
        if (value.getLastChapterName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLastChapterName());
        }
        if (value.getSerialStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSerialStatus());
        }
        if (value.getUserBookChapterName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserBookChapterName());
        }
        stmt.bindLong(9, value.getLastReadDate());
        stmt.bindLong(10, value.getLastUpdate());
        // Slot 11 feeds the WHERE clause and carries the same bookId as slot 1, so the key column
        // is written back with its own value and the row keeps its id.
        stmt.bindLong(11, value.getBookId());
      }
    };
    this.__updateAdapterOfBookChapter = new EntityDeletionOrUpdateAdapter<BookChapter>(__db) {
      @Override
      public String createQuery() {
        // All ten columns are rewritten, so any field left null or unset on the entity overwrites
        // what is stored; load the row first, for example with findChapterById, when only some
        // fields should change.
        return "UPDATE OR ABORT `bookchapter` SET `chapterid` = ?,`bookid` = ?,`chapterIndex` = ?,`name` = ?,`authorWord` = ?,`author` = ?,`shortContent` = ?,`dlState` = ?,`filePath` = ?,`lastUpdated` = ? WHERE `chapterid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookChapter value) {
        stmt.bindLong(1, value.getChapterid());
        stmt.bindLong(2, value.getBookid());
        stmt.bindLong(3, value.getChapterIndex());
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getAuthorWord() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAuthorWord());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAuthor());
        }
        if (value.getShortContent() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getShortContent());
        }
        stmt.bindLong(8, value.getDlState());
        if (value.getFilePath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFilePath());
        }
        stmt.bindLong(10, value.getLastUpdated());
        // Slot 11 is the WHERE value; an entity whose chapterid is not in the table leaves the
        // table unchanged.
        stmt.bindLong(11, value.getChapterid());
      }
    };
    this.__updateAdapterOfReadHistory = new EntityDeletionOrUpdateAdapter<ReadHistory>(__db) {
      @Override
      public String createQuery() {
        // Twelve placeholders: eleven SET values followed by the WHERE bookId.
        return "UPDATE OR ABORT `readhistory` SET `bookId` = ?,`chapterId` = ?,`progress` = ?,`lastUpdated` = ?,`scrollY` = ?,`page` = ?,`bookName` = ?,`bookCover` = ?,`bookAuthor` = ?,`bookDesc` = ?,`adInterval` = ? WHERE `bookId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadHistory value) {
        stmt.bindLong(1, value.getBookId());
        stmt.bindLong(2, value.getChapterId());
        stmt.bindLong(3, value.getProgress());
        stmt.bindLong(4, value.getLastUpdated());
        stmt.bindLong(5, value.getScrollY());
        stmt.bindLong(6, value.getPage());
        if (value.getBookName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBookName());
        }
        if (value.getBookCover() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getBookCover());
        }
        if (value.getBookAuthor() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBookAuthor());
        }
        if (value.getBookDesc() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBookDesc());
        }
        stmt.bindLong(11, value.getAdInterval());
        // The twelfth slot is the WHERE value; every readhistory row with this bookId receives the
        // same new values.
        stmt.bindLong(12, value.getBookId());
      }
    };
    this.__updateAdapterOfDLTask = new EntityDeletionOrUpdateAdapter<DLTask>(__db) {
      @Override
      public String createQuery() {
        // Five placeholders: the four SET values and then the WHERE bookId.
        return "UPDATE OR ABORT `dltask` SET `bookId` = ?,`count` = ?,`completeCount` = ?,`dlState` = ? WHERE `bookId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DLTask value) {
        stmt.bindLong(1, value.getBookId());
        stmt.bindLong(2, value.getCount());
        stmt.bindLong(3, value.getCompleteCount());
        stmt.bindLong(4, value.getDlState());
        // Slot 5 repeats bookId for the WHERE clause, so the row is found by the same id it is
        // rewritten with.
        stmt.bindLong(5, value.getBookId());
      }
    };
    this.__preparedStmtOfDeleteBookByBookid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only the shelf entry; chapter, history and task rows that carry the same bookId
        // are not touched by this statement.
        String _query = "delete from shelfbook where bookId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfResetChapterDLState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets dlState to 0 on the given book's chapters, except rows already at 3, which keep
        // their value. For a book whose chapters hold states 1, 2 and 3, the result is 0, 0 and 3;
        // chapters of other books are untouched.
        String _query = "update bookchapter set dlState = 0 where  bookid = ? and dlState != 3";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTaskDLState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is the new state first, then the book; updateTaskDLState binds them in
        // that order. SQLite matches identifiers without regard to case, so bookid here names the
        // bookId column of dltask.
        String _query = "update dltask set dlState = ? where  bookid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfStopAllDownloadTask = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Takes no parameters: every dltask row whose dlState is 1 becomes 2, across all books,
        // and rows in any other state keep their value.
        String _query = "update dltask set dlState = 2 where  dlState = 1";
        return _query;
      }
    };
  }

  /**
   * Runs the single insert inside its own transaction. setTransactionSuccessful is reached only
   * when the insert returns normally, so a thrown constraint error skips it, endTransaction in
   * finally rolls back, and the exception reaches the caller.
   */
  @Override
  public void insert(ShelfBook book) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfShelfBook.insert(book);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same begin, mark, end pattern as insert(ShelfBook). When called inside another transaction on
   * __db, this pair nests; on Android a nested transaction that ends without being marked
   * successful makes the outer one roll back as well.
   */
  @Override
  public void insert(BookChapter chapter) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfBookChapter.insert(chapter);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Throws and rolls back when the history row conflicts with a stored one; a caller wanting
   * insert-or-update behaviour can check findHistoryByBookId first and call update(ReadHistory)
   * for an existing book.
   */
  @Override
  public void insert(ReadHistory history) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfReadHistory.insert(history);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts one task row in its own transaction; a conflicting task throws and nothing is written.
   */
  @Override
  public void insert(DLTask task) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDLTask.insert(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handle binds the entity and runs the UPDATE; it returns the affected row count, which is
   * dropped here, so the caller cannot tell whether a matching shelf row existed.
   */
  @Override
  public void update(ShelfBook book) {
    __db.beginTransaction();
    try {
      __updateAdapterOfShelfBook.handle(book);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites one chapter by chapterid in its own transaction; a chapterid with no row is a silent
   * no-op.
   */
  @Override
  public void update(BookChapter chapter) {
    __db.beginTransaction();
    try {
      __updateAdapterOfBookChapter.handle(chapter);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites the history rows for the entity's bookId in its own transaction; no row for that book
   * means no change and no error.
   */
  @Override
  public void update(ReadHistory history) {
    __db.beginTransaction();
    try {
      __updateAdapterOfReadHistory.handle(history);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites the task rows for the entity's bookId; this replaces all four columns, while
   * updateTaskDLState changes only dlState.
   */
  @Override
  public void update(DLTask task) {
    __db.beginTransaction();
    try {
      __updateAdapterOfDLTask.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the inherited body inside one transaction, so its reads and writes on __db commit
   * together or, if it throws, roll back together. Statements it issues through this DAO nest
   * inside this transaction.
   */
  @Override
  public Set<Long> updateShelfBooks(List<ShelfBookDTO> shelfBooks) {
    __db.beginTransaction();
    try {
      // The result is computed inside the transaction, and the commit happens in finally before
      // the value reaches the caller; if the commit itself throws, the caller receives that
      // exception instead of the set.
      Set<Long> _result = super.updateShelfBooks(shelfBooks);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Wraps the inherited body in one transaction, so a failure partway through leaves none of its
   * database changes committed.
   */
  @Override
  public void addDefBooks(List<DefShelfBookDTO> books) {
    __db.beginTransaction();
    try {
      super.addDefBooks(books);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The inherited body runs under this transaction, so the shelf change it makes is committed
   * once, after the body returns normally.
   */
  @Override
  public void addBookToShelf(long bookId, String bookName, String bookCover, String lastChapterName,
      String serialStatus) {
    __db.beginTransaction();
    try {
      super.addBookToShelf(bookId, bookName, bookCover, lastChapterName, serialStatus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Wrapping the inherited body makes deleting the whole list all-or-nothing, and its statements
   * share one commit instead of each committing on its own.
   */
  @Override
  public void deleteBooksByBookid(List<Long> bookids) {
    __db.beginTransaction();
    try {
      super.deleteBooksByBookid(bookids);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Opens the transaction that the inherited body runs in; an exception from any chapter write
   * inside it rolls back every chapter written before it in this call.
   */
  @Override
  public void insertChaptersWithTransaction(long shelfBookId,
      List<ChapterItemDTO> chapterItemDTOS) {
    __db.beginTransaction();
    try {
      super.insertChaptersWithTransaction(shelfBookId, chapterItemDTOS);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The inherited body runs in one transaction, so whatever chapter states it marks for this book
   * and range are committed together.
   */
  @Override
  public void markWaitDownloadChapter(long bookId, long startChapterId, int limit) {
    __db.beginTransaction();
    try {
      super.markWaitDownloadChapter(bookId, startChapterId, limit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the inherited history update in one transaction; scrollY and page are boxed Integer and
   * passed through unchanged, so null values reach the body as null.
   */
  @Override
  public void updateHistory(long bookId, BookChapter chapter, Integer scrollY, Integer page) {
    __db.beginTransaction();
    try {
      super.updateHistory(bookId, chapter, scrollY, page);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the ReadHistory produced by the inherited body after the transaction commits; an
   * exception from the body or the commit leaves nothing written.
   */
  @Override
  public ReadHistory updateHistory(long bookId, BookReadHistoryDTO historyDTO) {
    __db.beginTransaction();
    try {
      ReadHistory _result = super.updateHistory(bookId, historyDTO);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The inherited body runs under this transaction, so its reads and writes on __db commit as one
   * unit and other writers to the database wait until it ends.
   */
  @Override
  public void countTaskComplete(long bookId, int count) {
    __db.beginTransaction();
    try {
      super.countTaskComplete(bookId, count);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Acquires the shared compiled statement before opening the transaction and releases it only
   * after endTransaction, so it is not handed to another caller while still in use; release makes
   * it available for the next call.
   */
  @Override
  public void deleteBookByBookid(long bookId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBookByBookid.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Bind indices are 1-based; index 1 is the only placeholder in the delete.
      _stmt.bindLong(_argIndex, bookId);
      // executeUpdateDelete returns the number of rows removed, which is ignored, so deleting an
      // id that is not on the shelf is a silent no-op.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release happens in finally after endTransaction, so it runs even when the delete or the
      // commit throws.
      __preparedStmtOfDeleteBookByBookid.release(_stmt);
    }
  }

  /**
   * Applies the bulk dlState reset for one book inside its own transaction, using the same
   * acquire, bind, run, release sequence as deleteBookByBookid.
   */
  @Override
  public void resetChapterDLState(long bookid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetChapterDLState.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, bookid);
      // The number of chapters reset is discarded; a book with no chapters, or only chapters
      // already at 3, changes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetChapterDLState.release(_stmt);
    }
  }

  /**
   * Sets only the dlState of the given book's task row, leaving count and completeCount as stored.
   * Example: updateTaskDLState(42, 1) binds 1 to slot 1 and 42 to slot 2, so the task of book 42
   * gets state 1.
   */
  @Override
  public void updateTaskDLState(long bookid, int dlState) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTaskDLState.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The method's parameters arrive as bookid then dlState, but the SQL expects the state
      // first, so slot 1 gets dlState and slot 2 gets bookid.
      _stmt.bindLong(_argIndex, dlState);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, bookid);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTaskDLState.release(_stmt);
    }
  }

  /**
   * Nothing is bound because the statement has no placeholders; the acquire and release around it
   * still keep the shared statement from being used by two callers at once.
   */
  @Override
  public void stopAllDownloadTask() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfStopAllDownloadTask.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfStopAllDownloadTask.release(_stmt);
    }
  }

  /**
   * Reads at most one row: moveToFirst lands on the first match and any further rows are ignored.
   * With no match the method returns null, so callers have to null-check the result.
   */
  @Override
  public ShelfBook findByBookId(long bookid) {
    final String _sql = "select * from shelfbook where bookId = ?";
    // Takes a pooled query object sized for one argument; it goes back to the pool in finally
    // after the cursor is closed, even if reading a column throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookid);
    // The query runs synchronously on the calling thread and returns a cursor over the matching
    // rows.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before any row is read; getColumnIndexOrThrow
      // throws when a column is absent, so a schema mismatch fails here instead of reading the
      // wrong column.
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
      final int _cursorIndexOfUpdataState = _cursor.getColumnIndexOrThrow("updataState");
      final int _cursorIndexOfLastChapterName = _cursor.getColumnIndexOrThrow("lastChapterName");
      final int _cursorIndexOfSerialStatus = _cursor.getColumnIndexOrThrow("serialStatus");
      final int _cursorIndexOfUserBookChapterName = _cursor.getColumnIndexOrThrow("userBookChapterName");
      final int _cursorIndexOfLastReadDate = _cursor.getColumnIndexOrThrow("lastReadDate");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
      final ShelfBook _result;
      if(_cursor.moveToFirst()) {
        // Each column is copied into a fresh ShelfBook through its setter, in the same field order
        // the shelfbook insert adapter writes them.
        _result = new ShelfBook();
        final long _tmpBookId;
        _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
        _result.setBookId(_tmpBookId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        _result.setAuthor(_tmpAuthor);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        _result.setImg(_tmpImg);
        final int _tmpUpdataState;
        _tmpUpdataState = _cursor.getInt(_cursorIndexOfUpdataState);
        _result.setUpdataState(_tmpUpdataState);
        final String _tmpLastChapterName;
        _tmpLastChapterName = _cursor.getString(_cursorIndexOfLastChapterName);
        _result.setLastChapterName(_tmpLastChapterName);
        final String _tmpSerialStatus;
        _tmpSerialStatus = _cursor.getString(_cursorIndexOfSerialStatus);
        _result.setSerialStatus(_tmpSerialStatus);
        final String _tmpUserBookChapterName;
        _tmpUserBookChapterName = _cursor.getString(_cursorIndexOfUserBookChapterName);
        _result.setUserBookChapterName(_tmpUserBookChapterName);
        final long _tmpLastReadDate;
        _tmpLastReadDate = _cursor.getLong(_cursorIndexOfLastReadDate);
        _result.setLastReadDate(_tmpLastReadDate);
        final long _tmpLastUpdate;
        _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
        _result.setLastUpdate(_tmpLastUpdate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, and both happen on success, on a
      // null result and on an exception.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every chapter of the book whose dlState equals the argument, in whatever order SQLite
   * yields since the query has no ORDER BY; when nothing matches the result is an empty list,
   * never null.
   */
  @Override
  public List<BookChapter> findChapterByBookidAndState(long bookid, int dlState) {
    final String _sql = "select * from bookchapter where bookid = ? and dlState = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookid);
    _argIndex = 2;
    // dlState is bound second because it fills the second placeholder; the int is widened to long
    // by bindLong.
    _statement.bindLong(_argIndex, dlState);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfChapterid = _cursor.getColumnIndexOrThrow("chapterid");
      final int _cursorIndexOfBookid = _cursor.getColumnIndexOrThrow("bookid");
      final int _cursorIndexOfChapterIndex = _cursor.getColumnIndexOrThrow("chapterIndex");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAuthorWord = _cursor.getColumnIndexOrThrow("authorWord");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfShortContent = _cursor.getColumnIndexOrThrow("shortContent");
      final int _cursorIndexOfDlState = _cursor.getColumnIndexOrThrow("dlState");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("lastUpdated");
      // The list is presized to the cursor's row count, so adding the rows never grows the backing
      // array.
      final List<BookChapter> _result = new ArrayList<BookChapter>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and ends the
      // loop immediately on an empty result.
      while(_cursor.moveToNext()) {
        final BookChapter _item;
        _item = new BookChapter();
        final long _tmpChapterid;
        _tmpChapterid = _cursor.getLong(_cursorIndexOfChapterid);
        _item.setChapterid(_tmpChapterid);
        final long _tmpBookid;
        _tmpBookid = _cursor.getLong(_cursorIndexOfBookid);
        _item.setBookid(_tmpBookid);
        final int _tmpChapterIndex;
        _tmpChapterIndex = _cursor.getInt(_cursorIndexOfChapterIndex);
        _item.setChapterIndex(_tmpChapterIndex);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpAuthorWord;
        _tmpAuthorWord = _cursor.getString(_cursorIndexOfAuthorWord);
        _item.setAuthorWord(_tmpAuthorWord);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        _item.setAuthor(_tmpAuthor);
        final String _tmpShortContent;
        _tmpShortContent = _cursor.getString(_cursorIndexOfShortContent);
        _item.setShortContent(_tmpShortContent);
        final int _tmpDlState;
        _tmpDlState = _cursor.getInt(_cursorIndexOfDlState);
        _item.setDlState(_tmpDlState);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final long _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        _item.setLastUpdated(_tmpLastUpdated);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns LiveData instead of a list: the query is not run here but later on the database's
   * query executor, and again each time the shelfbook table is reported changed while the LiveData
   * is active. With no ORDER BY the row order is unspecified.
   */
  @Override
  public LiveData<List<ShelfBook>> findAll() {
    final String _sql = "select * from shelfbook";
    // This pooled query object stays in use for the life of the LiveData, because every
    // recomputation reruns it; it is released in finalize rather than after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<ShelfBook>>(__db.getQueryExecutor()) {
      // Created on the first computation and kept in this field; the field is the strong reference
      // that keeps the weakly registered observer alive for as long as this object is reachable.
      private Observer _observer;

      @Override
      protected List<ShelfBook> compute() {
        // Registration happens lazily on the first computation, so a LiveData that is never
        // observed never adds an observer to the invalidation tracker.
        if (_observer == null) {
          _observer = new Observer("shelfbook") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any write to shelfbook, whichever row it touches, marks the cached value stale and
              // schedules compute to run again.
              invalidate();
            }
          };
          // Weak registration lets the tracker drop the observer once this LiveData is no longer
          // reachable, so abandoned LiveData objects do not pile up in the tracker.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs on the query executor thread; the cursor is closed in finally, but the statement is
        // kept for the next recomputation.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
          final int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
          final int _cursorIndexOfUpdataState = _cursor.getColumnIndexOrThrow("updataState");
          final int _cursorIndexOfLastChapterName = _cursor.getColumnIndexOrThrow("lastChapterName");
          final int _cursorIndexOfSerialStatus = _cursor.getColumnIndexOrThrow("serialStatus");
          final int _cursorIndexOfUserBookChapterName = _cursor.getColumnIndexOrThrow("userBookChapterName");
          final int _cursorIndexOfLastReadDate = _cursor.getColumnIndexOrThrow("lastReadDate");
          final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
          // A fresh list is built on each computation, so observers receive a new list object
          // after every change rather than a mutated old one.
          final List<ShelfBook> _result = new ArrayList<ShelfBook>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ShelfBook _item;
            _item = new ShelfBook();
            final long _tmpBookId;
            _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
            _item.setBookId(_tmpBookId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            _item.setAuthor(_tmpAuthor);
            final String _tmpImg;
            _tmpImg = _cursor.getString(_cursorIndexOfImg);
            _item.setImg(_tmpImg);
            final int _tmpUpdataState;
            _tmpUpdataState = _cursor.getInt(_cursorIndexOfUpdataState);
            _item.setUpdataState(_tmpUpdataState);
            final String _tmpLastChapterName;
            _tmpLastChapterName = _cursor.getString(_cursorIndexOfLastChapterName);
            _item.setLastChapterName(_tmpLastChapterName);
            final String _tmpSerialStatus;
            _tmpSerialStatus = _cursor.getString(_cursorIndexOfSerialStatus);
            _item.setSerialStatus(_tmpSerialStatus);
            final String _tmpUserBookChapterName;
            _tmpUserBookChapterName = _cursor.getString(_cursorIndexOfUserBookChapterName);
            _item.setUserBookChapterName(_tmpUserBookChapterName);
            final long _tmpLastReadDate;
            _tmpLastReadDate = _cursor.getLong(_cursorIndexOfLastReadDate);
            _item.setLastReadDate(_tmpLastReadDate);
            final long _tmpLastUpdate;
            _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
            _item.setLastUpdate(_tmpLastUpdate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query object once the LiveData is garbage-collected; until then the
      // object is held by this LiveData.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Same LiveData mechanism as findAll, but sorted by lastReadDate descending, so the largest
   * lastReadDate comes first; rows with equal dates have no defined order among themselves.
   */
  @Override
  public LiveData<List<ShelfBook>> findShelf() {
    // Sorting happens in SQL on each recomputation, so an update that changes lastReadDate
    // reorders the emitted list the next time the shelfbook table is reported changed.
    final String _sql = "select * from shelfbook order by lastReadDate desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<ShelfBook>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<ShelfBook> compute() {
        if (_observer == null) {
          _observer = new Observer("shelfbook") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
          final int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
          final int _cursorIndexOfUpdataState = _cursor.getColumnIndexOrThrow("updataState");
          final int _cursorIndexOfLastChapterName = _cursor.getColumnIndexOrThrow("lastChapterName");
          final int _cursorIndexOfSerialStatus = _cursor.getColumnIndexOrThrow("serialStatus");
          final int _cursorIndexOfUserBookChapterName = _cursor.getColumnIndexOrThrow("userBookChapterName");
          final int _cursorIndexOfLastReadDate = _cursor.getColumnIndexOrThrow("lastReadDate");
          final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
          final List<ShelfBook> _result = new ArrayList<ShelfBook>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ShelfBook _item;
            _item = new ShelfBook();
            final long _tmpBookId;
            _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
            _item.setBookId(_tmpBookId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            _item.setAuthor(_tmpAuthor);
            final String _tmpImg;
            _tmpImg = _cursor.getString(_cursorIndexOfImg);
            _item.setImg(_tmpImg);
            final int _tmpUpdataState;
            _tmpUpdataState = _cursor.getInt(_cursorIndexOfUpdataState);
            _item.setUpdataState(_tmpUpdataState);
            final String _tmpLastChapterName;
            _tmpLastChapterName = _cursor.getString(_cursorIndexOfLastChapterName);
            _item.setLastChapterName(_tmpLastChapterName);
            final String _tmpSerialStatus;
            _tmpSerialStatus = _cursor.getString(_cursorIndexOfSerialStatus);
            _item.setSerialStatus(_tmpSerialStatus);
            final String _tmpUserBookChapterName;
            _tmpUserBookChapterName = _cursor.getString(_cursorIndexOfUserBookChapterName);
            _item.setUserBookChapterName(_tmpUserBookChapterName);
            final long _tmpLastReadDate;
            _tmpLastReadDate = _cursor.getLong(_cursorIndexOfLastReadDate);
            _item.setLastReadDate(_tmpLastReadDate);
            final long _tmpLastUpdate;
            _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
            _item.setLastUpdate(_tmpLastUpdate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Runs the same SQL and mapping as findByBookId and gives the same result for the same id,
   * returning null when the book is not on the shelf.
   */
  @Override
  public ShelfBook findShelfByBookId(long bookid) {
    final String _sql = "select * from shelfbook where bookId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
      final int _cursorIndexOfUpdataState = _cursor.getColumnIndexOrThrow("updataState");
      final int _cursorIndexOfLastChapterName = _cursor.getColumnIndexOrThrow("lastChapterName");
      final int _cursorIndexOfSerialStatus = _cursor.getColumnIndexOrThrow("serialStatus");
      final int _cursorIndexOfUserBookChapterName = _cursor.getColumnIndexOrThrow("userBookChapterName");
      final int _cursorIndexOfLastReadDate = _cursor.getColumnIndexOrThrow("lastReadDate");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
      final ShelfBook _result;
      // With no matching row the else branch sets null instead of a ShelfBook with empty fields.
      if(_cursor.moveToFirst()) {
        _result = new ShelfBook();
        final long _tmpBookId;
        _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
        _result.setBookId(_tmpBookId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        _result.setAuthor(_tmpAuthor);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        _result.setImg(_tmpImg);
        final int _tmpUpdataState;
        _tmpUpdataState = _cursor.getInt(_cursorIndexOfUpdataState);
        _result.setUpdataState(_tmpUpdataState);
        final String _tmpLastChapterName;
        _tmpLastChapterName = _cursor.getString(_cursorIndexOfLastChapterName);
        _result.setLastChapterName(_tmpLastChapterName);
        final String _tmpSerialStatus;
        _tmpSerialStatus = _cursor.getString(_cursorIndexOfSerialStatus);
        _result.setSerialStatus(_tmpSerialStatus);
        final String _tmpUserBookChapterName;
        _tmpUserBookChapterName = _cursor.getString(_cursorIndexOfUserBookChapterName);
        _result.setUserBookChapterName(_tmpUserBookChapterName);
        final long _tmpLastReadDate;
        _tmpLastReadDate = _cursor.getLong(_cursorIndexOfLastReadDate);
        _result.setLastReadDate(_tmpLastReadDate);
        final long _tmpLastUpdate;
        _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
        _result.setLastUpdate(_tmpLastUpdate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The id is bound once here and reused by every recomputation. The LiveData emits null while the
   * book is absent and a new ShelfBook after every shelfbook change, including changes to other
   * books' rows.
   */
  @Override
  public LiveData<ShelfBook> findLiveDataByBookId(long bookid) {
    final String _sql = "select * from shelfbook where bookId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding before the LiveData is built means the argument is fixed for the lifetime of this
    // LiveData; a different id needs a new call.
    _statement.bindLong(_argIndex, bookid);
    return new ComputableLiveData<ShelfBook>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected ShelfBook compute() {
        if (_observer == null) {
          _observer = new Observer("shelfbook") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
          final int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
          final int _cursorIndexOfUpdataState = _cursor.getColumnIndexOrThrow("updataState");
          final int _cursorIndexOfLastChapterName = _cursor.getColumnIndexOrThrow("lastChapterName");
          final int _cursorIndexOfSerialStatus = _cursor.getColumnIndexOrThrow("serialStatus");
          final int _cursorIndexOfUserBookChapterName = _cursor.getColumnIndexOrThrow("userBookChapterName");
          final int _cursorIndexOfLastReadDate = _cursor.getColumnIndexOrThrow("lastReadDate");
          final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
          final ShelfBook _result;
          if(_cursor.moveToFirst()) {
            _result = new ShelfBook();
            final long _tmpBookId;
            _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
            _result.setBookId(_tmpBookId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result.setName(_tmpName);
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            _result.setAuthor(_tmpAuthor);
            final String _tmpImg;
            _tmpImg = _cursor.getString(_cursorIndexOfImg);
            _result.setImg(_tmpImg);
            final int _tmpUpdataState;
            _tmpUpdataState = _cursor.getInt(_cursorIndexOfUpdataState);
            _result.setUpdataState(_tmpUpdataState);
            final String _tmpLastChapterName;
            _tmpLastChapterName = _cursor.getString(_cursorIndexOfLastChapterName);
            _result.setLastChapterName(_tmpLastChapterName);
            final String _tmpSerialStatus;
            _tmpSerialStatus = _cursor.getString(_cursorIndexOfSerialStatus);
            _result.setSerialStatus(_tmpSerialStatus);
            final String _tmpUserBookChapterName;
            _tmpUserBookChapterName = _cursor.getString(_cursorIndexOfUserBookChapterName);
            _result.setUserBookChapterName(_tmpUserBookChapterName);
            final long _tmpLastReadDate;
            _tmpLastReadDate = _cursor.getLong(_cursorIndexOfLastReadDate);
            _result.setLastReadDate(_tmpLastReadDate);
            final long _tmpLastUpdate;
            _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
            _result.setLastUpdate(_tmpLastUpdate);
          } else {
            // A book removed from the shelf makes the next computation emit null, so observers see
            // the deletion as a null value.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Reads only the bookId column, in the order SQLite yields since there is no ORDER BY; an empty
   * shelf gives an empty list.
   */
  @Override
  public List<Long> findAllBookId() {
    final String _sql = "select bookId from shelfbook";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // The isNull check turns a SQL NULL into a null Long instead of a number, so the list can
        // hold null entries when the column is NULL.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          // Column 0 is used directly because the query selects a single column, so no name lookup
          // is needed.
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * LiveData form of findAllBookId; it recomputes on any shelfbook change, so edits that leave the
   * id set unchanged still emit a new, equal list.
   */
  @Override
  public LiveData<List<Long>> findAllBookIdLiveData() {
    final String _sql = "select bookId from shelfbook";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<Long>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<Long> compute() {
        if (_observer == null) {
          _observer = new Observer("shelfbook") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Long _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getLong(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Both conditions must hold, so a chapterid stored under a different book returns null rather
   * than that chapter.
   */
  @Override
  public BookChapter findByBookIdAndId(long bookid, long chapterId) {
    final String _sql = "select * from bookchapter where bookId = ? and chapterid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookid);
    _argIndex = 2;
    // chapterId fills the second placeholder, after the book id, matching the order of the WHERE
    // clause.
    _statement.bindLong(_argIndex, chapterId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfChapterid = _cursor.getColumnIndexOrThrow("chapterid");
      final int _cursorIndexOfBookid = _cursor.getColumnIndexOrThrow("bookid");
      final int _cursorIndexOfChapterIndex = _cursor.getColumnIndexOrThrow("chapterIndex");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAuthorWord = _cursor.getColumnIndexOrThrow("authorWord");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfShortContent = _cursor.getColumnIndexOrThrow("shortContent");
      final int _cursorIndexOfDlState = _cursor.getColumnIndexOrThrow("dlState");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("lastUpdated");
      final BookChapter _result;
      if(_cursor.moveToFirst()) {
        _result = new BookChapter();
        final long _tmpChapterid;
        _tmpChapterid = _cursor.getLong(_cursorIndexOfChapterid);
        _result.setChapterid(_tmpChapterid);
        final long _tmpBookid;
        _tmpBookid = _cursor.getLong(_cursorIndexOfBookid);
        _result.setBookid(_tmpBookid);
        final int _tmpChapterIndex;
        _tmpChapterIndex = _cursor.getInt(_cursorIndexOfChapterIndex);
        _result.setChapterIndex(_tmpChapterIndex);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpAuthorWord;
        _tmpAuthorWord = _cursor.getString(_cursorIndexOfAuthorWord);
        _result.setAuthorWord(_tmpAuthorWord);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        _result.setAuthor(_tmpAuthor);
        final String _tmpShortContent;
        _tmpShortContent = _cursor.getString(_cursorIndexOfShortContent);
        _result.setShortContent(_tmpShortContent);
        final int _tmpDlState;
        _tmpDlState = _cursor.getInt(_cursorIndexOfDlState);
        _result.setDlState(_tmpDlState);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final long _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        _result.setLastUpdated(_tmpLastUpdated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Sorts the book's chapters by chapterIndex ascending and maps only the first row, giving the
   * lowest index; without a LIMIT, SQLite still orders all the book's chapters. Example: indices
   * 5, 2 and 9 yield the chapter at index 2; no chapters yields null.
   */
  @Override
  public BookChapter findFirstByBookId(long bookId) {
    final String _sql = "select * from bookchapter where bookId = ? order by chapterIndex";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfChapterid = _cursor.getColumnIndexOrThrow("chapterid");
      final int _cursorIndexOfBookid = _cursor.getColumnIndexOrThrow("bookid");
      final int _cursorIndexOfChapterIndex = _cursor.getColumnIndexOrThrow("chapterIndex");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAuthorWord = _cursor.getColumnIndexOrThrow("authorWord");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfShortContent = _cursor.getColumnIndexOrThrow("shortContent");
      final int _cursorIndexOfDlState = _cursor.getColumnIndexOrThrow("dlState");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("lastUpdated");
      final BookChapter _result;
      if(_cursor.moveToFirst()) {
        _result = new BookChapter();
        final long _tmpChapterid;
        _tmpChapterid = _cursor.getLong(_cursorIndexOfChapterid);
        _result.setChapterid(_tmpChapterid);
        final long _tmpBookid;
        _tmpBookid = _cursor.getLong(_cursorIndexOfBookid);
        _result.setBookid(_tmpBookid);
        final int _tmpChapterIndex;
        _tmpChapterIndex = _cursor.getInt(_cursorIndexOfChapterIndex);
        _result.setChapterIndex(_tmpChapterIndex);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpAuthorWord;
        _tmpAuthorWord = _cursor.getString(_cursorIndexOfAuthorWord);
        _result.setAuthorWord(_tmpAuthorWord);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        _result.setAuthor(_tmpAuthor);
        final String _tmpShortContent;
        _tmpShortContent = _cursor.getString(_cursorIndexOfShortContent);
        _result.setShortContent(_tmpShortContent);
        final int _tmpDlState;
        _tmpDlState = _cursor.getInt(_cursorIndexOfDlState);
        _result.setDlState(_tmpDlState);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final long _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        _result.setLastUpdated(_tmpLastUpdated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Watches the whole bookchapter table, so any chapter write, even to another book, reruns the
   * query for this one chapterid and emits a new object.
   */
  @Override
  public LiveData<BookChapter> findLiveChapterById(long chapterId) {
    final String _sql = "select * from bookchapter where chapterid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chapterId);
    return new ComputableLiveData<BookChapter>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected BookChapter compute() {
        if (_observer == null) {
          // The observer is keyed on bookchapter only; changes to shelfbook or readhistory do not
          // trigger this LiveData.
          _observer = new Observer("bookchapter") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfChapterid = _cursor.getColumnIndexOrThrow("chapterid");
          final int _cursorIndexOfBookid = _cursor.getColumnIndexOrThrow("bookid");
          final int _cursorIndexOfChapterIndex = _cursor.getColumnIndexOrThrow("chapterIndex");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfAuthorWord = _cursor.getColumnIndexOrThrow("authorWord");
          final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
          final int _cursorIndexOfShortContent = _cursor.getColumnIndexOrThrow("shortContent");
          final int _cursorIndexOfDlState = _cursor.getColumnIndexOrThrow("dlState");
          final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
          final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("lastUpdated");
          final BookChapter _result;
          if(_cursor.moveToFirst()) {
            _result = new BookChapter();
            final long _tmpChapterid;
            _tmpChapterid = _cursor.getLong(_cursorIndexOfChapterid);
            _result.setChapterid(_tmpChapterid);
            final long _tmpBookid;
            _tmpBookid = _cursor.getLong(_cursorIndexOfBookid);
            _result.setBookid(_tmpBookid);
            final int _tmpChapterIndex;
            _tmpChapterIndex = _cursor.getInt(_cursorIndexOfChapterIndex);
            _result.setChapterIndex(_tmpChapterIndex);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result.setName(_tmpName);
            final String _tmpAuthorWord;
            _tmpAuthorWord = _cursor.getString(_cursorIndexOfAuthorWord);
            _result.setAuthorWord(_tmpAuthorWord);
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            _result.setAuthor(_tmpAuthor);
            final String _tmpShortContent;
            _tmpShortContent = _cursor.getString(_cursorIndexOfShortContent);
            _result.setShortContent(_tmpShortContent);
            final int _tmpDlState;
            _tmpDlState = _cursor.getInt(_cursorIndexOfDlState);
            _result.setDlState(_tmpDlState);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            _result.setFilePath(_tmpFilePath);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _result.setLastUpdated(_tmpLastUpdated);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Looks up by chapterid alone, unlike findByBookIdAndId, so the chapter is returned regardless
   * of which book it belongs to; null when the id is unknown.
   */
  @Override
  public BookChapter findChapterById(long chapterId) {
    final String _sql = "select * from bookchapter where chapterid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chapterId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfChapterid = _cursor.getColumnIndexOrThrow("chapterid");
      final int _cursorIndexOfBookid = _cursor.getColumnIndexOrThrow("bookid");
      final int _cursorIndexOfChapterIndex = _cursor.getColumnIndexOrThrow("chapterIndex");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAuthorWord = _cursor.getColumnIndexOrThrow("authorWord");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfShortContent = _cursor.getColumnIndexOrThrow("shortContent");
      final int _cursorIndexOfDlState = _cursor.getColumnIndexOrThrow("dlState");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("lastUpdated");
      final BookChapter _result;
      if(_cursor.moveToFirst()) {
        _result = new BookChapter();
        final long _tmpChapterid;
        _tmpChapterid = _cursor.getLong(_cursorIndexOfChapterid);
        _result.setChapterid(_tmpChapterid);
        final long _tmpBookid;
        _tmpBookid = _cursor.getLong(_cursorIndexOfBookid);
        _result.setBookid(_tmpBookid);
        final int _tmpChapterIndex;
        _tmpChapterIndex = _cursor.getInt(_cursorIndexOfChapterIndex);
        _result.setChapterIndex(_tmpChapterIndex);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpAuthorWord;
        _tmpAuthorWord = _cursor.getString(_cursorIndexOfAuthorWord);
        _result.setAuthorWord(_tmpAuthorWord);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        _result.setAuthor(_tmpAuthor);
        final String _tmpShortContent;
        _tmpShortContent = _cursor.getString(_cursorIndexOfShortContent);
        _result.setShortContent(_tmpShortContent);
        final int _tmpDlState;
        _tmpDlState = _cursor.getInt(_cursorIndexOfDlState);
        _result.setDlState(_tmpDlState);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final long _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        _result.setLastUpdated(_tmpLastUpdated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Emits the book's chapters ordered by chapterIndex ascending, recomputed after every
   * bookchapter write; a book without chapters emits an empty list.
   */
  @Override
  public LiveData<List<BookChapter>> findLiveChapterByBookId(long bookid) {
    final String _sql = "select * from bookchapter where bookId = ? order by chapterIndex";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookid);
    return new ComputableLiveData<List<BookChapter>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<BookChapter> compute() {
        if (_observer == null) {
          _observer = new Observer("bookchapter") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfChapterid = _cursor.getColumnIndexOrThrow("chapterid");
          final int _cursorIndexOfBookid = _cursor.getColumnIndexOrThrow("bookid");
          final int _cursorIndexOfChapterIndex = _cursor.getColumnIndexOrThrow("chapterIndex");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfAuthorWord = _cursor.getColumnIndexOrThrow("authorWord");
          final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
          final int _cursorIndexOfShortContent = _cursor.getColumnIndexOrThrow("shortContent");
          final int _cursorIndexOfDlState = _cursor.getColumnIndexOrThrow("dlState");
          final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
          final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("lastUpdated");
          final List<BookChapter> _result = new ArrayList<BookChapter>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BookChapter _item;
            _item = new BookChapter();
            final long _tmpChapterid;
            _tmpChapterid = _cursor.getLong(_cursorIndexOfChapterid);
            _item.setChapterid(_tmpChapterid);
            final long _tmpBookid;
            _tmpBookid = _cursor.getLong(_cursorIndexOfBookid);
            _item.setBookid(_tmpBookid);
            final int _tmpChapterIndex;
            _tmpChapterIndex = _cursor.getInt(_cursorIndexOfChapterIndex);
            _item.setChapterIndex(_tmpChapterIndex);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpAuthorWord;
            _tmpAuthorWord = _cursor.getString(_cursorIndexOfAuthorWord);
            _item.setAuthorWord(_tmpAuthorWord);
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            _item.setAuthor(_tmpAuthor);
            final String _tmpShortContent;
            _tmpShortContent = _cursor.getString(_cursorIndexOfShortContent);
            _item.setShortContent(_tmpShortContent);
            final int _tmpDlState;
            _tmpDlState = _cursor.getInt(_cursorIndexOfDlState);
            _item.setDlState(_tmpDlState);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            _item.setFilePath(_tmpFilePath);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _item.setLastUpdated(_tmpLastUpdated);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Same query and mapping as findLiveChapterByBookId, run once on the calling thread; the list is
   * ordered by chapterIndex ascending and is empty, not null, for a book with no chapters.
   */
  @Override
  public List<BookChapter> findChapterByBookId(long bookid) {
    final String _sql = "select * from bookchapter where bookId = ? order by chapterIndex";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfChapterid = _cursor.getColumnIndexOrThrow("chapterid");
      final int _cursorIndexOfBookid = _cursor.getColumnIndexOrThrow("bookid");
      final int _cursorIndexOfChapterIndex = _cursor.getColumnIndexOrThrow("chapterIndex");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAuthorWord = _cursor.getColumnIndexOrThrow("authorWord");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfShortContent = _cursor.getColumnIndexOrThrow("shortContent");
      final int _cursorIndexOfDlState = _cursor.getColumnIndexOrThrow("dlState");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("lastUpdated");
      final List<BookChapter> _result = new ArrayList<BookChapter>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BookChapter _item;
        _item = new BookChapter();
        final long _tmpChapterid;
        _tmpChapterid = _cursor.getLong(_cursorIndexOfChapterid);
        _item.setChapterid(_tmpChapterid);
        final long _tmpBookid;
        _tmpBookid = _cursor.getLong(_cursorIndexOfBookid);
        _item.setBookid(_tmpBookid);
        final int _tmpChapterIndex;
        _tmpChapterIndex = _cursor.getInt(_cursorIndexOfChapterIndex);
        _item.setChapterIndex(_tmpChapterIndex);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpAuthorWord;
        _tmpAuthorWord = _cursor.getString(_cursorIndexOfAuthorWord);
        _item.setAuthorWord(_tmpAuthorWord);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        _item.setAuthor(_tmpAuthor);
        final String _tmpShortContent;
        _tmpShortContent = _cursor.getString(_cursorIndexOfShortContent);
        _item.setShortContent(_tmpShortContent);
        final int _tmpDlState;
        _tmpDlState = _cursor.getInt(_cursorIndexOfDlState);
        _item.setDlState(_tmpDlState);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final long _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        _item.setLastUpdated(_tmpLastUpdated);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts the book's chapter rows; a book with no chapters gives 0 from COUNT itself.
   */
  @Override
  public int countChapterByBookId(long bookid) {
    final String _sql = "select COUNT(*) from bookchapter where bookId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) without GROUP BY always yields exactly one row, so moveToFirst succeeds and the
      // else branch below only guards an empty cursor.
      if(_cursor.moveToFirst()) {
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

  /**
   * Orders the book's chapters by lastUpdated descending and keeps one row, so the latest
   * timestamp wins; chapters tied on lastUpdated have no defined winner. Example: values 100, 300
   * and 200 return the chapter stamped 300.
   */
  @Override
  public BookChapter findLastUpdatedChapter(long bookid) {
    // LIMIT 1 makes SQLite return a single row, so moveToFirst below either finds it or the book
    // has no chapters and null is returned.
    final String _sql = "select * from bookchapter where bookId = ? order by lastUpdated desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfChapterid = _cursor.getColumnIndexOrThrow("chapterid");
      final int _cursorIndexOfBookid = _cursor.getColumnIndexOrThrow("bookid");
      final int _cursorIndexOfChapterIndex = _cursor.getColumnIndexOrThrow("chapterIndex");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAuthorWord = _cursor.getColumnIndexOrThrow("authorWord");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfShortContent = _cursor.getColumnIndexOrThrow("shortContent");
      final int _cursorIndexOfDlState = _cursor.getColumnIndexOrThrow("dlState");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("lastUpdated");
      final BookChapter _result;
      if(_cursor.moveToFirst()) {
        _result = new BookChapter();
        final long _tmpChapterid;
        _tmpChapterid = _cursor.getLong(_cursorIndexOfChapterid);
        _result.setChapterid(_tmpChapterid);
        final long _tmpBookid;
        _tmpBookid = _cursor.getLong(_cursorIndexOfBookid);
        _result.setBookid(_tmpBookid);
        final int _tmpChapterIndex;
        _tmpChapterIndex = _cursor.getInt(_cursorIndexOfChapterIndex);
        _result.setChapterIndex(_tmpChapterIndex);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpAuthorWord;
        _tmpAuthorWord = _cursor.getString(_cursorIndexOfAuthorWord);
        _result.setAuthorWord(_tmpAuthorWord);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        _result.setAuthor(_tmpAuthor);
        final String _tmpShortContent;
        _tmpShortContent = _cursor.getString(_cursorIndexOfShortContent);
        _result.setShortContent(_tmpShortContent);
        final int _tmpDlState;
        _tmpDlState = _cursor.getInt(_cursorIndexOfDlState);
        _result.setDlState(_tmpDlState);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final long _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        _result.setLastUpdated(_tmpLastUpdated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns up to count chapters of the book whose chapterIndex is strictly greater than
   * clickIndex, ascending. Example: indices 0 to 9, clickIndex 3 and count 4 give indices 4, 5, 6
   * and 7; clickIndex 8 gives only 9.
   */
  @Override
  public List<BookChapter> findChapterByBookIdAfterIndex(long bookId, int clickIndex, int count) {
    final String _sql = "select * from bookchapter where bookId = ? and chapterIndex > ? order by chapterIndex limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    _argIndex = 2;
    // clickIndex itself is excluded because the comparison in the SQL is strict.
    _statement.bindLong(_argIndex, clickIndex);
    _argIndex = 3;
    // count fills the LIMIT placeholder; SQLite treats a negative LIMIT as no limit, so a negative
    // count returns every later chapter, and a count of 0 returns an empty list.
    _statement.bindLong(_argIndex, count);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfChapterid = _cursor.getColumnIndexOrThrow("chapterid");
      final int _cursorIndexOfBookid = _cursor.getColumnIndexOrThrow("bookid");
      final int _cursorIndexOfChapterIndex = _cursor.getColumnIndexOrThrow("chapterIndex");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAuthorWord = _cursor.getColumnIndexOrThrow("authorWord");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfShortContent = _cursor.getColumnIndexOrThrow("shortContent");
      final int _cursorIndexOfDlState = _cursor.getColumnIndexOrThrow("dlState");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("lastUpdated");
      final List<BookChapter> _result = new ArrayList<BookChapter>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BookChapter _item;
        _item = new BookChapter();
        final long _tmpChapterid;
        _tmpChapterid = _cursor.getLong(_cursorIndexOfChapterid);
        _item.setChapterid(_tmpChapterid);
        final long _tmpBookid;
        _tmpBookid = _cursor.getLong(_cursorIndexOfBookid);
        _item.setBookid(_tmpBookid);
        final int _tmpChapterIndex;
        _tmpChapterIndex = _cursor.getInt(_cursorIndexOfChapterIndex);
        _item.setChapterIndex(_tmpChapterIndex);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpAuthorWord;
        _tmpAuthorWord = _cursor.getString(_cursorIndexOfAuthorWord);
        _item.setAuthorWord(_tmpAuthorWord);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        _item.setAuthor(_tmpAuthor);
        final String _tmpShortContent;
        _tmpShortContent = _cursor.getString(_cursorIndexOfShortContent);
        _item.setShortContent(_tmpShortContent);
        final int _tmpDlState;
        _tmpDlState = _cursor.getInt(_cursorIndexOfDlState);
        _item.setDlState(_tmpDlState);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final long _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        _item.setLastUpdated(_tmpLastUpdated);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first readhistory row for the book, or null when the book has never been recorded.
   */
  @Override
  public ReadHistory findHistoryByBookId(long bookId) {
    final String _sql = "select * from readhistory where bookId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
      final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("lastUpdated");
      final int _cursorIndexOfScrollY = _cursor.getColumnIndexOrThrow("scrollY");
      final int _cursorIndexOfPage = _cursor.getColumnIndexOrThrow("page");
      final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("bookName");
      final int _cursorIndexOfBookCover = _cursor.getColumnIndexOrThrow("bookCover");
      final int _cursorIndexOfBookAuthor = _cursor.getColumnIndexOrThrow("bookAuthor");
      final int _cursorIndexOfBookDesc = _cursor.getColumnIndexOrThrow("bookDesc");
      final int _cursorIndexOfAdInterval = _cursor.getColumnIndexOrThrow("adInterval");
      // The six numeric history fields are read back with getLong or getInt to match their entity
      // setters, and the four text fields with getString, mirroring the insert adapter's order.
      final ReadHistory _result;
      if(_cursor.moveToFirst()) {
        _result = new ReadHistory();
        final long _tmpBookId;
        _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
        _result.setBookId(_tmpBookId);
        final long _tmpChapterId;
        _tmpChapterId = _cursor.getLong(_cursorIndexOfChapterId);
        _result.setChapterId(_tmpChapterId);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _result.setProgress(_tmpProgress);
        final long _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        _result.setLastUpdated(_tmpLastUpdated);
        final int _tmpScrollY;
        _tmpScrollY = _cursor.getInt(_cursorIndexOfScrollY);
        _result.setScrollY(_tmpScrollY);
        final int _tmpPage;
        _tmpPage = _cursor.getInt(_cursorIndexOfPage);
        _result.setPage(_tmpPage);
        final String _tmpBookName;
        _tmpBookName = _cursor.getString(_cursorIndexOfBookName);
        _result.setBookName(_tmpBookName);
        final String _tmpBookCover;
        _tmpBookCover = _cursor.getString(_cursorIndexOfBookCover);
        _result.setBookCover(_tmpBookCover);
        final String _tmpBookAuthor;
        _tmpBookAuthor = _cursor.getString(_cursorIndexOfBookAuthor);
        _result.setBookAuthor(_tmpBookAuthor);
        final String _tmpBookDesc;
        _tmpBookDesc = _cursor.getString(_cursorIndexOfBookDesc);
        _result.setBookDesc(_tmpBookDesc);
        final int _tmpAdInterval;
        _tmpAdInterval = _cursor.getInt(_cursorIndexOfAdInterval);
        _result.setAdInterval(_tmpAdInterval);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * LiveData form of findHistoryByBookId; it recomputes after any readhistory write and emits null
   * while the book has no history row.
   */
  @Override
  public LiveData<ReadHistory> findLiveDataHistoryByBookId(long bookId) {
    final String _sql = "select * from readhistory where bookId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    return new ComputableLiveData<ReadHistory>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected ReadHistory compute() {
        if (_observer == null) {
          // Only readhistory is watched, so this LiveData does not react to shelf, chapter or task
          // changes.
          _observer = new Observer("readhistory") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
          final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
          final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
          final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("lastUpdated");
          final int _cursorIndexOfScrollY = _cursor.getColumnIndexOrThrow("scrollY");
          final int _cursorIndexOfPage = _cursor.getColumnIndexOrThrow("page");
          final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("bookName");
          final int _cursorIndexOfBookCover = _cursor.getColumnIndexOrThrow("bookCover");
          final int _cursorIndexOfBookAuthor = _cursor.getColumnIndexOrThrow("bookAuthor");
          final int _cursorIndexOfBookDesc = _cursor.getColumnIndexOrThrow("bookDesc");
          final int _cursorIndexOfAdInterval = _cursor.getColumnIndexOrThrow("adInterval");
          final ReadHistory _result;
          if(_cursor.moveToFirst()) {
            _result = new ReadHistory();
            final long _tmpBookId;
            _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
            _result.setBookId(_tmpBookId);
            final long _tmpChapterId;
            _tmpChapterId = _cursor.getLong(_cursorIndexOfChapterId);
            _result.setChapterId(_tmpChapterId);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            _result.setProgress(_tmpProgress);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _result.setLastUpdated(_tmpLastUpdated);
            final int _tmpScrollY;
            _tmpScrollY = _cursor.getInt(_cursorIndexOfScrollY);
            _result.setScrollY(_tmpScrollY);
            final int _tmpPage;
            _tmpPage = _cursor.getInt(_cursorIndexOfPage);
            _result.setPage(_tmpPage);
            final String _tmpBookName;
            _tmpBookName = _cursor.getString(_cursorIndexOfBookName);
            _result.setBookName(_tmpBookName);
            final String _tmpBookCover;
            _tmpBookCover = _cursor.getString(_cursorIndexOfBookCover);
            _result.setBookCover(_tmpBookCover);
            final String _tmpBookAuthor;
            _tmpBookAuthor = _cursor.getString(_cursorIndexOfBookAuthor);
            _result.setBookAuthor(_tmpBookAuthor);
            final String _tmpBookDesc;
            _tmpBookDesc = _cursor.getString(_cursorIndexOfBookDesc);
            _result.setBookDesc(_tmpBookDesc);
            final int _tmpAdInterval;
            _tmpAdInterval = _cursor.getInt(_cursorIndexOfAdInterval);
            _result.setAdInterval(_tmpAdInterval);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Returns the first dltask row for the book, or null when no task row exists for it.
   */
  @Override
  public DLTask findTaskByBookId(long bookId) {
    final String _sql = "select * from dltask where bookId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
      final int _cursorIndexOfCompleteCount = _cursor.getColumnIndexOrThrow("completeCount");
      // Column indices are looked up once; all four task columns are numeric and read with getLong
      // or getInt to match the setters.
      final int _cursorIndexOfDlState = _cursor.getColumnIndexOrThrow("dlState");
      final DLTask _result;
      if(_cursor.moveToFirst()) {
        _result = new DLTask();
        final long _tmpBookId;
        _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
        _result.setBookId(_tmpBookId);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _result.setCount(_tmpCount);
        final int _tmpCompleteCount;
        _tmpCompleteCount = _cursor.getInt(_cursorIndexOfCompleteCount);
        _result.setCompleteCount(_tmpCompleteCount);
        final int _tmpDlState;
        _tmpDlState = _cursor.getInt(_cursorIndexOfDlState);
        _result.setDlState(_tmpDlState);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * LiveData form of findTaskByBookId; any write to dltask, including updateTaskDLState and
   * stopAllDownloadTask, triggers a recomputation, and null is emitted while the book has no task.
   */
  @Override
  public LiveData<DLTask> findLiveTaskByBookId(long bookId) {
    final String _sql = "select * from dltask where bookId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    return new ComputableLiveData<DLTask>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected DLTask compute() {
        if (_observer == null) {
          // Keyed on dltask, so stopAllDownloadTask, which touches every matching task row, makes
          // every active task LiveData recompute.
          _observer = new Observer("dltask") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
          final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
          final int _cursorIndexOfCompleteCount = _cursor.getColumnIndexOrThrow("completeCount");
          final int _cursorIndexOfDlState = _cursor.getColumnIndexOrThrow("dlState");
          final DLTask _result;
          if(_cursor.moveToFirst()) {
            _result = new DLTask();
            final long _tmpBookId;
            _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
            _result.setBookId(_tmpBookId);
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            _result.setCount(_tmpCount);
            final int _tmpCompleteCount;
            _tmpCompleteCount = _cursor.getInt(_cursorIndexOfCompleteCount);
            _result.setCompleteCount(_tmpCompleteCount);
            final int _tmpDlState;
            _tmpDlState = _cursor.getInt(_cursorIndexOfDlState);
            _result.setDlState(_tmpDlState);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the bound pooled query once this LiveData is collected; every recomputation
      // before that reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}

/*
 * Stores and reads user records in a Room table named `user`, covering account details,
 * subscription fields, linked-login flags, sync state and a timestamp. The constructor builds one
 * insert adapter, one update adapter and three reusable statements over a shared RoomDatabase.
 * Each write suspends through CoroutinesRoom and runs inside a transaction, binding values in the
 * same order as the columns or placeholders of its SQL. Both reads select a single row with LIMIT
 * 1 and map its 23 columns into a UserEntity. Integer columns are turned into booleans and SQL
 * NULL into Java null. One read returns a Flow that queries again whenever the table changes; the
 * other reads once.
 */
package com.valrebex.suji.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valrebex.suji.data.local.entity.UserEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements UserDao with no blocking calls. The write methods and getCurrentUser return Objects
 * that fit Kotlin's suspend convention: each hands a Callable plus the caller's Continuation to
 * CoroutinesRoom.execute. getCurrentUserFlow returns a Flow instead.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  // Every adapter, shared statement and query in this class is bound to this database. It supplies
  // the transactions, and through CoroutinesRoom it supplies the executors that run each callable.
  private final RoomDatabase __db;

  // Built once and reused by every insertOrUpdate call. It pairs the 23-column INSERT OR REPLACE
  // text with the binder that fills its placeholders from a UserEntity.
  private final EntityInsertionAdapter<UserEntity> __insertionAdapterOfUserEntity;

  // Used only by update. It matches a row by user_id and rewrites all 23 columns of that row from
  // the entity.
  private final EntityDeletionOrUpdateAdapter<UserEntity> __updateAdapterOfUserEntity;

  // A shared statement is compiled once and then reused. Each call must acquire it before binding
  // and release it afterwards, even on failure, or it is not handed out for reuse.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCloudSync;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSubscriptionInfo;

  // Only wires the adapters and statements to the given database. No SQL runs here; each query
  // text is supplied through createQuery when Room prepares that statement.
  public UserDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserEntity = new EntityInsertionAdapter<UserEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // On a clash with an existing row on a primary-key or unique constraint, SQLite deletes
        // the old row and inserts this one, so insertOrUpdate behaves as an upsert. Placeholders 1
        // to 23 follow this column list exactly.
        return "INSERT OR REPLACE INTO `user` (`user_id`,`user_name`,`user_avatar`,`user_email`,`user_mobile`,`subscribe_status`,`subscribe_type`,`subscribe_product_type`,`subscribe_product_id`,`subscribe_product_name`,`subscribe_expire_time`,`subscribe_effective_time`,`open_app_password`,`subscribe_order_no`,`cloud_sync`,`diary_remind_time`,`bind_weixin`,`wx_name`,`bind_qq`,`qq_name`,`bind_huawei`,`hw_name`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Each getter is bound at the position of its column in the INSERT list. If either the list
      // or this order is changed alone, values land in the wrong columns without any error.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserEntity entity) {
        // Nullable text getters bind SQL NULL when they return null. Calling bindString with a
        // null value is avoided this way.
        if (entity.getUserId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUserId());
        }
        if (entity.getUserName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUserName());
        }
        if (entity.getUserAvatar() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUserAvatar());
        }
        if (entity.getUserEmail() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getUserEmail());
        }
        if (entity.getUserMobile() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getUserMobile());
        }
        if (entity.getSubscribeStatus() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSubscribeStatus());
        }
        if (entity.getSubscribeType() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSubscribeType());
        }
        if (entity.getSubscribeProductType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSubscribeProductType());
        }
        if (entity.getSubscribeProductId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSubscribeProductId());
        }
        if (entity.getSubscribeProductName() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getSubscribeProductName());
        }
        if (entity.getSubscribeExpireTime() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getSubscribeExpireTime());
        }
        if (entity.getSubscribeEffectiveTime() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getSubscribeEffectiveTime());
        }
        // Booleans are stored as integers: true binds 1 and false binds 0. For example,
        // openAppPassword true writes 1 to open_app_password. The same encoding is used for
        // bind_weixin, bind_qq and bind_huawei.
        final int _tmp = entity.getOpenAppPassword() ? 1 : 0;
        statement.bindLong(13, _tmp);
        if (entity.getSubscribeOrderNo() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getSubscribeOrderNo());
        }
        if (entity.getCloudSync() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getCloudSync());
        }
        if (entity.getDiaryRemindTime() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getDiaryRemindTime());
        }
        final int _tmp_1 = entity.getBindWeixin() ? 1 : 0;
        statement.bindLong(17, _tmp_1);
        if (entity.getWxName() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getWxName());
        }
        final int _tmp_2 = entity.getBindQq() ? 1 : 0;
        statement.bindLong(19, _tmp_2);
        if (entity.getQqName() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getQqName());
        }
        final int _tmp_3 = entity.getBindHuawei() ? 1 : 0;
        statement.bindLong(21, _tmp_3);
        if (entity.getHwName() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getHwName());
        }
        // updatedAt is a primitive long, so it is bound directly with no null branch.
        statement.bindLong(23, entity.getUpdatedAt());
      }
    };
    this.__updateAdapterOfUserEntity = new EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation stop this statement and undo its changes, which
        // surfaces as an exception from handle. The WHERE clause selects the row by the entity's
        // own user_id, so an entity whose id matches no row changes nothing.
        return "UPDATE OR ABORT `user` SET `user_id` = ?,`user_name` = ?,`user_avatar` = ?,`user_email` = ?,`user_mobile` = ?,`subscribe_status` = ?,`subscribe_type` = ?,`subscribe_product_type` = ?,`subscribe_product_id` = ?,`subscribe_product_name` = ?,`subscribe_expire_time` = ?,`subscribe_effective_time` = ?,`open_app_password` = ?,`subscribe_order_no` = ?,`cloud_sync` = ?,`diary_remind_time` = ?,`bind_weixin` = ?,`wx_name` = ?,`bind_qq` = ?,`qq_name` = ?,`bind_huawei` = ?,`hw_name` = ?,`updated_at` = ? WHERE `user_id` = ?";
      }

      // Binds the same 23 values in the same order as the insert binder. It then binds the id once
      // more at position 24 for the WHERE clause.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserEntity entity) {
        if (entity.getUserId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUserId());
        }
        if (entity.getUserName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUserName());
        }
        if (entity.getUserAvatar() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUserAvatar());
        }
        if (entity.getUserEmail() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getUserEmail());
        }
        if (entity.getUserMobile() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getUserMobile());
        }
        if (entity.getSubscribeStatus() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSubscribeStatus());
        }
        if (entity.getSubscribeType() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSubscribeType());
        }
        if (entity.getSubscribeProductType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSubscribeProductType());
        }
        if (entity.getSubscribeProductId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getSubscribeProductId());
        }
        if (entity.getSubscribeProductName() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getSubscribeProductName());
        }
        if (entity.getSubscribeExpireTime() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getSubscribeExpireTime());
        }
        if (entity.getSubscribeEffectiveTime() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getSubscribeEffectiveTime());
        }
        final int _tmp = entity.getOpenAppPassword() ? 1 : 0;
        statement.bindLong(13, _tmp);
        if (entity.getSubscribeOrderNo() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getSubscribeOrderNo());
        }
        if (entity.getCloudSync() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getCloudSync());
        }
        if (entity.getDiaryRemindTime() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getDiaryRemindTime());
        }
        final int _tmp_1 = entity.getBindWeixin() ? 1 : 0;
        statement.bindLong(17, _tmp_1);
        if (entity.getWxName() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getWxName());
        }
        final int _tmp_2 = entity.getBindQq() ? 1 : 0;
        statement.bindLong(19, _tmp_2);
        if (entity.getQqName() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getQqName());
        }
        final int _tmp_3 = entity.getBindHuawei() ? 1 : 0;
        statement.bindLong(21, _tmp_3);
        if (entity.getHwName() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getHwName());
        }
        statement.bindLong(23, entity.getUpdatedAt());
        // Positions 1 and 24 both receive userId, so the SET rewrites user_id to the value it
        // already has; this update cannot move a row to another id. When userId is null, `user_id
        // = NULL` is never true in SQL, so no row is updated.
        if (entity.getUserId() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getUserId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Has no WHERE clause, so every row is removed and the table is left empty.
        final String _query = "DELETE FROM user";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCloudSync = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Has no WHERE clause, so cloud_sync and updated_at are set on every row of the table.
        // Placeholder 1 is cloud_sync and placeholder 2 is updated_at, as bound in
        // updateCloudSync.
        final String _query = "UPDATE user SET cloud_sync = ?, updated_at = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSubscriptionInfo = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Nine placeholders in this order: the seven subscription fields, then subscribe_order_no,
        // then updated_at. Like the cloud sync update, it applies to every row. The leading
        // newline and indentation are whitespace that SQLite ignores.
        final String _query = "\n"
                + "        UPDATE user SET\n"
                + "            subscribe_status = ?,\n"
                + "            subscribe_type = ?,\n"
                + "            subscribe_product_type = ?,\n"
                + "            subscribe_product_id = ?,\n"
                + "            subscribe_product_name = ?,\n"
                + "            subscribe_expire_time = ?,\n"
                + "            subscribe_effective_time = ?,\n"
                + "            subscribe_order_no = ?,\n"
                + "            updated_at = ?\n"
                + "    ";
        return _query;
      }
    };
  }

  @Override
  public Object insertOrUpdate(final UserEntity user, final Continuation<? super Long> continuation) {
    // Passing true marks this as a transactional write, so CoroutinesRoom runs the callable on
    // Room's transaction executor. The caller suspends until the Long is ready.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // If anything between beginTransaction and setTransactionSuccessful throws, the success
        // mark is skipped. endTransaction in the finally block then rolls the insert back.
        __db.beginTransaction();
        try {
          // Returns the rowid that SQLite reports for the inserted row. After a REPLACE, this is
          // the rowid of the new row, not the deleted one.
          final Long _result = __insertionAdapterOfUserEntity.insertAndReturnId(user);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final UserEntity user, final Continuation<? super Unit> continuation) {
    // Runs on the transaction executor in the same way as insertOrUpdate. The caller gets Unit on
    // success or the thrown exception on failure.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds user into the update statement and executes it. The count of affected
          // rows is not returned, so a caller cannot tell whether any row matched.
          __updateAdapterOfUserEntity.handle(user);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired outside the transaction and released in the outermost finally.
        // This returns it for reuse even when the delete or the commit throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // The number of deleted rows returned here is discarded. An already empty table still
            // completes normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object updateCloudSync(final String cloudSync, final long updatedAt,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCloudSync.acquire();
        // Bind positions start at 1 and follow the placeholder order of the cloud sync query.
        int _argIndex = 1;
        // A null cloudSync binds SQL NULL, so it clears cloud_sync on every row rather than
        // leaving the column unchanged.
        if (cloudSync == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, cloudSync);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, updatedAt);
        // Binding is done before the transaction starts. Only execution and commit sit inside it,
        // with release guaranteed by the outer finally.
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateCloudSync.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object updateSubscriptionInfo(final String subscribeStatus, final String subscribeType,
      final String subscribeProductType, final String subscribeProductId,
      final String subscribeProductName, final String subscribeExpireTime,
      final String subscribeEffectiveTime, final String subscribeOrderNo,
      final long updatedAt, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquires the shared subscription statement. The eight text arguments and updatedAt are
        // then bound to placeholders 1 to 9 in query order.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSubscriptionInfo.acquire();
        // A null argument writes NULL to its column. Passing null for one subscription field
        // therefore clears that field on every row instead of skipping it.
        int _argIndex = 1;
        if (subscribeStatus == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, subscribeStatus);
        }
        _argIndex = 2;
        if (subscribeType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, subscribeType);
        }
        _argIndex = 3;
        if (subscribeProductType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, subscribeProductType);
        }
        _argIndex = 4;
        if (subscribeProductId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, subscribeProductId);
        }
        _argIndex = 5;
        if (subscribeProductName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, subscribeProductName);
        }
        _argIndex = 6;
        if (subscribeExpireTime == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, subscribeExpireTime);
        }
        _argIndex = 7;
        if (subscribeEffectiveTime == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, subscribeEffectiveTime);
        }
        _argIndex = 8;
        if (subscribeOrderNo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, subscribeOrderNo);
        }
        // updatedAt is bound last, at position 9, to match updated_at as the final assignment in
        // the query.
        _argIndex = 9;
        _stmt.bindLong(_argIndex, updatedAt);
        try {
          __db.beginTransaction();
          try {
            // Returns the count of updated rows, which is discarded. With an empty table the call
            // succeeds and changes nothing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateSubscriptionInfo.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Flow<UserEntity> getCurrentUserFlow() {
    // LIMIT 1 with no ORDER BY means that, when the table holds several rows, SQLite decides which
    // one is returned.
    final String _sql = "SELECT * FROM user LIMIT 1";
    // Zero arguments, since the query has no placeholders. The query object lives as long as the
    // Flow does, not just for one run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches the `user` table: after each change to it through this database, the callable runs
    // again and the Flow emits the new result. This includes null once the table is emptied. false
    // means the query is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"user"}, new Callable<UserEntity>() {
      @Override
      @Nullable
      public UserEntity call() throws Exception {
        // Opens a cursor straight over the result, with no copy and no cancellation signal. The
        // cursor is closed in the finally block after each run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name once per run, so the order in which SELECT * returns
          // them does not matter. A missing column makes getColumnIndexOrThrow throw.
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
          final int _cursorIndexOfUserAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "user_avatar");
          final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "user_email");
          final int _cursorIndexOfUserMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "user_mobile");
          final int _cursorIndexOfSubscribeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribe_status");
          final int _cursorIndexOfSubscribeType = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribe_type");
          final int _cursorIndexOfSubscribeProductType = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribe_product_type");
          final int _cursorIndexOfSubscribeProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribe_product_id");
          final int _cursorIndexOfSubscribeProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribe_product_name");
          final int _cursorIndexOfSubscribeExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribe_expire_time");
          final int _cursorIndexOfSubscribeEffectiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribe_effective_time");
          final int _cursorIndexOfOpenAppPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "open_app_password");
          final int _cursorIndexOfSubscribeOrderNo = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribe_order_no");
          final int _cursorIndexOfCloudSync = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_sync");
          final int _cursorIndexOfDiaryRemindTime = CursorUtil.getColumnIndexOrThrow(_cursor, "diary_remind_time");
          final int _cursorIndexOfBindWeixin = CursorUtil.getColumnIndexOrThrow(_cursor, "bind_weixin");
          final int _cursorIndexOfWxName = CursorUtil.getColumnIndexOrThrow(_cursor, "wx_name");
          final int _cursorIndexOfBindQq = CursorUtil.getColumnIndexOrThrow(_cursor, "bind_qq");
          final int _cursorIndexOfQqName = CursorUtil.getColumnIndexOrThrow(_cursor, "qq_name");
          final int _cursorIndexOfBindHuawei = CursorUtil.getColumnIndexOrThrow(_cursor, "bind_huawei");
          final int _cursorIndexOfHwName = CursorUtil.getColumnIndexOrThrow(_cursor, "hw_name");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final UserEntity _result;
          // moveToFirst is false for an empty result. That path yields null instead of a
          // UserEntity, so collectors must handle a null emission.
          if (_cursor.moveToFirst()) {
            final String _tmpUserId;
            // Every nullable text column is checked with isNull before getString, so SQL NULL
            // becomes Java null and not a string.
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpUserName;
            if (_cursor.isNull(_cursorIndexOfUserName)) {
              _tmpUserName = null;
            } else {
              _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            }
            final String _tmpUserAvatar;
            if (_cursor.isNull(_cursorIndexOfUserAvatar)) {
              _tmpUserAvatar = null;
            } else {
              _tmpUserAvatar = _cursor.getString(_cursorIndexOfUserAvatar);
            }
            final String _tmpUserEmail;
            if (_cursor.isNull(_cursorIndexOfUserEmail)) {
              _tmpUserEmail = null;
            } else {
              _tmpUserEmail = _cursor.getString(_cursorIndexOfUserEmail);
            }
            final String _tmpUserMobile;
            if (_cursor.isNull(_cursorIndexOfUserMobile)) {
              _tmpUserMobile = null;
            } else {
              _tmpUserMobile = _cursor.getString(_cursorIndexOfUserMobile);
            }
            final String _tmpSubscribeStatus;
            if (_cursor.isNull(_cursorIndexOfSubscribeStatus)) {
              _tmpSubscribeStatus = null;
            } else {
              _tmpSubscribeStatus = _cursor.getString(_cursorIndexOfSubscribeStatus);
            }
            final String _tmpSubscribeType;
            if (_cursor.isNull(_cursorIndexOfSubscribeType)) {
              _tmpSubscribeType = null;
            } else {
              _tmpSubscribeType = _cursor.getString(_cursorIndexOfSubscribeType);
            }
            final String _tmpSubscribeProductType;
            if (_cursor.isNull(_cursorIndexOfSubscribeProductType)) {
              _tmpSubscribeProductType = null;
            } else {
              _tmpSubscribeProductType = _cursor.getString(_cursorIndexOfSubscribeProductType);
            }
            final String _tmpSubscribeProductId;
            if (_cursor.isNull(_cursorIndexOfSubscribeProductId)) {
              _tmpSubscribeProductId = null;
            } else {
              _tmpSubscribeProductId = _cursor.getString(_cursorIndexOfSubscribeProductId);
            }
            final String _tmpSubscribeProductName;
            if (_cursor.isNull(_cursorIndexOfSubscribeProductName)) {
              _tmpSubscribeProductName = null;
            } else {
              _tmpSubscribeProductName = _cursor.getString(_cursorIndexOfSubscribeProductName);
            }
            final String _tmpSubscribeExpireTime;
            if (_cursor.isNull(_cursorIndexOfSubscribeExpireTime)) {
              _tmpSubscribeExpireTime = null;
            } else {
              _tmpSubscribeExpireTime = _cursor.getString(_cursorIndexOfSubscribeExpireTime);
            }
            final String _tmpSubscribeEffectiveTime;
            if (_cursor.isNull(_cursorIndexOfSubscribeEffectiveTime)) {
              _tmpSubscribeEffectiveTime = null;
            } else {
              _tmpSubscribeEffectiveTime = _cursor.getString(_cursorIndexOfSubscribeEffectiveTime);
            }
            final boolean _tmpOpenAppPassword;
            final int _tmp;
            // Reads the stored integer as a boolean where any nonzero value is true. For example,
            // 1 gives true and 0 gives false, reversing the 1/0 encoding used when binding.
            _tmp = _cursor.getInt(_cursorIndexOfOpenAppPassword);
            _tmpOpenAppPassword = _tmp != 0;
            final String _tmpSubscribeOrderNo;
            if (_cursor.isNull(_cursorIndexOfSubscribeOrderNo)) {
              _tmpSubscribeOrderNo = null;
            } else {
              _tmpSubscribeOrderNo = _cursor.getString(_cursorIndexOfSubscribeOrderNo);
            }
            final String _tmpCloudSync;
            if (_cursor.isNull(_cursorIndexOfCloudSync)) {
              _tmpCloudSync = null;
            } else {
              _tmpCloudSync = _cursor.getString(_cursorIndexOfCloudSync);
            }
            final String _tmpDiaryRemindTime;
            if (_cursor.isNull(_cursorIndexOfDiaryRemindTime)) {
              _tmpDiaryRemindTime = null;
            } else {
              _tmpDiaryRemindTime = _cursor.getString(_cursorIndexOfDiaryRemindTime);
            }
            final boolean _tmpBindWeixin;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfBindWeixin);
            _tmpBindWeixin = _tmp_1 != 0;
            final String _tmpWxName;
            if (_cursor.isNull(_cursorIndexOfWxName)) {
              _tmpWxName = null;
            } else {
              _tmpWxName = _cursor.getString(_cursorIndexOfWxName);
            }
            final boolean _tmpBindQq;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfBindQq);
            _tmpBindQq = _tmp_2 != 0;
            final String _tmpQqName;
            if (_cursor.isNull(_cursorIndexOfQqName)) {
              _tmpQqName = null;
            } else {
              _tmpQqName = _cursor.getString(_cursorIndexOfQqName);
            }
            final boolean _tmpBindHuawei;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfBindHuawei);
            _tmpBindHuawei = _tmp_3 != 0;
            final String _tmpHwName;
            if (_cursor.isNull(_cursorIndexOfHwName)) {
              _tmpHwName = null;
            } else {
              _tmpHwName = _cursor.getString(_cursorIndexOfHwName);
            }
            final long _tmpUpdatedAt;
            // updated_at is read as a primitive long, with no null check, matching how it is bound
            // on write.
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // The arguments are positional and must follow UserEntity's constructor order.
            // Swapping two String values here would still compile but put data in the wrong
            // fields.
            _result = new UserEntity(_tmpUserId,_tmpUserName,_tmpUserAvatar,_tmpUserEmail,_tmpUserMobile,_tmpSubscribeStatus,_tmpSubscribeType,_tmpSubscribeProductType,_tmpSubscribeProductId,_tmpSubscribeProductName,_tmpSubscribeExpireTime,_tmpSubscribeEffectiveTime,_tmpOpenAppPassword,_tmpSubscribeOrderNo,_tmpCloudSync,_tmpDiaryRemindTime,_tmpBindWeixin,_tmpWxName,_tmpBindQq,_tmpQqName,_tmpBindHuawei,_tmpHwName,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed per run. The query object must stay usable because the Flow
          // runs it again after each table change.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Because the query is reused on every emission, it is released only when this callable is
        // garbage-collected, not after each run.
        _statement.release();
      }
    });
  }

  @Override
  public Object getCurrentUser(final Continuation<? super UserEntity> continuation) {
    // Same query as the Flow, but run once and returned through the caller's continuation.
    final String _sql = "SELECT * FROM user LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This signal is passed to CoroutinesRoom.execute, which ties it to the lifetime of the
    // caller's coroutine.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read is not treated as a transactional write, so it runs outside any
    // transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UserEntity>() {
      @Override
      @Nullable
      public UserEntity call() throws Exception {
        // Opens the cursor for the single run. Column lookup and row mapping below mirror the
        // Flow's callable step for step.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
          final int _cursorIndexOfUserAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "user_avatar");
          final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "user_email");
          final int _cursorIndexOfUserMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "user_mobile");
          final int _cursorIndexOfSubscribeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribe_status");
          final int _cursorIndexOfSubscribeType = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribe_type");
          final int _cursorIndexOfSubscribeProductType = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribe_product_type");
          final int _cursorIndexOfSubscribeProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribe_product_id");
          final int _cursorIndexOfSubscribeProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribe_product_name");
          final int _cursorIndexOfSubscribeExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribe_expire_time");
          final int _cursorIndexOfSubscribeEffectiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribe_effective_time");
          final int _cursorIndexOfOpenAppPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "open_app_password");
          final int _cursorIndexOfSubscribeOrderNo = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribe_order_no");
          final int _cursorIndexOfCloudSync = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_sync");
          final int _cursorIndexOfDiaryRemindTime = CursorUtil.getColumnIndexOrThrow(_cursor, "diary_remind_time");
          final int _cursorIndexOfBindWeixin = CursorUtil.getColumnIndexOrThrow(_cursor, "bind_weixin");
          final int _cursorIndexOfWxName = CursorUtil.getColumnIndexOrThrow(_cursor, "wx_name");
          final int _cursorIndexOfBindQq = CursorUtil.getColumnIndexOrThrow(_cursor, "bind_qq");
          final int _cursorIndexOfQqName = CursorUtil.getColumnIndexOrThrow(_cursor, "qq_name");
          final int _cursorIndexOfBindHuawei = CursorUtil.getColumnIndexOrThrow(_cursor, "bind_huawei");
          final int _cursorIndexOfHwName = CursorUtil.getColumnIndexOrThrow(_cursor, "hw_name");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final UserEntity _result;
          // An empty table makes moveToFirst false, so the suspend call resumes with null.
          if (_cursor.moveToFirst()) {
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpUserName;
            if (_cursor.isNull(_cursorIndexOfUserName)) {
              _tmpUserName = null;
            } else {
              _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            }
            final String _tmpUserAvatar;
            if (_cursor.isNull(_cursorIndexOfUserAvatar)) {
              _tmpUserAvatar = null;
            } else {
              _tmpUserAvatar = _cursor.getString(_cursorIndexOfUserAvatar);
            }
            final String _tmpUserEmail;
            if (_cursor.isNull(_cursorIndexOfUserEmail)) {
              _tmpUserEmail = null;
            } else {
              _tmpUserEmail = _cursor.getString(_cursorIndexOfUserEmail);
            }
            final String _tmpUserMobile;
            if (_cursor.isNull(_cursorIndexOfUserMobile)) {
              _tmpUserMobile = null;
            } else {
              _tmpUserMobile = _cursor.getString(_cursorIndexOfUserMobile);
            }
            final String _tmpSubscribeStatus;
            if (_cursor.isNull(_cursorIndexOfSubscribeStatus)) {
              _tmpSubscribeStatus = null;
            } else {
              _tmpSubscribeStatus = _cursor.getString(_cursorIndexOfSubscribeStatus);
            }
            final String _tmpSubscribeType;
            if (_cursor.isNull(_cursorIndexOfSubscribeType)) {
              _tmpSubscribeType = null;
            } else {
              _tmpSubscribeType = _cursor.getString(_cursorIndexOfSubscribeType);
            }
            final String _tmpSubscribeProductType;
            if (_cursor.isNull(_cursorIndexOfSubscribeProductType)) {
              _tmpSubscribeProductType = null;
            } else {
              _tmpSubscribeProductType = _cursor.getString(_cursorIndexOfSubscribeProductType);
            }
            final String _tmpSubscribeProductId;
            if (_cursor.isNull(_cursorIndexOfSubscribeProductId)) {
              _tmpSubscribeProductId = null;
            } else {
              _tmpSubscribeProductId = _cursor.getString(_cursorIndexOfSubscribeProductId);
            }
            final String _tmpSubscribeProductName;
            if (_cursor.isNull(_cursorIndexOfSubscribeProductName)) {
              _tmpSubscribeProductName = null;
            } else {
              _tmpSubscribeProductName = _cursor.getString(_cursorIndexOfSubscribeProductName);
            }
            final String _tmpSubscribeExpireTime;
            if (_cursor.isNull(_cursorIndexOfSubscribeExpireTime)) {
              _tmpSubscribeExpireTime = null;
            } else {
              _tmpSubscribeExpireTime = _cursor.getString(_cursorIndexOfSubscribeExpireTime);
            }
            final String _tmpSubscribeEffectiveTime;
            if (_cursor.isNull(_cursorIndexOfSubscribeEffectiveTime)) {
              _tmpSubscribeEffectiveTime = null;
            } else {
              _tmpSubscribeEffectiveTime = _cursor.getString(_cursorIndexOfSubscribeEffectiveTime);
            }
            final boolean _tmpOpenAppPassword;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfOpenAppPassword);
            _tmpOpenAppPassword = _tmp != 0;
            final String _tmpSubscribeOrderNo;
            if (_cursor.isNull(_cursorIndexOfSubscribeOrderNo)) {
              _tmpSubscribeOrderNo = null;
            } else {
              _tmpSubscribeOrderNo = _cursor.getString(_cursorIndexOfSubscribeOrderNo);
            }
            final String _tmpCloudSync;
            if (_cursor.isNull(_cursorIndexOfCloudSync)) {
              _tmpCloudSync = null;
            } else {
              _tmpCloudSync = _cursor.getString(_cursorIndexOfCloudSync);
            }
            final String _tmpDiaryRemindTime;
            if (_cursor.isNull(_cursorIndexOfDiaryRemindTime)) {
              _tmpDiaryRemindTime = null;
            } else {
              _tmpDiaryRemindTime = _cursor.getString(_cursorIndexOfDiaryRemindTime);
            }
            final boolean _tmpBindWeixin;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfBindWeixin);
            _tmpBindWeixin = _tmp_1 != 0;
            final String _tmpWxName;
            if (_cursor.isNull(_cursorIndexOfWxName)) {
              _tmpWxName = null;
            } else {
              _tmpWxName = _cursor.getString(_cursorIndexOfWxName);
            }
            final boolean _tmpBindQq;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfBindQq);
            _tmpBindQq = _tmp_2 != 0;
            final String _tmpQqName;
            if (_cursor.isNull(_cursorIndexOfQqName)) {
              _tmpQqName = null;
            } else {
              _tmpQqName = _cursor.getString(_cursorIndexOfQqName);
            }
            final boolean _tmpBindHuawei;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfBindHuawei);
            _tmpBindHuawei = _tmp_3 != 0;
            final String _tmpHwName;
            if (_cursor.isNull(_cursorIndexOfHwName)) {
              _tmpHwName = null;
            } else {
              _tmpHwName = _cursor.getString(_cursorIndexOfHwName);
            }
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // Same positional constructor call as in the Flow's callable. Both must be kept in
            // step with UserEntity's parameter order.
            _result = new UserEntity(_tmpUserId,_tmpUserName,_tmpUserAvatar,_tmpUserEmail,_tmpUserMobile,_tmpSubscribeStatus,_tmpSubscribeType,_tmpSubscribeProductType,_tmpSubscribeProductId,_tmpSubscribeProductName,_tmpSubscribeExpireTime,_tmpSubscribeEffectiveTime,_tmpOpenAppPassword,_tmpSubscribeOrderNo,_tmpCloudSync,_tmpDiaryRemindTime,_tmpBindWeixin,_tmpWxName,_tmpBindQq,_tmpQqName,_tmpBindHuawei,_tmpHwName,_tmpUpdatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Unlike the Flow, this query runs only once, so both the cursor and the query object
          // are released right after it.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns an empty list because every column maps directly to a String, boolean or long, with no
  // type converter in between.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

/*
 * Declares the app's Room database over four entity tables and holds the schema migrations that
 * move an older file up to version 10. Each Migration object covers one version step, and Room
 * runs the registered steps in order. For example, opening a version-5 file applies 5→6, 6→7, 7→8,
 * 8→9 and then 9→10. The migrations change tables only with raw SQL, so each column definition
 * must match what Room expects from the entity classes. Otherwise Room's schema check fails when
 * the database is opened.
 */
package com.valrebex.suji.data.local.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.valrebex.suji.data.local.dao.DiaryDao
import com.valrebex.suji.data.local.dao.ExampleDao
import com.valrebex.suji.data.local.dao.UserDao
import com.valrebex.suji.data.local.entity.DiaryEntity
import com.valrebex.suji.data.local.entity.DiaryImageEntity
import com.valrebex.suji.data.local.entity.ExampleEntity
import com.valrebex.suji.data.local.entity.UserEntity

/**
 * version must equal the end version of the newest migration. Bumping it needs a new Migration
 * from 10, or Room cannot open existing files at the new version. exportSchema = false means no
 * schema JSON is written at build time.
 */
@Database(
    entities = [
        DiaryEntity::class,
        DiaryImageEntity::class,
        UserEntity::class,
        ExampleEntity::class
    ],
    version = 10,
    exportSchema = false
)
/**
 * Lets entity fields of type java.util.Date be stored as epoch-millisecond Long columns, with null
 * kept as null in both directions.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {

    /**
     * Room generates the body; each DAO getter returns an object bound to this database instance.
     */
    abstract fun diaryDao(): DiaryDao

    abstract fun userDao(): UserDao

    abstract fun exampleDao(): ExampleDao

    companion object {
        const val DATABASE_NAME = "suji_database"

        /**
         * 数据库迁移 2 -> 3：为 diary 表增加 background_id
         */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The new column is nullable with no value, so every existing diary row reads back
                // NULL for it.
                db.execSQL("ALTER TABLE diary ADD COLUMN background_id TEXT DEFAULT NULL")
            }
        }

        /**
         * 数据库迁移 3 -> 4：创建 user 表
         */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The table is keyed by an integer id here. cloud_sync holds text that defaults to
                // the string 'false', not a boolean. updated_at is NOT NULL with no default, so
                // every insert must supply it.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `user` (
                        `id` INTEGER NOT NULL,
                        `user_id` TEXT NOT NULL,
                        `user_name` TEXT,
                        `user_avatar` TEXT,
                        `user_email` TEXT,
                        `user_mobile` TEXT,
                        `subscribe_status` TEXT,
                        `subscribe_type` TEXT,
                        `subscribe_product_type` TEXT,
                        `subscribe_product_id` TEXT,
                        `subscribe_product_name` TEXT,
                        `subscribe_expire_time` TEXT,
                        `subscribe_effective_time` TEXT,
                        `open_app_password` INTEGER NOT NULL DEFAULT 0,
                        `subscribe_order_no` TEXT,
                        `cloud_sync` TEXT NOT NULL DEFAULT 'false',
                        `updated_at` INTEGER NOT NULL,
                        PRIMARY KEY(`id`)
                    )
                """.trimIndent())
            }
        }

        /**
         * 数据库迁移 4 -> 5：为 diary_image 表增加压缩信息字段
         */
        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Room stores Boolean as INTEGER, so existing images read as not compressed (0).
                db.execSQL("ALTER TABLE diary_image ADD COLUMN is_compressed INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE diary_image ADD COLUMN compressed_path TEXT DEFAULT NULL")
            }
        }

        /**
         * 数据库迁移 5 -> 6：为 user 表增加 diary_remind_time 字段（每日写日记时间提醒）
         */
        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing user rows get NULL, meaning no reminder time is set.
                db.execSQL("ALTER TABLE user ADD COLUMN diary_remind_time TEXT DEFAULT NULL")
            }
        }

        /**
         * 数据库迁移 6 -> 7：重建 user 表，将 user_id 设为主键，移除 id 字段
         */
        val MIGRATION_6_7 = object : Migration(6, 7) {
            // SQLite's ALTER TABLE cannot change a primary key, so the table is rebuilt as a copy
            // and then renamed. The copy reads diary_remind_time, which exists only after 5→6, so
            // this step relies on that migration having run first.
            override fun migrate(db: SupportSQLiteDatabase) {
                // 1. 创建新表（user_id 作为主键）
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `user_new` (
                        `user_id` TEXT NOT NULL,
                        `user_name` TEXT,
                        `user_avatar` TEXT,
                        `user_email` TEXT,
                        `user_mobile` TEXT,
                        `subscribe_status` TEXT,
                        `subscribe_type` TEXT,
                        `subscribe_product_type` TEXT,
                        `subscribe_product_id` TEXT,
                        `subscribe_product_name` TEXT,
                        `subscribe_expire_time` TEXT,
                        `subscribe_effective_time` TEXT,
                        `open_app_password` INTEGER NOT NULL DEFAULT 0,
                        `subscribe_order_no` TEXT,
                        `cloud_sync` TEXT NOT NULL DEFAULT 'false',
                        `diary_remind_time` TEXT,
                        `updated_at` INTEGER NOT NULL,
                        PRIMARY KEY(`user_id`)
                    )
                """.trimIndent())

                // 2. 迁移旧数据
                db.execSQL("""
                    INSERT INTO user_new (user_id, user_name, user_avatar, user_email, user_mobile,
                        subscribe_status, subscribe_type, subscribe_product_type, subscribe_product_id,
                        subscribe_product_name, subscribe_expire_time, subscribe_effective_time,
                        open_app_password, subscribe_order_no, cloud_sync, diary_remind_time, updated_at)
                    SELECT user_id, user_name, user_avatar, user_email, user_mobile,
                        subscribe_status, subscribe_type, subscribe_product_type, subscribe_product_id,
                        subscribe_product_name, subscribe_expire_time, subscribe_effective_time,
                        open_app_password, subscribe_order_no, cloud_sync, diary_remind_time, updated_at
                    FROM user
                """.trimIndent())

                // 3. 删除旧表并重命名新表
                db.execSQL("DROP TABLE user")
                // If two old rows shared a user_id, the INSERT above would break the new primary
                // key and abort the migration before this rename.
                db.execSQL("ALTER TABLE user_new RENAME TO user")
            }
        }

        /**
         * 数据库迁移 7 -> 8：为 diary 表增加 user_id 字段（多账号数据隔离）
         */
        val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite allows adding a NOT NULL column only with a default, so existing diaries
                // receive the default value rather than a real owner id.
                db.execSQL("ALTER TABLE diary ADD COLUMN user_id TEXT NOT NULL DEFAULT ''")
            }
        }

        /**
         * 数据库迁移 8 -> 9：为 user 表增加第三方账号绑定字段
         */
        val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Each bind flag is an INTEGER boolean that starts at 0 for existing users; each
                // matching display name column is nullable.
                db.execSQL("ALTER TABLE user ADD COLUMN bind_weixin INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE user ADD COLUMN wx_name TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE user ADD COLUMN bind_qq INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE user ADD COLUMN qq_name TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE user ADD COLUMN bind_huawei INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE user ADD COLUMN hw_name TEXT DEFAULT NULL")
            }
        }

        /**
         * 数据库迁移 9 -> 10：为 diary 表增加上传完成时的内容快照字段。
         */
        val MIGRATION_9_10 = object : Migration(9, 10) {
            // These are the columns written by markDiaryAsSynced, markDiaryAsSyncedIfUnchanged and
            // updateDiarySyncSnapshot in DiaryDao.
            override fun migrate(db: SupportSQLiteDatabase) {
                // 新字段默认 -1，表示尚无快照
                db.execSQL("ALTER TABLE diary ADD COLUMN last_synced_word_count INTEGER NOT NULL DEFAULT -1")
                // Both columns are added with the same default, so a row never has one snapshot
                // value set and the other missing after the upgrade.
                db.execSQL("ALTER TABLE diary ADD COLUMN last_synced_non_empty INTEGER NOT NULL DEFAULT -1")
            }
        }
    }
}

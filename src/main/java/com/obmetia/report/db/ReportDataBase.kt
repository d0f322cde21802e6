/*
 * Room database for the reportBean table at schema version 5, opened lazily as one shared
 * instance. setContext must supply the Application before getDatabase is called. getDatabase
 * builds the instance under a lock and registers chained migrations, so a schema from version 1
 * upgrades step by step. A null result is not cached, so later calls retry.
 */
package com.obmetia.report.db

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    version = 5,
    entities = [ReportBean::class],
    exportSchema = true
)
abstract class ReportDataBase : RoomDatabase() {

    abstract fun reportDao(): ReportDao

    companion object {

        /**
         * Read only when the instance is first built, so setting it afterwards does not change an
         * already built database.
         */
        private var context: Application? = null

        fun getContext(): Application? {
            return context
        }

        fun setContext(context: Application?) {
            this.context = context
        }

        /**
         * Runs no SQL, but it gives Room a path from version 1, so upgrades chain through the
         * later steps instead of failing.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
            }
        }

        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE reportBean ADD COLUMN userId TEXT")
            }
        }

        private val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing rows need a default because the entity's Int and Long fields map to NOT
                // NULL columns that Room checks.
                database.execSQL("ALTER TABLE reportBean ADD COLUMN metricType INTEGER  NOT NULL default 0")
                database.execSQL("ALTER TABLE reportBean ADD COLUMN reportType INTEGER  NOT NULL default 0")
                database.execSQL("ALTER TABLE reportBean ADD COLUMN time BIGINT default 0 NOT NULL")
            }
        }

        private val MIGRATION_4_5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE reportBean ADD COLUMN logChannel INTEGER  NOT NULL default 0")
            }
        }

        @Volatile
        private var INSTANCE: ReportDataBase? = null

        fun getDatabase(): ReportDataBase? {
            // The fast path reads the volatile field once, without locking.
            var base = INSTANCE
            if (base == null) {
                synchronized(this) {
                    base = INSTANCE
                    if (base != null) {
                        // Another thread built the instance while this one waited for the lock.
                        return base
                    }
                    val context = getContext()
                    if (context == null) {
                        base = null
                    } else {
                        try {
                            base = Room.databaseBuilder(
                                context,
                                ReportDataBase::class.java,
                                "database_report"
                            ).addMigrations(MIGRATION_1_2)
                                .addMigrations(MIGRATION_2_3)
                                .addMigrations(MIGRATION_3_4)
                                .addMigrations(MIGRATION_4_5)
                                .build()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            base = null
                        }
                    }
                    // Stores null on failure, which leaves the next call to try again.
                    INSTANCE = base
                }
            }
            return base
        }
    }
}

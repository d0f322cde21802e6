/*
 * Room data access for report rows: insert rows, read a bounded batch, and delete rows one at a
 * time.
 */
package com.obmetia.report.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ReportDao {
    /**
     * REPLACE overwrites any row with the same rid, while rid 0 gets a new key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertReportLog(vararg users: ReportBean)

    @Query(value = "SELECT * FROM reportBean LIMIT :limitCount")
    suspend fun getReportLogsByLimit(limitCount: IntArray): MutableList<ReportBean>?

    @Delete
    suspend fun deleteReportLog(user: ReportBean)
}

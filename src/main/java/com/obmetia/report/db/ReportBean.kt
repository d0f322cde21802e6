package com.obmetia.report.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keep field types matching the migration SQL: Int and Long fields are NOT NULL columns, and
 * String? fields are nullable.
 */
@Entity(tableName = "reportBean")
data class ReportBean(
    @PrimaryKey(autoGenerate = true)
    val rid: Int = 0,
    var traceName: String? = null,
    var platform: String? = null,
    var version: String? = null,
    var channel: String? = null,
    var device: String? = null,
    var osVersion: String? = null,
    var clientId: String? = null,
    var deviceId: String? = null,
    var sessionId: String? = null,
    var type: Int = 2,
    var log: String? = null,
    var userId: String? = null,
    var metricType: Int = 0,
    var reportType: Int = 0,

    var time: Long = 0L,
    var logChannel: Int = 0
)

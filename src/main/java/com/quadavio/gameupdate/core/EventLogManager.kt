/*
 * Sends analytics events through EventLog. init() must run before track(), because eventLog is
 * lateinit. initUpdateTask() stores the current task's base properties, and track() merges them
 * into each event unless withTaskProperty is false. Every event also gets an sdk_version entry.
 */
package com.quadavio.gameupdate.core

import android.content.Context
import com.quadavio.eventlog.EventLog
import com.quadavio.gameupdate.model.GameUpdateInfo
import com.quadavio.gameupdate.utils.LogHelper

object EventLogManager {
    private lateinit var eventLog: EventLog
    /**
     * Only one task's properties are held, and each initUpdateTask call replaces them. The value
     * is null until the first call, and then the merge is skipped.
     */
    private var tempUpdateBaseProperty: HashMap<String, Any?>? = null

    fun init(context: Context) {
        eventLog = EventLog.getInstance(
            context,
            "YOUR_EVENTLOG_APP_ID",
            "cn"
        )
    }

    fun initUpdateTask(
        taskId: String,
        updateInfo: GameUpdateInfo
    ) {
        tempUpdateBaseProperty = hashMapOf(
            "appcode" to updateInfo.appCode,
            "local_version" to updateInfo.localVersion,
            "client_version" to updateInfo.clientVersion,
            "target_version" to updateInfo.targetVersion,
            "channel" to updateInfo.channel,
            "sub_channel" to updateInfo.subChanel,
            "task_id" to taskId,
            "target_sub_channel" to updateInfo.targetChannel,
        )
    }

    fun track(
        eventName: String,
        property: HashMap<String, Any?>,
        withTaskProperty: Boolean = true,
    ) {
        if (withTaskProperty) {
            tempUpdateBaseProperty?.run {
                // This writes into the caller's map, and task values overwrite keys with the same
                // name.
                property.putAll(this)
            }
        }
        property["sdk_version"] = "1.4.2"
        LogHelper.d("track event [$eventName] content: $property")
        eventLog.event(eventName, property)
    }
}

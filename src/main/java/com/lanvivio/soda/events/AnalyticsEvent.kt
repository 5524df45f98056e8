package com.lanvivio.soda.events

abstract class AnalyticsEvent(open val id: String, open val no: String, open
val event: String) {

    /**
     * The sealed event families override these two; they carry the same values as no and event.
     */
    open val categoryNo: String get() = no
    open val eventName: String get() = event

    val fullName: String get() = fullName()

    /**
     * With id "ED", no "01" and event "Save" this gives "ED01_Save".
     */
    fun fullName(): String {
        return id + no + "_" + event
    }

    fun customName(customEvent: String): String {
        return id + no + "_" + customEvent
    }
}

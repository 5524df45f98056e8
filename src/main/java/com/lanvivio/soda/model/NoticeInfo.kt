/*
 * Equality and hash depend on count alone. Code outside the class can read count but not set it.
 */
package com.lanvivio.soda.model

class NoticeInfo {
    var count = 0
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NoticeInfo) return false
        return count == other.count
    }

    override fun hashCode(): Int = count

    override fun toString(): String = "Notice(count=$count)"
}

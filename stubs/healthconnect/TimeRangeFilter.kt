// Stand-in for Health Connect's client library.
package androidx.health.connect.client.time

import androidx.health.connect.client.records.Record
import java.time.Instant

class TimeRangeFilter private constructor(private val start: Instant, private val end: Instant) {
    fun contains(record: Record) = !record.startTime.isBefore(start) && !record.endTime.isAfter(end)

    companion object {
        // No order check here; Health Connect throws unless start precedes end.
        fun between(startTime: Instant, endTime: Instant) = TimeRangeFilter(startTime, endTime)
    }
}

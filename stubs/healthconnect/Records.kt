// Stand-in for Health Connect's client library.
package androidx.health.connect.client.records

import java.time.Instant

/**
 * Takes equal or reversed times and no zone offsets or metadata, where the library's interval
 * records require startTime before endTime.
 */
open class Record(val startTime: Instant, val endTime: Instant)

class StepsRecord(startTime: Instant, endTime: Instant, val count: Long) : Record(startTime, endTime) {
    companion object { val COUNT_TOTAL = AggregateMetric({ (it as? StepsRecord)?.count }, Long::plus) }
}

class ActiveCaloriesBurnedRecord(startTime: Instant, endTime: Instant, val energy: Energy) : Record(startTime, endTime) {
    companion object { val ACTIVE_CALORIES_TOTAL = AggregateMetric({ (it as? ActiveCaloriesBurnedRecord)?.energy }, Energy::plus) }
}

class TotalCaloriesBurnedRecord(startTime: Instant, endTime: Instant, val energy: Energy) : Record(startTime, endTime) {
    companion object { val ENERGY_TOTAL = AggregateMetric({ (it as? TotalCaloriesBurnedRecord)?.energy }, Energy::plus) }
}

class AggregateMetric<T : Any>(private val valueOf: (Record) -> T?, private val plus: (T, T) -> T) {
    fun sumOf(records: List<Record>) = records.mapNotNull(valueOf).reduceOrNull(plus)
}

class AggregationResult(private val values: Map<AggregateMetric<*>, Any?>) {
    @Suppress("UNCHECKED_CAST")
    operator fun <T : Any> get(metric: AggregateMetric<T>) = values[metric] as T?
}

class Energy(val inKilocalories: Double) {
    operator fun plus(other: Energy) = Energy(inKilocalories + other.inKilocalories)
}

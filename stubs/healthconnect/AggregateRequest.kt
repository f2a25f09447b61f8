// Stand-in for Health Connect's client library.
package androidx.health.connect.client.request

import androidx.health.connect.client.records.AggregateMetric
import androidx.health.connect.client.time.TimeRangeFilter

/**
 * Has no data-origin filter, unlike Health Connect's request.
 */
class AggregateRequest(val metrics: Set<AggregateMetric<*>>, val timeRangeFilter: TimeRangeFilter)

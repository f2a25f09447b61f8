// Stand-in for Health Connect's client library.
package androidx.health.connect.client.permission

import androidx.health.connect.client.records.Record
import kotlin.reflect.KClass

object HealthPermission {
    const val PERMISSION_READ_HEALTH_DATA_IN_BACKGROUND = "android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND"

    /**
     * Builds the name from the class name, where the library uses a fixed table.
     */
    fun getReadPermission(recordType: KClass<out Record>) = "android.permission.health.READ_" +
        recordType.simpleName!!.removeSuffix("Record").replace(Regex("(?<=.)(?=[A-Z])"), "_").uppercase()
}

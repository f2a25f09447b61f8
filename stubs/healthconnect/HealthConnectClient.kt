// Stand-in for Health Connect's client library and provider app.
package androidx.health.connect.client

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.health.connect.client.records.AggregationResult
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.request.AggregateRequest
import java.util.WeakHashMap

class HealthConnectClient private constructor(context: Context, private val records: MutableList<Record>) {
    val permissionController = PermissionController(context)

    suspend fun insertRecords(records: List<Record>) = this.records.addAll(records)

    suspend fun aggregate(request: AggregateRequest): AggregationResult {
        val inRange = records.filter(request.timeRangeFilter::contains)
        return AggregationResult(request.metrics.associateWith { it.sumOf(inRange) })
    }

    companion object {
        const val SDK_UNAVAILABLE = 1
        const val SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED = 2
        const val SDK_AVAILABLE = 3
        const val PROVIDER_PACKAGE = "com.google.android.apps.healthdata"
        const val REQUIRED_PROVIDER_VERSION = 35000L
        private val devices = WeakHashMap<Context, MutableList<Record>>()

        /**
         * Looks only at the provider package, where the library also answers by Android version,
         * for example available from Android 14.
         */
        fun getSdkStatus(context: Context) = try {
            val version = context.packageManager.getPackageInfo(PROVIDER_PACKAGE, 0).longVersionCode
            if (version < REQUIRED_PROVIDER_VERSION) SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED else SDK_AVAILABLE
        } catch (_: PackageManager.NameNotFoundException) {
            SDK_UNAVAILABLE
        }

        /**
         * Never throws when Health Connect is unavailable, unlike the library, which throws
         * IllegalStateException.
         */
        fun getOrCreate(context: Context) =
            HealthConnectClient(context, devices.getOrPut(context.applicationContext) { mutableListOf() })
    }
}

class PermissionController(private val context: Context) {
    suspend fun getGrantedPermissions() = context.packageManager
        .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
        .filter { it.startsWith("android.permission.health.") && context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }.toSet()

    class Contract {
        // Always targets the provider, where the library's contract asks the platform from Android
        // 14.
        fun createIntent(context: Context, input: Set<String>): Intent = Intent("androidx.health.ACTION_REQUEST_PERMISSIONS")
            .setPackage(HealthConnectClient.PROVIDER_PACKAGE).putExtra("androidx.health.EXTRA_PERMISSIONS", input.toTypedArray())
    }

    companion object {
        fun createRequestPermissionResultContract() = Contract()
    }
}

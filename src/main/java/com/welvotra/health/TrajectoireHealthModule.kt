/*
 * Exposes Health Connect to JavaScript as an Expo module named TrajectoireHealth. Every function
 * first calls sdkStatus. The status and permission queries answer quietly when Health Connect is
 * absent, while the request and data functions throw. requestPermissionsAsync only opens the
 * system permission screen, so callers should check grants afterwards with
 * getPermissionStatusAsync. getDailyTotalsAsync then reads one local day's step and calorie
 * totals.
 */
package com.welvotra.health

import android.content.Context
import android.os.Build
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.time.TimeRangeFilter
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking

class TrajectoireHealthModule : Module() {
    /**
     * Read access for the three record types that getDailyTotalsAsync aggregates; readGranted is
     * true only when all three are held.
     */
    private val readPermissions = setOf(
        HealthPermission.getReadPermission(StepsRecord::class),
        HealthPermission.getReadPermission(ActiveCaloriesBurnedRecord::class),
        HealthPermission.getReadPermission(TotalCaloriesBurnedRecord::class),
    )
    /**
     * The set shown to the user also includes background reading, which is reported separately as
     * backgroundGranted.
     */
    private val requestedPermissions = readPermissions + HealthPermission.PERMISSION_READ_HEALTH_DATA_IN_BACKGROUND

    /**
     * Every client and status call goes through here and throws if the React context is no longer
     * attached.
     */
    private fun applicationContext(): Context =
        appContext.reactContext?.applicationContext
            ?: throw IllegalStateException("Le contexte Android n’est pas disponible.")

    private fun healthConnectClient(): HealthConnectClient =
        HealthConnectClient.getOrCreate(applicationContext())

    /**
     * Collapses the SDK status into the three strings the JavaScript side sees. Any exception also
     * yields "unavailable", and the other functions proceed only on "available".
     */
    private fun sdkStatus(): String =
        try {
            when (HealthConnectClient.getSdkStatus(applicationContext())) {
                HealthConnectClient.SDK_AVAILABLE -> "available"
                HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED -> "needs_update"
                else -> "unavailable"
            }
        } catch (_: Exception) {
            "unavailable"
        }

    override fun definition() = ModuleDefinition {
        Name("TrajectoireHealth")

        AsyncFunction("getStatusAsync") {
            mapOf("status" to sdkStatus())
        }

        AsyncFunction("getPermissionStatusAsync") {
            // Reports both permissions as not granted instead of throwing, so the app can query
            // safely on devices without Health Connect.
            if (sdkStatus() != "available") {
                mapOf(
                    "readGranted" to false,
                    "backgroundGranted" to false,
                )
            } else {
                // runBlocking holds the module's worker thread until the suspending permission
                // query returns.
                val granted = runBlocking {
                    healthConnectClient().permissionController.getGrantedPermissions()
                }
                mapOf(
                    "readGranted" to granted.containsAll(readPermissions),
                    "backgroundGranted" to granted.contains(HealthPermission.PERMISSION_READ_HEALTH_DATA_IN_BACKGROUND),
                )
            }
        }

        // Runs on the main queue because it launches UI from the foreground activity, which must
        // exist.
        AsyncFunction("requestPermissionsAsync") {
            if (sdkStatus() != "available") {
                throw IllegalStateException("Health Connect n’est pas disponible sur cet appareil.")
            }
            val activity = appContext.currentActivity
                ?: throw IllegalStateException("Ouvrez Trajectoire au premier plan pour autoriser Health Connect.")
            // From Android 14 (API 34), Health Connect permissions go through the platform
            // runtime-permission request. Older versions launch the Health Connect contract's
            // intent instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                activity.requestPermissions(requestedPermissions.toTypedArray(), 48126)
            } else {
                val contract = PermissionController.createRequestPermissionResultContract()
                activity.startActivityForResult(contract.createIntent(activity, requestedPermissions), 48126)
            }
            // Means only that the request screen was launched, not that anything was granted.
            mapOf("opened" to true)
        }.runOnQueue(Queues.MAIN)

        AsyncFunction("getDailyTotalsAsync") { date: String ->
            if (sdkStatus() != "available") {
                throw IllegalStateException("Health Connect n’est pas disponible sur cet appareil.")
            }
            // Expects an ISO date such as 2024-05-01; any other format makes parse throw and
            // rejects the call.
            val localDate = LocalDate.parse(date)
            val zone = ZoneId.systemDefault()
            // The window runs from local midnight to the next local midnight, so a day on which
            // clocks shift still covers exactly one calendar day.
            val start = localDate.atStartOfDay(zone).toInstant()
            val end = localDate.plusDays(1).atStartOfDay(zone).toInstant()

            val result = runBlocking {
                healthConnectClient().aggregate(
                    AggregateRequest(
                        metrics = setOf(
                            StepsRecord.COUNT_TOTAL,
                            ActiveCaloriesBurnedRecord.ACTIVE_CALORIES_TOTAL,
                            TotalCaloriesBurnedRecord.ENERGY_TOTAL,
                        ),
                        timeRangeFilter = TimeRangeFilter.between(start, end),
                    ),
                )
            }
            // Each value is null when Health Connect has no data for that metric on that day.
            // Calories are converted from Energy to kilocalories.
            mapOf(
                "date" to date,
                "steps" to result[StepsRecord.COUNT_TOTAL],
                "activeCalories" to result[ActiveCaloriesBurnedRecord.ACTIVE_CALORIES_TOTAL]?.inKilocalories,
                "totalCalories" to result[TotalCaloriesBurnedRecord.ENERGY_TOTAL]?.inKilocalories,
            )
        }
    }
}

/*
 * Drives the TrajectoireHealth Expo module under Robolectric through the stub ModulesHost. The
 * tests check its availability status, permission status and requests, daily totals and the
 * rationale screen. Each test installs or leaves out the Health Connect provider package with the
 * shadow package manager, because the stub client reads availability from that package. call
 * blocks until the module's body returns and rethrows the body's own exception, so failures can be
 * asserted with assertThrows. The tests rely on the order of the permissions list: index 0 is
 * steps reading and index 3 is background reading.
 */
package com.welvotra.health

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Build
import android.widget.ScrollView
import android.widget.TextView
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.Energy
import androidx.health.connect.client.records.StepsRecord
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.ModulesHost
import java.time.Instant
import java.time.format.DateTimeParseException
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers.setStaticField

@RunWith(RobolectricTestRunner::class)
class TrajectoireHealthModuleTest {
    private val activity = buildActivity(Activity::class.java).setup().get()
    private val app = activity.application
    private val appContext = AppContext(app, activity)
    private val host = ModulesHost(appContext)
    private val permissions = listOf("STEPS", "ACTIVE_CALORIES_BURNED", "TOTAL_CALORIES_BURNED", "HEALTH_DATA_IN_BACKGROUND")
        .map { "android.permission.health.READ_$it" }

    private fun call(function: String, vararg args: Any?) = host.call("TrajectoireHealth", function, *args)

    /**
     * The default 35000 equals the stub's required provider version, so the status is available;
     * one version lower gives needs_update.
     */
    private fun install(version: Long = 35000) = shadowOf(app.packageManager).installPackage(
        PackageInfo().apply { packageName = "com.google.android.apps.healthdata"; longVersionCode = version })

    private fun grants() = (call("getPermissionStatusAsync") as Map<*, *>).values.toList()

    @Test
    fun `status follows the provider package`() {
        // The steps run in order: with no provider the status is unavailable, installing 34999
        // gives needs_update, and reinstalling the same package at 35000 gives available.
        val statuses = listOf(0L, 34999L, 35000L).map { if (it > 0) install(it); call("getStatusAsync") }
        assertEquals(listOf("unavailable", "needs_update", "available").map { mapOf("status" to it) }, statuses)
    }

    @Test
    fun `permission status tells read and background grants apart`() {
        // Grants every permission except steps reading; before the provider is installed, both
        // values stay false even though background reading is granted.
        shadowOf(app).grantPermissions(*permissions.drop(1).toTypedArray())
        assertEquals(listOf(false, false), grants())
        install()
        // With the provider installed, the first value is false because only the steps grant is
        // missing, and the second is true for background reading.
        assertEquals(listOf(false, true), grants())
        shadowOf(app).grantPermissions(permissions[0])
        shadowOf(app).denyPermissions(permissions[3])
        // Granting steps and denying background reading swaps both values, so the two entries
        // follow separate grants.
        assertEquals(listOf(true, false), grants())
    }

    @Test
    fun `request asks for the four declared permissions, before Android 14 through the provider`() {
        install()
        assertEquals(mapOf("opened" to true), call("requestPermissionsAsync"))
        val request = shadowOf(activity).lastRequestedPermission
        // Both request paths must use request code 48126; the Android 13 path below checks it
        // again.
        assertEquals(48126, request.requestCode)
        assertEquals(permissions, request.requestedPermissions.toList())
        // Flag 4096 is PackageManager.GET_PERMISSIONS, so the manifest must declare exactly these
        // four permissions in the same order.
        assertEquals(permissions, app.packageManager.getPackageInfo(app.packageName, 4096).requestedPermissions!!.toList())
        setStaticField(Build.VERSION::class.java, "SDK_INT", 33)
        // SDK 33 forces the pre-Android 14 path, which goes through the provider; finally restores
        // 35 even if the call throws.
        try { call("requestPermissionsAsync") } finally { setStaticField(Build.VERSION::class.java, "SDK_INT", 35) }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(48126, started.requestCode)
        assertEquals(permissions, started.intent.getStringArrayExtra("androidx.health.EXTRA_PERMISSIONS")!!.toList())
    }

    @Test
    fun `daily totals sum the local day, a daylight-saving day included`() {
        install()
        // Paris is at UTC+1 until the switch and UTC+2 after it, so the local day is
        // 2026-03-28T23:00Z to 2026-03-29T22:00Z. Steps then total 20 + 300 = 320: the 22:50
        // record starts before the day, and the 22:00 record starts when the day has ended.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris")) // 2026-03-29 lasts 23 hours
        val steps = mapOf("03-28T22:50" to 1L, "03-28T23:00" to 20L, "03-29T21:50" to 300L, "03-29T22:00" to 4000L)
            .map { (start, count) -> Instant.parse("2026-$start:00Z").let { StepsRecord(it, it.plusSeconds(600), count) } }
        val calories = Instant.parse("2026-03-29T08:00:00Z").let { ActiveCaloriesBurnedRecord(it, it, Energy(120.5)) }
        runBlocking { HealthConnectClient.getOrCreate(app).insertRecords(steps + calories) }
        // No total-calories record is inserted, so that total is null rather than zero; steps come
        // back as a Long and active calories as a Double in kilocalories.
        assertEquals(mapOf("date" to "2026-03-29", "steps" to 320L, "activeCalories" to 120.5, "totalCalories" to null),
            call("getDailyTotalsAsync", "2026-03-29"))
    }

    @Test
    fun `functions reject without Health Connect, a foreground activity or an ISO date`() {
        // Before the provider is installed, both functions throw IllegalStateException. Once it is
        // installed, a non-ISO date gets as far as parsing and throws DateTimeParseException, and
        // clearing the current activity makes the request throw again.
        assertThrows(IllegalStateException::class.java) { call("requestPermissionsAsync") }
        assertThrows(IllegalStateException::class.java) { call("getDailyTotalsAsync", "2026-12-15") }
        install()
        assertThrows(DateTimeParseException::class.java) { call("getDailyTotalsAsync", "15/12/2026") }
        appContext.currentActivity = null
        assertThrows(IllegalStateException::class.java) { call("requestPermissionsAsync") }
    }

    @Test
    fun `Health Connect's intents open the French explanation`() {
        for (intent in listOf(Intent("androidx.health.ACTION_SHOW_PERMISSIONS_RATIONALE"),
                Intent("android.intent.action.VIEW_PERMISSION_USAGE").addCategory("android.intent.category.HEALTH_PERMISSIONS"))) {
            val info = app.packageManager.queryIntentActivities(intent, 0).single().activityInfo
            // targetActivity is set when the match is an activity-alias, so either the alias's
            // target or the matched activity itself must be the rationale screen.
            assertEquals(HealthPermissionRationaleActivity::class.java.name, info.targetActivity ?: info.name)
            val screen = shadowOf(buildActivity(HealthPermissionRationaleActivity::class.java, intent).setup().get())
            // The screen must be a ScrollView whose first child is the TextView that holds the
            // French explanation.
            val text = ((screen.contentView as ScrollView).getChildAt(0) as TextView).text
            assertEquals(true, "pas, les calories actives et les calories totales" in text)
        }
    }
}

// Stand-in for the Expo modules host: the app context, and the host that runs modules' functions.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import org.json.JSONObject

class AppContext(val reactContext: Context?, var currentActivity: Activity? = null)

class ModulesHost(appContext: AppContext) {
    private val modules = JSONObject(File("expo-module.config.json").readText()).getJSONObject("android").getJSONArray("modules").let { names ->
        (0 until names.length()).map { i ->
            val module = Class.forName(names.getString(i)).getDeclaredConstructor().newInstance() as Module
            module.appContext = appContext
            module.definition()
        }.associateBy { it.name }
    }

    fun call(module: String, function: String, vararg args: Any?): Any? {
        val component = modules.getValue(module).functions.getValue(function)
        val task = FutureTask { component.body(args.toList()) }
        when {
            component.queue != Queues.MAIN -> Thread(task).start()
            Looper.myLooper() == Looper.getMainLooper() -> task.run()
            else -> Handler(Looper.getMainLooper()).post(task)
        }
        // Blocks for the result and rethrows the body's exception, where Expo gives JavaScript a
        // promise that resolves or rejects.
        return try { task.get() } catch (e: ExecutionException) { throw e.cause ?: e }
    }
}

// Stand-in for the Expo modules host: a module and its definition.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.functions.Queues

abstract class Module {
    lateinit var appContext: AppContext
    abstract fun definition(): ModuleDefinition
}

class AsyncFunctionComponent(val body: (List<Any?>) -> Any?) {
    var queue = Queues.DEFAULT
    fun runOnQueue(queue: Queues) = apply { this.queue = queue }
}

class ModuleDefinition(block: ModuleDefinition.() -> Unit) {
    var name = ""
    val functions = mutableMapOf<String, AsyncFunctionComponent>()

    init { block() }

    fun Name(name: String) { this.name = name }

    fun AsyncFunction(name: String, body: () -> Any?) = add(name) { body() }

    /**
     * Arguments are cast without checks here, unlike Expo, which converts them and throws on a
     * wrong count.
     */
    @Suppress("UNCHECKED_CAST")
    fun <P0> AsyncFunction(name: String, body: (P0) -> Any?) = add(name) { body(it[0] as P0) }

    private fun add(name: String, body: (List<Any?>) -> Any?) = AsyncFunctionComponent(body).also { functions[name] = it }
}

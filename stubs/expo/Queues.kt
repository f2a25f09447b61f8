// Stand-in for the Expo modules host.
package expo.modules.kotlin.functions

enum class Queues { MAIN, DEFAULT }

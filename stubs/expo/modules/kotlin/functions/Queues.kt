/*
 * Stand-in for Expo's runtime: the queues a function may run on.
 */
package expo.modules.kotlin.functions

enum class Queues { MAIN, DEFAULT }

/*
 * Stand-in for Expo's runtime: the promise an async function settles; the host that plays the
 * JavaScript side implements it.
 */
package expo.modules.kotlin

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?, cause: Throwable?)
}

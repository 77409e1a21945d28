/*
 * Stand-in for Expo's runtime: a record crosses to and from JavaScript as an object of its @Field
 * properties.
 */
package expo.modules.kotlin.records

interface Record

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Field(val key: String = "")

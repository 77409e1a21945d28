/*
 * Stand-in for Expo's runtime: turns JavaScript values (String, Boolean, Double, Map, List, null)
 * into the Kotlin types a function or a props class declares, and Kotlin values back into what
 * JavaScript sees (a record becomes an object of its @Field properties).
 */
package expo.modules.kotlin

import android.graphics.Color
import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.full.createInstance
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.isAccessible

object JsValues {
  fun convert(value: Any?, type: KType): Any? {
    val klass = type.classifier as? KClass<*> ?: return value
    if (value == null) return null
    return when {
      klass == Int::class -> (value as Number).toInt()
      klass == Long::class -> (value as Number).toLong()
      klass == Float::class -> (value as Number).toFloat()
      klass == Double::class -> (value as Number).toDouble()
      klass == Color::class -> Color.valueOf(if (value is Number) value.toInt() else Color.parseColor(value as String))
      klass.java.isEnum -> klass.java.enumConstants.first { (it as Enum<*>).name == value }
      klass.isSubclassOf(List::class) -> (value as List<*>).map { convert(it, type.arguments[0].type!!) }
      klass.isSubclassOf(Map::class) -> (value as Map<*, *>).mapValues { (_, v) ->
        type.arguments.getOrNull(1)?.type?.let { convert(v, it) } ?: v
      }
      value is Map<*, *> && klass != Any::class -> construct(klass, value)
      else -> value
    }
  }

  /** Builds [klass] through its primary constructor: given keys are converted, the rest keep their defaults. */
  @Suppress("UNCHECKED_CAST")
  fun <T : Any> construct(klass: KClass<T>, values: Map<*, *>): T {
    val constructor = klass.primaryConstructor ?: return klass.createInstance()
    constructor.isAccessible = true
    val args = constructor.parameters
      .filter { it.name in values || !it.isOptional }
      .associateWith { convert(values[it.name], it.type) }
    return constructor.callBy(args)
  }

  fun toJs(value: Any?): Any? = when (value) {
    null, Unit -> null
    is String, is Boolean, is Number -> value
    is Record -> value.javaClass.declaredFields
      .filter { it.isAnnotationPresent(Field::class.java) }
      .associate { field ->
        field.isAccessible = true
        field.getAnnotation(Field::class.java)!!.key.ifEmpty { field.name } to toJs(field.get(value))
      }
    is Map<*, *> -> value.entries.associate { (k, v) -> k.toString() to toJs(v) }
    is Iterable<*> -> value.map(::toJs)
    is Array<*> -> value.map(::toJs)
    is Enum<*> -> value.name
    else -> value.toString()
  }
}

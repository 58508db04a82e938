package mvg.dragonmoney.app.shared

import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.primaryConstructor

// Builds a new instance whose constructor arguments come from this, falling back to other where null
inline fun <reified T : Any> T.merge(other: T?): T? {
  val nameToProperty =
    T::class.declaredMemberProperties.associateBy { it.name }

  val primaryConstructor = T::class.primaryConstructor

  // Returns null when T has no primary constructor. A property that is null in both objects passes
  // null to its parameter.
  val args = primaryConstructor?.parameters?.associate { parameter ->
    val property = nameToProperty[parameter.name]
    parameter to (property?.get(this) ?: other?.let { property?.get(it) })
  } ?: return null

  return primaryConstructor.callBy(args)
}

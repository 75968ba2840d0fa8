package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Values are encoded and decoded by their SerialName strings rather than the constant names, so
 * changing one of those strings stops existing values from matching.
 */
@Serializable
enum class KmmCommandFilterOperator {
  /**
   * Condition `==`(equal)
   */
  @SerialName("equal")
  EQUAL,

  /**
   * Condition `!=`(not equal)
   */
  @SerialName("notEqual")
  NOT_EQUAL,

  /**
   * Condition `>`(greater than)
   */
  @SerialName("greater")
  GREATER,

  /**
   * Condition `>=`(greater than and equal)
   */
  @SerialName("greaterEqual")
  GREATER_EQUAL,

  /**
   * Condition `<`(less than)
   */
  @SerialName("less")
  LESS,

  /**
   * Condition `<=`(less than and equal)
   */
  @SerialName("lessEqual")
  LESS_EQUAL,

  /**
   * Condition `...`(range)
   */
  @SerialName("range")
  RANGE,
}

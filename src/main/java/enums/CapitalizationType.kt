/*
 * An enum of three constants, WORDS, SENTENCE and ALL, in order.
 */
package enums

enum class CapitalizationType { WORDS, SENTENCE, ALL }

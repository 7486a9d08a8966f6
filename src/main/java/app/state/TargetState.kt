/*
 * Pairs a nullable initial value with a nullable target value.
 */
package app.state

data class TargetState(val initial: Any?, val target: Any?)

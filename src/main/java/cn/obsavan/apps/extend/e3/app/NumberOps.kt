/*
 * The operators take the place of arithmetic that Number does not have; op chooses Long maths only
 * when both sides are whole, so Long overflow wraps instead of spilling into Double.
 */
package cn.obsavan.apps.extend.e3.app

/*
 * Arithmetic on E3 numbers (EParserUtils.calc): whole numbers stay whole while the result is whole,
 * anything else is done in Double.
 */
private fun Number.whole() = this is Int || this is Long || this is Short || this is Byte

/**
 * 5L gives Int 5, while 3000000000L stays a Long.
 */
private fun fit(v: Long): Number = if (v in Int.MIN_VALUE..Int.MAX_VALUE) v.toInt() else v

private fun op(a: Number, b: Number, whole: (Long, Long) -> Long, real: (Double, Double) -> Double): Number =
    if (a.whole() && b.whole()) fit(whole(a.toLong(), b.toLong())) else real(a.toDouble(), b.toDouble())

operator fun Number.plus(v: Number): Number = op(this, v, Long::plus, Double::plus)

operator fun Number.minus(v: Number): Number = op(this, v, Long::minus, Double::minus)

operator fun Number.times(v: Number): Number = op(this, v, Long::times, Double::times)

/**
 * A whole-number modulo by zero is done in Double, so 5 % 0 gives NaN instead of throwing.
 */
operator fun Number.rem(v: Number): Number =
    if (whole() && v.whole() && v.toLong() == 0L) toDouble() % v.toDouble()
    else op(this, v, Long::rem, Double::rem)

/**
 * 6 / 3 gives Int 2, 7 / 2 gives 3.5, and a division by a whole zero gives Infinity or NaN.
 */
operator fun Number.div(v: Number): Number =
    if (whole() && v.whole() && v.toLong() != 0L && toLong() % v.toLong() == 0L) fit(toLong() / v.toLong())
    else toDouble() / v.toDouble()

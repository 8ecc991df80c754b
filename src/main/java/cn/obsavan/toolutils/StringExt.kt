package cn.obsavan.toolutils

import android.view.View

/** Extension forms of StringUtils' cuts and ViewUtils' measures, as the callers write them. */
fun String?.substringBeforeFirst(end: String?): String? = StringUtils.substringBeforeFirst(this, end)

fun String.substringAfterFirst(start: String): String? = StringUtils.substringAfterFirst(this, start)

fun String.substringAfterLast(start: String): String? = StringUtils.substringAfterLast(this, start)

fun String.substringBetween(before: String, after: String?): String? = StringUtils.substringBetween(this, before, after)

fun View.getScreenX(): Float = ViewUtils.getScreenX(this)

fun View.getScreenY(): Float = ViewUtils.getScreenY(this)

val Int.dp: Int get() = ViewUtils.dpToPx(this)

fun String.beforeLast(last: String): String? = StringUtils.substringBeforeLast(this, last)

// String calls inside this package reach these too, so StringUtils parses with Java's parsers.
fun Any.toInt(): Int = StringUtils.toInt(this)

fun Any.toDouble(): Double = StringUtils.toDouble(this)

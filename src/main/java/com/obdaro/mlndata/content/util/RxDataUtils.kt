package com.obdaro.mlndata.content.util

import com.google.common.base.Predicate
import rx.functions.Func1

object RxDataUtils {
    /** Setting mappers: a value that does not parse maps to null. */
    @JvmField
    val STRING_AS_DOUBLE: Func1<String, Double?> = Func1 { it.trim().toDoubleOrNull() }

    @JvmField
    val STRING_AS_INTEGER: Func1<String, Int?> = Func1 { it.trim().toIntOrNull() }

    /** A Guava predicate for FluentIterable; a null result counts as false. */
    @JvmStatic
    fun <T> filterAsPredicate(func: Func1<T, Boolean>): Predicate<T> = Predicate { func.call(it) == true }
}

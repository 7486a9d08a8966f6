/*
 * Calls a supplier and returns its value, or the given default when the supplier returns null or
 * throws NullPointerException or IndexOutOfBoundsException; any other exception propagates. The
 * three methods differ only in their value type.
 */
package com.talvarex.evrorex.utils

import java.util.function.Supplier

object SafeSupplierUtils {
    /**
     * With a null defaultValue the result can still be null.
     */
    fun <T> getOrDefault(supplier: Supplier<T?>, defaultValue: T?): T? {
        try {
            val value = supplier.get()
            if (value != null) return value
        } catch (e: NullPointerException) {
        } catch (e: IndexOutOfBoundsException) {
        }
        return defaultValue
    }

    fun getIntOrDefault(supplier: Supplier<Int?>, defaultValue: Int): Int {
        try {
            val value = supplier.get()
            if (value != null) return value
        } catch (e: NullPointerException) {
        } catch (e: IndexOutOfBoundsException) {
        }
        return defaultValue
    }

    fun getLongOrDefault(supplier: Supplier<Long?>, defaultValue: Long): Long {
        try {
            val value = supplier.get()
            if (value != null) return value
        } catch (e: NullPointerException) {
        } catch (e: IndexOutOfBoundsException) {
        }
        return defaultValue
    }
}

/*
 * Property delegates backed by SharedPreferences. Every read queries the store, and every write
 * goes through edit() and apply(), so new values are visible to reads at once while disk writes
 * stay asynchronous. The key defaults to the property's name and can be replaced by the key
 * lambda. No delegate caches a value.
 */
package ru.belnolor.util.android.extensions

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Null means the key is absent. Writing null removes the key, so null round-trips, and the 0
 * passed to getInt is never returned for a missing key.
 */
fun SharedPreferences.int(key: (KProperty<*>) -> String = { it.name }): ReadWriteProperty<Any, Int?> {
    return object : ReadWriteProperty<Any, Int?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): Int? {
            return if (contains(key(property))) getInt(key(property), 0) else null
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Int?) {
            edit().apply { if (value == null) remove(key(property)) else putInt(key(property), value) }.apply()
        }
    }
}

fun SharedPreferences.long(defaultValue: Long, key: (KProperty<*>) -> String = { it.name }): ReadWriteProperty<Any, Long> {
    return object : ReadWriteProperty<Any, Long> {

        override fun getValue(thisRef: Any, property: KProperty<*>): Long {
            // defaultValue is used only when the key is missing. A stored 0 is read back as 0.
            return if (contains(key(property))) getLong(key(property), 0) else defaultValue
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Long) {
            edit().putLong(key(property), value).apply()
        }
    }
}

fun SharedPreferences.stringList(defaultValue: List<String> = listOf(), key: (KProperty<*>) -> String = { it.name })
        : ReadWriteProperty<Any, List<String>> {
    return object : ReadWriteProperty<Any, List<String>> {
        override fun setValue(thisRef: Any, property: KProperty<*>, value: List<String>) {
            // The list is saved as a string set, so order and duplicates are lost: for example,
            // ["a","a","b"] reads back as two items in no fixed order.
            edit().putStringSet(key(property), value.toMutableSet()).apply()
        }

        override fun getValue(thisRef: Any, property: KProperty<*>): List<String> {
            val ids = getStringSet(key(property), defaultValue.toMutableSet())
            return ids?.toList() ?: defaultValue
        }

    }
}

fun SharedPreferences.boolean(defaultValue: Boolean, key: (KProperty<*>) -> String = { it.name }): ReadWriteProperty<Any, Boolean> {
    return object : ReadWriteProperty<Any, Boolean> {

        override fun getValue(thisRef: Any, property: KProperty<*>): Boolean {
            // A missing key gives defaultValue. The value is not written back.
            return getBoolean(key(property), defaultValue)
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
            edit().putBoolean(key(property), value).apply()
        }
    }
}

fun SharedPreferences.string(defaultValue: String = "", key: (KProperty<*>) -> String = { it.name })
        : ReadWriteProperty<Any, String> {
    return object : ReadWriteProperty<Any, String> {
        override fun getValue(thisRef: Any, property: KProperty<*>): String {
            // A null from getString also falls back to defaultValue.
            return getString(key(property), defaultValue)?: defaultValue
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: String) {
            edit().putString(key(property), value).apply()
        }
    }
}

fun <T> SharedPreferences.stringable(
        toString: (T) -> String,
        fromString: (String?) -> T,
        key: (KProperty<*>) -> String = { it.name }): ReadWriteProperty<Any, T> {

    return object : ReadWriteProperty<Any, T> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T {
            // fromString gets null when the key is absent, so it alone decides the default value.
            return fromString(getString(key(property), null))
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            edit().putString(key(property), toString(value)).apply()
        }
    }
}

/**
 * Plain wrappers that take an explicit key, for use without a delegate.
 */
fun SharedPreferences.getBool(key: String, def: Boolean): Boolean = getBoolean(key, def)
fun SharedPreferences.setBool(key: String, value: Boolean) = edit().putBoolean(key, value).apply()

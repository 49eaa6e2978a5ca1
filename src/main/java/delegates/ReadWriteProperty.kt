package delegates

import kotlin.reflect.KProperty

/**
 * ThisRef is contravariant, so a delegate for Any? fits any owner type.
 */
public interface ReadWriteProperty<in ThisRef, V> {
    /**
     * Returns the value of [property] for [thisRef].
     */
    public operator fun getValue(thisRef: ThisRef, property: KProperty<*>): V

    /**
     * Sets the value of [property] for [thisRef] to [value].
     */
    public operator fun setValue(thisRef: ThisRef, property: KProperty<*>, value: V)
}

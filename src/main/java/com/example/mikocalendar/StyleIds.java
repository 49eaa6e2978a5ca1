/*
 * Exposes the library's single style resource id through a public static field.
 */
package com.example.mikocalendar;

public final class StyleIds {
    public static final int styleId = R.style.MikoTimeStyle;
}

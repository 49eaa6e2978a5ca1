/*
 * Exposes three view resource ids through public static fields.
 */
package com.example.mikocalendar;

public final class ViewIds {
    public static final int firstId = R.id.list_root;
    public static final int secondId = R.id.date_picker_year;
    public static final int thirdId = R.id.s_id;
}

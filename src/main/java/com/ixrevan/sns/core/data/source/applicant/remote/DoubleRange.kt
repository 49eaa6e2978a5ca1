/*
 * An inclusive min..max range whose membership check treats null as outside.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

data class DoubleRange(val min: Double, val max: Double) {

    operator fun contains(value: Double?): Boolean = value != null && value in min..max

}

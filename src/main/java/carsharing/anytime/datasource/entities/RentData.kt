/*
 * Wraps liveness metadata for a rent, which may be null.
 */
package carsharing.anytime.datasource.entities

data class RentData(val livenessMetadata: LivenessMetaDto?)

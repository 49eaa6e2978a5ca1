/*
 * Wraps a list of Attachment entities into a single request object.
 */
package carsharing.anytime.datasource.request

import carsharing.anytime.datasource.entities.Attachment

data class AttachmentsRequest(val attachments: List<Attachment>)

/*
 * Holds the reply to a sent order: its id, its status as text, a drop-off coordinate in doubles,
 * and a schedule whose start and end are kept as strings.
 */
package carsharing.anytime.datasource.response

import java.io.Serializable

data class SendOrderResponse(
    var _id: String,
    var status: String,
    var dropOffLocation: DropOffLocation,
    var schedule: Schedule
) {
    /**
     * The nested types implement Serializable, but the outer response class does not.
     */
    data class DropOffLocation(
        var coordinate : Coordinate
    ) : Serializable {
        data class Coordinate(
            var latitude : Double,
            var longitude : Double
        ) : Serializable
    }

    data class Schedule(
        var start: String,
        var end: String
    ):Serializable
}

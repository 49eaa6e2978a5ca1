/*
 * Callbacks that the replacement fragment uses to reach its host: going back and reporting the
 * chosen model.
 */
package carsharing.anytime.presentation.booking.replacecar

import carsharing.anytime.datasource.entities.Model

interface ReplaceCarNavigator {

    fun navigateBack()

    fun onModelChosen(model: Model)
}

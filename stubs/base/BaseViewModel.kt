// Stand-in for the identity-verification SDK's base view model (its core module is not in the
// tree), which the SNS view models extend.
package base

import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel()

/*
 * View model for the terms fragment; it holds no state.
 */
package com.ixrevan.sns.presentation.dialogs.bottomsheet

import base.BaseViewModel

internal class TermsAndConditionsViewModel(
) : BaseViewModel()

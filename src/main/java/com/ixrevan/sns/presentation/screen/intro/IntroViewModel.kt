/*
 * Declares the intro-screen view model, which adds nothing to BaseViewModel.
 */
package com.ixrevan.sns.presentation.screen.intro

import base.BaseViewModel

class IntroViewModel : BaseViewModel()

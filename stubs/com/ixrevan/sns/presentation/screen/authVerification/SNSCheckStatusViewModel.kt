// Stand-in for the identity-verification SDK's view model of the code-check result screen (its
// source is not in the tree); the screen reads everything from its arguments.
package com.ixrevan.sns.presentation.screen.authVerification

import base.BaseViewModel

class SNSCheckStatusViewModel : BaseViewModel()

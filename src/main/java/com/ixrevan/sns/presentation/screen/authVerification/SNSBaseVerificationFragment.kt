/*
 * Declares a fragment type that adds nothing to BaseFragment.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import base.BaseFragment

class SNSBaseVerificationFragment : BaseFragment()

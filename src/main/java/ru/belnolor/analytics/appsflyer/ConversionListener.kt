/*
 * Supplies the conversion listener that AppsFlyer's init requires; every conversion and
 * attribution callback, success or failure, is ignored.
 */
package ru.belnolor.analytics.appsflyer

import com.appsflyer.AppsFlyerConversionListener

// do nothing
internal class ConversionListener : AppsFlyerConversionListener {

    override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) = Unit

    override fun onConversionDataFail(errorMessage: String?) = Unit

    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>) = Unit

    override fun onAttributionFailure(errorMessage: String) = Unit
}

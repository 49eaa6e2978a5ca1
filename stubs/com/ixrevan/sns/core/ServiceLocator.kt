// Stand-in for the identity-verification SDK's ServiceLocator, whose core module is not in the
// tree. It builds ApplicantApi's Retrofit client on the base URL the builder was given (the access
// token goes in the X-Access-Token header; on a 401 the app's TokenExpirationHandler is asked for a
// new one and the call is made once more; failures come as SNSException through network.adapter)
// and hands the use cases their data source, repository, applicant id provider and settings.
package com.ixrevan.sns.core

import android.content.Context
import com.google.gson.Gson
import com.ixrevan.sns.core.common.ErrorTexts
import com.ixrevan.sns.core.data.listener.TokenExpirationHandler
import com.ixrevan.sns.core.data.model.SNSSDKState
import com.ixrevan.sns.core.data.source.applicant.ApplicantRepository
import com.ixrevan.sns.core.data.source.applicant.ApplicantRepositoryImpl
import com.ixrevan.sns.core.data.source.applicant.remote.ApplicantApi
import com.ixrevan.sns.core.data.source.common.CommonDataSource
import com.ixrevan.sns.core.data.source.common.CommonDataSourceImpl
import java.util.Locale
import network.adapter.NetworkResponseAdapterFactory
import okhttp3.OkHttpClient
import provider.ApplicantIdProvider
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ServiceLocator(
    val context: Context,
    baseUrl: String,
    @Volatile private var token: String,
    private val tokenExpirationHandler: TokenExpirationHandler?,
    private val settings: Settings,
) {
    class Settings(val flowName: String?, val locale: Locale, val isTestEnvironment: Boolean)

    val gson = Gson()

    private val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val response = chain.proceed(chain.request().newBuilder().header(HEADER_TOKEN, token).build())
            val renewed = if (response.code == 401) tokenExpirationHandler?.onTokenExpired() else null
            if (renewed == null) {
                response
            } else {
                response.close()
                token = renewed
                chain.proceed(chain.request().newBuilder().header(HEADER_TOKEN, renewed).build())
            }
        }
        .build()

    val applicantApi: ApplicantApi = Retrofit.Builder()
        .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(NetworkResponseAdapterFactory(ErrorTexts(context)))
        .build()
        .create(ApplicantApi::class.java)

    private val commonDataSource = CommonDataSourceImpl(context, applicantApi, settings.locale, gson)
    private val applicantRepository = ApplicantRepositoryImpl(applicantApi, commonDataSource)

    val state: SNSSDKState get() = commonDataSource.state

    fun commonDataSource(): CommonDataSource = commonDataSource

    fun applicantRepository(): ApplicantRepository = applicantRepository

    fun applicantIdProvider(): ApplicantIdProvider = commonDataSource

    fun settings(): Settings = settings

    companion object {
        const val HEADER_TOKEN = "X-Access-Token"
    }
}

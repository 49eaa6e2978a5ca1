/*
 * Streams a file from a full URL through Retrofit and emits the raw response once as an RxJava
 * Single.
 */
package ru.belnolor.deli_webview.data

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url
import io.reactivex.Single

interface DeliWebViewApi {
    @GET
    @Streaming
    fun downloadFile(@Url fileUrl: String): Single<Response<ResponseBody>>
}

package data

import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Answers every request in-process (no socket) with the code and JSON that [answer] gives, and
 * keeps the requests it saw; the API interfaces run through the real Retrofit, Gson and RxJava 2.
 */
class AnsweringBackend(var answer: (Request) -> Pair<Int, String> = { 200 to "{}" }) : Interceptor {
    val requests = mutableListOf<Request>()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        requests += request
        val (code, json) = answer(request)
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(code)
            .message("stand-in")
            .body(json.toResponseBody("application/json".toMediaType()))
            .build()
    }

    fun <T> create(api: Class<T>, gson: Gson = Gson(), baseUrl: String = "http://backend.test/api/v2/"): T =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(OkHttpClient.Builder().addInterceptor(this).build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(api)

    /** "METHOD path" of each request seen, path without the base URL's "/api/v2/". */
    fun calls(): List<String> = requests.map { "${it.method} ${it.url.encodedPath.removePrefix("/api/v2/")}" }

    fun bodyOf(request: Request): String = Buffer().also { request.body!!.writeTo(it) }.readUtf8()
}

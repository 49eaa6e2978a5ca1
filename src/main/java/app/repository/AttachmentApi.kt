/*
 * Uploads a local image file to the backend as a multipart form part, with a Bearer header from
 * TokenHolder, and subscribes the call on the IO scheduler.
 */
package app.repository

import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.entities.Attachment
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.response.BaseResponse
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class AttachmentApi(private val api: CarSharingApi) {

	fun uploadAttachment(path: String): Single<Response<BaseResponse<Attachment>>> {
		val file = File(path)
		// OkHttp opens the file only when it writes the request body, so a bad path shows up as an
		// error of the Single rather than here.
		val reqBody = file.asRequestBody("image/*".toMediaTypeOrNull())
		val image = MultipartBody.Part.createFormData("image", file.name, reqBody)
		return api.uploadImage("Bearer " + TokenHolder.token, image).subscribeOn(Schedulers.io())
	}
}

/*
 * Declares the Retrofit service for the car sharing backend. Each method maps one HTTP endpoint,
 * with its verb, path and parameters, to an RxJava Single, Completable or Observable that sends
 * the request when subscribed. Authenticated calls take the Authorization header value as an
 * explicit parameter, so every caller supplies it on each request. Methods that wrap the body in
 * retrofit2.Response deliver non-2xx replies as values to inspect, while methods returning a bare
 * body type or Completable signal them as errors. Many order operations come in pairs: a POST
 * under an estimation path that returns PaymentDetails, and a sibling path that performs the
 * change with the same request body.
 */
package carsharing.anytime.datasource

import carsharing.anytime.datasource.entities.Attachment
import carsharing.anytime.datasource.entities.BankCard
import carsharing.anytime.datasource.entities.BonusesResponse
import carsharing.anytime.datasource.entities.BuyTimesResponse
import carsharing.anytime.datasource.entities.CarModelCategory
import carsharing.anytime.datasource.entities.CarReplaceCalendarInfo
import carsharing.anytime.datasource.entities.CarReplaceTimings
import carsharing.anytime.datasource.entities.CarServiceOrderRequest
import carsharing.anytime.datasource.entities.DeliveryInfo
import carsharing.anytime.datasource.entities.Document
import carsharing.anytime.datasource.entities.EndRentEstimation
import carsharing.anytime.datasource.entities.FeedbackMessage
import carsharing.anytime.datasource.entities.Fine
import carsharing.anytime.datasource.entities.InRentResponse
import carsharing.anytime.datasource.entities.ManufacturersResponse
import carsharing.anytime.datasource.entities.Model
import carsharing.anytime.datasource.entities.MultiDriverResponse
import carsharing.anytime.datasource.entities.NewSchedule
import carsharing.anytime.datasource.entities.Open
import carsharing.anytime.datasource.entities.PackagesResponse
import carsharing.anytime.datasource.entities.ParkingZone
import carsharing.anytime.datasource.entities.ParkingZoneInfo
import carsharing.anytime.datasource.entities.PaymentDetails
import carsharing.anytime.datasource.entities.RouteResponse
import carsharing.anytime.datasource.entities.Rule
import carsharing.anytime.datasource.entities.ServiceDescription
import carsharing.anytime.datasource.entities.ServicesData
import carsharing.anytime.datasource.entities.SignDoc
import carsharing.anytime.datasource.entities.TimingsResponse
import carsharing.anytime.datasource.entities.Transactions
import carsharing.anytime.datasource.entities.UnlimitedMileageExists
import carsharing.anytime.datasource.entities.WhatsNew
import carsharing.anytime.datasource.entities.auth.AuthResponse
import carsharing.anytime.datasource.entities.auth.Captcha
import carsharing.anytime.datasource.entities.auth.ShouldUpdateApp
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.entities.profile.UserState
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.datasource.entities.splash.SelfieRequest
import carsharing.anytime.datasource.request.AttachmentsRequest
import carsharing.anytime.datasource.request.BusinessType
import carsharing.anytime.datasource.request.ChangeAddressRequest
import carsharing.anytime.datasource.request.ExtendRequest
import carsharing.anytime.datasource.request.MultiDriverRequest
import carsharing.anytime.datasource.request.OrderRequest
import carsharing.anytime.datasource.request.RentAreaRequest
import carsharing.anytime.datasource.request.UEmail
import carsharing.anytime.datasource.request.UrlRequestBody
import carsharing.anytime.datasource.response.BaseResponse
import carsharing.anytime.datasource.response.DeleteCardResponse
import carsharing.anytime.datasource.response.ExtendResponse
import carsharing.anytime.datasource.response.GetExtResponse
import carsharing.anytime.datasource.response.OrderDocumentsResponse
import carsharing.anytime.datasource.response.installments.InstallmentsIntervalsResponse

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Retrofit builds the implementation at runtime through Retrofit.create. No path here starts with
 * a slash, so each one is appended to the base URL's path instead of replacing it.
 */
interface CarSharingApi {

    /**
     * Sends phone and mobileAppId as a form-encoded body. It shares its path with
     * sendVerificationCodeWithCaptcha, and the two differ only in the second form field.
     */
    @FormUrlEncoded
    @POST("auth/sendVerificationCode")
    fun sendVerificationCodeByApp(
        @Field("phone") phone: String,
        @Field("mobileAppId") mobileAppId: String
    ):
            Single<Response<Any>>

    /**
     * Same endpoint as sendVerificationCodeByApp, but sends a captchaCode field. getCaptcha takes
     * the same phone value as a path segment.
     */
    @FormUrlEncoded
    @POST("auth/sendVerificationCode")
    fun sendVerificationCodeWithCaptcha(
        @Field("phone") phone: String,
        @Field("captchaCode") captchaCode: String
    ):
            Single<Response<Any>>

    /**
     * Retrofit percent-encodes the phone as a single path segment, so a slash inside the value
     * cannot add extra segments.
     */
    @GET("captcha/{phone}")
    fun getCaptcha(@Path("phone") phone: String): Single<Response<BaseResponse<Captcha>>>

    /**
     * Form-posts the phone together with the code the user received. The reply is an AuthResponse
     * held directly in Response, not wrapped in BaseResponse as most replies here are.
     */
    @FormUrlEncoded
    @POST("auth/verifyCode")
    fun verifyCode(
        @Field("phone") phone: String,
        @Field("verificationCode") code: String
    ): Single<Response<AuthResponse>>

    @GET("manufacturers")
    fun getManufacturers(@Header("Authorization") token: String):
            Single<Response<BaseResponse<List<Model>>>>

    @POST("manufacturers/categories")
    fun getCarCategories(
        @Header("Authorization") token: String,
        @Body schedule: NewSchedule
    ): Single<Response<BaseResponse<List<CarModelCategory>>>>

    /**
     * Estimation half of order creation: the same OrderRequest later given to createOrder returns
     * PaymentDetails here.
     */
    @POST("orders/estimation/create")
    fun estimateNewOrder(
        @Header("Authorization") token: String,
        @Body orderRequest: OrderRequest
    ): Single<Response<BaseResponse<PaymentDetails>>>

    /**
     * Takes no Authorization parameter, and the result is not wrapped in Response. A non-2xx
     * status therefore arrives as an HttpException in onError rather than as a value.
     */
    @GET("manufacturers/timings")
    fun getTimings(
        @Query("start") start: String,
        @Query("deliveryType") deliveryType: String,
        @Query("manufacturerId") manufacturerId: String
    ): Single<BaseResponse<TimingsResponse>>

    /**
     * Same path as getCarPickupByDates but with no query parameters. This variant wraps its result
     * in Response while the dated one does not, so the two report HTTP failures differently.
     */
    @GET("manufacturers/cars/pickup")
    fun getPickupManufacturers(): Single<Response<BaseResponse<ManufacturersResponse>>>

    @GET("manufacturers/cars/pickup")
    fun getCarPickupByDates(
        @Query("manufacturerId") manufacturerId: String,
        @Query("start") start: String,
        @Query("end") end: String
    ): Single<BaseResponse<ManufacturersResponse>>

    /**
     * The reply is read as Any, so the caller gets the status and an untyped body. Prices for the
     * order come from estimateNewOrder.
     */
    @POST("orders")
    fun createOrder(
        @Header("Authorization") token: String,
        @Body orderRequest: OrderRequest
    ): Single<Response<Any>>

    /**
     * A GET that yields the InRentResponse body directly, without Response or BaseResponse, so any
     * HTTP error ends the Single with onError.
     */
    @GET("orders/{id}/livenessCheck")
    fun checkLiveness(
        @Header("Authorization") token: String,
        @Path("id") id: String
    ): Single<InRentResponse>

    @GET("manufacturers/{manufacturerId}/packages/{packageTemplateId}/calendar")
    fun getPackageCalendar(
        @Header("Authorization") token: String,
        @Path("manufacturerId") manufacturerId: String,
        @Path("packageTemplateId") packageTemplateId: String,
        @Query("start") start: String?,
        @Query("end") end: String?
    ): Single<Response<BaseResponse<CarReplaceCalendarInfo>>>

    /**
     * A PUT whose JSON body is a UrlRequestBody rather than file bytes; multipart file upload
     * exists only in uploadImage.
     */
    @PUT("orders/{orderId}/selfie-request/{requestId}/upload")
    fun uploadSelfie(
        @Header("Authorization") token: String,
        @Path("orderId") orderId: String,
        @Path("requestId") requestId: String,
        @Body urlBody: UrlRequestBody
    ): Single<Response<Any>>

    @GET("users/me/selfie-request")
    fun getSelfieRequests(
        @Header("Authorization") token: String
    ): Single<Response<BaseResponse<List<SelfieRequest>>>>

    @GET("news/whats-new")
    fun getWhatsNew(@Header("Authorization") token: String): Single<Response<BaseResponse<WhatsNew>>>

    /**
     * Estimation for the car replacement service, taking a CarReplaceOrderRequest. It differs from
     * estimateReplace, which posts a whole OrderRequest to orders/{id}/estimation/replace.
     */
    @POST("orders/{orderId}/services/carReplace/estimation")
    fun estimateCarReplace(
        @Header("Authorization") token: String,
        @Path("orderId") orderId: String,
        @Body requestBody: CarServiceOrderRequest.CarReplaceOrderRequest
    ): Single<Response<BaseResponse<PaymentDetails>>>

    /**
     * Pairs with replaceOrder, which posts the same OrderRequest to orders/{id}/replace.
     */
    @POST("orders/{id}/estimation/replace")
    fun estimateReplace(
        @Header("Authorization") token: String,
        @Path("id") orderId: String,
        @Body orderRequest: OrderRequest
    ): Single<Response<BaseResponse<PaymentDetails>>>

    @POST("orders/{orderId}/services/carReplace")
    fun createCarReplace(
        @Header("Authorization") token: String,
        @Path("orderId") orderId: String,
        @Body requestBody: CarServiceOrderRequest.CarReplaceOrderRequest
    ): Single<Response<Any>>

    /**
     * A POST without a body; the order id in the path is the only input.
     */
    @POST("orders/{id}/estimation/endRent")
    fun estimateEndRent(
        @Header("Authorization") token: String,
        @Path("id") id: String,
    ): Single<Response<BaseResponse<EndRentEstimation>>>

    /**
     * startRent yields a bare InRentResponse, while endRent wraps it in Response and BaseResponse.
     * A failed start therefore arrives as onError, and a failed end arrives as a Response with an
     * error status.
     */
    @POST("orders/{id}/startRent")
    fun startRent(
        @Header("Authorization") token: String,
        @Path("id") id: String
    ): Single<InRentResponse>

    @POST("orders/{id}/endRent")
    fun endRent(
        @Header("Authorization") token: String,
        @Path("id") id: String
    ): Single<Response<BaseResponse<InRentResponse>>>

    /**
     * manufacturerId is always sent. start and end drop out of the query string when they are
     * null.
     */
    @GET("orders/{orderId}/services/carReplace/calendar")
    fun getCarReplaceCalendar(
        @Header("Authorization") token: String,
        @Path("orderId") orderId: String,
        @Query("manufacturerId") manufacturerId: String,
        @Query("start") start: String?,
        @Query("end") end: String?
    ): Single<Response<BaseResponse<CarReplaceCalendarInfo>>>

    @GET("orders/{orderId}/services/carReplace/timings")
    fun getCarReplaceTimings(
        @Header("Authorization") token: String,
        @Path("orderId") orderId: String,
        @Query("start") start: String
    ): Single<Response<BaseResponse<CarReplaceTimings>>>

    /**
     * Reads the current extension options. estimateExtend and extendOrder then both take the same
     * ExtendRequest.
     */
    @GET("orders/{id}/extend")
    fun getExtendInfo(
        @Header("Authorization") token: String,
        @Path("id") id: String
    ): Single<Response<ExtendResponse>>

    @POST("orders/{id}/estimation/extend")
    fun estimateExtend(
        @Header("Authorization") token: String,
        @Path("id") orderId: String,
        @Body extendRequest: ExtendRequest
    ): Single<Response<BaseResponse<PaymentDetails>>>

    /**
     * The reply is a GetExtResponse inside Response, without the BaseResponse envelope used by the
     * matching estimation call.
     */
    @POST("orders/{id}/extend")
    fun extendOrder(
        @Header("Authorization") token: String,
        @Path("id") id: String,
        @Body request: ExtendRequest
    ): Single<Response<GetExtResponse>>

    @POST("orders/{id}/replace")
    fun replaceOrder(
        @Header("Authorization") token: String,
        @Path("id") orderId: String,
        @Body orderRequest: OrderRequest
    ): Single<Response<Any>>

    /**
     * Both setDefaultCard and unbindCard read their reply as DeleteCardResponse. Each is a POST
     * with no body, keyed only by the card id in the path.
     */
    @POST("users/me/boundCards/{id}/default")
    fun setDefaultCard(
        @Header("Authorization") token: String,
        @Path("id") id: String
    ): Single<Response<DeleteCardResponse>>

    @POST("users/me/boundCards/{id}/unBind")
    fun unbindCard(@Header("Authorization") token: String, @Path("id") id: String):
            Single<Response<DeleteCardResponse>>

    /**
     * A POST with no body. It returns the same BuyTimesResponse type as topUpBalance.
     */
    @POST("users/me/bindCard")
    fun bindCard(@Header("Authorization") token: String):
            Single<Response<BaseResponse<BuyTimesResponse>>>

    @POST("orders/{id}/estimation/cancel")
    fun cancelEstimation(@Header("Authorization") token: String, @Path("id") orderId: String):
            Single<Response<BaseResponse<PaymentDetails>>>

    /**
     * Starts parking with a ParkingZone JSON body. Response<Unit> means only the status matters,
     * because the body is not mapped to a type. updateParking sends the same body to the same path
     * with PUT.
     */
    @POST("cars/{carId}/parking")
    fun startParking(
        @Header("Authorization") token: String,
        @Path("carId") carId: String,
        @Body requestBody: ParkingZone
    ): Single<Response<Unit>>

    @GET("users/me/boundCards")
    fun getBoundCards(@Header("Authorization") token: String):
            Single<Response<BaseResponse<List<BankCard>>>>

    /**
     * amount is an Int turned into a query string, so 500 becomes amount=500 on a GET.
     */
    @GET("payment/topUpBalance")
    fun topUpBalance(
        @Header("Authorization") token: String,
        @Query("amount") amount: Int
    ): Single<Response<BaseResponse<BuyTimesResponse>>>

    /**
     * A Completable carries no body. It completes on a 2xx status and errors on any other.
     */
    @POST("users/me/logout")
    fun logout(@Header("Authorization") token: String): Completable

    @GET("users/me/orderHistory")
    fun getOrderHistory(@Header("Authorization") token: String):
            Single<Response<BaseResponse<List<CurrentOrderData>>>>

    /**
     * Separate from cancelByClient, which PUTs to orders/{id}/canceledByClient with the same
     * inputs.
     */
    @PUT("orders/{id}/canceledByClientWhenDelivered")
    fun cancelByClientWhenDelivered(
        @Header("Authorization") token: String,
        @Path("id") orderId: String
    ): Single<Response<Any>>

    /**
     * Takes the same ChangeAddressRequest as estimateChangeAddress, which returns the
     * PaymentDetails for it.
     */
    @PUT("orders/{id}/changeAddress")
    fun changeAddress(
        @Header("Authorization") token: String,
        @Path("id") orderId: String,
        @Body data: ChangeAddressRequest
    ): Single<Response<Any>>

    @POST("orders/{id}/estimation/changeAddress")
    fun estimateChangeAddress(
        @Header("Authorization") token: String,
        @Path("id") orderId: String,
        @Body data: ChangeAddressRequest
    ): Single<Response<BaseResponse<PaymentDetails>>>

    /**
     * updateEmail posts to this same users/me path. This call sends a BusinessType body and parses
     * UserData back, while updateEmail sends UEmail and reads Any.
     */
    @POST("users/me")
    fun updateUser(
        @Header("Authorization") token: String,
        @Body businessType: BusinessType
    ): Single<Response<BaseResponse<UserData>>>

    @GET("users/me")
    fun getUser(@Header("Authorization") token: String): Single<Response<BaseResponse<UserData>>>

    /**
     * DELETE on the same cars/{carId}/parking path used to start, update and read parking; it
     * completes or errors by status alone.
     */
    @DELETE("cars/{carId}/parking")
    fun endParking(@Header("Authorization") token: String, @Path("carId") carId: String):
            Completable

    /**
     * Manual parking start takes no ParkingZone body, unlike startParking.
     */
    @POST("cars/{carId}/parking/manual")
    fun startManualParking(
        @Header("Authorization") token: String,
        @Path("carId") carId: String
    ): Completable

    @GET("cars/{carId}/parking")
    fun getParkingZone(
        @Header("Authorization") token: String,
        @Path("carId") carId: String
    ): Single<Response<BaseResponse<ParkingZoneInfo>>>

    @GET("users/me/state")
    fun getUserState(@Header("Authorization") token: String):
            Single<Response<BaseResponse<UserState>>>

    @FormUrlEncoded
    @POST("users/registerDevice")
    fun registerDevice(
        @Header("Authorization") token: String,
        @Field("device") device: String,
        @Field("os") os: String,
        @Field("FCMToken") fcmToken: String,
        @Field("timezone") timezone: String,
        @Field("language") language: String,
        @Field("appVersion") appVersion: String,
        @Field("model") deviceModel: String,
        @Field("mobileAppId") mobileAppId: String?,
    ): Observable<Response<Any>>

    /**
     * action is substituted into the path as its own segment, so one GET method serves every
     * control action. The reply is an Open value wrapped in Response.
     */
    @GET("cars/{id}/control/{action}")
    fun controlCar(
        @Header("Authorization") token: String,
        @Path("id") id: String,
        @Path("action") action: String
    ): Single<Response<Open>>

    /**
     * The annotation carries no part name, so the MultipartBody.Part passed in must bring its own
     * name and Content-Disposition. The reply is an Attachment.
     */
    @Multipart
    @POST("upload/image")
    fun uploadImage(
        @Header("Authorization") token: String,
        @Part file: MultipartBody.Part
    ): Single<Response<BaseResponse<Attachment>>>

    @GET("users/me/transactions")
    fun getTransactions(
        @Header("Authorization") token: String
    ): Single<Response<BaseResponse<List<Transactions>>>>

    /**
     * Unlike uploadImage, this is a plain JSON POST with an AttachmentsRequest body, tied to an
     * order id.
     */
    @POST("orders/{id}/attachFiles")
    fun attachFiles(
        @Header("Authorization") token: String,
        @Path("id") id: String,
        @Body attachments: AttachmentsRequest
    ): Single<Response<Any>>

    @PUT("cars/{carId}/parking")
    fun updateParking(
        @Header("Authorization") token: String,
        @Path("carId") carId: String,
        @Body requestBody: ParkingZone
    ): Single<Response<Unit>>

    @PUT("orders/{id}/canceledByClient")
    fun cancelByClient(
        @Header("Authorization") token: String,
        @Path("id") orderId: String
    ): Single<Response<Any>>

    /**
     * A PUT with no body. As a Completable, it reports only success or an HTTP error.
     */
    @PUT("orders/{orderId}/carAcceptance")
    fun acceptCar(
        @Header("Authorization") token: String,
        @Path("orderId") orderId: String
    ): Completable

    @GET("users/me/penalties")
    fun getPenalties(
        @Header("Authorization") token: String
    ): Single<Response<BaseResponse<List<Fine>>>>

    @POST("penalties/{id}/pay")
    fun payFine(
        @Header("Authorization") token: String,
        @Path("id") fineId: String
    ): Single<Response<Any>>

    /**
     * The parameter named phone is what goes into the Authorization header, unchanged. The reply
     * is a BonusesResponse held in Response, with no BaseResponse envelope.
     */
    @GET("payment/bonusFormula")
    fun getBonusFormula(
        @Header("Authorization") phone: String
    ): Single<Response<BonusesResponse>>

    /**
     * Same query shape as getCarReplaceCalendar: manufacturerId is required, and a null start or
     * end is left out.
     */
    @GET("orders/{orderId}/services/carReplace/unlimitedMileage")
    fun getCarReplaceUnlimitedMileage(
        @Header("Authorization") token: String,
        @Path("orderId") orderId: String,
        @Query("manufacturerId") manufacturerId: String,
        @Query("start") start: String?,
        @Query("end") end: String?
    ): Single<Response<BaseResponse<UnlimitedMileageExists>>>

    @POST("orders/{orderId}/services/carReplace/cancel")
    fun cancelCarReplace(
        @Header("Authorization") token: String,
        @Path("orderId") orderId: String
    ): Single<Response<Any>>

    /**
     * The unlimitedMileage and washing services follow one pattern under
     * orders/{orderId}/services/{name}. The estimation POST and the order POST take the same
     * request subtype, and cancel is a POST with no body.
     */
    @POST("orders/{orderId}/services/unlimitedMileage/estimation")
    fun estimateUnlimitedMileage(
        @Header("Authorization") token: String,
        @Path("orderId") orderId: String,
        @Body requestBody: CarServiceOrderRequest.UnlimitedMileageOrderRequest
    ): Single<Response<BaseResponse<PaymentDetails>>>

    @POST("orders/{orderId}/services/unlimitedMileage")
    fun orderUnlimitedMileage(
        @Header("Authorization") token: String,
        @Path("orderId") orderId: String,
        @Body requestBody: CarServiceOrderRequest.UnlimitedMileageOrderRequest
    ): Single<Response<Any>>

    @POST("orders/{orderId}/services/unlimitedMileage/cancel")
    fun cancelUnlimitedMileage(
        @Header("Authorization") token: String,
        @Path("orderId") orderId: String
    ): Single<Response<Any>>

    @POST("orders/{orderId}/services/washing/estimation")
    fun estimateWashing(
        @Header("Authorization") token: String,
        @Path("orderId") orderId: String,
        @Body orderRequestWashing: CarServiceOrderRequest.WashingServiceOrderRequest
    ): Single<Response<BaseResponse<PaymentDetails>>>

    @POST("orders/{orderId}/services/washing")
    fun orderWashing(
        @Header("Authorization") token: String,
        @Path("orderId") orderId: String,
        @Body orderRequestWashing: CarServiceOrderRequest.WashingServiceOrderRequest
    ): Single<Response<Any>>

    @POST("orders/{orderId}/services/washing/cancel")
    fun cancelWashing(
        @Header("Authorization") token: String,
        @Path("orderId") orderId: String
    ): Single<Response<Any>>

    /**
     * Returns ServicesData for a single order, from the parent path of the per-service endpoints.
     */
    @GET("orders/{orderId}/services")
    fun getOrderServices(
        @Header("Authorization") token: String,
        @Path("orderId") orderId: String
    ): Single<Response<BaseResponse<ServicesData>>>

    /**
     * The document list is parsed as a List<Rule>. A single entry is fetched by id through
     * getDocument, and its sign variant through getSignDoc.
     */
    @GET("documents")
    fun getDocuments(
        @Header("Authorization") token: String
    ): Single<Response<BaseResponse<List<Rule>>>>

    @GET("orders/{orderId}/documents")
    fun getOrderDocuments(
        @Header("Authorization") token: String,
        @Path("orderId") orderId: String
    ): Single<Response<BaseResponse<OrderDocumentsResponse>>>

    @GET("documents/{id}")
    fun getDocument(
        @Header("Authorization") token: String,
        @Path("id") id: String
    ): Single<Response<BaseResponse<Document>>>

    /**
     * Takes no Authorization parameter, and all four query values are required strings.
     */
    @GET("paymentSteps/intervals")
    fun getPaymentIntervals(
        @Query("manufacturerId") manufacturerId: String,
        @Query("packageTemplateId") packageTemplateId: String,
        @Query("start") start: String,
        @Query("end") end: String
    ): Single<Response<BaseResponse<InstallmentsIntervalsResponse>>>

    @GET("manufacturers/{manufacturerId}/packages")
    fun getPackages(
        @Header("Authorization") token: String,
        @Path("manufacturerId") manufacturerId: String
    ): Single<Response<BaseResponse<PackagesResponse>>>

    /**
     * The coordinates are Doubles converted to query text, so 37.61 is sent as
     * dropLongitude=37.61. The result is not wrapped in Response, so HTTP errors come through
     * onError.
     */
    @GET("orders/delivery/info")
    fun getDeliveryInfo(
        @Query("manufacturerId") manufacturerId: String,
        @Query("packageTemplateId") packageTemplateId: String,
        @Query("dropLongitude") dropLongitude: Double,
        @Query("dropLatitude") dropLatitude: Double
    ): Single<BaseResponse<List<DeliveryInfo>>>

    /**
     * days is passed as a String, not a number, and goes into the query as given.
     */
    @GET("paymentSteps/orderExtendIntervals")
    fun getOrderExtendIntervals(
        @Query("orderId") orderId: String,
        @Query("days") days: String
    ): Single<Response<BaseResponse<InstallmentsIntervalsResponse>>>

    /**
     * None of the multidriver calls takes an Authorization parameter. The four accept and discard
     * paths share one multidriverRequestId, split into agreement and request actions.
     */
    @POST("multidriver/{multidriverRequestId}/agreement/accept")
    fun acceptMultidriverAgreement(
        @Path("multidriverRequestId") multidriverRequestId: String,
    ): Single<Response<Any>>

    @POST("multidriver/{multidriverRequestId}/agreement/discard")
    fun discardMultidriverAgreement(@Path("multidriverRequestId") multidriverRequestId: String):
            Single<Response<Any>>

    @POST("multidriver/{multidriverRequestId}/accept")
    fun acceptMultidriverRequest(@Path("multidriverRequestId") multidriverRequestId: String):
            Single<Response<Any>>

    @POST("multidriver/{multidriverRequestId}/discard")
    fun discardMultidriverRequest(@Path("multidriverRequestId") multidriverRequestId: String):
            Single<Response<Any>>

    /**
     * Posts a MultiDriverRequest JSON body and parses a MultiDriverResponse inside BaseResponse.
     */
    @POST("multidriver")
    fun createMultidriverRequest(@Body requestBody: MultiDriverRequest):
            Single<Response<BaseResponse<MultiDriverResponse>>>

    @POST("feedbacks")
    fun sendFeedback(
        @Header("Authorization") token: String,
        @Body feedbackMessage: FeedbackMessage
    ): Single<Response<Any>>

    /**
     * serviceName is a path segment, so one method covers the description of any service.
     */
    @GET("orders/services/{serviceName}/description")
    fun getServiceDescription(
        @Header("Authorization") token: String,
        @Path("serviceName") serviceName: String
    ): Single<Response<BaseResponse<ServiceDescription>>>

    /**
     * The trailing slash is part of the relative path, so the request URL ends in securityTasks/.
     */
    @POST("securityTasks/")
    fun createSecurityTask(@Body requestBody: RentAreaRequest): Single<Response<Any>>

    @POST("users/me")
    fun updateEmail(
        @Header("Authorization") token: String,
        @Body email: UEmail
    ): Single<Response<Any>>

    /**
     * Called with app identity values only and no Authorization parameter. The ShouldUpdateApp
     * reply is wrapped in BaseResponse.
     */
    @GET("auth/checkApiUpdates")
    fun checkApiUpdates(
        @Query("mobileAppId") mobileAppId: String,
        @Query("os") os: String,
        @Query("appVersion") appVersion: String
    ): Single<Response<BaseResponse<ShouldUpdateApp>>>

    @GET("documents/{id}/sign")
    fun getSignDoc(
        @Header("Authorization") token: String,
        @Path("id") id: String
    ): Single<Response<BaseResponse<SignDoc>>>

    @GET
    fun getRoute(@Url requestOptions: String): Single<Response<RouteResponse>>
}

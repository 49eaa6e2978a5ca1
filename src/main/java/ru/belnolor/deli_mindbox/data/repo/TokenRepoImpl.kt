/*
 * Registers this app installation and its Firebase push token, and caches the notification hub
 * connection details in preferences. Both registration calls start from getConnectionInfo, which
 * returns the cached DTO or fetches it from the API. registerApp then posts installation and
 * customer data. registerToken derives the hub address and credentials from the DTO, caches it,
 * signs a SAS token and posts the Firebase token. Each registration records its outcome in a
 * boolean preference. Only registerToken writes the cache, so registerApp alone never stops the
 * network fetch.
 */
package ru.belnolor.deli_mindbox.data.repo

import com.google.gson.Gson
import java.util.TimeZone
import ru.belnolor.core.domain.Base64Encoder
import ru.belnolor.core.domain.DeliPreferencesManager
import ru.belnolor.core.domain.DeviceIdentificationProvider
import ru.belnolor.core.domain.DeviceSettingsManager
import ru.belnolor.deli_mindbox.data.SasTokenUtil
import ru.belnolor.deli_mindbox.data.api.MindboxApi
import ru.belnolor.deli_mindbox.data.dto.AzureNotificationHubConnectionDto
import ru.belnolor.deli_mindbox.data.dto.ClickInfoBody
import ru.belnolor.deli_mindbox.data.dto.CustomerInfo
import ru.belnolor.deli_mindbox.data.dto.InstallationInfo
import ru.belnolor.deli_mindbox.data.dto.RegisterAppBody
import ru.belnolor.deli_mindbox.data.dto.RegisterTokenBody
import ru.belnolor.deli_mindbox.domain.nameSpace
import ru.belnolor.deli_mindbox.domain.sharedAccessKey
import ru.belnolor.deli_mindbox.domain.sharedAccessKeyName
import ru.belnolor.deli_mindbox.domain.entity.ConnectionInfo
import ru.belnolor.deli_mindbox.domain.entity.MindboxSettings
import ru.belnolor.deli_mindbox.domain.repo.MindboxCustomerInfoProvider
import ru.belnolor.deli_mindbox.domain.repo.TokenRepo
import io.reactivex.Completable
import io.reactivex.Single

internal class TokenRepoImpl(
    private val mindboxApi: MindboxApi,
    private val gson: Gson,
    private val deviceIdentificationProvider: DeviceIdentificationProvider,
    private val mindboxSettings: MindboxSettings,
    private val deviceSettingsManager: DeviceSettingsManager,
    private val base64Encoder: Base64Encoder,
    private val deliPreferencesManager: DeliPreferencesManager,
    private val mindboxCustomerInfoProvider: MindboxCustomerInfoProvider,
) : TokenRepo {

  companion object {

    /**
     * Changing any of these key strings makes values already stored under the old string
     * unreachable.
     */
    private const val PREF_APP_REGISTERED_KEY = "PREF_APP_REGISTERED_KEY_V1"

    private const val PREF_IS_CURRENT_FIREBASE_KEY_SENDED = "PREF_IS_CURRENT_FIREBASE_KEY_SENDED"
    private const val PREF_CONNECTION_INFO_KEY = "PREF_CONNECTION_INFO_KEY"

    private const val REGISTER_APP_OPERATION = "RegisterMobileAppInstallation"
  }

  /**
   * Reads only the cache, so it yields null until registerToken has stored a DTO. It also yields
   * null when the stored JSON fails to parse; the exception is swallowed.
   */
  override fun getInstallationId(): String? =
      deliPreferencesManager.getString(PREF_CONNECTION_INFO_KEY)
          ?.let {
            try {
              gson.fromJson(it, AzureNotificationHubConnectionDto::class.java).installationId
            } catch (ignore: Exception) {
              null
            }
          }

  /**
   * Only registerApp writes this flag, in both its error and complete handlers, so it reflects the last
   * handled attempt.
   */
  override fun isAppRegistered(): Boolean =
      deliPreferencesManager.getBoolean(PREF_APP_REGISTERED_KEY)

  /**
   * registerToken sets this to true on completion and to false on any error, including a failure
   * to obtain connection info.
   */
  override fun isTokenSended(): Boolean =
      deliPreferencesManager.getBoolean(PREF_IS_CURRENT_FIREBASE_KEY_SENDED)

  /**
   * The flag handlers sit on the inner API Completable only. A failure inside getConnectionInfo
   * therefore leaves isAppRegistered unchanged, unlike registerToken. A null installationId
   * becomes "" in InstallationInfo but reaches provideCustomerIds unchanged.
   */
  override fun registerApp(userId: String): Completable =
      getConnectionInfo()
          .flatMapCompletable { connectionInfoDto ->
            val installationInfo =
                InstallationInfo(
                    installationId = connectionInfoDto.installationId ?: "",
                    vendor = deviceSettingsManager.manufacture,
                    model = deviceSettingsManager.model)

            // TimeZone.getDefault().id is the device zone ID, for example "Europe/Moscow", and is
            // read on every call.
            val customerInfo =
                CustomerInfo(
                    userIds = mindboxCustomerInfoProvider.provideCustomerIds(userId, connectionInfoDto.installationId),
                    timeZone = TimeZone.getDefault().id)

            // The secret key is sent inside double quotes in the header, e.g. Mindbox
            // secretKey="k1".
            mindboxApi
                .registerApp(
                    authorization =
                        "Mindbox secretKey=\"${mindboxSettings.mindboxKey}\"",
                    body = RegisterAppBody(installationInfo, customerInfo),
                    endpointId = mindboxSettings.endpointId,
                    operation = REGISTER_APP_OPERATION,
                    transactionId = deviceIdentificationProvider.generatedId)
                .doOnError { saveIsAppRegistered(false) }
                .doOnComplete { saveIsAppRegistered(true) }
          }

  /**
   * Any missing DTO field, or a null connection string, becomes an empty string. The request is
   * still built and sent, with blank parts in the URI and key.
   */
  override fun registerToken(firebaseToken: String): Completable =
      getConnectionInfo()
          .flatMapCompletable { azureNotificationHubConnectionDto ->
            val connectionInfo =
                ConnectionInfo(
                    hubName = azureNotificationHubConnectionDto.hubName ?: "",
                    installationId = azureNotificationHubConnectionDto.installationId ?: "",
                    nameSpace =
                        azureNotificationHubConnectionDto.connectionString?.nameSpace() ?: "",
                    sharedAccessKeyName =
                        azureNotificationHubConnectionDto.connectionString?.sharedAccessKeyName()
                            ?: "",
                    sharedAccessKey =
                        azureNotificationHubConnectionDto.connectionString?.sharedAccessKey() ?: "",
                )

            // The DTO is written before the token request, so it stays cached even if that request
            // fails. Later getConnectionInfo and getInstallationId calls then read it instead of
            // calling the API.
            setConnectionInfo(azureNotificationHubConnectionDto)

            val resourceUri =
                "https://${connectionInfo.nameSpace}.servicebus.windows.net/" +
                    "${connectionInfo.hubName}" +
                    "/installations/${connectionInfo.installationId}?api-version=2015-01"

            // The token is signed over resourceUri, which is built from the same nameSpace,
            // hubName and installationId that registerToken receives below.
            val authorization =
                SasTokenUtil.getSASToken(
                    resourceUri = resourceUri,
                    keyName = connectionInfo.sharedAccessKeyName,
                    key = connectionInfo.sharedAccessKey,
                    encoder = base64Encoder)

            mindboxApi
                .registerToken(
                    nameSpace = connectionInfo.nameSpace,
                    hubName = connectionInfo.hubName,
                    installationId = connectionInfo.installationId,
                    body = RegisterTokenBody(connectionInfo.installationId, firebaseToken = firebaseToken),
                    authorization = authorization)
                .doOnComplete { saveIsCurrentFirebaseKeySeneded(true) }
          }
          .doOnError { saveIsCurrentFirebaseKeySeneded(false) }

  /**
   * Needs no connection info and touches no preferences. buttonUniqueKey may be null and is passed
   * straight to buildBody.
   */
  override fun sendClickInfo(
      messageUniqueKey: String,
      buttonUniqueKey: String?
  ): Completable =
      mindboxApi.sendClickInfo(
          endpointId = mindboxSettings.endpointId,
          body = ClickInfoBody.buildBody(messageUniqueKey, buttonUniqueKey))

  private fun saveIsAppRegistered(isRegistered: Boolean) {
    deliPreferencesManager.putBoolean(PREF_APP_REGISTERED_KEY, isRegistered)
  }

  /**
   * Сохранить, что текущий токен firebase zлл azme учтен и разослан
   *
   * @param isSended отправлен?
   */
  private fun saveIsCurrentFirebaseKeySeneded(isSended: Boolean) {
    deliPreferencesManager.putBoolean(PREF_IS_CURRENT_FIREBASE_KEY_SENDED, isSended)
  }

  /**
   * @return Либо кэшированное значение, либо результат запроса
   */
  private fun getConnectionInfo(): Single<AzureNotificationHubConnectionDto> =
      deliPreferencesManager.getString(PREF_CONNECTION_INFO_KEY)
          ?.let {
            // fromJson runs when getConnectionInfo is called, not on subscription. Malformed
            // cached JSON therefore throws from registerApp or registerToken directly and never
            // reaches a doOnError handler.
            return@let Single.just(
                gson.fromJson(
                    it,
                    AzureNotificationHubConnectionDto::class.java))
          }
          ?: mindboxApi.getInstallationInfo(mindboxSettings.endpointId)

  private fun setConnectionInfo(dto: AzureNotificationHubConnectionDto) {
    // The cached value is overwritten on each registerToken call and never removed here, so a
    // stale DTO persists until replaced.
    deliPreferencesManager.putString(PREF_CONNECTION_INFO_KEY, gson.toJson(dto))
  }
}

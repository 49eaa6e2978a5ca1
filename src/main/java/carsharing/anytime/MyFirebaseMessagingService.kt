/*
 * Receives Firebase Cloud Messaging pushes and refreshed tokens. Each message's data is copied
 * into a Bundle and parsed into PushData. Unless its type is AUTH_USER_NOTIFICATION, it becomes a
 * notification that opens SplashActivity. loadPushImage fetches an optional image on an I/O
 * thread, then showNotification posts the notification from the main thread. A new token is first
 * registered through MindboxInteractor, and when TokenHolder holds a session token it is also sent
 * to the backend with device details.
 */
package carsharing.anytime

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.NotificationCompat
import app.repository.AuthRemoteSource
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.presentation.splash.SplashActivity
import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import org.koin.android.ext.android.inject
import timber.log.Timber
import ru.belnolor.core.data.Option
import ru.belnolor.deli_mindbox.domain.parser.PushNotificationParser
import ru.belnolor.deli_mindbox_api.domain.entity.PushData
import ru.belnolor.deli_mindbox_api.domain.interactor.MindboxInteractor
import ru.belnolor.util.android.extensions.compatColor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Класс для получения сообщений от Firebase Cloud Messaging.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {
    
    /**
     * Koin resolves these lazily on first access, so a message that never touches a dependency
     * never creates it.
     */
    private val mindboxInteractor: MindboxInteractor by inject()
    private val pushParser: PushNotificationParser by inject()
    private val apiService: AuthRemoteSource by inject()

    /**
     * Вызывается, когда приходит сообщение.
     * @param remoteMessage Объект сообщения Firebase.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.data.isNotEmpty()) {
            Timber.d("Message data %s", remoteMessage.data.toString())
        }

        if (remoteMessage.notification != null) {
            Timber.d("Message Notification Body: %s", remoteMessage.notification?.body)
        }

        // Runs for every message, including data-only ones that have no notification block.
        handleNotification(remoteMessage)


    }

    /**
     * FCM токены могут перестать работать или обновляться. Поэтому важно слушать изменения,
     * срабатывающие при обновлении токена.
     * Этот метод вызывается, когда создается новый токен.
     */
    override fun onNewToken(token: String) {
        // The emptiness check is evaluated when the chain is built, not after registerNewToken
        // completes. Any failure is logged and then dropped by onErrorComplete.
        super.onNewToken(token)

        // Устройство регистрируется на сервере только для авторизованного пользователя
        mindboxInteractor.registerNewToken(token)
            .andThen(Observable.just(TokenHolder.token.isNotEmpty()))
            .filter { it }
            .flatMapCompletable {
                // Uses the session token as a Bearer header and sends the device id, platform, new
                // push token, time zone id, language and app version name.
                apiService.registerDevice(
                    "Bearer ${TokenHolder.token}",
                    getAndroidId(),
                    "Android",
                    token,
                    TimeZone.getDefault().id,
                    Locale.getDefault().language,
                    packageManager.getPackageInfo(packageName, 0).versionName
                )
            }.subscribeOn(Schedulers.io())
            .doOnError { Timber.e(it, "Push token or device registration failed") }
            .onErrorComplete().subscribe()
    }

    private fun handleNotification(remoteMessage: RemoteMessage) {

        // The data map is copied into a Bundle because the parser and the intent extras both take
        // that form.
        val map: Map<String, String> = remoteMessage.data
        val bundle = Bundle()
        for ((key, value) in map) {
            bundle.putString(key, value)
        }

        // Messages typed AUTH_USER_NOTIFICATION, matched by the exact constant name, produce no
        // notification at all.
        if (remoteMessage.data["type"] != PushType.AUTH_USER_NOTIFICATION.name) {
            val intent = Intent(this, SplashActivity::class.java)
            // The data goes into the intent twice: whole under "extra_push_data" and as separate
            // string extras from the bundle.
            intent.putExtra("extra_push_data", HashMap(remoteMessage.data))
            intent.putExtras(bundle)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent. Its extras are replaced by the latest push, so tapping an older
            // notification opens the newest data.
            val pendingIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            val pushData = pushParser.parsePayload(bundle)
            val channelId = getString(R.string.default_notification_channel_id)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            // Title and body come from the notification block when present and otherwise from the
            // parsed payload.
            val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(remoteMessage.notification?.title ?: pushData.title)
                .setColor(compatColor(R.color.colorPrimaryDark))
                .setStyle(
                    NotificationCompat.BigTextStyle().bigText(remoteMessage.notification?.body ?: pushData.message)
                )
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

            // The tag is null for data-only messages.
            val tag = remoteMessage.notification?.tag

            loadPushImage(channelId, tag, pushData, notificationBuilder)

        }
    }

    /**
     * Загружает картинку пуша (если она есть) и показывает уведомление.
     */
    private fun loadPushImage(
        channelId: String,
        tag: String?,
        pushData: PushData,
        notificationBuilder: NotificationCompat.Builder
    ) {
        // RxJava 2 cannot emit null, so the possibly absent bitmap is wrapped in Option.
        Observable.fromCallable<Option<Bitmap>> {
            // With no imageUrl, no download happens and an empty Option is emitted.
            pushData.imageUrl?.let { imageUrl ->
                val futureTarget = Glide.with(this).asBitmap().load(imageUrl)
                    .submit(Int.MIN_VALUE, Int.MIN_VALUE)
                val bitmap = try {
                    // Blocks the I/O thread until Glide finishes.
                    futureTarget.get()
                } catch (throwable: Exception) {
                    // A failed download yields an Option with a null value, so the notification is
                    // still shown, just without a large icon.
                    null
                }
                Option(bitmap)
            } ?: Option.empty()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe { optBitmap ->
                optBitmap.value?.let { bitmap ->
                    notificationBuilder.setLargeIcon(bitmap)
                }
                // Runs on the main thread after the image step, whether or not a bitmap arrived.
                showNotification(channelId, tag, notificationBuilder.build())
            }
    }

    private fun showNotification(channelId: String, tag: String?, notification: Notification) {
        val notificationChannelName = "Channel human readable title"
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O. Recreating an existing channel id leaves it
        // unchanged, so calling this on each push is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(channelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT))
        }

        // The id is always 0, so a push with the same tag, or with no tag, replaces the previous
        // notification instead of adding one.
        notificationManager.notify(tag, 0, notification)
    }

    @SuppressLint("HardwareIds")
    fun getAndroidId(): String {
        // Reads Settings.Secure.ANDROID_ID, which onNewToken sends as the device identifier.
        val deviceId = Settings.Secure.getString(applicationContext.contentResolver,
            Settings.Secure.ANDROID_ID)
        Timber.d("accepted imei = $deviceId")
        return deviceId
    }


}

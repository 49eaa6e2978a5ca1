/*
 * Gives each push platform a fixed integer code: ANDROID is 3 and HUAWEI is 4.
 */
package ru.belnolor.deli_notification_data.domain.data

enum class NotificationPlatform(val code: Int) {
    ANDROID(3), HUAWEI(4)
}

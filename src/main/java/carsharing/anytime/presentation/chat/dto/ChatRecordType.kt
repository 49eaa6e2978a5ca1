/*
 * Names the steps of a chat record by their camelCase wire names. findByTypeName compares exactly,
 * so "Contract" or an unlisted name gives null rather than an exception.
 */
package carsharing.anytime.presentation.chat.dto

enum class ChatRecordType(val typeName: String) {
    AGE_REQUIREMENTS("ageRequirements"),
    CONTRACT("contract"),
    PASSPORT_MAIN_PAGE("passportMainPage"),
    PASSPORT_REGISTRATION_PAGE("passportRegistrationPage"),
    PASSPORT_SELFIE("passportSelfie"),
    DRIVER_LICENSE_FRONT_SIDE("driverLicenseFrontSide"),
    DRIVER_LICENSE_BACK_SIDE("driverLicenseBackSide"),
    EMAIL("email"),
    CARD("card"),
    WAIT("wait"),
    REJECT("reject"),
    END("end");

    companion object {
        fun findByTypeName(typeName: String): ChatRecordType? =
            ChatRecordType.values().find { it.typeName == typeName }
    }
}

package ru.belnolor.deli_mindbox.domain.repo

/**
 * Both ids default to null, and the returned map cannot hold null values, so absent ids need other
 * handling.
 */
interface MindboxCustomerInfoProvider {
	/**
	 *   Предоставляет мапу с ключ значениями для идентификации пользователя и устройства Mindbox, если пользователь авторизован - userId = id пользователя, иначе userId не передается (может быть null) - идентифицируется только устройство
	 */
	fun provideCustomerIds(userId: String? = null, installationId: String? = null): Map<String, String>
}

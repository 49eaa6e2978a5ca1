/*
 * Builds two polymorphic adapter factories, one for service items and one for services, and maps
 * each CarServiceType name onto a concrete class. A new CarServiceType needs a subtype registered
 * in both factories, or its label has no class to decode into.
 */
@file:JvmName("CarServiceKt")

package carsharing.anytime.datasource.entities

import carsharing.anytime.datasource.RuntimeTypeAdapterFactory

// Adapter factories that choose the subtype by the "type" field, labelled with the CarServiceType names.
val serviceItemAdapterFactory: RuntimeTypeAdapterFactory<ServiceItem> =
    RuntimeTypeAdapterFactory.of(ServiceItem::class.java, "type").apply {
        registerSubtype(WashingServiceItem::class.java, CarServiceType.WASHING.name)
        registerSubtype(UnlimitedMileageServiceItem::class.java, CarServiceType.UNLIMITED_MILEAGE.name)
        registerSubtype(CarReplaceServiceItem::class.java, CarServiceType.CAR_REPLACE.name)
    }

/**
 * Mirrors the item factory with the same three labels, so one type string selects an item class
 * there and a service class here.
 */
val carServiceAdapterFactory: RuntimeTypeAdapterFactory<CarService> =
    RuntimeTypeAdapterFactory.of(CarService::class.java, "type").apply {
        registerSubtype(WashingService::class.java, CarServiceType.WASHING.name)
        registerSubtype(UnlimitedMileageService::class.java, CarServiceType.UNLIMITED_MILEAGE.name)
        registerSubtype(CarReplaceService::class.java, CarServiceType.CAR_REPLACE.name)
    }

package app.installments

/**
 * The PaymentSource that Koin hands out.
 */
class PaymentStore : PaymentSource

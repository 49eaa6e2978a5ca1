package app.installments

/**
 * Where an installment payment is taken from; bound in Koin, no member is called yet.
 */
interface PaymentSource

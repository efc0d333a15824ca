// Stand-in for the billing/money service: it always answers unpaid.
package app.common.money.api.error

class MoneyException(message: String? = null) : Exception(message)

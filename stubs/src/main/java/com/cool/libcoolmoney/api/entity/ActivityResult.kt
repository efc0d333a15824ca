// Stand-in for the billing/money service: it always answers unpaid.
package com.cool.libcoolmoney.api.entity

class ActivityResult(val firstAward: Award? = null) {
    class Award(val content: String?)
}

// Stand-in for the billing/money service: it always answers unpaid.
package app.common.money.channel

import app.common.money.api.error.MoneyException
import com.cool.libcoolmoney.api.entity.ActivityResult
import com.cool.libcoolmoney.data.repo.CoolMoneyRepo

open class PayChannel {
    open fun execute(repo: CoolMoneyRepo, callback: (ActivityResult?, Throwable?) -> Unit) {
        callback(null, MoneyException("unpaid"))
    }
}

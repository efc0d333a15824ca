// Stand-in for the billing/money service: it always answers unpaid.
package com.cool.libcoolmoney.data.repo

class CoolMoneyRepo(val account: String?)

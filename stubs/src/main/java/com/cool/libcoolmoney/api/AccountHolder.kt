// Stand-in for the money service account: no account is signed in.
package com.cool.libcoolmoney.api

object AccountHolder {
    fun getAccount(): String? = null
}

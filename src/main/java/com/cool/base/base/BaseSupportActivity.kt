/*
 * Base activity on Fragmentation's SupportActivity; showTipDialog does nothing unless a subclass
 * overrides it.
 */
package com.cool.base.base

import me.yokeyword.fragmentation.SupportActivity

open class BaseSupportActivity : SupportActivity() {
    open fun showTipDialog() {}
}

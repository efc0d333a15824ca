/*
 * Empty base fragment built on the Fragmentation library's SupportFragment.
 */
package base.fragment

import me.yokeyword.fragmentation.SupportFragment

open class BaseFragment : SupportFragment()

/*
 * Serves pages from the given fragment list, treating a null list as empty. The state-saving base
 * destroys off-screen fragments after saving their state, and the behaviour flag resumes only the
 * current page.
 */
package com.syrovio.xeffect.ui.wallpaper.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pager adapter over a fixed list of page fragments. Every page is rebuilt on notifyDataSetChanged.
 */
class WallPaperFragmentPagerAdapter(fm: FragmentManager, private val fragments: ArrayList<Fragment>?) :
        FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = fragments?.size ?: 0

    override fun getItem(position: Int): Fragment = fragments!![position]

    override fun getItemPosition(`object`: Any): Int = POSITION_NONE
}

/*
 * Writes each newly selected page index into the fragment's currentPage; scroll events keep the
 * empty defaults of SimpleOnPageChangeListener.
 */
package app.wallpaper.ui

import androidx.viewpager.widget.ViewPager

/**
 * Keeps WallPaperFragment.currentPage on the selected pager page.
 */
class WallPaperPageChangeListener(private val fragment: WallPaperFragment) : ViewPager.SimpleOnPageChangeListener() {

    override fun onPageSelected(position: Int) {
        fragment.currentPage = position
    }
}

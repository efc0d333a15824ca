// Stand-in for the MagicIndicator library (not on Maven Central): only the members this app calls.
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * Links an indicator to a pager.
 */
public class ViewPagerHelper {

    /**
     * Forwards the pager's page events to the indicator. A null argument does nothing.
     */
    public static void bind(final MagicIndicator indicator, ViewPager pager) {
        // The library makes no such check, so a null pager throws there at once and a null
        // indicator throws on the first page event.
        if (indicator == null || pager == null) {
            return;
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
    }
}

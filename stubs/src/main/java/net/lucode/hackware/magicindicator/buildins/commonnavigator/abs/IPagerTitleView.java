// Stand-in for the MagicIndicator library (not on Maven Central): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A tab title that is told when its page gets or loses the selection.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    /**
     * The library's interface also has onEnter and onLeave for scroll progress.
     */
    void onDeselected(int index, int totalCount);
}

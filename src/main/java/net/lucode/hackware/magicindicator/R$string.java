/*
 * Declares string resource ids as public static final int fields, with no methods or state. Each
 * value equals the one given to the same name in the gsyvideoplayer class.
 */
package net.lucode.hackware.magicindicator;

public final class R$string {
    public static final int abc_action_bar_home_description = 2131755009;
    public static final int abc_action_bar_up_description = 2131755010;
    public static final int abc_action_menu_overflow_description = 2131755011;
    public static final int abc_action_mode_done = 2131755012;
    public static final int abc_activity_chooser_view_see_all = 2131755013;
    public static final int abc_activitychooserview_choose_application = 2131755014;
    public static final int abc_capital_off = 2131755015;
    public static final int abc_capital_on = 2131755016;
    /**
     * The ids jump from 2131755016 to 2131755027 here because none of the shortcut label strings
     * in between are declared in this class.
     */
    public static final int abc_search_hint = 2131755027;
    public static final int abc_searchview_description_clear = 2131755028;
    public static final int abc_searchview_description_query = 2131755029;
    public static final int abc_searchview_description_search = 2131755030;
    public static final int abc_searchview_description_submit = 2131755031;
    public static final int abc_searchview_description_voice = 2131755032;
    public static final int abc_shareactionprovider_share_with = 2131755033;
    public static final int abc_shareactionprovider_share_with_application = 2131755034;
    public static final int abc_toolbar_collapse_description = 2131755035;
    /**
     * status_bar_notification_info_overflow is the only field outside the abc_ range.
     */
    public static final int status_bar_notification_info_overflow = 2131755778;
}

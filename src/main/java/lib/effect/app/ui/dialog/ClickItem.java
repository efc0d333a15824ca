/*
 * Empty item type passed to ItemClickListener; it carries no data.
 */
package lib.effect.app.ui.dialog;

public class ClickItem {}

/*
 * Repeats the same two fragmentation stack string ids with identical values.
 */
package me.yokeyword.fragmentation_components;

public final class R$string {
    public static final int fragmentation_stack_help = 2131755251;
    public static final int fragmentation_stack_view = 2131755252;
}

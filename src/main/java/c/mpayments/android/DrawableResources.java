/*
 * Maps drawable image names to fixed integer identifiers through static constants that other code
 * reads directly; the class has no state or behavior beyond these values.
 */
package c.mpayments.android;

/**
 * Final and holding only static int constants, so it is read through the class name and cannot be
 * subclassed.
 */
public final class DrawableResources {
    /**
     * Values run consecutively from 0x7f020000 to 0x7f020022, one per constant in declaration
     * order, so all 35 identifiers are distinct.
     */
    public static final int active_left = 0x7f020000;
    public static final int active_right = 0x7f020001;
    public static final int bg = 0x7f020002;
    public static final int bg1 = 0x7f020003;
    public static final int centili = 0x7f020004;
    public static final int dialog_bg = 0x7f020005;
    public static final int dialog_input = 0x7f020006;
    public static final int dialog_loading_bg = 0x7f020007;
    public static final int dropdown = 0x7f020008;
    public static final int dropdown_list_bg = 0x7f020009;
    public static final int dropdown_pressed = 0x7f02000a;
    public static final int dropdown_pressed_rtl = 0x7f02000b;
    public static final int dropdown_rtl = 0x7f02000c;
    public static final int full_btn = 0x7f02000d;
    public static final int full_btn_pressed = 0x7f02000e;
    public static final int icon = 0x7f02000f;
    public static final int left_btn = 0x7f020010;
    public static final int left_btn_pressed = 0x7f020011;
    public static final int logo_208 = 0x7f020012;
    public static final int middle_btn = 0x7f020013;
    public static final int middle_btn_pressed = 0x7f020014;
    public static final int notactive_left = 0x7f020015;
    public static final int notactive_right = 0x7f020016;
    public static final int plate_bg = 0x7f020017;
    public static final int plate_hover = 0x7f020018;
    public static final int press_left = 0x7f020019;
    public static final int press_right = 0x7f02001a;
    /**
     * The four progress_anim identifiers are consecutive, 0x7f02001b through 0x7f02001e, in
     * frame-number order.
     */
    public static final int progress_anim1 = 0x7f02001b;
    public static final int progress_anim2 = 0x7f02001c;
    public static final int progress_anim3 = 0x7f02001d;
    public static final int progress_anim4 = 0x7f02001e;
    public static final int px = 0x7f02001f;
    public static final int right_btn = 0x7f020020;
    public static final int right_btn_pressed = 0x7f020021;
    public static final int settings_arrow = 0x7f020022;
}

/*
 * Fixed tables of integer resource ids, grouped into nested holder classes by resource kind:
 * string, layout, integer, view, drawable, dimension and colour ids. StyleableIds is the
 * exception: its index constants pick entries out of two six-element arrays. No value is computed
 * at run time, and every constant is a literal. The only link the code keeps between values is
 * between the StyleableIds indices and the array positions they read.
 */
package app.theme;

/**
 * Static holders of integer resource ids, grouped by resource type.
 */
public final class CompatResourceIds {

    /**
     * These are compile-time constants, so Java inlines their values into code compiled against
     * them; a changed number here reaches that code only after it is recompiled too.
     */
    public static final class StringIds {
        public static final int status_bar_notification_info_overflow = 2131361810;
    }

    /**
     * Each field is a plain int with nothing tying it to its group, so a LayoutIds value passed
     * where a string or dimension id is expected still compiles; the group name is the only guard.
     */
    public static final class LayoutIds {
        /**
         * Values in LayoutIds are all distinct, so each name selects a different layout.
         */
        public static final int notification_action = 2130968709;
        public static final int notification_action_tombstone = 2130968710;
        public static final int notification_template_custom_big = 2130968717;
        public static final int notification_template_icon_group = 2130968718;
        public static final int notification_template_part_chronometer = 2130968722;
        public static final int notification_template_part_time = 2130968723;
    }

    public static final class IntegerIds {
        public static final int status_bar_notification_info_maxnum = 2131558460;
    }

    /**
     * The int constants here are positions into the FontFamily and FontFamilyFont arrays below,
     * not ids. Reordering an array means renumbering every index that points into it.
     */
    public static final class StyleableIds {
        /**
         * Example: FontFamilyFont_android_font = 0 reads FontFamilyFont[0], which is 16844082.
         * FontFamilyFont_font = 4 reads FontFamilyFont[4], which is 2130772321.
         */
        public static final int FontFamilyFont_android_font = 0;
        /**
         * Indices follow array positions, not the order of these declarations. Here fontStyle is 2
         * while fontWeight below is 1.
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        /**
         * FontFamilyFont_android_fontWeight = 1 reads FontFamilyFont[1], 16844083, and
         * android_fontStyle = 2 reads FontFamilyFont[2], 16844095.
         */
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 4;
        /**
         * fontStyle = 3 reads FontFamilyFont[3], 2130772320, and fontWeight = 5 reads
         * FontFamilyFont[5], 2130772322, the last slot.
         */
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
        /**
         * FontFamily indices run from 0 to 5, one for each slot. For example,
         * FontFamily_fontProviderCerts = 3 reads FontFamily[3], which is 2130772317.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        /**
         * FontFamily values rise by one from 2130772314 at index 0 to 2130772319 at index 5, so
         * FetchStrategy = 4 reads 2130772318 and FetchTimeout = 5 reads 2130772319.
         */
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        /**
         * Package = 1 reads FontFamily[1], 2130772315, and Query = 2 reads FontFamily[2],
         * 2130772316; Authority at 0 reads 2130772314.
         */
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        /**
         * Both arrays hold exactly six entries, so every index constant for them must stay within
         * 0..5.
         */
        public static final int[] FontFamily = new int[]{2130772314, 2130772315, 2130772316, 2130772317, 2130772318, 2130772319};
        /**
         * final fixes only the array reference; the elements remain writable, and any store into
         * them changes what every index constant above reads.
         */
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130772320, 2130772321, 2130772322};
    }

    /**
     * Names in this group and the others run alphabetically, but the values do not follow that
     * order, so an id cannot be inferred from its neighbours' numbers.
     */
    public static final class ViewIds {
        public static final int action_container = 2131821187;
        public static final int action_divider = 2131821194;
        public static final int action_image = 2131821188;
        public static final int action_text = 2131821189;
        public static final int actions = 2131821203;
        public static final int async = 2131820660;
        public static final int blocking = 2131820661;
        public static final int chronometer = 2131821199;
        public static final int forever = 2131820662;
        public static final int icon = 2131820803;
        public static final int icon_group = 2131821204;
        public static final int info = 2131821200;
        public static final int italic = 2131820663;
        public static final int line1 = 2131820553;
        public static final int line3 = 2131820554;
        public static final int normal = 2131820616;
        public static final int notification_background = 2131821201;
        public static final int notification_main_column = 2131821196;
        public static final int notification_main_column_container = 2131821195;
        public static final int right_icon = 2131821202;
        public static final int right_side = 2131821197;
        public static final int tag_transition_group = 2131820578;
        public static final int text = 2131820579;
        public static final int text2 = 2131820580;
        public static final int time = 2131821198;
        public static final int title = 2131820583;
    }

    public static final class DrawableIds {
        public static final int notification_action_background = 2130839327;
        public static final int notification_bg = 2130839328;
        public static final int notification_bg_low = 2130839329;
        public static final int notification_bg_low_normal = 2130839330;
        public static final int notification_bg_low_pressed = 2130839331;
        public static final int notification_bg_normal = 2130839332;
        public static final int notification_bg_normal_pressed = 2130839333;
        public static final int notification_icon_background = 2130839334;
        /**
         * For example, notification_template_icon_bg is 2130839613, while the next name,
         * notification_tile_bg, is 2130839335.
         */
        public static final int notification_template_icon_bg = 2130839613;
        public static final int notification_template_icon_low_bg = 2130839614;
        public static final int notification_tile_bg = 2130839335;
        public static final int notify_panel_notification_icon_bg = 2130839336;
    }

    public static final class DimenIds {
        public static final int compat_button_inset_horizontal_material = 2131296496;
        public static final int compat_button_inset_vertical_material = 2131296497;
        public static final int compat_button_padding_horizontal_material = 2131296498;
        public static final int compat_button_padding_vertical_material = 2131296499;
        public static final int compat_control_corner_material = 2131296500;
        public static final int notification_action_icon_size = 2131296643;
        public static final int notification_action_text_size = 2131296644;
        public static final int notification_big_circle_margin = 2131296645;
        /**
         * notification_content_margin_start is 2131296410, lower than the names around it, another
         * case where value order and name order differ.
         */
        public static final int notification_content_margin_start = 2131296410;
        public static final int notification_large_icon_height = 2131296646;
        public static final int notification_large_icon_width = 2131296647;
        public static final int notification_main_column_padding_top = 2131296411;
        public static final int notification_media_narrow_margin = 2131296412;
        public static final int notification_right_icon_size = 2131296648;
        public static final int notification_right_side_padding_top = 2131296408;
        public static final int notification_small_icon_background_padding = 2131296649;
        public static final int notification_small_icon_size_as_large = 2131296650;
        public static final int notification_subtext_size = 2131296651;
        public static final int notification_top_pad = 2131296652;
        public static final int notification_top_pad_large_text = 2131296653;
    }

    /**
     * These name colour resources, not ARGB values; turning one into a colour needs a resources
     * lookup.
     */
    public static final class ColorIds {
        public static final int notification_action_color_filter = 2131689472;
        public static final int notification_icon_bg_color = 2131689656;
        public static final int ripple_material_light = 2131689679;
        public static final int secondary_text_default_material_light = 2131689681;
    }

}

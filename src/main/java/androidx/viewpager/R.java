package androidx.viewpager;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130903086;
        /** 字体资源 */
        public static final int font = 2130903550;
        /** 字体提供者配置 */
        public static final int fontProviderAuthority = 2130903552;
        public static final int fontProviderCerts = 2130903553;
        public static final int fontProviderFetchStrategy = 2130903555;
        public static final int fontProviderFetchTimeout = 2130903556;
        public static final int fontProviderPackage = 2130903557;
        public static final int fontProviderQuery = 2130903558;
        /** 字体样式 */
        public static final int fontStyle = 2130903560;
        public static final int fontVariationSettings = 2130903561;
        /** 字体粗细 */
        public static final int fontWeight = 2130903562;
        public static final int ttcIndex = 2130904298;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034883;
        public static final int notification_icon_bg_color = 2131034885;
        public static final int ripple_material_light = 2131034898;
        public static final int secondary_text_default_material_light = 2131034900;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099736;
        public static final int compat_button_inset_vertical_material = 2131099737;
        public static final int compat_button_padding_horizontal_material = 2131099738;
        public static final int compat_button_padding_vertical_material = 2131099739;
        public static final int compat_control_corner_material = 2131099740;
        public static final int compat_notification_large_icon_max_height = 2131099741;
        public static final int compat_notification_large_icon_max_width = 2131099742;
        public static final int notification_action_icon_size = 2131100431;
        public static final int notification_action_text_size = 2131100432;
        public static final int notification_big_circle_margin = 2131100433;
        public static final int notification_content_margin_start = 2131100434;
        public static final int notification_large_icon_height = 2131100435;
        public static final int notification_large_icon_width = 2131100436;
        public static final int notification_main_column_padding_top = 2131100437;
        public static final int notification_media_narrow_margin = 2131100438;
        public static final int notification_right_icon_size = 2131100439;
        public static final int notification_right_side_padding_top = 2131100440;
        public static final int notification_small_icon_background_padding = 2131100441;
        public static final int notification_small_icon_size_as_large = 2131100442;
        public static final int notification_subtext_size = 2131100443;
        public static final int notification_top_pad = 2131100444;
        public static final int notification_top_pad_large_text = 2131100445;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165441;
        public static final int notification_bg = 2131165442;
        public static final int notification_bg_low = 2131165443;
        public static final int notification_bg_low_normal = 2131165444;
        public static final int notification_bg_low_pressed = 2131165445;
        public static final int notification_bg_normal = 2131165446;
        public static final int notification_bg_normal_pressed = 2131165447;
        public static final int notification_icon_background = 2131165448;
        public static final int notification_template_icon_bg = 2131165450;
        public static final int notification_template_icon_low_bg = 2131165451;
        public static final int notification_tile_bg = 2131165452;
        public static final int notify_panel_notification_icon_bg = 2131165453;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296322;
        public static final int action_divider = 2131296324;
        public static final int action_image = 2131296330;
        public static final int action_text = 2131296359;
        public static final int actions = 2131296360;
        public static final int async = 2131296376;
        public static final int blocking = 2131296392;
        public static final int chronometer = 2131296422;
        public static final int forever = 2131296521;
        public static final int icon = 2131296546;
        public static final int icon_group = 2131296547;
        public static final int info = 2131296564;
        public static final int italic = 2131296582;
        public static final int line1 = 2131296596;
        public static final int line3 = 2131296597;
        public static final int normal = 2131296681;
        public static final int notification_background = 2131296683;
        public static final int notification_main_column = 2131296684;
        public static final int notification_main_column_container = 2131296685;
        public static final int right_icon = 2131296778;
        public static final int right_side = 2131296779;
        public static final int tag_transition_group = 2131296860;
        public static final int tag_unhandled_key_event_manager = 2131296861;
        public static final int tag_unhandled_key_listeners = 2131296862;
        public static final int text = 2131296864;
        public static final int text2 = 2131296865;
        public static final int time = 2131296881;
        public static final int title = 2131296882;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361860;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131492993;
        public static final int notification_action_tombstone = 2131492994;
        public static final int notification_template_custom_big = 2131492995;
        public static final int notification_template_icon_group = 2131492996;
        public static final int notification_template_part_chronometer = 2131492997;
        public static final int notification_template_part_time = 2131492998;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131886506;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131952069;
        public static final int TextAppearance_Compat_Notification_Info = 2131952070;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131952071;
        public static final int TextAppearance_Compat_Notification_Time = 2131952072;
        public static final int TextAppearance_Compat_Notification_Title = 2131952073;
        public static final int Widget_Compat_NotificationActionContainer = 2131952460;
        public static final int Widget_Compat_NotificationActionText = 2131952461;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130903086, 2130903669};
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 4;
        public static final int[] FontFamily = new int[]{2130903552, 2130903553, 2130903554, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559};
        /** FontFamilyFont 的子属性索引 */
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        /** FontFamilyFont 属性数组，包含字体资源、字重、样式等配置 */
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903550, 2130903560, 2130903561, 2130903562, 2130904298};
        /** FontFamily 子属性索引 */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        /** GradientColor 的子属性索引 */
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] GradientColorItem = new int[]{16843173, 16844052};

        private styleable() {
        }
    }
}

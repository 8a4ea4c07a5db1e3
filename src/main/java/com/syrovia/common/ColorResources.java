/*
 * Holds integer identifiers for color resources as public static fields, grouped only by their
 * names, so other code can refer to them through this one class. Every field from the top down to
 * tooltip_background_light is a hexadecimal literal written into this source. The last block
 * instead copies each value from the matching R.color field when the class is initialized. Every
 * field is static but not final, so any code can reassign a value at run time. None of them is a
 * compile-time constant, so none can serve as a case label in a switch.
 */
package com.syrovia.common;

/**
 * Declared abstract with no abstract members, so it cannot be instantiated directly and its fields
 * are reached through the class name.
 */
public abstract class ColorResources {
    /**
     * Fields from here down to tooltip_background_light are fixed literals, and nothing in this
     * class ties them to R.color, so changing the resources does not change these numbers.
     */
    public static int abc_background_cache_hint_selector_material_dark              = 0x7f060021;
    public static int abc_background_cache_hint_selector_material_light             = 0x7f060022;
    public static int abc_btn_colored_borderless_text_material                      = 0x7f060023;
    public static int abc_btn_colored_text_material                                 = 0x7f060024;
    public static int abc_color_highlight_material                                  = 0x7f060025;
    public static int abc_decor_view_status_guard                                   = 0x7f060026;
    public static int abc_decor_view_status_guard_light                             = 0x7f060027;
    public static int abc_hint_foreground_material_dark                             = 0x7f060028;
    public static int abc_hint_foreground_material_light                            = 0x7f060029;
    public static int abc_primary_text_disable_only_material_dark                   = 0x7f06002a;
    public static int abc_primary_text_disable_only_material_light                  = 0x7f06002b;
    public static int abc_primary_text_material_dark                                = 0x7f06002c;
    public static int abc_primary_text_material_light                               = 0x7f06002d;
    public static int abc_search_url_text                                           = 0x7f06002e;
    public static int abc_search_url_text_normal                                    = 0x7f06002f;
    public static int abc_search_url_text_pressed                                   = 0x7f060030;
    public static int abc_search_url_text_selected                                  = 0x7f060031;
    public static int abc_secondary_text_material_dark                              = 0x7f060032;
    public static int abc_secondary_text_material_light                             = 0x7f060033;
    public static int abc_tint_btn_checkable                                        = 0x7f060034;
    public static int abc_tint_default                                              = 0x7f060035;
    public static int abc_tint_edittext                                             = 0x7f060036;
    public static int abc_tint_seek_thumb                                           = 0x7f060037;
    public static int abc_tint_spinner                                              = 0x7f060038;
    public static int abc_tint_switch_track                                         = 0x7f060039;
    /**
     * Values are not assigned by position in the listing: the sequence jumps here from 0x7f060039
     * to 0x7f06003b, so each literal has to be copied exactly rather than counted.
     */
    public static int accent_material_dark                                          = 0x7f06003b;
    public static int accent_material_light                                         = 0x7f06003c;
    public static int androidx_core_ripple_material_light                           = 0x7f06003d;
    public static int androidx_core_secondary_text_default_material_light           = 0x7f06003e;
    public static int background_floating_material_dark                             = 0x7f06003f;
    public static int background_floating_material_light                            = 0x7f060040;
    public static int background_material_dark                                      = 0x7f060041;
    public static int background_material_light                                     = 0x7f060042;
    public static int background_titlebar                                           = 0x7f060043;
    public static int background_white                                              = 0x7f060044;
    /**
     * Another jump in the sequence, from 0x7f060044 after background_white to 0x7f060064 here.
     */
    public static int bright_foreground_disabled_material_dark                      = 0x7f060064;
    public static int bright_foreground_disabled_material_light                     = 0x7f060065;
    public static int bright_foreground_inverse_material_dark                       = 0x7f060066;
    public static int bright_foreground_inverse_material_light                      = 0x7f060067;
    public static int bright_foreground_material_dark                               = 0x7f060068;
    public static int bright_foreground_material_light                              = 0x7f060069;
    public static int button_material_dark                                          = 0x7f06006a;
    public static int button_material_light                                         = 0x7f06006b;
    /**
     * The DZ_ fields hold the lowest values in the class, 0x7f060000 through 0x7f060011 in steps
     * of one, even though they are listed after larger values; the listing follows name groups,
     * not numeric order.
     */
    public static int DZ_BACKGROUND_COLOR                                           = 0x7f060000;
    public static int DZ_BASE_COLOR                                                 = 0x7f060001;
    public static int DZ_BLACK_COLOR                                                = 0x7f060002;
    public static int DZ_CLEAR_COLOR                                                = 0x7f060003;
    public static int DZ_DARK_COLOR                                                 = 0x7f060004;
    public static int DZ_DARK_GRAY_COLOR                                            = 0x7f060005;
    public static int DZ_DISMISS_BLACK_COLOR                                        = 0x7f060006;
    public static int DZ_DISMISS_WHITE_COLOR                                        = 0x7f060007;
    public static int DZ_GRAY_COLOR                                                 = 0x7f060008;
    public static int DZ_GREEN_COLOR                                                = 0x7f060009;
    public static int DZ_HIGH_COLOR                                                 = 0x7f06000a;
    public static int DZ_LOW_COLOR                                                  = 0x7f06000b;
    public static int DZ_ORANGE_COLOR                                               = 0x7f06000c;
    public static int DZ_RED_COLOR                                                  = 0x7f06000d;
    public static int DZ_SYSTEM_ACTION_COLOR                                        = 0x7f06000e;
    /**
     * DZ_SYSTEM_ACTION_COLOR2 is a separate entry with its own value, one above
     * DZ_SYSTEM_ACTION_COLOR, not an alias of it.
     */
    public static int DZ_SYSTEM_ACTION_COLOR2                                       = 0x7f06000f;
    public static int DZ_SYSTEM_LINE_COLOR                                          = 0x7f060010;
    public static int DZ_WHITE_COLOR                                                = 0x7f060011;
    public static int course_confirm_color                                          = 0x7f060077;
    public static int dim_foreground_disabled_material_dark                         = 0x7f0600a2;
    public static int dim_foreground_disabled_material_light                        = 0x7f0600a3;
    public static int dim_foreground_material_dark                                  = 0x7f0600a4;
    public static int dim_foreground_material_light                                 = 0x7f0600a5;
    public static int error_color_material_dark                                     = 0x7f0600b3;
    public static int error_color_material_light                                    = 0x7f0600b4;
    public static int foreground_high_light                                         = 0x7f0600b5;
    public static int foreground_material_dark                                      = 0x7f0600b6;
    public static int foreground_material_light                                     = 0x7f0600b7;
    public static int foreground_on_light                                           = 0x7f0600b8;
    public static int foreground_titlebar_back                                      = 0x7f0600b9;
    public static int foreground_titlebar_title                                     = 0x7f0600ba;
    public static int gray                                                          = 0x7f0600bc;
    public static int highlighted_text_material_dark                                = 0x7f0600be;
    public static int highlighted_text_material_light                               = 0x7f0600bf;
    /**
     * iOS_backgroundColor and iOS_background_color differ only in naming style yet hold different
     * values, so choosing between them by a loosely remembered name picks the wrong identifier.
     */
    public static int iOS_backgroundColor                                           = 0x7f0600c1;
    public static int iOS_background_color                                          = 0x7f0600c4;
    public static int iOS_darkGary_color                                            = 0x7f0600c5;
    public static int iOS_dark_color                                                = 0x7f0600c6;
    public static int iOS_gray_color                                                = 0x7f0600c8;
    public static int iOS_groupBackColor                                            = 0x7f0600c9;
    public static int iOS_hintTextColor                                             = 0x7f0600ca;
    public static int iOS_image_green_light                                         = 0x7f0600cc;
    public static int iOS_image_red                                                 = 0x7f0600ce;
    public static int iOS_inputHintColor_dark                                       = 0x7f0600d0;
    public static int iOS_label_back                                                = 0x7f0600d1;
    public static int iOS_listValueColor                                            = 0x7f0600d7;
    public static int iOS_list_back                                                 = 0x7f0600d8;
    public static int iOS_negativeButtonColor                                       = 0x7f0600d9;
    public static int iOS_positiveButtonColor                                       = 0x7f0600da;
    public static int iOS_separatorDark                                             = 0x7f0600e8;
    /**
     * The material_ fields are ordered by their names as text, which puts material_grey_50 between
     * grey_300 and grey_600; its value, 0x7f0600f3, also lies between theirs.
     */
    public static int material_blue_grey_800                                        = 0x7f0600eb;
    public static int material_blue_grey_900                                        = 0x7f0600ec;
    public static int material_blue_grey_950                                        = 0x7f0600ed;
    public static int material_deep_teal_200                                        = 0x7f0600ef;
    public static int material_deep_teal_500                                        = 0x7f0600f0;
    public static int material_grey_100                                             = 0x7f0600f1;
    public static int material_grey_300                                             = 0x7f0600f2;
    public static int material_grey_50                                              = 0x7f0600f3;
    public static int material_grey_600                                             = 0x7f0600f4;
    public static int material_grey_800                                             = 0x7f0600f5;
    public static int material_grey_850                                             = 0x7f0600f6;
    public static int material_grey_900                                             = 0x7f0600f7;
    public static int notification_action_color_filter                              = 0x7f060140;
    public static int notification_icon_bg_color                                    = 0x7f060141;
    public static int primary_dark_material_dark                                    = 0x7f06014f;
    public static int primary_dark_material_light                                   = 0x7f060150;
    public static int primary_material_dark                                         = 0x7f060151;
    public static int primary_material_light                                        = 0x7f060152;
    public static int primary_text_default_material_dark                            = 0x7f060153;
    public static int primary_text_default_material_light                           = 0x7f060154;
    public static int primary_text_disabled_material_dark                           = 0x7f060155;
    public static int primary_text_disabled_material_light                          = 0x7f060156;
    public static int privacy_agreement_color                                       = 0x7f060157;
    public static int ripple_material_dark                                          = 0x7f06015f;
    public static int ripple_material_light                                         = 0x7f060160;
    public static int secondary_text_default_material_dark                          = 0x7f060169;
    public static int secondary_text_default_material_light                         = 0x7f06016a;
    public static int secondary_text_disabled_material_dark                         = 0x7f06016b;
    public static int secondary_text_disabled_material_light                        = 0x7f06016c;
    public static int switch_thumb_disabled_material_dark                           = 0x7f06016f;
    public static int switch_thumb_disabled_material_light                          = 0x7f060170;
    public static int switch_thumb_material_dark                                    = 0x7f060171;
    public static int switch_thumb_material_light                                   = 0x7f060172;
    public static int switch_thumb_normal_material_dark                             = 0x7f060173;
    public static int switch_thumb_normal_material_light                            = 0x7f060174;
    public static int tooltip_background_dark                                       = 0x7f06017f;
    public static int tooltip_background_light                                      = 0x7f060180;
    /**
     * From here on, each field copies the matching R.color value once, when this class is
     * initialized, so these follow the generated resources, unlike the literals above; because
     * ints are copied, reassigning one of these fields later leaves R.color unchanged.
     */
    public static int bgColor_divier = R.color.bgColor_divier;
    public static int cell_background_selected = R.color.cell_background_selected;
    public static int editor_border_first = R.color.editor_border_first;
    public static int editor_border_label = R.color.editor_border_label;
    public static int editor_border_others = R.color.editor_border_others;
    public static int editor_border_single = R.color.editor_border_single;
    /**
     * This block also has iOS_ names, but these come from R.color while the iOS_ fields above are
     * fixed literals, so one prefix mixes both sources.
     */
    public static int iOS_foregroundColor = R.color.iOS_foregroundColor;
    public static int iOS_lightingColorDisabled = R.color.iOS_lightingColorDisabled;
    public static int iOS_lightingColorFocused = R.color.iOS_lightingColorFocused;
    public static int iOS_lightingColorNormal = R.color.iOS_lightingColorNormal;
    public static int iOS_lightingColorPressed = R.color.iOS_lightingColorPressed;
    public static int iOS_lightingColorSelected = R.color.iOS_lightingColorSelected;
    public static int iOS_segmentBackgroundNormal = R.color.iOS_segmentBackgroundNormal;
    public static int iOS_segmentBackgroundPressed = R.color.iOS_segmentBackgroundPressed;
    public static int iOS_segmentBackgroundSelected = R.color.iOS_segmentBackgroundSelected;
    public static int iOS_segmentForegroundDisabled = R.color.iOS_segmentForegroundDisabled;
    public static int iOS_segmentForegroundNormal = R.color.iOS_segmentForegroundNormal;
    public static int iOS_segmentForegroundSelected = R.color.iOS_segmentForegroundSelected;
    public static int iOS_selectedColor = R.color.iOS_selectedColor;
    public static int iOS_separateBackgroundNormal = R.color.iOS_separateBackgroundNormal;
    public static int iOS_separateBackgroundSelected = R.color.iOS_separateBackgroundSelected;
    public static int iOS_separateForegroundNormal = R.color.iOS_separateForegroundNormal;
    public static int iOS_separateForegroundSelected = R.color.iOS_separateForegroundSelected;
    /**
     * The MY_ fields use upper-case names like the DZ_ group but, unlike that group, take their
     * values from R.color.
     */
    public static int MY_BACKGROUND_COLOR = R.color.MY_BACKGROUND_COLOR;
    public static int MY_GRAY_COLOR = R.color.MY_GRAY_COLOR;
    public static int MY_HIG_BACKGROUND_COLOR = R.color.MY_HIG_BACKGROUND_COLOR;
    public static int MY_REGISTER_COLOR = R.color.MY_REGISTER_COLOR;
    public static int textColor_alert_button_cancel = R.color.textColor_alert_button_cancel;
    public static int textColor_alert_button_destructive = R.color.textColor_alert_button_destructive;
    /**
     * Like every field here, transparent holds a resource identifier rather than an ARGB color, so
     * it has to be resolved through the app's resources before drawing.
     */
    public static int transparent = R.color.transparent;
}

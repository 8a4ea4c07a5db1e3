/*
 * Maps drawable resource names to integer IDs, held as public static fields of an abstract class
 * so they are read by class name and never through an instance. The fields are not final, so they
 * are not compile-time constants: each read returns the field's current value at run time, and any
 * code that can see the class is able to reassign one. No field is computed from another; each
 * carries its own literal value.
 */
package com.syrovia.excel;

/**
 * drawable资源ID
 */
public abstract class DrawableIds {
    /**
     * The abc_ entries hold consecutive values, from 0x7f080006 here to 0x7f080054 at
     * abc_vector_test, one step per field in declaration order.
     */
    public static int abc_ab_share_pack_mtrl_alpha=0x7f080006;
    public static int abc_action_bar_item_background_material=0x7f080007;
    public static int abc_btn_borderless_material=0x7f080008;
    public static int abc_btn_check_material=0x7f080009;
    public static int abc_btn_check_material_anim=0x7f08000a;
    public static int abc_btn_check_to_on_mtrl_000=0x7f08000b;
    public static int abc_btn_check_to_on_mtrl_015=0x7f08000c;
    public static int abc_btn_colored_material=0x7f08000d;
    public static int abc_btn_default_mtrl_shape=0x7f08000e;
    public static int abc_btn_radio_material=0x7f08000f;
    public static int abc_btn_radio_material_anim=0x7f080010;
    public static int abc_btn_radio_to_on_mtrl_000=0x7f080011;
    public static int abc_btn_radio_to_on_mtrl_015=0x7f080012;
    public static int abc_btn_switch_to_on_mtrl_00001=0x7f080013;
    public static int abc_btn_switch_to_on_mtrl_00012=0x7f080014;
    public static int abc_cab_background_internal_bg=0x7f080015;
    public static int abc_cab_background_top_material=0x7f080016;
    public static int abc_cab_background_top_mtrl_alpha=0x7f080017;
    public static int abc_control_background_material=0x7f080018;
    public static int abc_dialog_material_background=0x7f080019;
    public static int abc_edit_text_material=0x7f08001a;
    public static int abc_ic_ab_back_material=0x7f08001b;
    public static int abc_ic_arrow_drop_right_black_24dp=0x7f08001c;
    public static int abc_ic_clear_material=0x7f08001d;
    public static int abc_ic_commit_search_api_mtrl_alpha=0x7f08001e;
    public static int abc_ic_go_search_api_material=0x7f08001f;
    public static int abc_ic_menu_copy_mtrl_am_alpha=0x7f080020;
    public static int abc_ic_menu_cut_mtrl_alpha=0x7f080021;
    public static int abc_ic_menu_overflow_material=0x7f080022;
    public static int abc_ic_menu_paste_mtrl_am_alpha=0x7f080023;
    public static int abc_ic_menu_selectall_mtrl_alpha=0x7f080024;
    public static int abc_ic_menu_share_mtrl_alpha=0x7f080025;
    public static int abc_ic_search_api_material=0x7f080026;
    public static int abc_ic_voice_search_api_material=0x7f080027;
    public static int abc_item_background_holo_dark=0x7f080028;
    public static int abc_item_background_holo_light=0x7f080029;
    public static int abc_list_divider_material=0x7f08002a;
    public static int abc_list_divider_mtrl_alpha=0x7f08002b;
    public static int abc_list_focused_holo=0x7f08002c;
    public static int abc_list_longpressed_holo=0x7f08002d;
    public static int abc_list_pressed_holo_dark=0x7f08002e;
    public static int abc_list_pressed_holo_light=0x7f08002f;
    public static int abc_list_selector_background_transition_holo_dark=0x7f080030;
    public static int abc_list_selector_background_transition_holo_light=0x7f080031;
    public static int abc_list_selector_disabled_holo_dark=0x7f080032;
    public static int abc_list_selector_disabled_holo_light=0x7f080033;
    public static int abc_list_selector_holo_dark=0x7f080034;
    public static int abc_list_selector_holo_light=0x7f080035;
    public static int abc_menu_hardkey_panel_mtrl_mult=0x7f080036;
    public static int abc_popup_background_mtrl_mult=0x7f080037;
    public static int abc_ratingbar_indicator_material=0x7f080038;
    public static int abc_ratingbar_material=0x7f080039;
    public static int abc_ratingbar_small_material=0x7f08003a;
    public static int abc_scrubber_control_off_mtrl_alpha=0x7f08003b;
    public static int abc_scrubber_control_to_pressed_mtrl_000=0x7f08003c;
    public static int abc_scrubber_control_to_pressed_mtrl_005=0x7f08003d;
    public static int abc_scrubber_primary_mtrl_alpha=0x7f08003e;
    public static int abc_scrubber_track_mtrl_alpha=0x7f08003f;
    public static int abc_seekbar_thumb_material=0x7f080040;
    public static int abc_seekbar_tick_mark_material=0x7f080041;
    public static int abc_seekbar_track_material=0x7f080042;
    public static int abc_spinner_mtrl_am_alpha=0x7f080043;
    public static int abc_spinner_textfield_background_material=0x7f080044;
    public static int abc_star_black_48dp=0x7f080045;
    public static int abc_star_half_black_48dp=0x7f080046;
    public static int abc_switch_thumb_material=0x7f080047;
    public static int abc_switch_track_mtrl_alpha=0x7f080048;
    public static int abc_tab_indicator_material=0x7f080049;
    public static int abc_tab_indicator_mtrl_alpha=0x7f08004a;
    public static int abc_text_cursor_material=0x7f08004b;
    public static int abc_text_select_handle_left_mtrl=0x7f08004c;
    public static int abc_text_select_handle_middle_mtrl=0x7f08004d;
    public static int abc_text_select_handle_right_mtrl=0x7f08004e;
    public static int abc_textfield_activated_mtrl_alpha=0x7f08004f;
    public static int abc_textfield_default_mtrl_alpha=0x7f080050;
    public static int abc_textfield_search_activated_mtrl_alpha=0x7f080051;
    public static int abc_textfield_search_default_mtrl_alpha=0x7f080052;
    public static int abc_textfield_search_material=0x7f080053;
    public static int abc_vector_test=0x7f080054;
    /**
     * From here on, values still rise in declaration order but have gaps: agree_unselect is
     * 0x7f080056 and the next field jumps to 0x7f08006b. An ID must therefore never be derived by
     * adding an offset to a neighbouring field; each one has to be read by name.
     */
    public static int agree_select=0x7f080055;
    public static int agree_unselect=0x7f080056;
    /**
     * The eight btn_ entries are consecutive again, 0x7f08006b through 0x7f080072, and pair each
     * checked or unchecked state with an animation between the two states.
     */
    public static int btn_checkbox_checked_mtrl=0x7f08006b;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation=0x7f08006c;
    public static int btn_checkbox_unchecked_mtrl=0x7f08006d;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation=0x7f08006e;
    public static int btn_radio_off_mtrl=0x7f08006f;
    public static int btn_radio_off_to_on_mtrl_animation=0x7f080070;
    public static int btn_radio_on_mtrl=0x7f080071;
    public static int btn_radio_on_to_off_mtrl_animation=0x7f080072;
    /**
     * The file_ entries are not contiguous: file_csv is 0x7f0800cc but file_netdata is 0x7f0800ce,
     * and file_xls skips to 0x7f0800d2. Their suffixes resemble the extensions accepted by
     * NetDataReader, PdfReader and XlsReader, but the link is by name only, so renaming one side
     * does not update the other.
     */
    public static int file_csv=0x7f0800cc;
    public static int file_netdata=0x7f0800ce;
    public static int file_pdf=0x7f0800cf;
    public static int file_xls=0x7f0800d2;
    public static int file_xlsx=0x7f0800d3;
    /**
     * The twelve notification entries run consecutively from 0x7f080181 to 0x7f08018c.
     */
    public static int notification_action_background=0x7f080181;
    public static int notification_bg=0x7f080182;
    public static int notification_bg_low=0x7f080183;
    public static int notification_bg_low_normal=0x7f080184;
    public static int notification_bg_low_pressed=0x7f080185;
    public static int notification_bg_normal=0x7f080186;
    public static int notification_bg_normal_pressed=0x7f080187;
    public static int notification_icon_background=0x7f080188;
    public static int notification_template_icon_bg=0x7f080189;
    public static int notification_template_icon_low_bg=0x7f08018a;
    public static int notification_tile_bg=0x7f08018b;
    public static int notify_panel_notification_icon_bg=0x7f08018c;
    /**
     * The remaining entries are spread far apart, for example 0x7f08026e here and 0x7f080272 for
     * the next field, so their order in this list says nothing about their spacing.
     */
    public static int shape_dialog_agreement=0x7f08026e;
    public static int shape_dialog_course=0x7f080272;
    public static int toast_background=0x7f0802cc;
    public static int tooltip_frame_dark=0x7f0802d7;
    public static int tooltip_frame_light=0x7f0802d8;
}

/*
 * Holds a flat table of int values keyed by field name, all as public static fields of one
 * abstract class with no methods, so callers read them as DrawableResources.name. Most fields get
 * a fixed literal, and those literals climb by exactly one per field in the same ascending order
 * as the field names, from 2131230726 to 2131231454. The last six fields instead take their values
 * from R.drawable when the class is initialized, after every literal assignment above them has
 * run. No field is final, so any code can reassign one and every later reader sees the new number.
 */
package app.resource2;

import com.syrovia.weida_label.R;

/**
 * Being abstract, the class cannot be created with new, and since it declares no instance state or
 * methods an instance would carry nothing anyway; everything is reached statically. Because the
 * fields are static but not final, none is a constant expression: each read is a field load at run
 * time, the value is never folded into calling code, and no field here can serve as a case label
 * in a switch, so callers that branch on these values must use if/else chains.
 */
public abstract class DrawableResources {
    /**
     * This is the base of the literal run: the field k places further down, counting this one as
     * 0, holds 2131230726 + k. For example abc_btn_check_material, three places on, holds
     * 2131230729, and the last literal, xlsx, sits 728 places on with 2131231454, giving 729
     * literal fields. Since the run is dense, no free number lies between two neighbours, so a
     * field added in name order would need every later literal shifted by one to keep the pattern
     * without repeating a value.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 2131230726;
    public static int abc_action_bar_item_background_material = 2131230727;
    public static int abc_btn_borderless_material = 2131230728;
    public static int abc_btn_check_material = 2131230729;
    public static int abc_btn_check_material_anim = 2131230730;
    /**
     * The 000 and 015 endings are part of the names only; the two fields hold 2131230731 and
     * 2131230732, one apart like every other neighbour in the run.
     */
    public static int abc_btn_check_to_on_mtrl_000 = 2131230731;
    public static int abc_btn_check_to_on_mtrl_015 = 2131230732;
    public static int abc_btn_colored_material = 2131230733;
    public static int abc_btn_default_mtrl_shape = 2131230734;
    public static int abc_btn_radio_material = 2131230735;
    public static int abc_btn_radio_material_anim = 2131230736;
    public static int abc_btn_radio_to_on_mtrl_000 = 2131230737;
    public static int abc_btn_radio_to_on_mtrl_015 = 2131230738;
    /**
     * Likewise the 00001 and 00012 endings do not feed the values, which are simply 2131230739 and
     * 2131230740.
     */
    public static int abc_btn_switch_to_on_mtrl_00001 = 2131230739;
    public static int abc_btn_switch_to_on_mtrl_00012 = 2131230740;
    public static int abc_cab_background_internal_bg = 2131230741;
    public static int abc_cab_background_top_material = 2131230742;
    public static int abc_cab_background_top_mtrl_alpha = 2131230743;
    public static int abc_control_background_material = 2131230744;
    public static int abc_dialog_material_background = 2131230745;
    public static int abc_edit_text_material = 2131230746;
    /**
     * Width-like endings such as 24dp here, and 48dp on the star fields further down, are only
     * characters in the name; the value is fixed by the field's place in the sorted run, here
     * 2131230747.
     */
    public static int abc_ic_ab_back_material = 2131230747;
    public static int abc_ic_arrow_drop_right_black_24dp = 2131230748;
    public static int abc_ic_clear_material = 2131230749;
    public static int abc_ic_commit_search_api_mtrl_alpha = 2131230750;
    public static int abc_ic_go_search_api_material = 2131230751;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 2131230752;
    public static int abc_ic_menu_cut_mtrl_alpha = 2131230753;
    public static int abc_ic_menu_overflow_material = 2131230754;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 2131230755;
    public static int abc_ic_menu_selectall_mtrl_alpha = 2131230756;
    public static int abc_ic_menu_share_mtrl_alpha = 2131230757;
    public static int abc_ic_search_api_material = 2131230758;
    public static int abc_ic_voice_search_api_material = 2131230759;
    public static int abc_item_background_holo_dark = 2131230760;
    public static int abc_item_background_holo_light = 2131230761;
    public static int abc_list_divider_material = 2131230762;
    public static int abc_list_divider_mtrl_alpha = 2131230763;
    public static int abc_list_focused_holo = 2131230764;
    public static int abc_list_longpressed_holo = 2131230765;
    public static int abc_list_pressed_holo_dark = 2131230766;
    public static int abc_list_pressed_holo_light = 2131230767;
    public static int abc_list_selector_background_transition_holo_dark = 2131230768;
    public static int abc_list_selector_background_transition_holo_light = 2131230769;
    public static int abc_list_selector_disabled_holo_dark = 2131230770;
    public static int abc_list_selector_disabled_holo_light = 2131230771;
    public static int abc_list_selector_holo_dark = 2131230772;
    public static int abc_list_selector_holo_light = 2131230773;
    /**
     * The mult and alpha endings carry no meaning the code uses: abc_menu_hardkey_panel_mtrl_mult
     * holds 2131230774 and abc_popup_background_mtrl_mult the next number, 2131230775.
     */
    public static int abc_menu_hardkey_panel_mtrl_mult = 2131230774;
    public static int abc_popup_background_mtrl_mult = 2131230775;
    public static int abc_ratingbar_indicator_material = 2131230776;
    public static int abc_ratingbar_material = 2131230777;
    public static int abc_ratingbar_small_material = 2131230778;
    public static int abc_scrubber_control_off_mtrl_alpha = 2131230779;
    public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230780;
    public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230781;
    public static int abc_scrubber_primary_mtrl_alpha = 2131230782;
    public static int abc_scrubber_track_mtrl_alpha = 2131230783;
    public static int abc_seekbar_thumb_material = 2131230784;
    public static int abc_seekbar_tick_mark_material = 2131230785;
    public static int abc_seekbar_track_material = 2131230786;
    public static int abc_spinner_mtrl_am_alpha = 2131230787;
    public static int abc_spinner_textfield_background_material = 2131230788;
    public static int abc_star_black_48dp = 2131230789;
    public static int abc_star_half_black_48dp = 2131230790;
    public static int abc_switch_thumb_material = 2131230791;
    public static int abc_switch_track_mtrl_alpha = 2131230792;
    public static int abc_tab_indicator_material = 2131230793;
    public static int abc_tab_indicator_mtrl_alpha = 2131230794;
    public static int abc_text_cursor_material = 2131230795;
    public static int abc_text_select_handle_left_mtrl = 2131230796;
    public static int abc_text_select_handle_middle_mtrl = 2131230797;
    public static int abc_text_select_handle_right_mtrl = 2131230798;
    public static int abc_textfield_activated_mtrl_alpha = 2131230799;
    public static int abc_textfield_default_mtrl_alpha = 2131230800;
    public static int abc_textfield_search_activated_mtrl_alpha = 2131230801;
    public static int abc_textfield_search_default_mtrl_alpha = 2131230802;
    public static int abc_textfield_search_material = 2131230803;
    /**
     * abc_vector_test closes the abc_ group, which spans 79 fields from 2131230726 to 2131230804;
     * subtracting 2131230726 from any abc_ value gives that field's place within the group.
     */
    public static int abc_vector_test = 2131230804;
    /**
     * agree_select and agree_unselect hold 2131230805 and 2131230806; because s sorts before u, a
     * select field comes before its unselect partner, but the gap depends on what sorts between
     * them, so it is not always one.
     */
    public static int agree_select = 2131230805;
    public static int agree_unselect = 2131230806;
    public static int animated_rotate_loading = 2131230807;
    public static int app_icon = 2131230808;
    public static int avd_hide_password = 2131230809;
    public static int avd_show_password = 2131230810;
    /**
     * The _en ending sorts straight after the shorter name, so background_splash_en holds
     * 2131230812, one above background_splash.
     */
    public static int background_splash = 2131230811;
    public static int background_splash_en = 2131230812;
    public static int bg_actionsheet_cancel = 2131230813;
    public static int bg_actionsheet_header = 2131230814;
    public static int bg_alertbutton_bottom = 2131230815;
    public static int bg_alertbutton_left = 2131230816;
    public static int bg_alertbutton_none = 2131230817;
    public static int bg_alertbutton_right = 2131230818;
    public static int bg_alertview_alert = 2131230819;
    /**
     * The three bluetooth_ fields hold 2131230820 to 2131230822 in alphabetical order of their
     * endings, connected, connecting, disconnected.
     */
    public static int bluetooth_connected = 2131230820;
    public static int bluetooth_connecting = 2131230821;
    public static int bluetooth_disconnected = 2131230822;
    /**
     * For the numbered borders the suffix matches the offset: border_n holds 2131230822 + n, so
     * border_2 is 2131230824; border_svg follows at 2131230826.
     */
    public static int border_1 = 2131230823;
    public static int border_2 = 2131230824;
    public static int border_3 = 2131230825;
    public static int border_svg = 2131230826;
    public static int btn_checkbox_checked_mtrl = 2131230827;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230828;
    public static int btn_checkbox_unchecked_mtrl = 2131230829;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230830;
    public static int btn_radio_off_mtrl = 2131230831;
    public static int btn_radio_off_to_on_mtrl_animation = 2131230832;
    public static int btn_radio_on_mtrl = 2131230833;
    public static int btn_radio_on_to_off_mtrl_animation = 2131230834;
    /**
     * The twelve busy_ fields follow the rule busy_nn = 2131230835 + nn for nn from 00 to 11, so
     * busy_07 holds 2131230842; busy_animation sorts after the digits and takes 2131230847.
     */
    public static int busy_00 = 2131230835;
    public static int busy_01 = 2131230836;
    public static int busy_02 = 2131230837;
    public static int busy_03 = 2131230838;
    public static int busy_04 = 2131230839;
    public static int busy_05 = 2131230840;
    public static int busy_06 = 2131230841;
    public static int busy_07 = 2131230842;
    public static int busy_08 = 2131230843;
    public static int busy_09 = 2131230844;
    public static int busy_10 = 2131230845;
    public static int busy_11 = 2131230846;
    public static int busy_animation = 2131230847;
    /**
     * Each button_ pair sorts normal before pressed, so button_add_normal is 2131230848 and
     * button_add_pressed 2131230849; the subtract pair repeats this at 2131230852 and 2131230853.
     */
    public static int button_add_normal = 2131230848;
    public static int button_add_pressed = 2131230849;
    public static int button_data_select = 2131230850;
    public static int button_data_unselect = 2131230851;
    public static int button_subtract_normal = 2131230852;
    public static int button_subtract_pressed = 2131230853;
    public static int cell_add = 2131230854;
    public static int cell_create = 2131230855;
    public static int cell_delete = 2131230856;
    public static int cell_minus = 2131230857;
    public static int cell_remove = 2131230858;
    public static int cell_scan = 2131230859;
    public static int cell_select = 2131230860;
    public static int cell_unselect = 2131230861;
    public static int check_select = 2131230862;
    public static int check_unselect = 2131230863;
    public static int choose_template_normal = 2131230864;
    public static int choose_template_selected = 2131230865;
    public static int clear_all = 2131230866;
    /**
     * The six characters after color_ are part of the field name only; these four fields hold
     * 2131230867 to 2131230870, numbers taken from the same run as every neighbour, not values
     * built from those characters.
     */
    public static int color_000000 = 2131230867;
    public static int color_22b14c = 2131230868;
    public static int color_ed1c24 = 2131230869;
    public static int color_ffffff = 2131230870;
    /**
     * csv here holds 2131230871 while file_csv further down holds 2131230924; the names look alike
     * but are separate fields with separate numbers, so one cannot stand in for the other.
     */
    public static int csv = 2131230871;
    public static int data_delete = 2131230872;
    public static int data_edit = 2131230873;
    public static int data_refresh = 2131230874;
    public static int data_scan = 2131230875;
    public static int datafile_delete = 2131230876;
    public static int design_fab_background = 2131230877;
    public static int design_ic_visibility = 2131230878;
    public static int design_ic_visibility_off = 2131230879;
    public static int design_password_eye = 2131230880;
    public static int design_snackbar_background = 2131230881;
    public static int divider_horizontal_dark = 2131230882;
    public static int divider_horizontal_light = 2131230883;
    public static int divider_vertical_dark = 2131230884;
    public static int divider_vertical_light = 2131230885;
    /**
     * edit_add, edit_add_max and edit_add_normal take 2131230886, 2131230887 and 2131230888; the
     * bare name sorts first because it is a prefix of the other two.
     */
    public static int edit_add = 2131230886;
    public static int edit_add_max = 2131230887;
    public static int edit_add_normal = 2131230888;
    public static int edit_ai_auto = 2131230889;
    public static int edit_ai_new = 2131230890;
    public static int edit_background = 2131230891;
    public static int edit_background_gray = 2131230892;
    /**
     * The selecte spelling is the field's real name and must be used as written when reading it;
     * it holds 2131230893.
     */
    public static int edit_background_selecte = 2131230893;
    public static int edit_background_white = 2131230894;
    public static int edit_border = 2131230895;
    public static int edit_copy = 2131230896;
    public static int edit_excel = 2131230897;
    /**
     * edit_excel_gary, at 2131230898, sits between edit_excel and edit_excel_selecte because g
     * sorts before s.
     */
    public static int edit_excel_gary = 2131230898;
    public static int edit_excel_selecte = 2131230899;
    public static int edit_excel_white = 2131230900;
    public static int edit_lock = 2131230901;
    public static int edit_minus = 2131230902;
    public static int edit_minus_min = 2131230903;
    public static int edit_minus_normal = 2131230904;
    public static int edit_mirror = 2131230905;
    public static int edit_move = 2131230906;
    /**
     * edit_multiselect1 and edit_multiselect2 hold 2131230907 and 2131230908, while the
     * differently spelled edit_mutiselect1 and edit_mutiselect2 hold 2131230909 and 2131230910;
     * swapping one spelling for the other shifts the value by two.
     */
    public static int edit_multiselect1 = 2131230907;
    public static int edit_multiselect2 = 2131230908;
    public static int edit_mutiselect1 = 2131230909;
    public static int edit_mutiselect2 = 2131230910;
    public static int edit_pdf = 2131230911;
    public static int edit_property = 2131230912;
    /**
     * The redo trio runs 2131230913 to 2131230915 and the undo trio, six places later, runs
     * 2131230919 to 2131230921, so each undo field is its redo counterpart plus six.
     */
    public static int edit_redo = 2131230913;
    public static int edit_redo1 = 2131230914;
    public static int edit_redo2 = 2131230915;
    public static int edit_remove = 2131230916;
    public static int edit_rotate = 2131230917;
    public static int edit_setting = 2131230918;
    public static int edit_undo = 2131230919;
    public static int edit_undo1 = 2131230920;
    public static int edit_undo2 = 2131230921;
    public static int edit_unlock = 2131230922;
    public static int edit_up_down = 2131230923;
    /**
     * The eight file_ fields occupy 2131230924 through 2131230931 in alphabetical order of their
     * endings.
     */
    public static int file_csv = 2131230924;
    public static int file_file = 2131230925;
    public static int file_netdata = 2131230926;
    public static int file_pdf = 2131230927;
    public static int file_qq = 2131230928;
    public static int file_wechat = 2131230929;
    public static int file_xls = 2131230930;
    public static int file_xlsx = 2131230931;
    public static int group_more = 2131230932;
    public static int history_delete = 2131230933;
    public static int history_down = 2131230934;
    public static int history_edit = 2131230935;
    public static int history_left = 2131230936;
    public static int history_print = 2131230937;
    public static int history_right = 2131230938;
    public static int history_up = 2131230939;
    public static int hotkey = 2131230940;
    public static int hotkey_background = 2131230941;
    /**
     * The ic_ fields come before every icon_ field because the underscore sorts before o; they
     * cover 2131230942 to 2131230947.
     */
    public static int ic_clock_black_24dp = 2131230942;
    public static int ic_keyboard_black_24dp = 2131230943;
    public static int ic_mtrl_checked_circle = 2131230944;
    public static int ic_mtrl_chip_checked_black = 2131230945;
    public static int ic_mtrl_chip_checked_circle = 2131230946;
    public static int ic_mtrl_chip_close_circle = 2131230947;
    public static int icon_action_scan = 2131230948;
    public static int icon_advanced_column = 2131230949;
    public static int icon_cancel = 2131230950;
    /**
     * icon_checked, icon_checked_normal and icon_checked_pressed hold 2131230951 to 2131230953,
     * and their unchecked counterparts further on hold 2131230976 to 2131230978, so each unchecked
     * value is the matching checked value plus 25.
     */
    public static int icon_checked = 2131230951;
    public static int icon_checked_normal = 2131230952;
    public static int icon_checked_pressed = 2131230953;
    public static int icon_download = 2131230954;
    public static int icon_dtydy = 2131230955;
    public static int icon_edit_delete = 2131230956;
    public static int icon_edit_delete_pressed = 2131230957;
    public static int icon_font_selected = 2131230958;
    public static int icon_label_name_edit = 2131230959;
    public static int icon_listview_normal_end = 2131230960;
    public static int icon_load_bg = 2131230961;
    public static int icon_loading = 2131230962;
    public static int icon_next = 2131230963;
    public static int icon_page_left = 2131230964;
    public static int icon_page_right = 2131230965;
    public static int icon_prev = 2131230966;
    public static int icon_refresh = 2131230967;
    public static int icon_scan = 2131230968;
    public static int icon_search = 2131230969;
    public static int icon_seekbar = 2131230970;
    /**
     * icon_selected is 2131230971 but icon_unselected is 2131230979, eight apart, because
     * icon_setting, the two switcher fields, icon_title_back and the three unchecked fields sort
     * between them.
     */
    public static int icon_selected = 2131230971;
    public static int icon_setting = 2131230972;
    public static int icon_switcher_off = 2131230973;
    public static int icon_switcher_on = 2131230974;
    public static int icon_title_back = 2131230975;
    public static int icon_unchecked = 2131230976;
    public static int icon_unchecked_normal = 2131230977;
    public static int icon_unchecked_pressed = 2131230978;
    public static int icon_unselected = 2131230979;
    public static int icon_yinlifun = 2131230980;
    public static int image_preview_download = 2131230981;
    public static int image_remove = 2131230982;
    /**
     * The insert_ group is 23 fields long, spanning 2131230983 to 2131231005.
     */
    public static int insert_ai = 2131230983;
    public static int insert_arctext = 2131230984;
    public static int insert_asr = 2131230985;
    public static int insert_barcode = 2131230986;
    public static int insert_border = 2131230987;
    public static int insert_close = 2131230988;
    public static int insert_excel = 2131230989;
    public static int insert_image = 2131230990;
    public static int insert_line = 2131230991;
    public static int insert_logo = 2131230992;
    public static int insert_number = 2131230993;
    public static int insert_ocr = 2131230994;
    public static int insert_qrcode = 2131230995;
    public static int insert_rectangle = 2131230996;
    public static int insert_scan = 2131230997;
    public static int insert_shape_circle = 2131230998;
    /**
     * insert_shape_ellipse holds 2131230999 and insert_shape_line 2131231000; the rollover of the
     * trailing digits does not break the step of one.
     */
    public static int insert_shape_ellipse = 2131230999;
    public static int insert_shape_line = 2131231000;
    public static int insert_shape_rectangle = 2131231001;
    public static int insert_shape_round_rectangle = 2131231002;
    public static int insert_table = 2131231003;
    public static int insert_text = 2131231004;
    public static int insert_time = 2131231005;
    /**
     * invisible holds 2131231006 and visible holds 2131231451; alphabetical placement puts these
     * related-looking names far apart in value.
     */
    public static int invisible = 2131231006;
    public static int item_select = 2131231007;
    public static int item_unselect = 2131231008;
    public static int label_all_select = 2131231009;
    public static int label_delete = 2131231010;
    public static int label_editor_child_lock = 2131231011;
    public static int label_editor_end_page = 2131231012;
    public static int label_editor_left_right = 2131231013;
    public static int label_editor_next_page = 2131231014;
    public static int label_editor_prev_page = 2131231015;
    public static int label_editor_start_page = 2131231016;
    public static int label_editor_up_down = 2131231017;
    public static int label_go = 2131231018;
    public static int label_group = 2131231019;
    public static int label_history = 2131231020;
    /**
     * The muti spellings are the fields' real names; delete1, delete2, upload1 and upload2 hold
     * 2131231021 through 2131231024.
     */
    public static int label_muti_delete1 = 2131231021;
    public static int label_muti_delete2 = 2131231022;
    public static int label_muti_upload1 = 2131231023;
    public static int label_muti_upload2 = 2131231024;
    public static int label_null_image = 2131231025;
    public static int label_scan_url = 2131231026;
    public static int label_scan_url_copy = 2131231027;
    public static int label_setting_editor_setting = 2131231028;
    public static int label_setting_label_property = 2131231029;
    public static int label_setting_new = 2131231030;
    public static int label_setting_open = 2131231031;
    public static int label_setting_save = 2131231032;
    /**
     * label_setting_save_as holds 2131231033 and label_setting_saveas 2131231034, because the
     * underscore sorts before a; likewise label_setting_uopload at 2131231036 and
     * label_setting_upload at 2131231037 are distinct fields with distinct values.
     */
    public static int label_setting_save_as = 2131231033;
    public static int label_setting_saveas = 2131231034;
    public static int label_setting_share = 2131231035;
    public static int label_setting_uopload = 2131231036;
    public static int label_setting_upload = 2131231037;
    public static int label_share = 2131231038;
    public static int label_sort = 2131231039;
    public static int label_upload = 2131231040;
    public static int list_null = 2131231041;
    public static int login_check = 2131231042;
    public static int login_pc = 2131231043;
    public static int login_uncheck = 2131231044;
    /**
     * logo, logo_detong and logo_yinlifun hold 2131231045 to 2131231047; icon_yinlifun is a
     * separate field at 2131230980.
     */
    public static int logo = 2131231045;
    public static int logo_detong = 2131231046;
    public static int logo_yinlifun = 2131231047;
    /**
     * The eighteen main_ fields run from 2131231048 to 2131231065.
     */
    public static int main_create_new = 2131231048;
    public static int main_create_scan = 2131231049;
    public static int main_delete = 2131231050;
    public static int main_edit = 2131231051;
    public static int main_new = 2131231052;
    public static int main_new_label = 2131231053;
    public static int main_null = 2131231054;
    public static int main_print = 2131231055;
    public static int main_print_cable = 2131231056;
    public static int main_print_excel = 2131231057;
    public static int main_print_pdf = 2131231058;
    public static int main_print_photo = 2131231059;
    public static int main_scan = 2131231060;
    public static int main_select_frame = 2131231061;
    public static int main_select_label = 2131231062;
    public static int main_select_template = 2131231063;
    public static int main_share = 2131231064;
    public static int main_upload = 2131231065;
    /**
     * The ten material_ fields take 2131231066 to 2131231075, just before modifier_horizontal and
     * modifier_vertical at 2131231076 and 2131231077.
     */
    public static int material_cursor_drawable = 2131231066;
    public static int material_ic_calendar_black_24dp = 2131231067;
    public static int material_ic_clear_black_24dp = 2131231068;
    public static int material_ic_edit_black_24dp = 2131231069;
    public static int material_ic_keyboard_arrow_left_black_24dp = 2131231070;
    public static int material_ic_keyboard_arrow_next_black_24dp = 2131231071;
    public static int material_ic_keyboard_arrow_previous_black_24dp = 2131231072;
    public static int material_ic_keyboard_arrow_right_black_24dp = 2131231073;
    public static int material_ic_menu_arrow_down_black_24dp = 2131231074;
    public static int material_ic_menu_arrow_up_black_24dp = 2131231075;
    public static int modifier_horizontal = 2131231076;
    public static int modifier_vertical = 2131231077;
    /**
     * The ten mtrl_ fields take 2131231078 to 2131231087; mtrl sorts after modifier because t
     * follows o.
     */
    public static int mtrl_dialog_background = 2131231078;
    public static int mtrl_dropdown_arrow = 2131231079;
    public static int mtrl_ic_arrow_drop_down = 2131231080;
    public static int mtrl_ic_arrow_drop_up = 2131231081;
    public static int mtrl_ic_cancel = 2131231082;
    public static int mtrl_ic_error = 2131231083;
    public static int mtrl_navigation_bar_item_background = 2131231084;
    public static int mtrl_popupmenu_background = 2131231085;
    public static int mtrl_popupmenu_background_dark = 2131231086;
    public static int mtrl_tabs_default_indicator = 2131231087;
    public static int my_seekbar_style = 2131231088;
    public static int my_seekbar_thumb_normal = 2131231089;
    public static int my_seekbar_thumb_style = 2131231090;
    /**
     * The ten nav_ fields cover 2131231091 to 2131231100; navigation_empty_icon follows at
     * 2131231101 because the underscore after nav sorts before i.
     */
    public static int nav_more = 2131231091;
    public static int nav_mutiselect = 2131231092;
    public static int nav_next = 2131231093;
    public static int nav_prev = 2131231094;
    public static int nav_print = 2131231095;
    public static int nav_save = 2131231096;
    public static int nav_saveas = 2131231097;
    public static int nav_scan = 2131231098;
    public static int nav_search = 2131231099;
    public static int nav_sort = 2131231100;
    public static int navigation_empty_icon = 2131231101;
    public static int near_close = 2131231102;
    public static int netdata = 2131231103;
    public static int nothing = 2131231104;
    /**
     * The notification_ group spans 2131231105 to 2131231115, and
     * notify_panel_notification_icon_bg sorts right after it at 2131231116.
     */
    public static int notification_action_background = 2131231105;
    public static int notification_bg = 2131231106;
    public static int notification_bg_low = 2131231107;
    public static int notification_bg_low_normal = 2131231108;
    public static int notification_bg_low_pressed = 2131231109;
    public static int notification_bg_normal = 2131231110;
    public static int notification_bg_normal_pressed = 2131231111;
    public static int notification_icon_background = 2131231112;
    public static int notification_template_icon_bg = 2131231113;
    public static int notification_template_icon_low_bg = 2131231114;
    public static int notification_tile_bg = 2131231115;
    public static int notify_panel_notification_icon_bg = 2131231116;
    public static int ocr_confirm = 2131231117;
    public static int ocr_photo = 2131231118;
    /**
     * The digits in the orientation_ names are name text only; the four fields hold 2131231119 to
     * 2131231122.
     */
    public static int orientation_left90 = 2131231119;
    public static int orientation_normal = 2131231120;
    public static int orientation_right90 = 2131231121;
    public static int orientation_rotate180 = 2131231122;
    public static int print_add = 2131231123;
    /**
     * The digit strings after print_fenye_ are likewise part of the names; these two fields hold
     * 2131231124 and 2131231125.
     */
    public static int print_fenye_112233 = 2131231124;
    public static int print_fenye_123123 = 2131231125;
    public static int print_first = 2131231126;
    public static int print_last = 2131231127;
    public static int print_minus = 2131231128;
    public static int print_next = 2131231129;
    public static int print_prev = 2131231130;
    public static int print_progressbar = 2131231131;
    public static int print_progressbar_bg = 2131231132;
    public static int print_setting = 2131231133;
    /**
     * The printer_ group runs 2131231134 to 2131231154; printet_ble_orange, spelled as it stands,
     * comes next at 2131231155 because r sorts before t.
     */
    public static int printer_ble = 2131231134;
    public static int printer_ble_green = 2131231135;
    public static int printer_ble_red = 2131231136;
    public static int printer_charging = 2131231137;
    public static int printer_light = 2131231138;
    public static int printer_not_connect = 2131231139;
    /**
     * printer_power is 2131231140, printer_power_n for n from 0 to 4 is 2131231141 + n, and
     * printer_power_full follows at 2131231146.
     */
    public static int printer_power = 2131231140;
    public static int printer_power_0 = 2131231141;
    public static int printer_power_1 = 2131231142;
    public static int printer_power_2 = 2131231143;
    public static int printer_power_3 = 2131231144;
    public static int printer_power_4 = 2131231145;
    public static int printer_power_full = 2131231146;
    /**
     * printer_rssi_n holds 2131231147 + n for n from 0 to 5; the plain rssi_n fields further on
     * hold 2131231273 + n, so each rssi_n exceeds printer_rssi_n by 126.
     */
    public static int printer_rssi_0 = 2131231147;
    public static int printer_rssi_1 = 2131231148;
    public static int printer_rssi_2 = 2131231149;
    public static int printer_rssi_3 = 2131231150;
    public static int printer_rssi_4 = 2131231151;
    public static int printer_rssi_5 = 2131231152;
    public static int printer_sign = 2131231153;
    public static int printer_wifi = 2131231154;
    public static int printet_ble_orange = 2131231155;
    /**
     * The 65 property_ fields span 2131231156 to 2131231220.
     */
    public static int property_all_select = 2131231156;
    public static int property_bring_back = 2131231157;
    public static int property_bring_front = 2131231158;
    public static int property_close = 2131231159;
    public static int property_dash_line = 2131231160;
    public static int property_dash_line_gary = 2131231161;
    public static int property_down = 2131231162;
    /**
     * Many property_ names have a _gary twin one number higher, such as property_font_bold at
     * 2131231163 and property_font_bold_gary at 2131231164, but not every name is paired:
     * property_font_hor_full at 2131231167 is followed by property_font_hor_lashen_gary at
     * 2131231168, so a twin's value cannot be found by adding one.
     */
    public static int property_font_bold = 2131231163;
    public static int property_font_bold_gary = 2131231164;
    public static int property_font_hor_center = 2131231165;
    public static int property_font_hor_center_gary = 2131231166;
    public static int property_font_hor_full = 2131231167;
    public static int property_font_hor_lashen_gary = 2131231168;
    public static int property_font_hor_left = 2131231169;
    public static int property_font_hor_left_gary = 2131231170;
    public static int property_font_hor_right = 2131231171;
    public static int property_font_hor_right_gary = 2131231172;
    public static int property_font_hor_stretch = 2131231173;
    public static int property_font_hor_stretch_gary = 2131231174;
    public static int property_font_italic = 2131231175;
    public static int property_font_italic_gary = 2131231176;
    public static int property_font_strikeout = 2131231177;
    public static int property_font_strikeout_gary = 2131231178;
    public static int property_font_underline = 2131231179;
    public static int property_font_underline_gary = 2131231180;
    public static int property_font_ver_bottom = 2131231181;
    public static int property_font_ver_bottom_gary = 2131231182;
    public static int property_font_ver_center = 2131231183;
    public static int property_font_ver_center_gary = 2131231184;
    public static int property_font_ver_full = 2131231185;
    public static int property_font_ver_lashen_gary = 2131231186;
    public static int property_font_ver_stretch = 2131231187;
    public static int property_font_ver_stretch_gary = 2131231188;
    public static int property_font_ver_top = 2131231189;
    public static int property_font_ver_top_gary = 2131231190;
    public static int property_left = 2131231191;
    public static int property_left_slash_line = 2131231192;
    public static int property_line = 2131231193;
    public static int property_line_gary = 2131231194;
    public static int property_move_fill = 2131231195;
    public static int property_move_hor_center = 2131231196;
    public static int property_move_hor_gap = 2131231197;
    public static int property_move_hor_gap_no = 2131231198;
    public static int property_move_hor_left = 2131231199;
    public static int property_move_hor_right = 2131231200;
    public static int property_move_label_hor_center = 2131231201;
    public static int property_move_label_ver_center = 2131231202;
    public static int property_move_ver_bottom = 2131231203;
    public static int property_move_ver_center = 2131231204;
    public static int property_move_ver_gap = 2131231205;
    public static int property_move_ver_gap_no = 2131231206;
    public static int property_move_ver_top = 2131231207;
    public static int property_next_child = 2131231208;
    public static int property_previous_child = 2131231209;
    /**
     * The four property_rectangle_ pairs run 2131231210 to 2131231217, each plain name on an even
     * number and its _gary twin on the odd number after it.
     */
    public static int property_rectangle_circular = 2131231210;
    public static int property_rectangle_circular_gary = 2131231211;
    public static int property_rectangle_ellipse = 2131231212;
    public static int property_rectangle_ellipse_gary = 2131231213;
    public static int property_rectangle_rectangle = 2131231214;
    public static int property_rectangle_rectangle_gary = 2131231215;
    public static int property_rectangle_roundedrectangle = 2131231216;
    public static int property_rectangle_roundedrectangle_gary = 2131231217;
    public static int property_right = 2131231218;
    public static int property_right_slash_line = 2131231219;
    public static int property_up = 2131231220;
    public static int radio_selected = 2131231221;
    public static int radio_unselected = 2131231222;
    public static int refresh = 2131231223;
    /**
     * The round_ group holds 49 fields from 2131231224 to 2131231272; the radius numbers and
     * colour words in the names do not enter the values.
     */
    public static int round_background_bottom_radius8 = 2131231224;
    public static int round_backgroundcolor_radius10px = 2131231225;
    public static int round_backgroundcolor_radius16 = 2131231226;
    public static int round_backgroundcolor_radius2 = 2131231227;
    public static int round_backgroundcolor_radius4 = 2131231228;
    public static int round_backgroundcolor_strokebasecolor_radius16 = 2131231229;
    public static int round_basecolor_radius24 = 2131231230;
    public static int round_basecolor_radius24_2 = 2131231231;
    public static int round_basecolor_radius4 = 2131231232;
    public static int round_basecolor_radius8 = 2131231233;
    public static int round_basecolor_rightradius25 = 2131231234;
    public static int round_corner_border_button = 2131231235;
    public static int round_corner_border_button_24 = 2131231236;
    public static int round_corner_border_button_orange_24 = 2131231237;
    public static int round_corner_border_button_red_24 = 2131231238;
    public static int round_corner_border_button_white_8 = 2131231239;
    public static int round_corner_border_search = 2131231240;
    public static int round_corner_border_search1 = 2131231241;
    public static int round_corner_border_search_basecolor = 2131231242;
    public static int round_corner_border_search_item = 2131231243;
    public static int round_corner_border_text = 2131231244;
    public static int round_darkgarycolor_radius4 = 2131231245;
    public static int round_dismisswhitecolor_radius24 = 2131231246;
    public static int round_edittext = 2131231247;
    public static int round_garycolor_radius16 = 2131231248;
    public static int round_garycolor_rightradius25 = 2131231249;
    public static int round_greencolor_radius2 = 2131231250;
    public static int round_hig_backgroundcolor_radius2 = 2131231251;
    public static int round_hig_backgroundcolor_radius4 = 2131231252;
    public static int round_low_backgroundcolor_radius10px = 2131231253;
    public static int round_low_backgroundcolor_radius16 = 2131231254;
    public static int round_low_backgroundcolor_radius25px = 2131231255;
    public static int round_low_backgroundcolor_radius4 = 2131231256;
    public static int round_orangecolor_radius2 = 2131231257;
    public static int round_redcolor_radius2 = 2131231258;
    public static int round_whitecolor_bottom_radius25px = 2131231259;
    public static int round_whitecolor_radius12 = 2131231260;
    public static int round_whitecolor_radius16 = 2131231261;
    public static int round_whitecolor_radius18 = 2131231262;
    public static int round_whitecolor_radius24 = 2131231263;
    public static int round_whitecolor_radius24_1 = 2131231264;
    public static int round_whitecolor_radius24_2 = 2131231265;
    public static int round_whitecolor_radius8 = 2131231266;
    public static int round_whitecolor_strokebasecolor_radius16 = 2131231267;
    public static int round_whitecolor_strokebasecolor_radius8 = 2131231268;
    public static int round_whitecolor_strokegary_radius4 = 2131231269;
    public static int round_whitecolor_strokegary_radius8 = 2131231270;
    public static int round_whitecolor_strokegreen_radius8 = 2131231271;
    public static int round_whitecolor_strokered_radius8 = 2131231272;
    public static int rssi_0 = 2131231273;
    public static int rssi_1 = 2131231274;
    public static int rssi_2 = 2131231275;
    public static int rssi_3 = 2131231276;
    public static int rssi_4 = 2131231277;
    public static int rssi_5 = 2131231278;
    /**
     * The six scan_ fields sit at 2131231279 to 2131231284, directly before the scankit_ group.
     */
    public static int scan_area = 2131231279;
    public static int scan_back = 2131231280;
    public static int scan_close_light = 2131231281;
    public static int scan_code = 2131231282;
    public static int scan_line = 2131231283;
    public static int scan_open_light = 2131231284;
    /**
     * The twenty scankit_ fields occupy 2131231285 to 2131231304.
     */
    public static int scankit_appbar_pressed_selected = 2131231285;
    public static int scankit_appbar_pressed_shape = 2131231286;
    public static int scankit_back = 2131231287;
    public static int scankit_dialog_bg = 2131231288;
    public static int scankit_divider_h = 2131231289;
    public static int scankit_flash_selected_selector2 = 2131231290;
    public static int scankit_flash_selector = 2131231291;
    public static int scankit_flashlight_layer_off = 2131231292;
    public static int scankit_flashlight_layer_on = 2131231293;
    public static int scankit_flashlight_off = 2131231294;
    public static int scankit_flashlight_on = 2131231295;
    public static int scankit_hivision_light = 2131231296;
    public static int scankit_ic_back = 2131231297;
    public static int scankit_ic_back_mirroring = 2131231298;
    public static int scankit_ic_light_off = 2131231299;
    public static int scankit_ic_light_on = 2131231300;
    public static int scankit_ic_photo = 2131231301;
    public static int scankit_photo = 2131231302;
    public static int scankit_scan_light = 2131231303;
    public static int scankit_scan_tail = 2131231304;
    public static int search = 2131231305;
    public static int search_history_delete = 2131231306;
    public static int seekbar_bg = 2131231307;
    public static int seekbar_progress = 2131231308;
    public static int seekbar_thumb = 2131231309;
    /**
     * The eleven selector_ fields cover 2131231310 to 2131231320, and the twelve setting_ fields
     * follow at 2131231321 to 2131231332.
     */
    public static int selector_button_add = 2131231310;
    public static int selector_button_subtract = 2131231311;
    public static int selector_check_box = 2131231312;
    public static int selector_check_state = 2131231313;
    public static int selector_header_bg = 2131231314;
    public static int selector_listitem_bg = 2131231315;
    public static int selector_pickerview_btn = 2131231316;
    public static int selector_scan_result = 2131231317;
    public static int selector_search = 2131231318;
    public static int selector_template = 2131231319;
    public static int selector_toolbar_bg = 2131231320;
    public static int setting_about = 2131231321;
    public static int setting_advanced = 2131231322;
    public static int setting_agreement = 2131231323;
    public static int setting_border = 2131231324;
    public static int setting_data = 2131231325;
    public static int setting_font = 2131231326;
    public static int setting_history = 2131231327;
    public static int setting_language = 2131231328;
    public static int setting_logo = 2131231329;
    public static int setting_policy = 2131231330;
    public static int setting_privacy = 2131231331;
    public static int setting_review = 2131231332;
    /**
     * The shape_ group is the largest after property_, 59 fields from 2131231333 to 2131231391.
     */
    public static int shape_battery_power_less = 2131231333;
    public static int shape_battery_power_normal = 2131231334;
    public static int shape_battery_power_rich = 2131231335;
    public static int shape_choose_scan_result_cancel = 2131231336;
    public static int shape_choose_scan_result_ok = 2131231337;
    public static int shape_choose_template_cancel = 2131231338;
    public static int shape_choose_template_download = 2131231339;
    public static int shape_connect_button = 2131231340;
    public static int shape_dialog = 2131231341;
    public static int shape_dialog_agreement = 2131231342;
    public static int shape_dialog_bg = 2131231343;
    public static int shape_dialog_choose_scan_result = 2131231344;
    public static int shape_dialog_choose_template = 2131231345;
    public static int shape_dialog_course = 2131231346;
    public static int shape_dialog_print_progress = 2131231347;
    public static int shape_dialog_title = 2131231348;
    public static int shape_download_image = 2131231349;
    public static int shape_edit_text = 2131231350;
    public static int shape_header_checked = 2131231351;
    public static int shape_header_normal = 2131231352;
    public static int shape_header_pressed = 2131231353;
    public static int shape_listitem_scan_result = 2131231354;
    public static int shape_listview_bg = 2131231355;
    public static int shape_manual_input = 2131231356;
    public static int shape_printer_search = 2131231357;
    public static int shape_printer_tabbar = 2131231358;
    public static int shape_rect_bottom = 2131231359;
    public static int shape_rect_button = 2131231360;
    public static int shape_rect_top = 2131231361;
    public static int shape_round_base_color_18 = 2131231362;
    public static int shape_round_button = 2131231363;
    public static int shape_round_label = 2131231364;
    public static int shape_round_line = 2131231365;
    public static int shape_round_rectangle = 2131231366;
    /**
     * shape_round_rectangle is 2131231366, and shape_round_rectangle1 to shape_round_rectangle4
     * follow as 2131231366 + n; shape_round_rectangle_24 comes after them at 2131231371 because
     * the digits sort before the underscore.
     */
    public static int shape_round_rectangle1 = 2131231367;
    public static int shape_round_rectangle2 = 2131231368;
    public static int shape_round_rectangle3 = 2131231369;
    public static int shape_round_rectangle4 = 2131231370;
    public static int shape_round_rectangle_24 = 2131231371;
    public static int shape_round_rectangle_all = 2131231372;
    public static int shape_round_rectangle_black = 2131231373;
    public static int shape_round_rectangle_bottom = 2131231374;
    public static int shape_round_rectangle_bottom_common = 2131231375;
    public static int shape_round_rectangle_font_select = 2131231376;
    public static int shape_round_rectangle_font_unselect = 2131231377;
    public static int shape_round_rectangle_logo_item = 2131231378;
    public static int shape_round_rectangle_logo_title_select = 2131231379;
    public static int shape_round_rectangle_logo_title_unselect = 2131231380;
    public static int shape_round_rectangle_none = 2131231381;
    public static int shape_round_rectangle_setting = 2131231382;
    public static int shape_round_rectangle_top = 2131231383;
    public static int shape_round_rectangle_top_cloud = 2131231384;
    public static int shape_round_rectangle_top_local = 2131231385;
    public static int shape_round_rectangle_top_online = 2131231386;
    public static int shape_round_rectangle_white_12 = 2131231387;
    public static int shape_round_yuan = 2131231388;
    public static int shape_search_bg = 2131231389;
    public static int shape_stream_layout_text = 2131231390;
    public static int shape_title_opt_pressed = 2131231391;
    public static int share_image = 2131231392;
    public static int share_json = 2131231393;
    public static int share_template = 2131231394;
    /**
     * The tabbar_ fields run 2131231395 to 2131231405; main, setting and template each appear bare
     * and with endings 1 and 2, each trio on three consecutive numbers.
     */
    public static int tabbar_help = 2131231395;
    public static int tabbar_main = 2131231396;
    public static int tabbar_main1 = 2131231397;
    public static int tabbar_main2 = 2131231398;
    public static int tabbar_message = 2131231399;
    public static int tabbar_setting = 2131231400;
    public static int tabbar_setting1 = 2131231401;
    public static int tabbar_setting2 = 2131231402;
    public static int tabbar_template = 2131231403;
    public static int tabbar_template1 = 2131231404;
    public static int tabbar_template2 = 2131231405;
    /**
     * Each number has an _en field on an even value and a _zh field on the next odd one, so
     * teach_excel_n_en = 2131231406 + 2(n - 1) and its _zh twin adds one more; teach_excel_4_zh is
     * 2131231413.
     */
    public static int teach_excel_1_en = 2131231406;
    public static int teach_excel_1_zh = 2131231407;
    public static int teach_excel_2_en = 2131231408;
    public static int teach_excel_2_zh = 2131231409;
    public static int teach_excel_3_en = 2131231410;
    public static int teach_excel_3_zh = 2131231411;
    public static int teach_excel_4_en = 2131231412;
    public static int teach_excel_4_zh = 2131231413;
    public static int teach_excel_5_en = 2131231414;
    public static int teach_excel_5_zh = 2131231415;
    public static int teach_excel_6_en = 2131231416;
    public static int teach_excel_6_zh = 2131231417;
    /**
     * The font series repeats the pattern from its own base, teach_font_n_en = 2131231418 + 2(n -
     * 1); teach_font_3_zh works out to 2131231418 + 4 + 1 = 2131231423.
     */
    public static int teach_font_1_en = 2131231418;
    public static int teach_font_1_zh = 2131231419;
    public static int teach_font_2_en = 2131231420;
    public static int teach_font_2_zh = 2131231421;
    public static int teach_font_3_en = 2131231422;
    public static int teach_font_3_zh = 2131231423;
    public static int teach_font_4_en = 2131231424;
    public static int teach_font_4_zh = 2131231425;
    public static int teach_font_5_en = 2131231426;
    public static int teach_font_5_zh = 2131231427;
    public static int teach_font_6_en = 2131231428;
    public static int teach_font_6_zh = 2131231429;
    public static int test_custom_background = 2131231430;
    public static int textfield_left_search = 2131231431;
    public static int textview_clear = 2131231432;
    public static int theme_background = 2131231433;
    public static int title_down = 2131231434;
    public static int title_up = 2131231435;
    public static int toast_background = 2131231436;
    /**
     * The four tool_move_ fields hold 2131231437 to 2131231440, and the toolbar_icon_ fields
     * follow at 2131231441 to 2131231446, because the underscore after tool sorts before b.
     */
    public static int tool_move_down = 2131231437;
    public static int tool_move_left = 2131231438;
    public static int tool_move_right = 2131231439;
    public static int tool_move_up = 2131231440;
    public static int toolbar_icon_back = 2131231441;
    public static int toolbar_icon_close = 2131231442;
    public static int toolbar_icon_delete = 2131231443;
    public static int toolbar_icon_more = 2131231444;
    public static int toolbar_icon_new = 2131231445;
    public static int toolbar_icon_print = 2131231446;
    public static int tooltip_frame_dark = 2131231447;
    public static int tooltip_frame_light = 2131231448;
    public static int triangle_select = 2131231449;
    public static int view_nothing = 2131231450;
    public static int visible = 2131231451;
    public static int voice = 2131231452;
    /**
     * xls and xlsx close the literal run at 2131231453 and 2131231454; they are separate from
     * file_xls and file_xlsx at 2131230930 and 2131230931.
     */
    public static int xls = 2131231453;
    public static int xlsx = 2131231454;
	/**
	 * From here the fields are not literals: each copies the int held by the named R.drawable
	 * field when this class is initialized, which in textual order happens after every literal
	 * above is set. The copy is a plain int, so these fields stay at whatever value was copied
	 * even if the R field later changes. They also break the sorted run, since these names would
	 * sort among the literals but sit at the end, and nothing here ties their values to
	 * 2131231454.
	 */
	public static int toolact_multiple = R.drawable.toolact_multiple;
	public static int toolact_single = R.drawable.toolact_single;
	public static int toolbtn_multiple = R.drawable.toolbtn_multiple;
	public static int toolbtn_single = R.drawable.toolbtn_single;
	/**
	 * toolbtn_speech and toolbtn_speeching each read a different R.drawable field, so their values
	 * are only as distinct as those two source fields are.
	 */
	public static int toolbtn_speech = R.drawable.toolbtn_speech;
	public static int toolbtn_speeching = R.drawable.toolbtn_speeching;
}

/*
 * Maps string names to integer ids through public static int fields on an abstract class that
 * declares no methods, so the fields are reached only statically, as StringIds.name. Nothing here
 * reads or writes the fields; they hold values and no logic. The values rise as the names sort, in
 * three runs: a consecutive run for the DzCommon names, a single DzNetData field, and a sparser
 * run for the lowercase-led names. Because the fields are not final, any class can reassign them
 * at runtime, and every reader sees the current value.
 */
package app.strings;

/*
   String resource ids, exposed as static fields.
 */
public abstract class StringIds {

    /**
     * The first run starts here at 2131755008 and climbs by one per field to DzCommon_welcome at
     * 2131755198, giving 191 ids with no gaps. A field's id is therefore 2131755008 plus its
     * position in the run, counted from zero. This name comes first because "DzCommm" orders
     * before "DzCommo", since m sorts before o.
     */
    public static int  DzCommmon_text_for_support_verification_code=2131755008;
    /**
     * As an example of the position rule, this field is at position one, so 2131755008 + 1 gives
     * 2131755009. A field added inside this run would need a number outside 2131755008..2131755198
     * to stay unique, since every value in that range is already taken.
     */
    public static int  DzCommon_about_us=2131755009;
    public static int  DzCommon_actual_language=2131755010;
    public static int  DzCommon_address=2131755011;
    public static int  DzCommon_album=2131755012;
    public static int  DzCommon_app_path=2131755013;
    public static int  DzCommon_attributes=2131755014;
    /**
     * autoCommit_format follows attributes because "att" orders before "aut". Capital letters
     * inside a name take part in the ordering like any other character.
     */
    public static int  DzCommon_autoCommit_format=2131755015;
    public static int  DzCommon_available=2131755016;
    public static int  DzCommon_back=2131755017;
    public static int  DzCommon_cancel=2131755018;
    public static int  DzCommon_cancel_cancel=2131755019;
    public static int  DzCommon_changeLanguage_restartApp=2131755020;
    public static int  DzCommon_company_address=2131755021;
    /**
     * Because these fields are static but not final, they are not compile-time constants. They
     * cannot be case labels in a switch or annotation values, and a reassignment anywhere changes
     * what every later read returns.
     */
    public static int  DzCommon_confirm=2131755022;
    public static int  DzCommon_connect=2131755023;
    public static int  DzCommon_connected=2131755024;
    public static int  DzCommon_contact_us=2131755025;
    public static int  DzCommon_custom=2131755026;
    public static int  DzCommon_data_not_found_data_column=2131755027;
    public static int  DzCommon_dateOffset=2131755028;
    public static int  DzCommon_debuggable=2131755029;
    public static int  DzCommon_delete=2131755030;
    public static int  DzCommon_edit=2131755031;
    public static int  DzCommon_email=2131755032;
    public static int  DzCommon_enable=2131755033;
    public static int  DzCommon_enter=2131755034;
    public static int  DzCommon_evaluation_feedback=2131755035;
    public static int  DzCommon_finish_all_activiyt_exit_process=2131755036;
    public static int  DzCommon_fix=2131755037;
    public static int  DzCommon_goto_update=2131755038;
    public static int  DzCommon_help=2131755039;
    public static int  DzCommon_home=2131755040;
    public static int  DzCommon_hour=2131755041;
    public static int  DzCommon_hourOffset=2131755042;
    public static int  DzCommon_i_know=2131755043;
    public static int  DzCommon_image_save_success=2131755044;
    public static int  DzCommon_image_save_wrong=2131755045;
    public static int  DzCommon_item_connect_time=2131755046;
    /**
     * The names after language_ are in capitals, and capitals order before lowercase letters. So
     * all fourteen capitalised entries, from ENGLISH at 2131755047 to VIETNAM at 2131755060, come
     * before language_auto.
     */
    public static int  DzCommon_language_ENGLISH=2131755047;
    public static int  DzCommon_language_FRANCE=2131755048;
    public static int  DzCommon_language_GERMAN=2131755049;
    public static int  DzCommon_language_ITALIAN=2131755050;
    public static int  DzCommon_language_JAPANESE=2131755051;
    public static int  DzCommon_language_KOREAN=2131755052;
    public static int  DzCommon_language_NEDERLANDS=2131755053;
    public static int  DzCommon_language_NORWAY=2131755054;
    public static int  DzCommon_language_PORTUGAL=2131755055;
    public static int  DzCommon_language_RUSSIA=2131755056;
    public static int  DzCommon_language_SIMPLIFIED_CHINESE=2131755057;
    public static int  DzCommon_language_SPANISH=2131755058;
    public static int  DzCommon_language_TRADITIONAL_CHINESE=2131755059;
    public static int  DzCommon_language_VIETNAM=2131755060;
    /**
     * language_auto gets 2131755061, one after VIETNAM at 2131755060, because a (97) sorts after V
     * (86) in character order.
     */
    public static int  DzCommon_language_auto=2131755061;
    /**
     * A name that is a prefix of longer names orders before them. That gives 2131755062 here and
     * 2131755063 to 2131755066 to the four message_ names that follow.
     */
    public static int  DzCommon_message=2131755062;
    public static int  DzCommon_message_no_permission_call_phone=2131755063;
    public static int  DzCommon_message_no_permission_internet=2131755064;
    public static int  DzCommon_message_no_permission_write_read=2131755065;
    public static int  DzCommon_message_not_enable_location=2131755066;
    /**
     * By the same prefix rule, minute at 2131755067 precedes minuteOffset at 2131755068. The hour
     * pair sits earlier at 2131755041 and 2131755042.
     */
    public static int  DzCommon_minute=2131755067;
    public static int  DzCommon_minuteOffset=2131755068;
    public static int  DzCommon_modify=2131755069;
    public static int  DzCommon_more=2131755070;
    public static int  DzCommon_move=2131755071;
    public static int  DzCommon_new=2131755072;
    public static int  DzCommon_new_create=2131755073;
    public static int  DzCommon_next=2131755074;
    public static int  DzCommon_nick_name=2131755075;
    public static int  DzCommon_no_found=2131755076;
    public static int  DzCommon_no_network=2131755077;
    public static int  DzCommon_none=2131755078;
    public static int  DzCommon_not_disturb=2131755079;
    public static int  DzCommon_not_enabled=2131755080;
    public static int  DzCommon_not_recognized_enter_manually=2131755081;
    public static int  DzCommon_not_save=2131755082;
    public static int  DzCommon_offical_website=2131755083;
    /**
     * The three old_path ids are consecutive, 2131755084 to 2131755086, and ordered by their
     * trailing digit.
     */
    public static int  DzCommon_old_path1=2131755084;
    public static int  DzCommon_old_path2=2131755085;
    public static int  DzCommon_old_path3=2131755086;
    public static int  DzCommon_open=2131755087;
    public static int  DzCommon_optimization=2131755088;
    public static int  DzCommon_other=2131755089;
    public static int  DzCommon_page=2131755090;
    public static int  DzCommon_parsed_nothing=2131755091;
    public static int  DzCommon_permission_call_phone=2131755092;
    public static int  DzCommon_permission_external_storage=2131755093;
    public static int  DzCommon_permission_nearby_device=2131755094;
    public static int  DzCommon_permission_network_state=2131755095;
    public static int  DzCommon_permission_read_media_images=2131755096;
    /**
     * Ordering compares character by character, so permission_tip_bluetooth_scan at 2131755097
     * precedes permission_tip_blutooth at 2131755098. Both start with "blu", and the next letters
     * decide it: e sorts before t.
     */
    public static int  DzCommon_permission_tip_bluetooth_scan=2131755097;
    public static int  DzCommon_permission_tip_blutooth=2131755098;
    public static int  DzCommon_permission_tip_call_phone=2131755099;
    public static int  DzCommon_permission_tip_camera=2131755100;
    public static int  DzCommon_permission_tip_location=2131755101;
    public static int  DzCommon_permission_tip_read_external_storage=2131755102;
    public static int  DzCommon_permission_tip_record_audio=2131755103;
    public static int  DzCommon_permission_tip_title=2131755104;
    public static int  DzCommon_permission_wake_lock=2131755105;
    public static int  DzCommon_phone=2131755106;
    public static int  DzCommon_photo=2131755107;
    public static int  DzCommon_pleaseInputSomething=2131755108;
    public static int  DzCommon_position=2131755109;
    public static int  DzCommon_previous=2131755110;
    public static int  DzCommon_print=2131755111;
    public static int  DzCommon_printer_btn_search_again=2131755112;
    public static int  DzCommon_printer_default_dpi=2131755113;
    public static int  DzCommon_printer_default_width=2131755114;
    public static int  DzCommon_printer_disconnect=2131755115;
    public static int  DzCommon_printer_empty_no_printer=2131755116;
    public static int  DzCommon_printer_more_information=2131755117;
    /**
     * The four signal ids run from 2131755118 to 2131755121. The bare name comes first by the
     * prefix rule, and the suffixes follow as g, j, y sort.
     */
    public static int  DzCommon_printer_signal=2131755118;
    public static int  DzCommon_printer_signal_good=2131755119;
    public static int  DzCommon_printer_signal_jiaoruo=2131755120;
    public static int  DzCommon_printer_signal_yiban=2131755121;
    public static int  DzCommon_privacy_app_permission=2131755122;
    public static int  DzCommon_privacy_bluetooth=2131755123;
    public static int  DzCommon_privacy_btn_open_bluetooth_function=2131755124;
    public static int  DzCommon_privacy_btn_open_bluetooth_permission=2131755125;
    public static int  DzCommon_privacy_btn_open_bluetooth_permission_function=2131755126;
    public static int  DzCommon_privacy_btn_open_bluetooth_scan_permission=2131755127;
    public static int  DzCommon_privacy_btn_open_location_function=2131755128;
    public static int  DzCommon_privacy_btn_open_location_permission=2131755129;
    public static int  DzCommon_privacy_btn_open_wlan=2131755130;
    public static int  DzCommon_privacy_camera=2131755131;
    public static int  DzCommon_privacy_device_not_have_bluetooth=2131755132;
    public static int  DzCommon_privacy_location=2131755133;
    public static int  DzCommon_privacy_microphone=2131755134;
    public static int  DzCommon_privacy_network=2131755135;
    public static int  DzCommon_privacy_not_album_permission_for_photo=2131755136;
    public static int  DzCommon_privacy_not_asr_permission_for_asr=2131755137;
    public static int  DzCommon_privacy_not_bluetooth_permission_for_use_priter=2131755138;
    public static int  DzCommon_privacy_not_btpermission_has_wifipermission_search_printer=2131755139;
    public static int  DzCommon_privacy_not_camera_permission_for_camera=2131755140;
    public static int  DzCommon_privacy_not_camera_permission_for_ocr=2131755141;
    public static int  DzCommon_privacy_not_camera_permission_for_scan_code=2131755142;
    public static int  DzCommon_privacy_not_enable_bluetooth_for_use_printer=2131755143;
    public static int  DzCommon_privacy_not_enable_location_for_local_area_network2=2131755144;
    public static int  DzCommon_privacy_not_enable_location_for_location=2131755145;
    public static int  DzCommon_privacy_not_enable_location_for_search_printer=2131755146;
    public static int  DzCommon_privacy_not_enable_wlan_for_search_printer=2131755147;
    public static int  DzCommon_privacy_not_local_area_network_for_local_area_network=2131755148;
    public static int  DzCommon_privacy_not_location_permission_for_local_area_network=2131755149;
    public static int  DzCommon_privacy_not_location_permission_for_location=2131755150;
    public static int  DzCommon_privacy_not_location_permission_for_search_printer=2131755151;
    public static int  DzCommon_privacy_not_microphone_permission_for_asr=2131755152;
    public static int  DzCommon_privacy_not_nearby_device_permission_for_use_priter=2131755153;
    public static int  DzCommon_privacy_photo=2131755154;
    public static int  DzCommon_privacy_policy=2131755155;
    /**
     * policy_1 follows privacy_policy at the next id, 2131755156, by the prefix rule.
     * user_agreement and user_agreement_1 repeat the pattern at 2131755195 and 2131755196.
     */
    public static int  DzCommon_privacy_policy_1=2131755156;
    public static int  DzCommon_privacy_voice_recognition=2131755157;
    public static int  DzCommon_readWriteExternalStorage=2131755158;
    public static int  DzCommon_refresh=2131755159;
    public static int  DzCommon_replace=2131755160;
    public static int  DzCommon_restore_the_tutorial_status=2131755161;
    public static int  DzCommon_save=2131755162;
    public static int  DzCommon_save_as=2131755163;
    public static int  DzCommon_scan=2131755164;
    public static int  DzCommon_secondOffset=2131755165;
    public static int  DzCommon_select_all=2131755166;
    public static int  DzCommon_setTagKey_content=2131755167;
    public static int  DzCommon_setting=2131755168;
    public static int  DzCommon_share=2131755169;
    public static int  DzCommon_sheet=2131755170;
    public static int  DzCommon_shouldShowRequestPermissionRationale=2131755171;
    public static int  DzCommon_shown_label_gap_type=2131755172;
    /**
     * The splash agreement ids run from 2131755173 to 2131755176. content_custom is last because
     * the underscore (95) sorts after the digits 1 to 3 (49 to 51).
     */
    public static int  DzCommon_splash_agreement_content1=2131755173;
    public static int  DzCommon_splash_agreement_content2=2131755174;
    public static int  DzCommon_splash_agreement_content3=2131755175;
    public static int  DzCommon_splash_agreement_content_custom=2131755176;
    public static int  DzCommon_start=2131755177;
    public static int  DzCommon_str_agree=2131755178;
    public static int  DzCommon_str_continue=2131755179;
    public static int  DzCommon_str_disagree=2131755180;
    public static int  DzCommon_str_index=2131755181;
    public static int  DzCommon_supportlocale_equalstype=2131755182;
    public static int  DzCommon_supportlocale_names=2131755183;
    public static int  DzCommon_today=2131755184;
    public static int  DzCommon_touch_light_off=2131755185;
    public static int  DzCommon_touch_light_up=2131755186;
    public static int  DzCommon_tutorial=2131755187;
    public static int  DzCommon_unavailable=2131755188;
    public static int  DzCommon_uncaughtExceptionDetail=2131755189;
    public static int  DzCommon_uncaughtExceptionMessage=2131755190;
    public static int  DzCommon_update=2131755191;
    public static int  DzCommon_update_content=2131755192;
    public static int  DzCommon_update_tip_content=2131755193;
    public static int  DzCommon_upload=2131755194;
    public static int  DzCommon_user_agreement=2131755195;
    public static int  DzCommon_user_agreement_1=2131755196;
    public static int  DzCommon_view=2131755197;
    /**
     * This field closes the consecutive run at 2131755198. The next value in the class is 284
     * higher.
     */
    public static int  DzCommon_welcome=2131755198;
    /**
     * This field stands alone at 2131755482. Its prefix "DzN" orders after "DzC", which puts it
     * above the whole DzCommon run: 2131755482 minus 2131755198 is 284.
     */
    public static int  DzNetData_user_agent=2131755482;


    /**
     * From here every name starts with a lowercase letter, and the values still rise with the
     * names, starting at 2131755517, which is 35 above DzNetData_user_agent. Steps are no longer
     * always one, so an id cannot be worked out from a neighbour's. The spaces around the equals
     * sign change nothing in the values.
     */
    public static int abc_action_bar_home_description = 2131755517;
    public static int abc_action_bar_up_description = 2131755518;
    public static int abc_action_menu_overflow_description = 2131755519;
    public static int abc_action_mode_done = 2131755520;
    public static int abc_activity_chooser_view_see_all = 2131755521;
    public static int abc_activitychooserview_choose_application = 2131755522;
    public static int abc_capital_off = 2131755523;
    public static int abc_capital_on = 2131755524;
    public static int abc_menu_alt_shortcut_label = 2131755525;
    public static int abc_menu_ctrl_shortcut_label = 2131755526;
    public static int abc_menu_delete_shortcut_label = 2131755527;
    public static int abc_menu_enter_shortcut_label = 2131755528;
    public static int abc_menu_function_shortcut_label = 2131755529;
    public static int abc_menu_meta_shortcut_label = 2131755530;
    public static int abc_menu_shift_shortcut_label = 2131755531;
    public static int abc_menu_space_shortcut_label = 2131755532;
    public static int abc_menu_sym_shortcut_label = 2131755533;
    public static int abc_prepend_shortcut_label = 2131755534;
    public static int abc_search_hint = 2131755535;
    public static int abc_searchview_description_clear = 2131755536;
    public static int abc_searchview_description_query = 2131755537;
    public static int abc_searchview_description_search = 2131755538;
    public static int abc_searchview_description_submit = 2131755539;
    public static int abc_searchview_description_voice = 2131755540;
    public static int abc_shareactionprovider_share_with = 2131755541;
    public static int abc_shareactionprovider_share_with_application = 2131755542;
    public static int abc_toolbar_collapse_description = 2131755543;
    /**
     * This field follows the abc_ names because "abc" orders before "abo". It takes 2131755544,
     * one after abc_toolbar_collapse_description, and the next field jumps four to 2131755548.
     */
    public static int about_us_web_page_url = 2131755544;
    public static int agreement_register_web_page_url = 2131755548;
    public static int agreement_web_page_url = 2131755549;
    public static int agreement_web_page_url_en = 2131755550;
    public static int agreement_web_privacy_page_url = 2131755551;
    /**
     * app_name at 2131755554 comes before app_name_upload at 2131755555 by the prefix rule. app_no
     * follows at 2131755556 because "app_na" orders before "app_no".
     */
    public static int app_name = 2131755554;
    public static int app_name_upload = 2131755555;
    public static int app_no = 2131755556;
    public static int contact_us_web_page_url = 2131755568;
    /**
     * Only the first letters of this mixed-case name matter for its place. Its leading i puts it
     * between contact_us_web_page_url and noMapApplication, at 2131755775.
     */
    public static int isFirstStart = 2131755775;
    /**
     * noMapApplication at 2131755853 orders before no_qq_app at 2131755854 because the capital M
     * (77) comes before the underscore (95).
     */
    public static int noMapApplication = 2131755853;
    public static int no_qq_app = 2131755854;
    public static int no_wechat_app = 2131755855;
    public static int open_qq_failed = 2131755861;
    public static int open_wechat_failed = 2131755862;
    public static int search_menu_title = 2131755890;
    public static int status_bar_notification_info_overflow = 2131755901;
    public static int str_close = 2131755904;
    public static int str_empty = 2131755908;
    public static int str_enquirement = 2131755909;
    /**
     * str_m at 2131755913 and str_mm at 2131755914 are adjacent by the prefix rule. str_name
     * follows at 2131755916, so neighbours with close names can still differ by more than one.
     */
    public static int str_m = 2131755913;
    public static int str_mm = 2131755914;
    public static int str_name = 2131755916;
    public static int str_no = 2131755917;
    public static int str_normal = 2131755918;
    public static int str_search = 2131755920;
    public static int str_stop = 2131755923;
    public static int str_usb = 2131755924;
    public static int str_value = 2131755927;
    public static int str_yes = 2131755928;
    /**
     * The last run is consecutive again: fourteen ids from 2131756216 for english to 2131756229
     * for vietnamese. They are ordered alphabetically by the final language word, which is why
     * french comes before german.
     */
    public static int weida_dzcommon_international_language_english = 2131756216;
    public static int weida_dzcommon_international_language_french = 2131756217;
    public static int weida_dzcommon_international_language_german = 2131756218;
    public static int weida_dzcommon_international_language_italian = 2131756219;
    public static int weida_dzcommon_international_language_japanese = 2131756220;
    public static int weida_dzcommon_international_language_korean = 2131756221;
    public static int weida_dzcommon_international_language_nederlands = 2131756222;
    public static int weida_dzcommon_international_language_norway = 2131756223;
    public static int weida_dzcommon_international_language_portuguese = 2131756224;
    public static int weida_dzcommon_international_language_russian = 2131756225;
    public static int weida_dzcommon_international_language_simplified_chinese = 2131756226;
    public static int weida_dzcommon_international_language_spanish = 2131756227;
    public static int weida_dzcommon_international_language_traditional_chinese = 2131756228;
    /**
     * This field ends the class at 2131756229, the largest value held. A name sorting after it
     * would need a higher number to keep the rising order the fields show.
     */
    public static int weida_dzcommon_international_language_vietnamese = 2131756229;
}

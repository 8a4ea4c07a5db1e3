/*
 * Maps names to integer string-resource ids: each public static int field holds one number, and
 * other code reads a field by name to get it. There is no logic here; the fields are assigned in
 * declaration order when the class is first initialized, so every value is ready on first access.
 * Down the file the values rise with each field. They come in runs of consecutive numbers, and
 * gaps lie between the runs. The names are listed in character-code order, so uppercase letters
 * and digits sort before the underscore, and the underscore sorts before lowercase letters.
 */
package app.res;

/**
 * Every member is static, so the class is used only through its name; abstract blocks direct
 * instantiation with new, though a subclass could still be declared. The fields are not final, so
 * they are not compile-time constants. The compiler does not inline them, and each read fetches
 * the current value. None can be a switch case label, which needs a constant expression, so code
 * that branches on these ids must use if and else. Any assignment to a field changes it for every
 * later reader and breaks the run arithmetic noted below.
 */
public abstract class StringResourceIds {
	/**
	 * This holds the lowest value in the file, 2131755008, and starts a run with no break through
	 * DzCommon_welcome at 2131755198. That run has 191 fields, and each is 2131755008 plus its
	 * position counted from zero. For example, DzCommon_cancel is the eleventh field, so it is
	 * 2131755008 + 10 = 2131755018. This name, with three m's, comes first because at the seventh
	 * letter 'm' has a lower code than 'o'.
	 */
	public static int DzCommmon_text_for_support_verification_code = 2131755008;
	public static int DzCommon_about_us = 2131755009;
	public static int DzCommon_actual_language = 2131755010;
	public static int DzCommon_address = 2131755011;
	public static int DzCommon_album = 2131755012;
	public static int DzCommon_app_path = 2131755013;
	public static int DzCommon_attributes = 2131755014;
	public static int DzCommon_autoCommit_format = 2131755015;
	public static int DzCommon_available = 2131755016;
	public static int DzCommon_back = 2131755017;
	public static int DzCommon_cancel = 2131755018;
	public static int DzCommon_cancel_cancel = 2131755019;
	public static int DzCommon_changeLanguage_restartApp = 2131755020;
	public static int DzCommon_company_address = 2131755021;
	public static int DzCommon_confirm = 2131755022;
	public static int DzCommon_connect = 2131755023;
	public static int DzCommon_connected = 2131755024;
	public static int DzCommon_contact_us = 2131755025;
	public static int DzCommon_custom = 2131755026;
	public static int DzCommon_data_not_found_data_column = 2131755027;
	public static int DzCommon_dateOffset = 2131755028;
	public static int DzCommon_debuggable = 2131755029;
	public static int DzCommon_delete = 2131755030;
	public static int DzCommon_edit = 2131755031;
	public static int DzCommon_email = 2131755032;
	public static int DzCommon_enable = 2131755033;
	public static int DzCommon_enter = 2131755034;
	public static int DzCommon_evaluation_feedback = 2131755035;
	public static int DzCommon_finish_all_activiyt_exit_process = 2131755036;
	public static int DzCommon_fix = 2131755037;
	public static int DzCommon_goto_update = 2131755038;
	public static int DzCommon_help = 2131755039;
	public static int DzCommon_home = 2131755040;
	/**
	 * A separate field from DzLabelEditor_hour (2131755383), and the same holds for
	 * DzCommon_minute (2131755067) against DzLabelEditor_minute (2131755421). Matching suffixes
	 * under different prefixes still give different numbers, so swapping one name for the other
	 * changes the id passed on.
	 */
	public static int DzCommon_hour = 2131755041;
	public static int DzCommon_hourOffset = 2131755042;
	public static int DzCommon_i_know = 2131755043;
	public static int DzCommon_image_save_success = 2131755044;
	public static int DzCommon_image_save_wrong = 2131755045;
	public static int DzCommon_item_connect_time = 2131755046;
	/**
	 * These fourteen uppercase-suffixed names, 2131755047 through 2131755060, sort ahead of
	 * DzCommon_language_auto at 2131755061. The reason is that every uppercase letter has a lower
	 * code than any lowercase one; for example 'V' in VIETNAM is 86 and 'a' is 97. Within the
	 * group the order is alphabetical, so ENGLISH is the lowest id and VIETNAM the highest.
	 */
	public static int DzCommon_language_ENGLISH = 2131755047;
	public static int DzCommon_language_FRANCE = 2131755048;
	public static int DzCommon_language_GERMAN = 2131755049;
	public static int DzCommon_language_ITALIAN = 2131755050;
	public static int DzCommon_language_JAPANESE = 2131755051;
	public static int DzCommon_language_KOREAN = 2131755052;
	public static int DzCommon_language_NEDERLANDS = 2131755053;
	public static int DzCommon_language_NORWAY = 2131755054;
	public static int DzCommon_language_PORTUGAL = 2131755055;
	public static int DzCommon_language_RUSSIA = 2131755056;
	public static int DzCommon_language_SIMPLIFIED_CHINESE = 2131755057;
	public static int DzCommon_language_SPANISH = 2131755058;
	public static int DzCommon_language_TRADITIONAL_CHINESE = 2131755059;
	public static int DzCommon_language_VIETNAM = 2131755060;
	public static int DzCommon_language_auto = 2131755061;
	public static int DzCommon_message = 2131755062;
	public static int DzCommon_message_no_permission_call_phone = 2131755063;
	public static int DzCommon_message_no_permission_internet = 2131755064;
	public static int DzCommon_message_no_permission_write_read = 2131755065;
	public static int DzCommon_message_not_enable_location = 2131755066;
	public static int DzCommon_minute = 2131755067;
	public static int DzCommon_minuteOffset = 2131755068;
	public static int DzCommon_modify = 2131755069;
	public static int DzCommon_more = 2131755070;
	public static int DzCommon_move = 2131755071;
	public static int DzCommon_new = 2131755072;
	public static int DzCommon_new_create = 2131755073;
	public static int DzCommon_next = 2131755074;
	public static int DzCommon_nick_name = 2131755075;
	public static int DzCommon_no_found = 2131755076;
	public static int DzCommon_no_network = 2131755077;
	public static int DzCommon_none = 2131755078;
	public static int DzCommon_not_disturb = 2131755079;
	public static int DzCommon_not_enabled = 2131755080;
	public static int DzCommon_not_recognized_enter_manually = 2131755081;
	public static int DzCommon_not_save = 2131755082;
	public static int DzCommon_offical_website = 2131755083;
	public static int DzCommon_old_path1 = 2131755084;
	public static int DzCommon_old_path2 = 2131755085;
	public static int DzCommon_old_path3 = 2131755086;
	public static int DzCommon_open = 2131755087;
	public static int DzCommon_optimization = 2131755088;
	public static int DzCommon_other = 2131755089;
	public static int DzCommon_page = 2131755090;
	public static int DzCommon_parsed_nothing = 2131755091;
	public static int DzCommon_permission_call_phone = 2131755092;
	public static int DzCommon_permission_external_storage = 2131755093;
	public static int DzCommon_permission_nearby_device = 2131755094;
	public static int DzCommon_permission_network_state = 2131755095;
	public static int DzCommon_permission_read_media_images = 2131755096;
	public static int DzCommon_permission_tip_bluetooth_scan = 2131755097;
	public static int DzCommon_permission_tip_blutooth = 2131755098;
	public static int DzCommon_permission_tip_call_phone = 2131755099;
	public static int DzCommon_permission_tip_camera = 2131755100;
	public static int DzCommon_permission_tip_location = 2131755101;
	public static int DzCommon_permission_tip_read_external_storage = 2131755102;
	public static int DzCommon_permission_tip_record_audio = 2131755103;
	public static int DzCommon_permission_tip_title = 2131755104;
	public static int DzCommon_permission_wake_lock = 2131755105;
	public static int DzCommon_phone = 2131755106;
	public static int DzCommon_photo = 2131755107;
	public static int DzCommon_pleaseInputSomething = 2131755108;
	public static int DzCommon_position = 2131755109;
	public static int DzCommon_previous = 2131755110;
	public static int DzCommon_print = 2131755111;
	public static int DzCommon_printer_btn_search_again = 2131755112;
	public static int DzCommon_printer_default_dpi = 2131755113;
	public static int DzCommon_printer_default_width = 2131755114;
	public static int DzCommon_printer_disconnect = 2131755115;
	public static int DzCommon_printer_empty_no_printer = 2131755116;
	public static int DzCommon_printer_more_information = 2131755117;
	public static int DzCommon_printer_signal = 2131755118;
	public static int DzCommon_printer_signal_good = 2131755119;
	public static int DzCommon_printer_signal_jiaoruo = 2131755120;
	public static int DzCommon_printer_signal_yiban = 2131755121;
	public static int DzCommon_privacy_app_permission = 2131755122;
	public static int DzCommon_privacy_bluetooth = 2131755123;
	public static int DzCommon_privacy_btn_open_bluetooth_function = 2131755124;
	public static int DzCommon_privacy_btn_open_bluetooth_permission = 2131755125;
	public static int DzCommon_privacy_btn_open_bluetooth_permission_function = 2131755126;
	public static int DzCommon_privacy_btn_open_bluetooth_scan_permission = 2131755127;
	public static int DzCommon_privacy_btn_open_location_function = 2131755128;
	public static int DzCommon_privacy_btn_open_location_permission = 2131755129;
	public static int DzCommon_privacy_btn_open_wlan = 2131755130;
	public static int DzCommon_privacy_camera = 2131755131;
	public static int DzCommon_privacy_device_not_have_bluetooth = 2131755132;
	public static int DzCommon_privacy_location = 2131755133;
	public static int DzCommon_privacy_microphone = 2131755134;
	public static int DzCommon_privacy_network = 2131755135;
	public static int DzCommon_privacy_not_album_permission_for_photo = 2131755136;
	public static int DzCommon_privacy_not_asr_permission_for_asr = 2131755137;
	public static int DzCommon_privacy_not_bluetooth_permission_for_use_priter = 2131755138;
	public static int DzCommon_privacy_not_btpermission_has_wifipermission_search_printer = 2131755139;
	public static int DzCommon_privacy_not_camera_permission_for_camera = 2131755140;
	public static int DzCommon_privacy_not_camera_permission_for_ocr = 2131755141;
	public static int DzCommon_privacy_not_camera_permission_for_scan_code = 2131755142;
	public static int DzCommon_privacy_not_enable_bluetooth_for_use_printer = 2131755143;
	public static int DzCommon_privacy_not_enable_location_for_local_area_network2 = 2131755144;
	public static int DzCommon_privacy_not_enable_location_for_location = 2131755145;
	public static int DzCommon_privacy_not_enable_location_for_search_printer = 2131755146;
	public static int DzCommon_privacy_not_enable_wlan_for_search_printer = 2131755147;
	public static int DzCommon_privacy_not_local_area_network_for_local_area_network = 2131755148;
	public static int DzCommon_privacy_not_location_permission_for_local_area_network = 2131755149;
	public static int DzCommon_privacy_not_location_permission_for_location = 2131755150;
	public static int DzCommon_privacy_not_location_permission_for_search_printer = 2131755151;
	public static int DzCommon_privacy_not_microphone_permission_for_asr = 2131755152;
	public static int DzCommon_privacy_not_nearby_device_permission_for_use_priter = 2131755153;
	public static int DzCommon_privacy_photo = 2131755154;
	public static int DzCommon_privacy_policy = 2131755155;
	public static int DzCommon_privacy_policy_1 = 2131755156;
	public static int DzCommon_privacy_voice_recognition = 2131755157;
	public static int DzCommon_readWriteExternalStorage = 2131755158;
	public static int DzCommon_refresh = 2131755159;
	public static int DzCommon_replace = 2131755160;
	public static int DzCommon_restore_the_tutorial_status = 2131755161;
	public static int DzCommon_save = 2131755162;
	public static int DzCommon_save_as = 2131755163;
	public static int DzCommon_scan = 2131755164;
	public static int DzCommon_secondOffset = 2131755165;
	public static int DzCommon_select_all = 2131755166;
	public static int DzCommon_setTagKey_content = 2131755167;
	public static int DzCommon_setting = 2131755168;
	public static int DzCommon_share = 2131755169;
	public static int DzCommon_sheet = 2131755170;
	public static int DzCommon_shouldShowRequestPermissionRationale = 2131755171;
	public static int DzCommon_shown_label_gap_type = 2131755172;
	/**
	 * The digit suffixes 1 to 3 (codes 49 to 51) sort before '_' (95). So content1, content2 and
	 * content3 take 2131755173 through 2131755175, and content_custom comes after them at
	 * 2131755176.
	 */
	public static int DzCommon_splash_agreement_content1 = 2131755173;
	public static int DzCommon_splash_agreement_content2 = 2131755174;
	public static int DzCommon_splash_agreement_content3 = 2131755175;
	public static int DzCommon_splash_agreement_content_custom = 2131755176;
	public static int DzCommon_start = 2131755177;
	public static int DzCommon_str_agree = 2131755178;
	public static int DzCommon_str_continue = 2131755179;
	public static int DzCommon_str_disagree = 2131755180;
	public static int DzCommon_str_index = 2131755181;
	public static int DzCommon_supportlocale_equalstype = 2131755182;
	public static int DzCommon_supportlocale_names = 2131755183;
	public static int DzCommon_today = 2131755184;
	public static int DzCommon_touch_light_off = 2131755185;
	public static int DzCommon_touch_light_up = 2131755186;
	public static int DzCommon_tutorial = 2131755187;
	public static int DzCommon_unavailable = 2131755188;
	public static int DzCommon_uncaughtExceptionDetail = 2131755189;
	public static int DzCommon_uncaughtExceptionMessage = 2131755190;
	public static int DzCommon_update = 2131755191;
	public static int DzCommon_update_content = 2131755192;
	public static int DzCommon_update_tip_content = 2131755193;
	public static int DzCommon_upload = 2131755194;
	public static int DzCommon_user_agreement = 2131755195;
	public static int DzCommon_user_agreement_1 = 2131755196;
	public static int DzCommon_view = 2131755197;
	public static int DzCommon_welcome = 2131755198;
	/**
	 * A gap separates the runs: DzCommon_welcome ends at 2131755198 and this field starts at
	 * 2131755300, so no field in this class holds the 101 values from 2131755199 through
	 * 2131755299. From here the DzLabelEditor run has no break up to DzLabelEditor_zoneSize_values
	 * at 2131755481. That is 182 fields, each equal to 2131755300 plus its position from zero, so
	 * 2131755300 + 181 = 2131755481.
	 */
	public static int DzLabelEditor_autoHeight_prop_name = 2131755300;
	public static int DzLabelEditor_autoReturnMode_values = 2131755301;
	public static int DzLabelEditor_autoReturn_prop_name = 2131755302;
	public static int DzLabelEditor_auto_return_char = 2131755303;
	public static int DzLabelEditor_auto_return_word = 2131755304;
	public static int DzLabelEditor_background_change = 2131755305;
	public static int DzLabelEditor_background_none = 2131755306;
	public static int DzLabelEditor_background_select = 2131755307;
	public static int DzLabelEditor_barcodeType_prop_name = 2131755308;
	public static int DzLabelEditor_base_directory = 2131755309;
	public static int DzLabelEditor_button_template = 2131755310;
	public static int DzLabelEditor_charSpace_prop_name = 2131755311;
	public static int DzLabelEditor_codeShape_auto = 2131755312;
	public static int DzLabelEditor_codeShape_prop_name = 2131755313;
	public static int DzLabelEditor_codeShape_rectangle = 2131755314;
	public static int DzLabelEditor_codeShape_square = 2131755315;
	public static int DzLabelEditor_colCount_prop_name = 2131755316;
	public static int DzLabelEditor_colCount_prop_value = 2131755317;
	public static int DzLabelEditor_colWidthN_prop_name = 2131755318;
	public static int DzLabelEditor_colorMode_prop_name = 2131755319;
	public static int DzLabelEditor_colorMode_values_bw = 2131755320;
	public static int DzLabelEditor_colorMode_values_gary = 2131755321;
	public static int DzLabelEditor_colorMode_values_half = 2131755322;
	public static int DzLabelEditor_column_width = 2131755323;
	public static int DzLabelEditor_contentType_prop_name = 2131755324;
	public static int DzLabelEditor_contentType_values_degress = 2131755325;
	public static int DzLabelEditor_contentType_values_image = 2131755326;
	public static int DzLabelEditor_contentType_values_manual = 2131755327;
	public static int DzLabelEditor_content_prop_id = 2131755328;
	public static int DzLabelEditor_content_prop_input_type = 2131755329;
	public static int DzLabelEditor_cornerWidth_prop_name = 2131755330;
	public static int DzLabelEditor_dashGap_prop_name = 2131755331;
	public static int DzLabelEditor_dataColumn_advanced_prop_name_tip = 2131755332;
	public static int DzLabelEditor_dataColumn_prop_name = 2131755333;
	public static int DzLabelEditor_dataFile_change = 2131755334;
	public static int DzLabelEditor_dataFile_none = 2131755335;
	public static int DzLabelEditor_dataFile_prop_name = 2131755336;
	public static int DzLabelEditor_dataFile_select = 2131755337;
	public static int DzLabelEditor_dataSheet_prop_name = 2131755338;
	public static int DzLabelEditor_date = 2131755339;
	public static int DzLabelEditor_dateOffset_prop_name = 2131755340;
	public static int DzLabelEditor_date_time = 2131755341;
	public static int DzLabelEditor_default_label_prefix = 2131755342;
	public static int DzLabelEditor_degreeOffset_prop_name = 2131755343;
	public static int DzLabelEditor_eccLevel_prop_name = 2131755344;
	public static int DzLabelEditor_eccLevel_values_common = 2131755345;
	public static int DzLabelEditor_eccLevel_values_high = 2131755346;
	public static int DzLabelEditor_eccLevel_values_higher = 2131755347;
	public static int DzLabelEditor_eccLevel_values_low = 2131755348;
	public static int DzLabelEditor_empty_barcode_hint = 2131755349;
	public static int DzLabelEditor_empty_qrcode_hint = 2131755350;
	public static int DzLabelEditor_empty_text_hint = 2131755351;
	public static int DzLabelEditor_expandToLabel_buttons = 2131755352;
	public static int DzLabelEditor_filled_prop_name = 2131755353;
	public static int DzLabelEditor_flag_label = 2131755354;
	public static int DzLabelEditor_font = 2131755355;
	public static int DzLabelEditor_fontName_prop_name = 2131755356;
	public static int DzLabelEditor_fontSize_prop_name = 2131755357;
	/**
	 * These names sort as text, not as numbers. Suffixes starting with '1' or '2' come before
	 * those starting with '5'. Also 54_0 comes before 5_0, because '4' (52) has a lower code than
	 * '_' (95). The ids follow that text order: 10_5 is 2131755358, 54_0 is 2131755369 and 5_0 is
	 * 2131755370. Code that wants these sizes in numeric order has to sort them itself rather than
	 * walk adjacent ids.
	 */
	public static int DzLabelEditor_font_pound_10_5 = 2131755358;
	public static int DzLabelEditor_font_pound_12_0 = 2131755359;
	public static int DzLabelEditor_font_pound_14_0 = 2131755360;
	public static int DzLabelEditor_font_pound_15_0 = 2131755361;
	public static int DzLabelEditor_font_pound_16_0 = 2131755362;
	public static int DzLabelEditor_font_pound_18_0 = 2131755363;
	public static int DzLabelEditor_font_pound_22_0 = 2131755364;
	public static int DzLabelEditor_font_pound_24_0 = 2131755365;
	public static int DzLabelEditor_font_pound_26_0 = 2131755366;
	public static int DzLabelEditor_font_pound_36_0 = 2131755367;
	public static int DzLabelEditor_font_pound_42_0 = 2131755368;
	public static int DzLabelEditor_font_pound_54_0 = 2131755369;
	public static int DzLabelEditor_font_pound_5_0 = 2131755370;
	public static int DzLabelEditor_font_pound_5_5 = 2131755371;
	public static int DzLabelEditor_font_pound_6_5 = 2131755372;
	public static int DzLabelEditor_font_pound_7_5 = 2131755373;
	public static int DzLabelEditor_font_pound_9_0 = 2131755374;
	public static int DzLabelEditor_general_hint_mm = 2131755375;
	/**
	 * The digits 1 to 5 sort before 'p', so the five numbered modes take 2131755376 through
	 * 2131755380. DzLabelEditor_halftoneMode_prop_name follows at 2131755381.
	 */
	public static int DzLabelEditor_halftoneMode_1 = 2131755376;
	public static int DzLabelEditor_halftoneMode_2 = 2131755377;
	public static int DzLabelEditor_halftoneMode_3 = 2131755378;
	public static int DzLabelEditor_halftoneMode_4 = 2131755379;
	public static int DzLabelEditor_halftoneMode_5 = 2131755380;
	public static int DzLabelEditor_halftoneMode_prop_name = 2131755381;
	public static int DzLabelEditor_horAlignment_prop_nameditor_label_font_style = 2131755382;
	public static int DzLabelEditor_hour = 2131755383;
	public static int DzLabelEditor_hourOffset_prop_name = 2131755384;
	public static int DzLabelEditor_input_value_cant_empty = 2131755385;
	public static int DzLabelEditor_isFlagLabel_prop_name = 2131755386;
	public static int DzLabelEditor_isTile_prop_name = 2131755387;
	public static int DzLabelEditor_label_barcode_bottom = 2131755388;
	public static int DzLabelEditor_label_barcode_top = 2131755389;
	public static int DzLabelEditor_label_date_display = 2131755390;
	public static int DzLabelEditor_label_figure_shape = 2131755391;
	public static int DzLabelEditor_label_font_style = 2131755392;
	public static int DzLabelEditor_label_font_style_bold = 2131755393;
	public static int DzLabelEditor_label_height = 2131755394;
	public static int DzLabelEditor_label_hide = 2131755395;
	public static int DzLabelEditor_label_label = 2131755396;
	public static int DzLabelEditor_label_name = 2131755397;
	public static int DzLabelEditor_label_original = 2131755398;
	public static int DzLabelEditor_label_tex_flagt = 2131755399;
	public static int DzLabelEditor_label_time_display = 2131755400;
	public static int DzLabelEditor_label_width = 2131755401;
	public static int DzLabelEditor_length_range_hint = 2131755402;
	public static int DzLabelEditor_length_range_hint_f = 2131755403;
	public static int DzLabelEditor_length_range_hint_s = 2131755404;
	public static int DzLabelEditor_lineSpace_prop_name = 2131755405;
	/**
	 * The suffixes 10, 12, 15 and 20 take 2131755406 through 2131755409. The custom suffix sorts
	 * after them at 2131755410, because '2' (50) has a lower code than 'c' (99).
	 */
	public static int DzLabelEditor_lineSpace_values_10 = 2131755406;
	public static int DzLabelEditor_lineSpace_values_12 = 2131755407;
	public static int DzLabelEditor_lineSpace_values_15 = 2131755408;
	public static int DzLabelEditor_lineSpace_values_20 = 2131755409;
	public static int DzLabelEditor_lineSpace_values_custom = 2131755410;
	public static int DzLabelEditor_lineType_prop_name = 2131755411;
	public static int DzLabelEditor_lineWidth_prop_name = 2131755412;
	public static int DzLabelEditor_lockLabel_prop_name = 2131755413;
	public static int DzLabelEditor_lockMovement_is_locked = 2131755414;
	public static int DzLabelEditor_lockMovement_is_locked_object = 2131755415;
	public static int DzLabelEditor_lockMovement_is_unlocked = 2131755416;
	public static int DzLabelEditor_lockMovement_prop_name = 2131755417;
	public static int DzLabelEditor_mean_before_after_current_time = 2131755418;
	public static int DzLabelEditor_mean_decreasing_increasing = 2131755419;
	public static int DzLabelEditor_min_bar_dots = 2131755420;
	public static int DzLabelEditor_minute = 2131755421;
	public static int DzLabelEditor_minuteOffset_prop_name = 2131755422;
	public static int DzLabelEditor_mirrorMode_prop_name = 2131755423;
	public static int DzLabelEditor_mirror_mode_values_reverse = 2131755424;
	public static int DzLabelEditor_mirror_mode_values_syntropy = 2131755425;
	public static int DzLabelEditor_paint_color = 2131755426;
	public static int DzLabelEditor_print_direction = 2131755427;
	public static int DzLabelEditor_printing = 2131755428;
	public static int DzLabelEditor_printing_cancel = 2131755429;
	public static int DzLabelEditor_printing_complete = 2131755430;
	public static int DzLabelEditor_printing_prop_name = 2131755431;
	public static int DzLabelEditor_propHeaderHint_background = 2131755432;
	public static int DzLabelEditor_propHeaderHint_barcode = 2131755433;
	public static int DzLabelEditor_propHeaderHint_border = 2131755434;
	public static int DzLabelEditor_propHeaderHint_dataFile = 2131755435;
	public static int DzLabelEditor_propHeaderHint_flagLabel = 2131755436;
	public static int DzLabelEditor_propHeaderHint_graphics = 2131755437;
	public static int DzLabelEditor_propHeaderHint_image = 2131755438;
	public static int DzLabelEditor_propHeaderHint_label = 2131755439;
	public static int DzLabelEditor_propHeaderHint_line = 2131755440;
	public static int DzLabelEditor_propHeaderHint_logo = 2131755441;
	public static int DzLabelEditor_propHeaderHint_others = 2131755442;
	public static int DzLabelEditor_propHeaderHint_printParam = 2131755443;
	public static int DzLabelEditor_propHeaderHint_qrcode = 2131755444;
	public static int DzLabelEditor_propHeaderHint_table = 2131755445;
	/**
	 * Text order puts 180 before 90, because '1' (49) sorts before '9' (57); so rotate_180 is
	 * 2131755446. The two 90 suffixes then split on 'c' before 'w', giving 2131755447 for ccw and
	 * 2131755448 for cw.
	 */
	public static int DzLabelEditor_rotate_180 = 2131755446;
	public static int DzLabelEditor_rotate_90_ccw = 2131755447;
	public static int DzLabelEditor_rotate_90_cw = 2131755448;
	public static int DzLabelEditor_rowCount_prop_name = 2131755449;
	public static int DzLabelEditor_rowCount_prop_namethreshold_prop_name = 2131755450;
	public static int DzLabelEditor_rowCount_prop_value = 2131755451;
	public static int DzLabelEditor_row_height = 2131755452;
	public static int DzLabelEditor_second = 2131755453;
	public static int DzLabelEditor_secondOffset_prop_name = 2131755454;
	public static int DzLabelEditor_shape_circle = 2131755455;
	public static int DzLabelEditor_shape_ellipse = 2131755456;
	public static int DzLabelEditor_shape_line = 2131755457;
	public static int DzLabelEditor_shape_rectangle = 2131755458;
	public static int DzLabelEditor_shape_round_rectangle = 2131755459;
	public static int DzLabelEditor_shape_tip_content = 2131755460;
	public static int DzLabelEditor_showStartStop_prop_name = 2131755461;
	public static int DzLabelEditor_showText_prop_name = 2131755462;
	public static int DzLabelEditor_str_arctext = 2131755463;
	public static int DzLabelEditor_str_close = 2131755464;
	public static int DzLabelEditor_str_mm = 2131755465;
	public static int DzLabelEditor_str_text = 2131755466;
	public static int DzLabelEditor_tableCellType_prop_name = 2131755467;
	public static int DzLabelEditor_tailDirection_prop_name = 2131755468;
	public static int DzLabelEditor_tailDirection_values_bottom = 2131755469;
	public static int DzLabelEditor_tailDirection_values_left = 2131755470;
	public static int DzLabelEditor_tailDirection_values_right = 2131755471;
	public static int DzLabelEditor_tailDirection_values_top = 2131755472;
	public static int DzLabelEditor_tailLength_footerHint = 2131755473;
	public static int DzLabelEditor_tailLength_prop_name = 2131755474;
	public static int DzLabelEditor_tail_region_cannot_edit = 2131755475;
	public static int DzLabelEditor_threshold_prop_name = 2131755476;
	public static int DzLabelEditor_time = 2131755477;
	public static int DzLabelEditor_verAlignment_prop_name = 2131755478;
	public static int DzLabelEditor_vertical_display = 2131755479;
	public static int DzLabelEditor_zoneSize_prop_name = 2131755480;
	public static int DzLabelEditor_zoneSize_values = 2131755481;
	/**
	 * No field here holds the three values 2131755482 through 2131755484. The DzPrinter run that
	 * starts here has sixteen fields with no break, from 2131755485 to
	 * DzPrinter_unrestricted_trade_names at 2131755500.
	 */
	public static int DzPrinter_auto_disconnect_delay = 2131755485;
	public static int DzPrinter_connect_prefer_ble = 2131755486;
	public static int DzPrinter_discovery_prefer_ble = 2131755487;
	public static int DzPrinter_dual_ble_mac_prefix = 2131755488;
	public static int DzPrinter_dual_spp_mac_prefix = 2131755489;
	public static int DzPrinter_legacy_printer_names = 2131755490;
	public static int DzPrinter_need_check_permissions = 2131755491;
	public static int DzPrinter_support_check_locate = 2131755492;
	public static int DzPrinter_support_min_rssi = 2131755493;
	public static int DzPrinter_support_old_package = 2131755494;
	public static int DzPrinter_support_page_key = 2131755495;
	public static int DzPrinter_support_printer_names = 2131755496;
	public static int DzPrinter_support_super_bitmap = 2131755497;
	public static int DzPrinter_support_trade_names = 2131755498;
	public static int DzPrinter_trigger_usb_only_visible = 2131755499;
	public static int DzPrinter_unrestricted_trade_names = 2131755500;
	/**
	 * Lowercase-prefixed names begin here, after every Dz name, because 'D' (68) sorts before 'a'
	 * (97). No field holds the sixteen values from 2131755501 through 2131755516. The abc run
	 * covers 2131755517 through 2131755543, which is twenty-seven fields, and
	 * about_us_web_page_url continues it at 2131755544.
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
	public static int about_us_web_page_url = 2131755544;
	/**
	 * From here the numbering is sparse: after 2131755544 the next value is 2131755548, so three
	 * numbers go unused. This field and the next three are consecutive, 2131755548 through
	 * 2131755551. Below this point runs are short, so read each id by name and do not compute it
	 * from a neighbour.
	 */
	public static int agreement_register_web_page_url = 2131755548;
	public static int agreement_web_page_url = 2131755549;
	public static int agreement_web_page_url_en = 2131755550;
	public static int agreement_web_privacy_page_url = 2131755551;
	/**
	 * Two values, 2131755552 and 2131755553, are skipped. This field, app_name_upload and app_no
	 * are consecutive at 2131755554 through 2131755556; app_name sorts first because it is a
	 * prefix of app_name_upload.
	 */
	public static int app_name = 2131755554;
	public static int app_name_upload = 2131755555;
	public static int app_no = 2131755556;
	/**
	 * At 2131755568, skipping the eleven values 2131755557 through 2131755567.
	 */
	public static int contact_us_web_page_url = 2131755568;
	/**
	 * At 2131755583, skipping the fourteen values 2131755569 through 2131755582.
	 */
	public static int dzp_label_name1 = 2131755583;
	/**
	 * The widest gap in the lowercase section before the last run: 2131755584 through 2131755774
	 * are unused, which is 191 values.
	 */
	public static int isFirstStart = 2131755775;
	/**
	 * At 2131755853, after 77 unused values. It sorts before no_qq_app because 'M' (77) comes
	 * before '_' (95). The next two fields follow at 2131755854 and 2131755855.
	 */
	public static int noMapApplication = 2131755853;
	public static int no_qq_app = 2131755854;
	public static int no_wechat_app = 2131755855;
	/**
	 * Five values, 2131755856 through 2131755860, are skipped. This field and open_wechat_failed
	 * are consecutive at 2131755861 and 2131755862.
	 */
	public static int open_qq_failed = 2131755861;
	public static int open_wechat_failed = 2131755862;
	/**
	 * At 2131755890, after the 27 unused values 2131755863 through 2131755889.
	 */
	public static int search_menu_title = 2131755890;
	/**
	 * At 2131755901, after ten unused values.
	 */
	public static int status_bar_notification_info_overflow = 2131755901;
	/**
	 * At 2131755904, after 2131755902 and 2131755903 go unused. This is a separate field from
	 * DzLabelEditor_str_close (2131755464); the two share a suffix but carry different numbers, so
	 * they cannot be used in place of each other.
	 */
	public static int str_close = 2131755904;
	/**
	 * At 2131755908, skipping three values; str_enquirement follows at 2131755909.
	 */
	public static int str_empty = 2131755908;
	public static int str_enquirement = 2131755909;
	/**
	 * At 2131755913, after three unused values. str_mm follows at 2131755914, because str_m is its
	 * prefix and so sorts first.
	 */
	public static int str_m = 2131755913;
	/**
	 * Distinct from DzLabelEditor_str_mm (2131755465): the suffix is the same but the id is not.
	 */
	public static int str_mm = 2131755914;
	/**
	 * At 2131755916, skipping one value. str_no (2131755917) sorts before str_normal (2131755918)
	 * because it is a prefix of it.
	 */
	public static int str_name = 2131755916;
	public static int str_no = 2131755917;
	public static int str_normal = 2131755918;
	/**
	 * At 2131755920, skipping 2131755919.
	 */
	public static int str_search = 2131755920;
	/**
	 * At 2131755923, skipping two values; str_usb follows at 2131755924.
	 */
	public static int str_stop = 2131755923;
	public static int str_usb = 2131755924;
	/**
	 * At 2131755927, skipping two values; str_yes at 2131755928 is the highest value before the
	 * final run.
	 */
	public static int str_value = 2131755927;
	public static int str_yes = 2131755928;
	/**
	 * The final run starts at 2131756216, after the 287 values 2131755929 through 2131756215 go
	 * unused. Its fourteen fields, the same count as the DzCommon_language names above, run with
	 * no break to 2131756229. The last is weida_dzcommon_international_language_vietnamese, the
	 * highest value in the class.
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
	public static int weida_dzcommon_international_language_vietnamese = 2131756229;
}

/*
 * Holds a flat table of public static int IDs that other code reads as ViewIds.name. Most entries
 * are integer literals, listed by name in character-code order (uppercase before underscore before
 * lowercase), with values that rise down the list. A shorter trailing group copies its values from
 * the nested id class of the imported R class when ViewIds is initialized. There are no methods,
 * and no field is final, so the fields are shared mutable state. A write through any one of them
 * is seen by every later reader, and none of them is a compile-time constant.
 */
package app.resource2;

import com.syrovia.weida_label.R;

/**
 * Declared abstract, so new ViewIds() does not compile; every member is static and is reached
 * through the class name. Because the fields are not final, case ViewIds.btn_print: is rejected in
 * a switch, since case labels need constant expressions. Callers therefore compare an ID against
 * these fields with if/else chains. For the same reason the compiler does not copy the values into
 * calling code: every use reads the current field value at run time.
 */
public abstract class ViewIds {
  /**
   * Uppercase names sort ahead of all lowercase ones in character-code order, so this uppercase
   * run holds the smallest literals. BOTTOM_END, at 2131296257, is the lowest literal in the
   * class, and BOTTOM_START follows it at 2131296258.
   */
  public static int BOTTOM_END=      2131296257;
  public static int BOTTOM_START=      2131296258;
  /**
   * Bottom (2131296259) and the lowercase bottom further down (2131296368) are two distinct fields
   * with distinct values, because Java names are case-sensitive. The same holds for Center/center,
   * Left/left, Right/right, Top/top and Stretch/stretch. In each pair the case of the first letter
   * decides which ID is read.
   */
  public static int Bottom=    2131296259;
  /**
   * The literal jumps from 2131296259 on Bottom to 2131296261 here, and no field in this class
   * holds 2131296260. Gaps like this recur through the list, so a loop or array index over these
   * values cannot assume they are consecutive.
   */
  public static int Center=    2131296261;
  public static int Left=      2131296263;
  /**
   * Left sits at 2131296263 and NO_DEBUG at 2131296265, one more skipped number. NO_DEBUG,
   * SHOW_ALL, SHOW_PATH and SHOW_PROGRESS are plain ints like every other entry; nothing in this
   * class attaches behaviour to them.
   */
  public static int NO_DEBUG=          2131296265;
  public static int Right=     2131296266;
  public static int SHOW_ALL=          2131296268;
  public static int SHOW_PATH=         2131296269;
  public static int SHOW_PROGRESS=     2131296270;
  /**
   * Stretch (2131297099 is its lowercase twin's value; Stretch itself is 2131296272) shows the
   * same case rule as Bottom. Reading ViewIds.stretch where Stretch was meant yields a number more
   * than eight hundred higher.
   */
  public static int Stretch=           2131296272;
  public static int TOP_END=           2131296273;
  public static int TOP_START=         2131296274;
  /**
   * Top, at 2131296275, is the last uppercase-led name. The next literal, about_us_page_container,
   * is 2131296276, so the rising numbering carries straight across from uppercase to lowercase
   * names with no gap.
   */
  public static int Top=       2131296275;
  public static int about_us_page_container=   2131296276;
  public static int accelerate=        2131296277;
  public static int accessibility_action_clickable_span=      2131296278;
  /**
   * The numbered series runs from 0 to 31 but is ordered by text, not by number. _1 is 2131296280,
   * _10 is 2131296281 and _2 is 2131296291. The ID for action n therefore cannot be computed as
   * accessibility_custom_action_0 plus n; each one has to be read from its own named field.
   */
  public static int accessibility_custom_action_0=            2131296279;
  public static int accessibility_custom_action_1=            2131296280;
  public static int accessibility_custom_action_10=           2131296281;
  public static int accessibility_custom_action_11=           2131296282;
  public static int accessibility_custom_action_12=           2131296283;
  public static int accessibility_custom_action_13=           2131296284;
  public static int accessibility_custom_action_14=           2131296285;
  public static int accessibility_custom_action_15=           2131296286;
  public static int accessibility_custom_action_16=           2131296287;
  public static int accessibility_custom_action_17=           2131296288;
  public static int accessibility_custom_action_18=           2131296289;
  public static int accessibility_custom_action_19=           2131296290;
  /**
   * This entry sorts after _19 because the character 2 comes after every name beginning with 1.
   * Its value, 2131296291, is eleven above _1 (2131296280) rather than one, since _10 to _19
   * occupy 2131296281 to 2131296290 in between.
   */
  public static int accessibility_custom_action_2=            2131296291;
  public static int accessibility_custom_action_20=           2131296292;
  public static int accessibility_custom_action_21=           2131296293;
  public static int accessibility_custom_action_22=           2131296294;
  public static int accessibility_custom_action_23=           2131296295;
  public static int accessibility_custom_action_24=           2131296296;
  public static int accessibility_custom_action_25=           2131296297;
  public static int accessibility_custom_action_26=           2131296298;
  public static int accessibility_custom_action_27=           2131296299;
  public static int accessibility_custom_action_28=           2131296300;
  public static int accessibility_custom_action_29=           2131296301;
  public static int accessibility_custom_action_3=            2131296302;
  public static int accessibility_custom_action_30=           2131296303;
  public static int accessibility_custom_action_31=           2131296304;
  public static int accessibility_custom_action_4=            2131296305;
  public static int accessibility_custom_action_5=            2131296306;
  public static int accessibility_custom_action_6=            2131296307;
  public static int accessibility_custom_action_7=            2131296308;
  public static int accessibility_custom_action_8=            2131296309;
  /**
   * This is the last entry of the numbered series. Counting _0 through _31 gives 32 fields that
   * together cover 2131296279 to 2131296310 with no gaps, even though their text order scatters
   * the suffix numbers.
   */
  public static int accessibility_custom_action_9=            2131296310;
  public static int action_bar=                 2131296311;
  public static int action_bar_activity_content=              2131296312;
  public static int action_bar_container=                     2131296313;
  public static int action_bar_root=                          2131296314;
  public static int action_bar_spinner=                       2131296315;
  public static int action_bar_subtitle=                      2131296316;
  public static int action_bar_title=                         2131296317;
  /**
   * action_container (2131296318) and action_context_bar (2131296319) are neighbours only because
   * their spelling sorts them together. Value order says nothing about which views belong to the
   * same layout.
   */
  public static int action_container=       2131296318;
  public static int action_context_bar=                       2131296319;
  public static int action_divider=       2131296320;
  public static int action_image=       2131296321;
  public static int action_menu_divider=                      2131296322;
  public static int action_menu_presenter=                    2131296323;
  public static int action_mode_bar=                          2131296324;
  public static int action_mode_bar_stub=                     2131296325;
  public static int action_mode_close_button=                 2131296326;
  public static int action_text=                2131296327;
  public static int actions=                    2131296328;
  public static int activity_chooser_view_content=            2131296329;
  public static int add=  2131296330;
  public static int alertButtonListView=  2131296331;
  public static int alertTitle= 2131296332;
  public static int aligned= 2131296333;
  /**
   * and (2131296336) follows aligned (2131296333), leaving 2131296334 and 2131296335 held by no
   * field here. This is an ordinary field name: and is not a Java keyword, so it compiles as
   * written.
   */
  public static int and= 2131296336;
  public static int animateToEnd=             2131296337;
  public static int animateToStart=           2131296338;
  public static int appIcon=    2131296339;
  public static int appName=  2131296340;
  public static int app_version=        2131296341;
  public static int arc= 2131296342;
  public static int asConfigured=       2131296343;
  public static int ast_alert_item=     2131296344;
  public static int astv_message=       2131296345;
  public static int async=     2131296346;
  public static int auto=    2131296347;
  public static int autoComplete=          2131296348;
  public static int autoCompleteToEnd=     2131296349;
  public static int autoCompleteToStart=   2131296350;
  public static int auto_focus=      2131296351;
  public static int back_img_in=        2131296352;
  public static int back_layout=        2131296353;
  /**
   * back_layout_landscape (2131296354) sits one above back_layout (2131296353). The two never
   * share a value, so code has to choose explicitly which of the two names it reads.
   */
  public static int back_layout_landscape=      2131296354;
  public static int back_view=      2131296355;
  public static int background_splash=      2131296356;
  public static int barrier=  2131296357;
  public static int baseline= 2131296358;
  public static int battery_charging=   2131296359;
  public static int battery_not_charging=     2131296360;
  public static int beginLayout=        2131296361;
  /**
   * bg_layout jumps to 2131296364 from beginLayout's 2131296361, leaving two numbers with no
   * field. beginLayout sorts first because the capital L comes before the underscore in
   * character-code order.
   */
  public static int bg_layout=  2131296364;
  public static int bg_view=  2131296365;
  public static int blocking=    2131296366;
  public static int bluetooth_switcher_view=    2131296367;
  public static int bottom=   2131296368;
  public static int bottomLayout=       2131296369;
  public static int bounce=     2131296370;
  /**
   * btnCancel (2131296371), btn_cancel (2131296376), cancel_button (2131296405) and tv_cancel
   * (2131297255) are four separate fields. Similar names never imply equal values, so replacing
   * one with another selects a different ID.
   */
  public static int btnCancel=  2131296371;
  public static int btnSubmit=  2131296372;
  public static int btn_add_col=        2131296373;
  public static int btn_add_row=        2131296374;
  public static int btn_button= 2131296375;
  public static int btn_cancel= 2131296376;
  public static int btn_change= 2131296377;
  public static int btn_change_type_cell=     2131296378;
  public static int btn_close=  2131296379;
  public static int btn_delete_col=     2131296380;
  public static int btn_delete_row=     2131296381;
  public static int btn_disconnect_view=    2131296382;
  public static int btn_flash=  2131296383;
  public static int btn_flash_img=      2131296384;
  public static int btn_flash_txt=      2131296385;
  public static int btn_img=    2131296386;
  public static int btn_import_font=    2131296387;
  public static int btn_insert_col=     2131296388;
  public static int btn_insert_row=     2131296389;
  public static int btn_login=  2131296390;
  public static int btn_merge_cell=     2131296391;
  public static int btn_more_view=      2131296392;
  public static int btn_print=  2131296393;
  public static int btn_print_layout=      2131296394;
  public static int btn_printer_light=      2131296395;
  /**
   * btn_search (2131296396) and btn_search_View (2131296397) differ only by the suffix with a
   * capital V. Each resolves to its own number and must be used exactly as spelled.
   */
  public static int btn_search=       2131296396;
  public static int btn_search_View=      2131296397;
  public static int btn_select_all_cells=       2131296398;
  public static int btn_select_parent_table=      2131296399;
  public static int btn_split_cell=       2131296400;
  public static int btn_text=    2131296401;
  public static int buttonName=    2131296402;
  public static int buttonPanel=    2131296403;
  public static int cancel_button=      2131296405;
  public static int cancel_view=      2131296406;
  public static int center=   2131296407;
  /**
   * chain (2131296410) follows center (2131296407), so 2131296408 and 2131296409 belong to no
   * field here. The center in this position is the lowercase partner of Center from the uppercase
   * run.
   */
  public static int chain=  2131296410;
  public static int checkScanResult=  2131296412;
  public static int checkbox=   2131296413;
  /**
   * checked (2131296414) and unchecked (2131297291) are far apart because unchecked sorts under u.
   * Their numbers carry no pairing; only the names link them.
   */
  public static int checked= 2131296414;
  public static int chip=     2131296415;
  public static int chip1=      2131296416;
  public static int chip2=      2131296417;
  public static int chip3=      2131296418;
  public static int chip_group=   2131296419;
  public static int choose_template_item_container=       2131296420;
  public static int choose_template_tag=      2131296421;
  public static int chronometer=  2131296422;
  public static int circle_center=  2131296423;
  public static int clear_text=   2131296424;
  public static int clear_view=   2131296425;
  public static int clockwise=  2131296428;
  public static int color_view= 2131296430;
  public static int confirm_button=       2131296431;
  public static int confirm_view=         2131296432;
  public static int connect_time_view=        2131296433;
  public static int container=          2131296434;
  public static int container_content=          2131296435;
  public static int content=  2131296436;
  public static int contentLayout=        2131296437;
  public static int contentPanel=               2131296438;
  public static int content_container=            2131296439;
  public static int contiguous=       2131296440;
  public static int coordinator=      2131296441;
  /**
   * cos and, further down, sin are plain field names. Their values, 2131296442 and 2131297071,
   * have nothing to do with the Math functions of the same names.
   */
  public static int cos=2131296442;
  public static int counterclockwise=                 2131296443;
  public static int courseItemList=          2131296444;
  public static int csv=2131296445;
  public static int custom=         2131296446;
  public static int customPanel=                2131296447;
  public static int cut=2131296448;
  public static int data_file_item_view=      2131296449;
  public static int data_file_name=   2131296450;
  public static int data_file_size=   2131296451;
  public static int data_item_recycler=       2131296452;
  public static int data_item_view=   2131296453;
  public static int data_recyclerview=        2131296454;
  public static int data_sheet_title=         2131296455;
  public static int date_picker_actions=        2131296456;
  public static int day=  2131296457;
  public static int decelerate=                 2131296458;
  public static int decelerateAndComplete=      2131296459;
  public static int decode=                     2131296460;
  public static int decode_bitmap=              2131296461;
  public static int decode_failed=              2131296462;
  public static int decode_succeeded=           2131296463;
  public static int decor_content_parent=      2131296464;
  public static int default_activity_button=    2131296465;
  public static int deltaRelative=              2131296466;
  /**
   * design_bottom_sheet (2131296468) follows deltaRelative (2131296466), so 2131296467 is held by
   * no field in this class.
   */
  public static int design_bottom_sheet=        2131296468;
  public static int design_menu_item_action_area=             2131296469;
  public static int design_menu_item_action_area_stub=        2131296470;
  public static int design_menu_item_text=    2131296471;
  public static int design_navigation_view=     2131296472;
  public static int dialog_button=    2131296473;
  public static int dialog_image_download=      2131296474;
  public static int dialog_image_refresh=       2131296475;
  public static int dialog_image_view=      2131296476;
  public static int dialog_message=   2131296477;
  public static int dialog_negative=    2131296478;
  public static int dialog_positive=    2131296479;
  public static int dialog_rotate_img=      2131296480;
  public static int dialog_shown_layout=        2131296481;
  public static int dialog_sure_btn=    2131296482;
  /**
   * dialog_tilte (2131296483) and dialog_title (2131296485) are two different fields two apart.
   * Each is used as spelled, and reading one where the other is meant gives a different ID.
   * dialog_tip_conent likewise stands as its own name.
   */
  public static int dialog_tilte=   2131296483;
  public static int dialog_tip_conent=      2131296484;
  public static int dialog_title=   2131296485;
  public static int dialog_view=    2131296486;
  /**
   * Five numbers, 2131296487 to 2131296491, lie between dialog_view (2131296486) and disjoint
   * (2131296492) without any field. This is the widest gap so far in the literal run.
   */
  public static int disjoint=   2131296492;
  public static int download=   2131296493;
  public static int download_progress_view=   2131296494;
  public static int download_text_view=   2131296495;
  public static int dragDown=           2131296496;
  public static int dragEnd=                    2131296497;
  public static int dragLeft=                   2131296498;
  public static int dragRight=                  2131296499;
  public static int dragStart=                  2131296500;
  public static int dragUp=           2131296501;
  public static int dropdown_menu=          2131296502;
  public static int dzview_progressbar=   2131296503;
  public static int dzview_progresscon=   2131296504;
  public static int dzview_progresshint=    2131296505;
  public static int easeIn=             2131296506;
  public static int easeInOut=          2131296507;
  public static int easeOut=            2131296508;
  public static int edit_query=           2131296509;
  public static int edit_search=    2131296510;
  public static int edittext_view=    2131296511;
  public static int elastic=            2131296512;
  public static int element_working_view=   2131296513;
  public static int emptyImage=         2131296514;
  public static int emptyText=          2131296515;
  public static int empty_view=         2131296516;
  public static int end=      2131296517;
  public static int endToStart=               2131296518;
  public static int enhance_tab_view=             2131296519;
  /**
   * errorMessageLayout (2131296522) follows enhance_tab_view (2131296519), skipping 2131296520 and
   * 2131296521.
   */
  public static int errorMessageLayout=       2131296522;
  public static int error_view=         2131296523;
  public static int et_net_data_api=    2131296524;
  public static int et_register_1=      2131296525;
  public static int et_register_2=      2131296526;
  public static int et_register_3=      2131296527;
  public static int et_search=      2131296528;
  public static int excel_bgb_view=   2131296529;
  public static int execute_delay=      2131296530;
  public static int expand_activities_button=       2131296532;
  public static int expanded_menu=      2131296533;
  public static int fade=   2131296534;
  public static int fill=     2131296535;
  public static int filled=     2131296538;
  public static int first_column_item=    2131296539;
  public static int first_item=   2131296540;
  /**
   * fixed (2131296542) and mode_fixed (2131296858) are unrelated by value. A shared word in two
   * names does not make their IDs equal.
   */
  public static int fixed=      2131296542;
  public static int fl_data_type_layout=      2131296543;
  public static int fl_layout=      2131296544;
  public static int flash_light_layout=      2131296545;
  public static int flash_light_ll=   2131296546;
  public static int flash_light_text=   2131296547;
  public static int flip=     2131296548;
  public static int floating=     2131296549;
  public static int flowlayout=   2131296550;
  public static int font_item_view=   2131296551;
  public static int forever=      2131296552;
  public static int fragment_container_view_tag=          2131296553;
  public static int fram_all_view=      2131296554;
  public static int frame_data_view=    2131296555;
  public static int full=   2131296556;
  public static int fullscreen=       2131296557;
  public static int gallery_Layout=         2131296558;
  public static int gallery_Layout_landscape=      2131296559;
  public static int ghost_view=                               2131296560;
  public static int ghost_view_holder=      2131296561;
  public static int gird_button_text=       2131296562;
  public static int glide_custom_view_target_tag=             2131296563;
  public static int gone=    2131296564;
  /**
   * grid (2131296567) follows gone (2131296564), with 2131296565 and 2131296566 held by no field
   * here.
   */
  public static int grid=     2131296567;
  public static int group_divider=    2131296568;
  public static int guide_listview=       2131296571;
  public static int guide_title_view=       2131296572;
  public static int guideline=  2131296573;
  public static int header_title=     2131296574;
  public static int home= 2131296576;
  /**
   * honorRequest (2131296578) and ignoreRequest (2131296589) are separate IDs. home (2131296576)
   * to honorRequest leaves 2131296577 unassigned in this class.
   */
  public static int honorRequest=                             2131296578;
  public static int hour=   2131296579;
  public static int hs_color_view=      2131296580;
  public static int hsv_data_item_layout=     2131296581;
  public static int icon=       2131296582;
  public static int icon_back=    2131296583;
  public static int icon_begin=   2131296584;
  public static int icon_connect_type=      2131296585;
  public static int icon_group=   2131296586;
  /**
   * ignore (2131296588) follows icon_group (2131296586), so 2131296587 is skipped.
   */
  public static int ignore=   2131296588;
  public static int ignoreRequest=                            2131296589;
  public static int image=      2131296590;
  public static int imageLayout=        2131296591;
  /**
   * imageView (2131296592), image_view (2131296602) and imgView (2131296607) are three separate
   * fields. The capital V sorts before the underscore in character-code order, which is why
   * imageView comes ahead of image_bottom.
   */
  public static int imageView=   2131296592;
  public static int image_bottom=   2131296593;
  public static int image_clear=      2131296594;
  public static int image_delete_icon=    2131296595;
  public static int image_downloading=      2131296596;
  public static int image_file_icon=    2131296597;
  public static int image_first=        2131296598;
  public static int image_layout=       2131296599;
  public static int image_second=       2131296600;
  public static int image_top=  2131296601;
  public static int image_view=                   2131296602;
  /**
   * image_view_1 to image_view_4 take the consecutive values 2131296603 to 2131296606. With
   * single-digit suffixes, text order and number order agree, unlike the
   * accessibility_custom_action series where two-digit suffixes break that.
   */
  public static int image_view_1=       2131296603;
  public static int image_view_2=       2131296604;
  public static int image_view_3=       2131296605;
  public static int image_view_4=       2131296606;
  public static int imgView=    2131296607;
  public static int img_add=          2131296608;
  public static int img_btn=    2131296609;
  public static int img_curr_font=    2131296610;
  public static int img_delete= 2131296611;
  public static int img_download=     2131296612;
  public static int img_first=        2131296613;
  public static int img_font=         2131296614;
  public static int img_item_printer_rssi=    2131296615;
  public static int img_last=         2131296616;
  public static int img_logo=         2131296617;
  public static int img_minus= 2131296618;
  public static int img_multiple=       2131296619;
  public static int img_redo=       2131296620;
  public static int img_scan=   2131296621;
  public static int img_select= 2131296622;
  public static int img_svg=      2131296623;
  public static int img_switcher=       2131296624;
  public static int img_undo=   2131296625;
  public static int import_file=       2131296626;
  public static int info= 2131296627;
  public static int invisible=      2131296628;
  public static int inward=     2131296629;
  public static int ioslv_divider=    2131296630;
  public static int ioslv_footer_hint=    2131296631;
  public static int ioslv_footer_sep=    2131296632;
  public static int ioslv_header_hint=    2131296633;
  public static int ioslv_header_sep=    2131296634;
  public static int italic=     2131296635;
  public static int itemLayout=     2131296636;
  public static int item_button=    2131296637;
  public static int item_connect=    2131296638;
  /**
   * item_label_delete, item_label_name, item_label_root, item_label_share and item_label_title are
   * literals here (2131296639 to 2131296643). item_label_more, item_label_orientation and
   * item_label_upload come from R.id in the trailing block, so one name family draws on two
   * sources.
   */
  public static int item_label_delete=    2131296639;
  public static int item_label_name=      2131296640;
  public static int item_label_root=      2131296641;
  public static int item_label_share=    2131296642;
  public static int item_label_title=    2131296643;
  public static int item_permission=  2131296644;
  public static int item_printer_common=  2131296645;
  public static int item_scan_name=    2131296646;
  public static int item_touch_helper_previous_elevation=  2131296647;
  public static int item_view=   2131296648;
  public static int ivFlash=      2131296649;
  public static int ivScan=        2131296650;
  public static int iv_busy_animation=    2131296651;
  public static int iv_busy_cancel=       2131296652;
  public static int iv_checkable=     2131296653;
  public static int iv_clear=     2131296654;
  public static int iv_container=    2131296655;
  public static int iv_pageend=         2131296656;
  public static int iv_pageleft=        2131296657;
  public static int iv_pageright=       2131296658;
  public static int iv_pagestart=       2131296659;
  public static int iv_rssi=      2131296660;
  public static int iv_top_divider=     2131296661;
  public static int iv_value_edit=     2131296662;
  public static int iv_value_hint=    2131296663;
  public static int jumpToEnd=        2131296664;
  public static int jumpToStart=      2131296665;
  public static int juxing=     2131296666;
  public static int labelName=    2131296667;
  /**
   * labelView (2131296668) and label_view (2131296683) are distinct. In the same way,
   * labelview_editor (2131296688) is not label_view_editor (2131296684); every variant in casing
   * or underscores is its own field.
   */
  public static int labelView=    2131296668;
  public static int labelView_working_view=    2131296669;
  public static int label_bgimg_btn_icon=      2131296670;
  public static int label_bgimg_btn_text=       2131296671;
  public static int label_bgimg_btn_view=        2131296672;
  public static int label_bottom_view1=   2131296673;
  public static int label_details_close=    2131296674;
  public static int label_details_content=      2131296675;
  public static int label_details_title=    2131296676;
  public static int label_excel_btn_icon=     2131296677;
  public static int label_excel_btn_layout=      2131296678;
  public static int label_excel_btn_text=       2131296679;
  public static int label_height_view=      2131296680;
  public static int label_height_view_mm=     2131296681;
  /**
   * label_title_size (2131296682) and lable_title_size (2131296689) are separate fields seven
   * apart. Each keeps its own spelling and value.
   */
  public static int label_title_size=        2131296682;
  public static int label_view=        2131296683;
  public static int label_view_editor=      2131296684;
  public static int label_width_view=       2131296685;
  public static int label_width_view_mm=     2131296686;
  public static int labeled=     2131296687;
  public static int labelview_editor=        2131296688;
  public static int lable_title_size=           2131296689;
  public static int language_list=          2131296690;
  public static int layout=    2131296691;
  public static int layout_add=      2131296692;
  public static int layout_agreement_view=            2131296693;
  public static int layout_color_view=      2131296694;
  public static int layout_delete_btn=      2131296695;
  public static int layout_delete_edit=             2131296696;
  public static int layout_edit_btn=     2131296697;
  public static int layout_editor_label_name=         2131296698;
  public static int layout_first=    2131296699;
  public static int layout_font_list=       2131296700;
  public static int layout_import_font=          2131296701;
  public static int layout_insert_view=      2131296702;
  public static int layout_last=      2131296703;
  public static int layout_minus=      2131296704;
  public static int layout_move_cell_view=          2131296705;
  public static int layout_move_view=    2131296706;
  public static int layout_param_list_view=        2131296707;
  public static int layout_param_view=      2131296708;
  public static int layout_printer_state=          2131296709;
  public static int layout_register_reset=        2131296710;
  public static int layout_search_label_accurate=        2131296711;
  public static int layout_set_num=        2131296712;
  public static int left=     2131296713;
  /**
   * leftToRight (2131296714) sorts before left_bottom and left_top because the capital T comes
   * before the underscore. Its value is one above left (2131296713).
   */
  public static int leftToRight=      2131296714;
  public static int left_bottom=    2131296715;
  public static int left_top=   2131296716;
  public static int line=         2131296717;
  public static int line1=       2131296718;
  public static int line3=       2131296719;
  public static int line_bottom=        2131296720;
  public static int line_top=   2131296721;
  public static int linear=2131296722;
  public static int linearLayout=   2131296723;
  public static int linear_item_border=      2131296724;
  /**
   * listMode (2131296725) sorts before list_about_us, for the same capital-before-underscore
   * reason as leftToRight.
   */
  public static int listMode=2131296725;
  public static int list_about_us=                        2131296726;
  public static int list_editor_param=              2131296727;
  public static int list_item=                    2131296728;
  public static int list_item_checkbox=                   2131296729;
  public static int list_item_gird_button=        2131296730;
  public static int list_item_name=           2131296731;
  public static int list_labels=                  2131296732;
  public static int list_layout=        2131296733;
  public static int list_view=            2131296734;
  /**
   * listitem_button_1 to listitem_button_4 run 2131296735 to 2131296738. listitem_name1 to
   * listitem_name4 likewise run 2131296745 to 2131296748, directly after plain listitem_name
   * (2131296744).
   */
  public static int listitem_button_1=           2131296735;
  public static int listitem_button_2=           2131296736;
  public static int listitem_button_3=           2131296737;
  public static int listitem_button_4=            2131296738;
  public static int listitem_icon_begin=      2131296739;
  public static int listitem_icon_check=        2131296740;
  public static int listitem_icon_end=          2131296741;
  public static int listitem_icon_value=        2131296742;
  public static int listitem_managerPassword=        2131296743;
  public static int listitem_name=    2131296744;
  public static int listitem_name1=   2131296745;
  public static int listitem_name2=   2131296746;
  public static int listitem_name3=   2131296747;
  public static int listitem_name4=   2131296748;
  public static int listitem_noPhone=       2131296749;
  public static int listitem_phone=     2131296750;
  public static int listitem_publicVisit=         2131296751;
  public static int listitem_required=      2131296752;
  public static int listitem_seekbar=         2131296753;
  public static int listitem_segment=       2131296754;
  public static int listitem_sep=     2131296755;
  public static int listitem_sep_2=   2131296756;
  public static int listitem_sep_3=   2131296757;
  public static int listitem_sep_4=   2131296758;
  /**
   * listitem_separate (2131296759) is a separate field from listitem_sep (2131296755) and its
   * numbered forms _2 to _4 (2131296756 to 2131296758).
   */
  public static int listitem_separate= 2131296759;
  public static int listitem_status=           2131296760;
  public static int listitem_stepper=   2131296761;
  public static int listitem_switcher=    2131296762;
  public static int listitem_value=      2131296763;
  public static int listviewLayout=          2131296764;
  public static int listview_item=             2131296765;
  public static int listview_item_line1= 2131296766;
  public static int listview_item_line2= 2131296767;
  public static int listview_title=           2131296768;
  public static int listview_title_icon=           2131296769;
  public static int listview_title_name=           2131296770;
  public static int ll_data_sheet=          2131296771;
  public static int ll_data_view=           2131296772;
  public static int ll_editor_params_view=              2131296773;
  public static int ll_item_view=            2131296774;
  public static int ll_label=        2131296775;
  public static int ll_logo_title_view=            2131296776;
  public static int ll_seekbar_layout=  2131296777;
  public static int ll_switcher_layout=     2131296778;
  public static int ll_top=             2131296779;
  public static int ll_user_title_view=            2131296780;
  public static int loAlertButtons=          2131296781;
  public static int loAlertHeader=       2131296782;
  /**
   * The location_ names are ordered by spelling, not by any on-screen arrangement. For example,
   * location_table_add_column (2131296801) and location_table_add_row (2131296802) are adjacent
   * only because their text sorts together.
   */
  public static int location_align_horizontal_center= 2131296783;
  public static int location_align_horizontal_gap=  2131296784;
  public static int location_align_horizontal_left=  2131296785;
  public static int location_align_horizontal_right=  2131296786;
  public static int location_align_vertical_bottom=  2131296787;
  public static int location_align_vertical_center= 2131296788;
  public static int location_align_vertical_gap=  2131296789;
  public static int location_align_vertical_top=  2131296790;
  public static int location_bottom=    2131296791;
  public static int location_fill=              2131296792;
  public static int location_horizontal_center= 2131296793;
  /**
   * location_last_page (2131296794) and location_next_page (2131296798) are four apart because
   * location_layer_bottom, location_layer_top and location_left sort between them.
   */
  public static int location_last_page= 2131296794;
  public static int location_layer_bottom=    2131296795;
  public static int location_layer_top=    2131296796;
  public static int location_left=  2131296797;
  public static int location_next_page= 2131296798;
  public static int location_right=    2131296799;
  public static int location_select_all=  2131296800;
  public static int location_table_add_column=  2131296801;
  public static int location_table_add_row=  2131296802;
  public static int location_table_delete_column=  2131296803;
  public static int location_table_delete_row=    2131296804;
  public static int location_table_insert_column=  2131296805;
  public static int location_table_insert_row=  2131296806;
  public static int location_table_merge_cell= 2131296807;
  public static int location_table_select_all_cell= 2131296808;
  public static int location_table_select_table=  2131296809;
  public static int location_table_split_cell= 2131296810;
  public static int location_top= 2131296811;
  public static int location_vertical_center= 2131296812;
  public static int login_factory=        2131296813;
  public static int login_login= 2131296814;
  public static int login_name= 2131296815;
  public static int login_password=       2131296816;
  public static int logo_list_container= 2131296817;
  public static int logo_title= 2131296818;
  public static int logo_title_text=       2131296819;
  public static int logo_title_view=          2131296820;
  public static int logo_view=           2131296821;
  public static int lv_group=    2131296822;
  public static int lv_listview= 2131296823;
  public static int lv_logo_group=    2131296824;
  public static int lv_logo_list=      2131296825;
  public static int lv_opt_container= 2131296826;
  /**
   * main_container_page is a literal (2131296827), while main_container_label_editor is copied
   * from R.id in the trailing block, so the main_container_ names draw on both sources.
   */
  public static int main_container_page=         2131296827;
  public static int main_more=      2131296828;
  public static int main_new=2131296829;
  public static int main_print=     2131296830;
  public static int main_save=2131296831;
  public static int main_template=      2131296832;
  public static int margin=           2131296833;
  public static int masked=                     2131296834;
  public static int material_clock_display=   2131296835;
  public static int material_clock_face=                    2131296836;
  public static int material_clock_hand=      2131296837;
  public static int material_clock_period_am_button=        2131296838;
  public static int material_clock_period_pm_button=        2131296839;
  public static int material_clock_period_toggle=           2131296840;
  public static int material_hour_text_input=                       2131296841;
  public static int material_hour_tv=               2131296842;
  public static int material_label=             2131296843;
  public static int material_minute_text_input=     2131296844;
  public static int material_minute_tv=           2131296845;
  public static int material_textinput_timepicker= 2131296846;
  public static int material_timepicker_cancel_button=      2131296847;
  public static int material_timepicker_container=  2131296848;
  public static int material_timepicker_edit_text= 2131296849;
  public static int material_timepicker_mode_button=        2131296850;
  public static int material_timepicker_ok_button=          2131296851;
  public static int material_timepicker_view=       2131296852;
  public static int material_value_index= 2131296853;
  public static int message=   2131296854;
  public static int middle=      2131296855;
  public static int min=  2131296856;
  public static int mini=   2131296857;
  /**
   * mode_fixed (2131296858) and mode_scrollable (2131296859) are consecutive. The standalone fixed
   * and scrollable fields hold other values (2131296542 and 2131297036).
   */
  public static int mode_fixed=       2131296858;
  public static int mode_scrollable=                2131296859;
  public static int month=  2131296860;
  public static int month_grid=   2131296861;
  public static int month_navigation_bar=       2131296862;
  public static int month_navigation_fragment_toggle=         2131296863;
  public static int month_navigation_next=            2131296864;
  public static int month_navigation_previous=                2131296865;
  public static int month_title=    2131296866;
  public static int more_information_line= 2131296867;
  public static int motion_base=    2131296868;
  public static int move_hor_gap_view=          2131296869;
  public static int move_ver_gap_view=              2131296870;
  public static int mtrl_anchor_parent=                     2131296871;
  public static int mtrl_calendar_day_selector_frame=               2131296872;
  public static int mtrl_calendar_days_of_week=           2131296873;
  public static int mtrl_calendar_frame=              2131296874;
  public static int mtrl_calendar_main_pane=    2131296875;
  public static int mtrl_calendar_months=               2131296876;
  public static int mtrl_calendar_selection_frame=     2131296877;
  public static int mtrl_calendar_text_input_frame=           2131296878;
  public static int mtrl_calendar_year_selector_frame=      2131296879;
  public static int mtrl_card_checked_layer_id=       2131296880;
  public static int mtrl_child_content_container=           2131296881;
  public static int mtrl_internal_children_alpha_tag=                 2131296882;
  public static int mtrl_motion_snapshot_view=    2131296883;
  public static int mtrl_picker_fullscreen=    2131296884;
  public static int mtrl_picker_header=              2131296885;
  public static int mtrl_picker_header_selection_text=      2131296886;
  public static int mtrl_picker_header_title_and_selection=     2131296887;
  public static int mtrl_picker_header_toggle=     2131296888;
  public static int mtrl_picker_text_input_date=              2131296889;
  public static int mtrl_picker_text_input_range_end=         2131296890;
  public static int mtrl_picker_text_input_range_start=     2131296891;
  public static int mtrl_picker_title_text=    2131296892;
  public static int mtrl_view_tag_bottom_padding=          2131296893;
  public static int multiply=   2131296894;
  /**
   * mutiple_select_hor_view and mutiple_select_ver_view are used as spelled. Their values are
   * 2131296895 and 2131296896.
   */
  public static int mutiple_select_hor_view=         2131296895;
  public static int mutiple_select_ver_view=        2131296896;
  public static int myseekbar=   2131296897;
  public static int navigation_bar_item_icon_view=      2131296898;
  public static int navigation_bar_item_labels_group=   2131296899;
  public static int navigation_bar_item_large_label_view=       2131296900;
  public static int navigation_bar_item_small_label_view=       2131296901;
  public static int navigation_header_container=        2131296902;
  public static int negativeButton=               2131296903;
  /**
   * none (2131296906) follows negativeButton (2131296903), so 2131296904 and 2131296905 belong to
   * no field here.
   */
  public static int none=  2131296906;
  public static int normal=2131296907;
  public static int notification_background=      2131296908;
  public static int notification_main_column=           2131296909;
  public static int notification_main_column_container=     2131296910;
  public static int off= 2131296911;
  public static int on=   2131296912;
  public static int operation=    2131296913;
  public static int operation_layout=  2131296914;
  public static int option_ok=  2131296915;
  public static int option_scan=      2131296916;
  public static int options1= 2131296917;
  public static int options2= 2131296918;
  public static int options3= 2131296919;
  public static int optionspicker=      2131296920;
  public static int outline=     2131296921;
  public static int outmost_container=        2131296922;
  public static int outward=    2131296923;
  public static int packed=       2131296924;
  public static int padding_value_right=      2131296925;
  public static int pager_bar=                        2131296926;
  /**
   * pager_radio_cloud through pager_radio_param are literals running 2131296927 to 2131296935. The
   * other pager_radio_ names sit in the trailing R.id block.
   */
  public static int pager_radio_cloud=  2131296927;
  public static int pager_radio_data_csv=         2131296928;
  public static int pager_radio_data_excel=         2131296929;
  public static int pager_radio_data_net=          2131296930;
  public static int pager_radio_data_none=         2131296931;
  public static int pager_radio_data_pdf=         2131296932;
  public static int pager_radio_local=  2131296933;
  public static int pager_radio_location=     2131296934;
  public static int pager_radio_param=        2131296935;
  public static int parallax=           2131296936;
  /**
   * param_pager_bar (2131296937) is distinct from pager_bar (2131296926). Each must be read by its
   * own name.
   */
  public static int param_pager_bar=                    2131296937;
  public static int parent= 2131296938;
  public static int parentPanel=                2131296939;
  public static int parentRelative=       2131296940;
  public static int parent_matrix=             2131296941;
  public static int parent_view=          2131296942;
  public static int password_toggle=    2131296943;
  public static int path=   2131296944;
  public static int pathRelative=     2131296945;
  public static int pbar_container=     2131296946;
  /**
   * percent (2131296948) follows pbar_container (2131296946), skipping 2131296947.
   */
  public static int percent=    2131296948;
  public static int permission_name=  2131296949;
  public static int permission_status=                2131296950;
  public static int permission_tip=             2131296951;
  public static int photo_album_view=              2131296952;
  public static int pin=    2131296953;
  public static int popup_bottom_layout=    2131296954;
  public static int popup_view_back=      2131296955;
  public static int popup_view_root=      2131296956;
  public static int popup_view_view=      2131296957;
  public static int position=       2131296958;
  public static int positiveButton=       2131296959;
  public static int postLayout=     2131296960;
  public static int preview_view=         2131296961;
  public static int printProgress=        2131296962;
  public static int print_image=        2131296963;
  public static int print_listview=           2131296964;
  public static int printerLayout=    2131296965;
  public static int printer_name_view=          2131296966;
  public static int printer_power_left_view1=          2131296967;
  public static int printer_power_left_view2=        2131296968;
  public static int printer_power_left_view3=        2131296969;
  public static int printer_power_left_view4=        2131296970;
  public static int printer_power_right_view=     2131296971;
  public static int printer_status_view=          2131296972;
  public static int progressBar=                     2131296973;
  public static int progressLayout=  2131296974;
  public static int progress_circular=              2131296975;
  public static int progress_horizontal=            2131296976;
  public static int quit=       2131296977;
  public static int radio=    2131296978;
  /**
   * rcv_data_sheet (2131296980) follows radio (2131296978), skipping 2131296979.
   */
  public static int rcv_data_sheet=          2131296980;
  public static int rcv_grid_button=          2131296981;
  public static int rectangles=           2131296982;
  public static int recycler_alert=       2131296983;
  public static int recycler_content_list=                  2131296984;
  public static int recycler_editor_params=                 2131296985;
  public static int recycler_header_list=                   2131296986;
  public static int recycler_line_list=                   2131296987;
  public static int recycler_permission=              2131296988;
  public static int recycler_view= 2131296989;
  public static int refreshLayout=        2131296990;
  public static int resultList=     2131296991;
  public static int reverseSawtooth=               2131296992;
  public static int right=    2131296993;
  public static int rightToLeft=      2131296994;
  public static int right_bottom=    2131296995;
  public static int right_icon=     2131296996;
  public static int right_side=   2131296997;
  public static int right_top=2131296998;
  public static int rl_listview_item=       2131296999;
  /**
   * rounded holds 2131297000. The rising count simply continues past this round number, with
   * row_index_key one above at 2131297001.
   */
  public static int rounded=2131297000;
  public static int row_index_key=    2131297001;
  public static int rv_font_group=          2131297002;
  public static int rv_font_list=       2131297003;
  public static int rv_topbar=      2131297004;
  public static int save_non_transition_alpha=              2131297005;
  public static int save_overlay_view=                        2131297006;
  public static int sawtooth=           2131297007;
  public static int sb_search_label_accurate=  2131297008;
  public static int scale=   2131297009;
  public static int scanLayout=       2131297010;
  public static int scan_area=        2131297011;
  public static int scan_manual_input=        2131297012;
  public static int scan_middle_title_name= 2131297013;
  public static int scan_parent_view=       2131297014;
  public static int scan_tip=  2131297015;
  public static int scan_title=   2131297016;
  public static int scan_title_landscape=   2131297017;
  public static int scan_title_layout=     2131297018;
  public static int scankit_back_img_in_land= 2131297019;
  public static int scankit_decode= 2131297020;
  public static int scankit_decode_failed=    2131297021;
  public static int scankit_decode_succeeded= 2131297022;
  public static int scankit_img_btn_in_land= 2131297023;
  public static int scankit_launch_product_query= 2131297024;
  public static int scankit_quit= 2131297025;
  public static int scankit_restart_preview= 2131297026;
  public static int scankit_return_scan_result=     2131297027;
  public static int scankit_title_frame=    2131297028;
  public static int scankit_title_scan_land= 2131297029;
  public static int scankit_title_scan_land_level_two=     2131297030;
  public static int screen=     2131297031;
  /**
   * scrollIndicatorDown (2131297033) follows screen (2131297031), with 2131297032 held by no
   * field.
   */
  public static int scrollIndicatorDown=              2131297033;
  public static int scrollIndicatorUp=                2131297034;
  public static int scrollView=         2131297035;
  public static int scrollable=       2131297036;
  public static int search_badge=     2131297037;
  public static int search_bar=         2131297038;
  public static int search_button=  2131297039;
  public static int search_close_btn=   2131297040;
  public static int search_edit_frame=      2131297041;
  public static int search_empty_view=          2131297042;
  public static int search_go_btn=      2131297043;
  public static int search_history_title=     2131297044;
  public static int search_history_view=    2131297045;
  public static int search_mag_icon=                          2131297046;
  public static int search_nothing_tip_view=              2131297047;
  public static int search_plate=     2131297048;
  public static int search_src_text=    2131297049;
  public static int search_voice_btn=   2131297050;
  public static int searched_label_list=                2131297051;
  public static int second=     2131297052;
  public static int select_dialog_listview=               2131297053;
  public static int select_view=        2131297054;
  public static int selectd_view=         2131297055;
  public static int selected=       2131297056;
  public static int selected_view=        2131297057;
  public static int selection_type=       2131297058;
  public static int separate=   2131297059;
  public static int separateBottom=     2131297060;
  public static int setting_listview=       2131297061;
  public static int share=      2131297062;
  public static int sheet_title_preview=   2131297063;
  public static int shortcut=   2131297064;
  /**
   * shown_data_file_view (2131297068) follows shortcut (2131297064), leaving 2131297065 to
   * 2131297067 without a field.
   */
  public static int shown_data_file_view=   2131297068;
  public static int shown_result_view=    2131297069;
  public static int simple=     2131297070;
  public static int sin=2131297071;
  /**
   * slide (2131297073) follows sin (2131297071), skipping 2131297072.
   */
  public static int slide=      2131297073;
  public static int slidingmenumain=                  2131297074;
  public static int snackbar_action=    2131297075;
  public static int snackbar_text=    2131297076;
  /**
   * spacer (2131297079) follows snackbar_text (2131297076), skipping 2131297077 and 2131297078.
   */
  public static int spacer=       2131297079;
  public static int special_effects_controller_view_tag=    2131297080;
  public static int spline=              2131297081;
  public static int split_action_bar=   2131297082;
  public static int spread=       2131297083;
  public static int spread_inside=          2131297084;
  public static int square=             2131297085;
  public static int src_atop=     2131297086;
  public static int src_in=       2131297087;
  public static int src_over=     2131297088;
  public static int standard=   2131297089;
  public static int start=  2131297090;
  public static int startHorizontal=    2131297091;
  public static int startToEnd=         2131297092;
  public static int startVertical=      2131297093;
  public static int state_icon_view=            2131297094;
  public static int staticLayout=       2131297095;
  public static int staticPostLayout=   2131297096;
  public static int stepper_view=       2131297097;
  public static int stop=       2131297098;
  public static int stretch=     2131297099;
  public static int submenuarrow=     2131297100;
  public static int submit_area=            2131297101;
  public static int surfaceView=        2131297102;
  public static int tabLayout=          2131297103;
  public static int tabMode=      2131297104;
  public static int tab_item_indicator= 2131297105;
  public static int tab_item_text=                      2131297106;
  public static int table_listview=          2131297107;
  public static int table_view=        2131297108;
  /**
   * The thirteen tag_ names take the consecutive values 2131297109 to 2131297121, from
   * tag_accessibility_actions through tag_window_insets_animation_callback, with no gaps.
   */
  public static int tag_accessibility_actions=               2131297109;
  public static int tag_accessibility_clickable_spans=               2131297110;
  public static int tag_accessibility_heading=               2131297111;
  public static int tag_accessibility_pane_title=               2131297112;
  public static int tag_on_apply_window_listener=               2131297113;
  public static int tag_on_receive_content_listener=               2131297114;
  public static int tag_on_receive_content_mime_types=               2131297115;
  public static int tag_screen_reader_focusable=               2131297116;
  public static int tag_state_description=               2131297117;
  public static int tag_transition_group=               2131297118;
  public static int tag_unhandled_key_event_manager=               2131297119;
  public static int tag_unhandled_key_listeners=               2131297120;
  public static int tag_window_insets_animation_callback=               2131297121;
  public static int temp_list_cloud=        2131297122;
  public static int temp_pager=     2131297123;
  public static int temp_panel_cloud=      2131297124;
  public static int temp_panel_local=      2131297125;
  public static int temp_panel_login=      2131297126;
  public static int templateList=         2131297127;
  public static int template_local_list=        2131297128;
  public static int template_login_tip=        2131297129;
  public static int test_checkbox_android_button_tint=     2131297130;
  public static int test_checkbox_app_button_tint=         2131297131;
  public static int test_radiobutton_android_button_tint=  2131297132;
  public static int test_radiobutton_app_button_tint=      2131297133;
  public static int text=   2131297134;
  public static int text2=      2131297135;
  /**
   * textSpacerNoButtons (2131297137) follows text2 (2131297135), skipping 2131297136. textView
   * then jumps to 2131297141 after textSpacerNoTitle (2131297138).
   */
  public static int textSpacerNoButtons=               2131297137;
  public static int textSpacerNoTitle=               2131297138;
  public static int textView=     2131297141;
  public static int textView_barcode=         2131297142;
  public static int textView_image=         2131297143;
  public static int textView_qrcode=         2131297144;
  public static int textView_text=         2131297145;
  public static int text_bottom=        2131297146;
  public static int text_btn=     2131297147;
  public static int text_font=      2131297148;
  public static int text_input_end_icon=        2131297149;
  public static int text_input_error_icon=        2131297150;
  public static int text_input_start_icon=        2131297151;
  public static int textinput_counter=        2131297152;
  public static int textinput_error=        2131297153;
  public static int textinput_helper_text=        2131297154;
  public static int textinput_placeholder=        2131297155;
  public static int textinput_prefix_text=        2131297156;
  public static int textinput_suffix_text=        2131297157;
  public static int time=     2131297158;
  public static int timepicker=             2131297159;
  public static int tip_content=          2131297160;
  public static int tip_dialog_desc=          2131297161;
  public static int tip_dialog_icon=            2131297162;
  public static int tip_dialog_left_btn=          2131297163;
  public static int tip_dialog_right_btn=          2131297164;
  public static int tip_dialog_title=          2131297165;
  public static int tip_text=    2131297166;
  public static int tip_view=          2131297167;
  public static int title=    2131297168;
  public static int titleDividerNoCustom=   2131297169;
  public static int title_back=     2131297170;
  public static int title_backicon=    2131297171;
  public static int title_backicon_only=   2131297172;
  public static int title_backtext=     2131297173;
  public static int title_btn_confirm=       2131297174;
  public static int title_btn_new_user=         2131297175;
  public static int title_btn_search=      2131297176;
  public static int title_center_view=              2131297177;
  public static int title_date_left=            2131297178;
  public static int title_date_right=           2131297179;
  public static int title_icon=       2131297180;
  public static int title_label_name=    2131297181;
  public static int title_label_name_icon=    2131297182;
  public static int title_layout_view=            2131297183;
  public static int title_main= 2131297184;
  public static int title_main_ios=   2131297185;
  public static int title_main_left=  2131297186;
  public static int title_mainicon=   2131297187;
  public static int title_mainname=     2131297188;
  public static int title_online_view=      2131297189;
  public static int title_opticon=  2131297190;
  public static int title_opticon_2=    2131297191;
  public static int title_opticon_3=    2131297192;
  public static int title_opticon_4=    2131297193;
  public static int title_opticon_5=    2131297194;
  public static int title_option=    2131297195;
  public static int title_option_2=     2131297196;
  public static int title_option_3=     2131297197;
  public static int title_option_4=     2131297198;
  public static int title_option_5=     2131297199;
  public static int title_option_login= 2131297200;
  public static int title_opttext=      2131297201;
  public static int title_opttext_2=    2131297202;
  public static int title_opttext_3=    2131297203;
  public static int title_opttext_4=    2131297204;
  public static int title_opttext_5=    2131297205;
  public static int title_scan=     2131297206;
  public static int title_scan_level_two=  2131297207;
  public static int title_template=     2131297208;
  public static int title_view=     2131297209;
  public static int title_width_height=    2131297210;
  public static int toast_text=               2131297211;
  /**
   * Each toolbar_funcN is followed by _icon and _name partners on the next two values. For
   * example, toolbar_func2 is 2131297216, toolbar_func2_icon is 2131297217 and toolbar_func2_name
   * is 2131297218, all distinct IDs. toolbar_func1 follows toast_text (2131297211), skipping
   * 2131297212.
   */
  public static int toolbar_func1=      2131297213;
  public static int toolbar_func1_icon=        2131297214;
  public static int toolbar_func1_name=        2131297215;
  public static int toolbar_func2=   2131297216;
  public static int toolbar_func2_icon=     2131297217;
  public static int toolbar_func2_name=     2131297218;
  public static int toolbar_func3=    2131297219;
  public static int toolbar_func3_icon=    2131297220;
  public static int toolbar_func3_name=   2131297221;
  public static int toolbar_view=       2131297222;
  public static int top=      2131297223;
  public static int topLayout=        2131297224;
  public static int topPanel=                    2131297225;
  public static int touch_outside=              2131297226;
  /**
   * Most tr_item_ names have a txt_item_ counterpart with a different value; for example,
   * tr_item_printer_name is 2131297231 and txt_item_printer_name is 2131297286.
   * txt_item_printer_bttype (2131297283) has no tr_item_ partner here.
   */
  public static int tr_item_connect_time=   2131297227;
  public static int tr_item_printer_address=            2131297228;
  public static int tr_item_printer_charge=   2131297229;
  public static int tr_item_printer_hardversion=              2131297230;
  public static int tr_item_printer_name=         2131297231;
  public static int tr_item_printer_power=        2131297232;
  public static int tr_item_printer_softversion=     2131297233;
  public static int tr_item_printer_status=         2131297234;
  public static int tr_item_printer_type=         2131297235;
  /**
   * transition_current_scene (2131297238) follows tr_item_printer_type (2131297235), leaving
   * 2131297236 and 2131297237 without a field.
   */
  public static int transition_current_scene=             2131297238;
  public static int transition_layout_save=              2131297239;
  public static int transition_position=              2131297240;
  public static int transition_scene_layoutid_cache=              2131297241;
  public static int transition_transform=              2131297242;
  public static int triangle=           2131297243;
  public static int trigger=    2131297244;
  public static int tuoyuan=2131297245;
  /**
   * tvAlert (2131297246) and the other tvAlert names sort before tv_agree because capital A comes
   * before the underscore. They are separate from tv_title and tv_message.
   */
  public static int tvAlert=  2131297246;
  public static int tvAlertCancel=      2131297247;
  public static int tvAlertMsg= 2131297248;
  public static int tvAlertTitle= 2131297249;
  public static int tvTitle=  2131297250;
  public static int tv_agree=   2131297251;
  public static int tv_agreement= 2131297252;
  public static int tv_agreement_view=              2131297253;
  public static int tv_busy_hint=       2131297254;
  public static int tv_cancel=2131297255;
  public static int tv_close=   2131297256;
  public static int tv_confirm= 2131297257;
  public static int tv_confirm_cancel=    2131297258;
  public static int tv_confirm_ok=  2131297259;
  public static int tv_confirm_title= 2131297260;
  public static int tv_confirm_view=        2131297261;
  public static int tv_content= 2131297262;
  public static int tv_download=      2131297263;
  public static int tv_epc=   2131297264;
  public static int tv_epcValue=      2131297265;
  public static int tv_message= 2131297266;
  public static int tv_message_hint=                    2131297267;
  public static int tv_pageinfo=      2131297268;
  public static int tv_privacy= 2131297269;
  public static int tv_register=    2131297270;
  public static int tv_reset_password=    2131297271;
  public static int tv_search=  2131297272;
  public static int tv_search_history= 2131297273;
  public static int tv_search_label_accurate=     2131297274;
  public static int tv_tid=     2131297275;
  public static int tv_tidValue=      2131297276;
  public static int tv_title=   2131297277;
  public static int tv_value=   2131297278;
  public static int tv_verify=        2131297279;
  public static int tx_grid_button=        2131297280;
  public static int txt_item_connect_time=         2131297281;
  public static int txt_item_printer_address=   2131297282;
  public static int txt_item_printer_bttype=                  2131297283;
  public static int txt_item_printer_charge=        2131297284;
  public static int txt_item_printer_hardversion=        2131297285;
  public static int txt_item_printer_name=       2131297286;
  public static int txt_item_printer_power=    2131297287;
  public static int txt_item_printer_softversion=   2131297288;
  public static int txt_item_printer_status=      2131297289;
  public static int txt_item_printer_type=           2131297290;
  public static int unchecked= 2131297291;
  public static int uniform=    2131297292;
  public static int unlabeled= 2131297293;
  public static int up= 2131297294;
  /**
   * user_title_text (2131297296) follows up (2131297294), skipping 2131297295.
   */
  public static int user_title_text=         2131297296;
  public static int vDivider=   2131297297;
  public static int version=        2131297298;
  public static int version_view=       2131297299;
  public static int viewStubHorizontal=              2131297300;
  public static int viewStubVertical=           2131297301;
  public static int view_charging=          2131297302;
  public static int view_data_item=       2131297303;
  public static int view_edit_clear=      2131297304;
  public static int view_edittext=           2131297305;
  public static int view_gap=         2131297306;
  public static int view_image=        2131297307;
  public static int view_offset_helper=               2131297308;
  public static int view_text=  2131297309;
  public static int view_tip_content=        2131297310;
  public static int view_tree_lifecycle_owner=                2131297311;
  public static int view_tree_saved_state_registry_owner=            2131297312;
  public static int view_tree_view_model_store_owner=                 2131297313;
  public static int view_wheelview=     2131297314;
  /**
   * viewfinderView (2131297315) and viewfinder_view (2131297316) are consecutive but separate
   * fields. The capital V version sorts first.
   */
  public static int viewfinderView=     2131297315;
  public static int viewfinder_view=                  2131297316;
  public static int visible=  2131297317;
  public static int visible_removing_fragment_view_tag=           2131297318;
  public static int webview= 2131297319;
  /**
   * withinBounds (2131297321) follows webview (2131297319), skipping 2131297320.
   */
  public static int withinBounds=               2131297321;
  public static int wrap=2131297322;
  public static int wrap_content= 2131297323;
  public static int wv_agreement= 2131297324;
  public static int year= 2131297325;
  public static int yuanjiaojuxing=               2131297326;
  public static int zero_corner_chip=         2131297327;
  public static int zhengyuan=               2131297328;
  /**
   * zhixian, at 2131297329, is the last and highest literal. Counting from BOTTOM_END at
   * 2131296257, the literal run covers a span of 1073 numbers, with the gaps noted above.
   */
  public static int zhixian=                 2131297329;
	/**
	 * From here on, each field copies the R.id constant of the same name instead of holding a
	 * literal. The copy is taken in declaration order when ViewIds is initialized, so these values
	 * follow whatever R.id holds, whereas the literals above stay as written. This block is not in
	 * name order; for example, table_size_rows comes after tv_text.
	 */
	public static int DzCommon_scan = R.id.DzCommon_scan;
	public static int editor_tool_zone_container = R.id.editor_tool_zone_container;
	/**
	 * et_text comes from R.id, while the other et_ names (et_search, et_register_1 to
	 * et_register_3, et_net_data_api) are literals above.
	 */
	public static int et_text = R.id.et_text;
	public static int input_content_editor = R.id.input_content_editor;
	/**
	 * item_label_more, item_label_orientation and item_label_upload complete the item_label_
	 * family whose other members are literals. Code reading any item_label_ field gets a mix of
	 * copied and literal values.
	 */
	public static int item_label_more = R.id.item_label_more;
	public static int item_label_orientation = R.id.item_label_orientation;
	public static int item_label_upload = R.id.item_label_upload;
	public static int iv_press = R.id.iv_press;
	public static int listitem_image = R.id.listitem_image;
	public static int listitem_opened = R.id.listitem_opened;
	public static int main_container_label_editor = R.id.main_container_label_editor;
	/**
	 * pager_radio_content, pager_radio_insert, pager_radio_label and pager_radio_property come
	 * from R.id. Their literal siblings end with pager_radio_param (2131296935), so the numeric
	 * order of the two groups cannot be read from this file.
	 */
	public static int pager_radio_content = R.id.pager_radio_content;
	public static int pager_radio_insert = R.id.pager_radio_insert;
	public static int pager_radio_label = R.id.pager_radio_label;
	public static int pager_radio_property = R.id.pager_radio_property;
	/**
	 * temporary1 to temporary3 are copied from R.id like the rest of this block; this class gives
	 * them no value of its own.
	 */
	public static int temporary1 = R.id.temporary1;
	public static int temporary2 = R.id.temporary2;
	public static int temporary3 = R.id.temporary3;
	public static int title_delete = R.id.title_delete;
	public static int title_input = R.id.title_input;
	public static int title_multiple = R.id.title_multiple;
	/**
	 * title_redo and title_undo come from R.id and are separate from the literals img_redo
	 * (2131296620) and img_undo (2131296625). Each pair is read through its own names.
	 */
	public static int title_redo = R.id.title_redo;
	public static int title_undo = R.id.title_undo;
	/**
	 * title_zoom_in and title_zoom_out are each copied from R.id. Nothing in this class relates
	 * their values to each other.
	 */
	public static int title_zoom_in = R.id.title_zoom_in;
	public static int title_zoom_out = R.id.title_zoom_out;
	/**
	 * The three tool_action_ fields and the four tool_zone_ fields, together with
	 * editor_tool_zone_container, all take their values from R.id. None of these names appears
	 * among the literals.
	 */
	public static int tool_action_image_multiple = R.id.tool_action_image_multiple;
	public static int tool_action_ocr = R.id.tool_action_ocr;
	public static int tool_action_speech = R.id.tool_action_speech;
	public static int tool_action_text_multiple = R.id.tool_action_text_multiple;
	public static int tool_zone_insert = R.id.tool_zone_insert;
	public static int tool_zone_label = R.id.tool_zone_label;
	public static int tool_zone_pager = R.id.tool_zone_pager;
	public static int tool_zone_property = R.id.tool_zone_property;
	public static int tv_text = R.id.tv_text;
	/**
	 * table_size_rows and table_size_columns are the last two fields initialized. Because static
	 * initializers run in textual order, they are set after every other field in the class.
	 */
	public static int table_size_rows = R.id.table_size_rows;
	public static int table_size_columns = R.id.table_size_columns;
}

package app.drawable;

import com.syrovia.weida_label.R;

/**
 * Holds one public static int per layout name, read as LayoutRes.name, with the value of the
 * generated R.layout field. A layout is added here together with its layout file.
 */
public abstract class LayoutRes {
	public static int layout_item_list_divider_ios = R.layout.layout_item_list_divider_ios;
	public static int layout_item_list_divider_all_ios = R.layout.layout_item_list_divider_all_ios;
	public static int layout_item_list_margin_ios = R.layout.layout_item_list_margin_ios;
	public static int layout_item_list_header_ios = R.layout.layout_item_list_header_ios;
	public static int layout_item_list_footer_ios = R.layout.layout_item_list_footer_ios;
	public static int layout_item_list_hinter_ios = R.layout.layout_item_list_hinter_ios;
	public static int layout_item_text_button = R.layout.layout_item_text_button;
	public static int layout_item_common_value = R.layout.layout_item_common_value;
	public static int layout_item_namevalue_ios = R.layout.layout_item_namevalue_ios;
	public static int layout_item_switchervalue_ios = R.layout.layout_item_switchervalue_ios;
	public static int layout_item_steppervalue_ios = R.layout.layout_item_steppervalue_ios;
	public static int layout_item_separatevalue = R.layout.layout_item_separatevalue;
	public static int layout_separate_image_value = R.layout.layout_separate_image_value;
	public static int layout_item_empty = R.layout.layout_item_empty;
	public static int layout_item_list_divider = R.layout.layout_item_list_divider;
	public static int layout_empty_item = R.layout.layout_empty_item;
	public static int layout_set_layout = R.layout.layout_set_layout;
	public static int layout_item_userinfo_ios = R.layout.layout_item_userinfo_ios;
	public static int layout_edittext_item = R.layout.layout_edittext_item;
	public static int layout_item_language_value = R.layout.layout_item_language_value;
	public static int layout_item_value_icon = R.layout.layout_item_value_icon;
	public static int layout_guide_item_view = R.layout.layout_guide_item_view;
	public static int layout_image_preview_dialog = R.layout.layout_image_preview_dialog;
	public static int layout_item_font = R.layout.layout_item_font;
	public static int dialog_base_with_center = R.layout.dialog_base_with_center;
	public static int dialog_base_with_bottom = R.layout.dialog_base_with_bottom;
	public static int fragment_input = R.layout.fragment_input;
	public static int layout_message_dialog = R.layout.layout_message_dialog;
	public static int layout_alert_list_dialog = R.layout.layout_alert_list_dialog;
	public static int layout_alert_list_dialog_item_view = R.layout.layout_alert_list_dialog_item_view;
	public static int layout_select_image_button_dialog = R.layout.layout_select_image_button_dialog;
	public static int fragment_wheelview = R.layout.fragment_wheelview;
	public static int layout_alertview = R.layout.layout_alertview;
	public static int layout_alertview_alert = R.layout.layout_alertview_alert;
	public static int layout_alertview_actionsheet = R.layout.layout_alertview_actionsheet;
	public static int item_alertbutton = R.layout.item_alertbutton;
	public static int layout_dialog_agreement = R.layout.layout_dialog_agreement;
	public static int layout_dialog_web = R.layout.layout_dialog_web;
	public static int activity_listview_ios = R.layout.activity_listview_ios;
	public static int activity_grouplist_ios = R.layout.activity_grouplist_ios;
	public static int activity_splash = R.layout.activity_splash;
	public static int dialog_loadprogress = R.layout.dialog_loadprogress;
	public static int layout_dialog_loading = R.layout.layout_dialog_loading;
	public static int layout_progressbar = R.layout.layout_progressbar;
	public static int layout_permission_dialog = R.layout.layout_permission_dialog;
	public static int activity_agreement = R.layout.activity_agreement;
	public static int activity_about_us = R.layout.activity_about_us;
	public static int layout_item_app_info = R.layout.layout_item_app_info;
	public static int layout_printer_state = R.layout.layout_printer_state;
	public static int layout_print_progress_dialog = R.layout.layout_print_progress_dialog;
	public static int tabbar_printer = R.layout.tabbar_printer;
	public static int option_bluetooth_switcher = R.layout.option_bluetooth_switcher;
	public static int layout_item_printer = R.layout.layout_item_printer;
	public static int layout_printer_details_dialog = R.layout.layout_printer_details_dialog;
	public static int layout_printer_list_dialog = R.layout.layout_printer_list_dialog;
	public static int activity_data_list = R.layout.activity_data_list;
	public static int layout_data_file_item = R.layout.layout_data_file_item;
	public static int layout_data_file_title_sheet_item = R.layout.layout_data_file_title_sheet_item;
	public static int layout_data_file_data_item = R.layout.layout_data_file_data_item;
	public static int activity_data_select_preview = R.layout.activity_data_select_preview;
	public static int activity_data_set_print_num = R.layout.activity_data_set_print_num;
	public static int layout_data_set_print_item = R.layout.layout_data_set_print_item;
	public static int activity_table_setting = R.layout.activity_table_setting;
}

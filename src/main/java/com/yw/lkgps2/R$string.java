/*
 * Holds the int ID for each named string resource, the key that Android lookups such as
 * Context.getString(int) or Resources.getText(int) take, so code can refer to a string without
 * holding its text. Every field is a static final int compile-time constant, so its value is
 * copied into each class that reads it when that class is built; editing a value here has no
 * effect on classes that are not rebuilt. Each ID follows the Android package/type/entry layout:
 * 0x7f in the top byte, 0x0d as the type, and the low 16 bits as an entry index that rises with
 * the field names in ASCII order. The class keeps no state and needs no call order.
 */
package com.yw.lkgps2;

/**
 * The dollar sign is part of this top-level class's own name, so Java source refers to a field as
 * R$string.Login, not R.string.Login. Only static constants are declared, so an instance, which
 * the implicit constructor still allows, carries no data. Because the values are constants, they
 * can also serve as case labels in a switch over a string ID.
 */
public final class R$string {
    /**
     * This is entry index 0, since 0x7f0d0000 minus the 0x7f0d0000 base is 0. Names that start
     * with an uppercase letter come first because uppercase letters (65 to 90) sort before
     * lowercase ones (97 to 122) in ASCII. That is why this block runs from here to Wed at 0x2d,
     * 46 entries, before any lowercase name appears.
     */
    public static final int AddElectronFence = 0x7f0d0000;
    /**
     * Address (0x7f0d0001, index 1) and the lowercase address further down (0x7f0d0058, index 88)
     * are separate fields because Java names are case-sensitive. Each carries its own ID and so
     * names its own entry. Passing one where the other is meant does not fail; it returns whatever
     * text that other entry holds, so keep the exact spelling when moving code between screens.
     */
    public static final int Address = 0x7f0d0001;
    public static final int Alarm_Alert = 0x7f0d0002;
    public static final int Arrears = 0x7f0d0003;
    public static final int BDS = 0x7f0d0004;
    public static final int Contacts = 0x7f0d0005;
    public static final int ContactsAndPhone = 0x7f0d0006;
    public static final int FenceName = 0x7f0d0007;
    /**
     * Weekday names are spread by ASCII order, not weekday order: Fri 8, Mon 25, Sat 35, Sun 39,
     * Thr 40, Tue 43, Wed 45. Code that turns a weekday number into one of these must map each
     * case to its constant explicitly, because subtracting one ID from another yields nothing
     * meaningful.
     */
    public static final int Fri = 0x7f0d0008;
    public static final int Full_electric_reminder = 0x7f0d0009;
    public static final int Geofence = 0x7f0d000a;
    public static final int History = 0x7f0d000b;
    public static final int IMEI_hint = 0x7f0d000c;
    public static final int IMEI_or_pwd_error = 0x7f0d000d;
    public static final int InputFence_Name = 0x7f0d000e;
    public static final int Interference_alarm = 0x7f0d000f;
    public static final int LBS = 0x7f0d0010;
    /**
     * Loading here is index 17 (0x11), while the lowercase loading is index 294 (0x126). Nothing
     * links the two entries, so changing the text behind one leaves the other as it was.
     */
    public static final int Loading = 0x7f0d0011;
    public static final int LoggedOff = 0x7f0d0012;
    public static final int Login = 0x7f0d0013;
    public static final int LoginForID = 0x7f0d0014;
    public static final int LoginbyPlate = 0x7f0d0015;
    public static final int LoginbyUserName = 0x7f0d0016;
    public static final int LogoTitle = 0x7f0d0017;
    public static final int Message = 0x7f0d0018;
    public static final int Mon = 0x7f0d0019;
    public static final int Move = 0x7f0d001a;
    /**
     * NoData (27), NoHistoryData (28), no_data (327) and no_historical_data (329) are four
     * unrelated IDs with similar names. A comparison must use the exact constant it expects; a
     * check against NoData will not match a value taken from no_data.
     */
    public static final int NoData = 0x7f0d001b;
    public static final int NoHistoryData = 0x7f0d001c;
    public static final int No_Access_operating_equipment = 0x7f0d001d;
    public static final int Offline = 0x7f0d001e;
    /**
     * PS_lbs (0x1f) and PS_new_version (0x20) fall between Offline and PhoneNumber. After the
     * shared 'P', 'S' (83) sorts before 'h' (104), and between the two PS_ names 'l' sorts before
     * 'n'.
     */
    public static final int PS_lbs = 0x7f0d001f;
    public static final int PS_new_version = 0x7f0d0020;
    public static final int PhoneNumber = 0x7f0d0021;
    public static final int SMS_time_zone_settings = 0x7f0d0022;
    public static final int Sat = 0x7f0d0023;
    public static final int SerialNumber = 0x7f0d0024;
    public static final int Speed_Alarm = 0x7f0d0025;
    public static final int Stop = 0x7f0d0026;
    public static final int Sun = 0x7f0d0027;
    public static final int Thr = 0x7f0d0028;
    public static final int Tilting_alarm = 0x7f0d0029;
    public static final int Tracking = 0x7f0d002a;
    public static final int Tue = 0x7f0d002b;
    public static final int UserInfo = 0x7f0d002c;
    /**
     * Wed at 0x2d (45) closes the uppercase-initial block. The entry counter carries on at 46 for
     * the first lowercase name with no gap, so both blocks share one sequence. It is ordering by
     * ASCII rather than by a case-insensitive alphabet that puts Wed before
     * abc_action_bar_home_description.
     */
    public static final int Wed = 0x7f0d002d;
    /**
     * The abc_ fields run contiguously from 0x2e (46) to 0x54 (84), 39 entries. They sort before
     * abnormal because the third character, 'c' (99), is lower than the 'n' (110) in abnormal; the
     * underscore plays no part once an earlier character has decided the order.
     */
    public static final int abc_action_bar_home_description = 0x7f0d002e;
    public static final int abc_action_bar_up_description = 0x7f0d002f;
    public static final int abc_action_menu_overflow_description = 0x7f0d0030;
    public static final int abc_action_mode_done = 0x7f0d0031;
    public static final int abc_activity_chooser_view_see_all = 0x7f0d0032;
    public static final int abc_activitychooserview_choose_application = 0x7f0d0033;
    public static final int abc_capital_off = 0x7f0d0034;
    public static final int abc_capital_on = 0x7f0d0035;
    public static final int abc_font_family_body_1_material = 0x7f0d0036;
    public static final int abc_font_family_body_2_material = 0x7f0d0037;
    public static final int abc_font_family_button_material = 0x7f0d0038;
    public static final int abc_font_family_caption_material = 0x7f0d0039;
    public static final int abc_font_family_display_1_material = 0x7f0d003a;
    public static final int abc_font_family_display_2_material = 0x7f0d003b;
    public static final int abc_font_family_display_3_material = 0x7f0d003c;
    public static final int abc_font_family_display_4_material = 0x7f0d003d;
    public static final int abc_font_family_headline_material = 0x7f0d003e;
    public static final int abc_font_family_menu_material = 0x7f0d003f;
    public static final int abc_font_family_subhead_material = 0x7f0d0040;
    public static final int abc_font_family_title_material = 0x7f0d0041;
    public static final int abc_menu_alt_shortcut_label = 0x7f0d0042;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f0d0043;
    public static final int abc_menu_delete_shortcut_label = 0x7f0d0044;
    public static final int abc_menu_enter_shortcut_label = 0x7f0d0045;
    public static final int abc_menu_function_shortcut_label = 0x7f0d0046;
    public static final int abc_menu_meta_shortcut_label = 0x7f0d0047;
    public static final int abc_menu_shift_shortcut_label = 0x7f0d0048;
    public static final int abc_menu_space_shortcut_label = 0x7f0d0049;
    public static final int abc_menu_sym_shortcut_label = 0x7f0d004a;
    public static final int abc_prepend_shortcut_label = 0x7f0d004b;
    public static final int abc_search_hint = 0x7f0d004c;
    public static final int abc_searchview_description_clear = 0x7f0d004d;
    public static final int abc_searchview_description_query = 0x7f0d004e;
    public static final int abc_searchview_description_search = 0x7f0d004f;
    public static final int abc_searchview_description_submit = 0x7f0d0050;
    public static final int abc_searchview_description_voice = 0x7f0d0051;
    public static final int abc_shareactionprovider_share_with = 0x7f0d0052;
    public static final int abc_shareactionprovider_share_with_application = 0x7f0d0053;
    public static final int abc_toolbar_collapse_description = 0x7f0d0054;
    public static final int abnormal = 0x7f0d0055;
    public static final int add_fail = 0x7f0d0056;
    public static final int add_success = 0x7f0d0057;
    public static final int address = 0x7f0d0058;
    public static final int age = 0x7f0d0059;
    /**
     * alarmAlert through alarmZoneOut occupy 0x5a (90) to 0x6e (110), and alarm_type follows at
     * 0x6f (111). Every uppercase letter (65 to 90) sorts before the underscore (95), so each
     * alarm name with a capital right after "alarm" comes ahead of alarm_type.
     */
    public static final int alarmAlert = 0x7f0d005a;
    public static final int alarmCutLine = 0x7f0d005b;
    public static final int alarmDeviceFailure = 0x7f0d005c;
    public static final int alarmDisPower = 0x7f0d005d;
    public static final int alarmDisplacement = 0x7f0d005e;
    public static final int alarmExpire = 0x7f0d005f;
    public static final int alarmFallOff = 0x7f0d0060;
    public static final int alarmFatigue = 0x7f0d0061;
    public static final int alarmIllegalLaunch = 0x7f0d0062;
    public static final int alarmLowPower = 0x7f0d0063;
    public static final int alarmOffline = 0x7f0d0064;
    public static final int alarmOilAnomaly = 0x7f0d0065;
    public static final int alarmPhone = 0x7f0d0066;
    public static final int alarmRouteDeviation = 0x7f0d0067;
    public static final int alarmSOS = 0x7f0d0068;
    /**
     * alarmType (0x69, index 105) and alarm_type (0x6f, index 111) differ only by case and an
     * underscore, yet each is its own ID. Before renaming or removing either, search for both
     * spellings, since a reference to one never reaches the other.
     */
    public static final int alarmType = 0x7f0d0069;
    public static final int alarmUncap = 0x7f0d006a;
    public static final int alarmVSS = 0x7f0d006b;
    public static final int alarmVibration = 0x7f0d006c;
    public static final int alarmZoneIn = 0x7f0d006d;
    public static final int alarmZoneOut = 0x7f0d006e;
    public static final int alarm_type = 0x7f0d006f;
    public static final int album = 0x7f0d0070;
    public static final int alertSound = 0x7f0d0071;
    public static final int alertVibration = 0x7f0d0072;
    public static final int alter_fail = 0x7f0d0073;
    public static final int alter_head = 0x7f0d0074;
    public static final int answer_result = 0x7f0d0075;
    /**
     * appName (118), app_connect_error_device (119) and app_name (120) show the ordering rule at
     * work. 'N' (78) sorts before '_' (95), and after the underscore 'c' sorts before 'n'. appName
     * and app_name remain distinct constants with distinct values.
     */
    public static final int appName = 0x7f0d0076;
    public static final int app_connect_error_device = 0x7f0d0077;
    public static final int app_name = 0x7f0d0078;
    public static final int automatically = 0x7f0d0079;
    public static final int back = 0x7f0d007a;
    public static final int baidu = 0x7f0d007b;
    public static final int baidu_map = 0x7f0d007c;
    public static final int birthday = 0x7f0d007d;
    public static final int ble_connect_fist = 0x7f0d007e;
    public static final int ble_not_supported = 0x7f0d007f;
    public static final int ble_password_change = 0x7f0d0080;
    public static final int blood_pressure = 0x7f0d0081;
    public static final int blood_pressure_trend_chart = 0x7f0d0082;
    public static final int blu_connected = 0x7f0d0083;
    public static final int blu_disconnected = 0x7f0d0084;
    public static final int bluetooth_disconnected = 0x7f0d0085;
    public static final int bluetooth_naming = 0x7f0d0086;
    public static final int blutooth_control = 0x7f0d0087;
    public static final int camera = 0x7f0d0088;
    public static final int cancel = 0x7f0d0089;
    public static final int cant_send_empty_msg = 0x7f0d008a;
    public static final int car_number_existed = 0x7f0d008b;
    public static final int car_plate_hint = 0x7f0d008c;
    public static final int car_plate_or_pwd_error = 0x7f0d008d;
    public static final int changeElectronFence = 0x7f0d008e;
    public static final int change_instruction_name = 0x7f0d008f;
    public static final int change_passWord = 0x7f0d0090;
    public static final int change_skin = 0x7f0d0091;
    public static final int check_upgrade = 0x7f0d0092;
    public static final int clear = 0x7f0d0093;
    public static final int click_has_more = 0x7f0d0094;
    public static final int click_have_more = 0x7f0d0095;
    public static final int commandSend = 0x7f0d0096;
    public static final int commandSendError = 0x7f0d0097;
    public static final int command_invalid = 0x7f0d0098;
    public static final int command_record = 0x7f0d0099;
    public static final int command_send_failed = 0x7f0d009a;
    public static final int commandsave = 0x7f0d009b;
    public static final int commandsend_save = 0x7f0d009c;
    public static final int commandsendsuccess = 0x7f0d009d;
    public static final int commandsendtimeout = 0x7f0d009e;
    public static final int commandsendwaitresponse = 0x7f0d009f;
    public static final int common = 0x7f0d00a0;
    /**
     * The common_google_play_services_ fields take the 15 consecutive indices 0xa1 (161) to 0xaf
     * (175). common_open_on_phone at 0xb0 and the two common_signin_ entries follow because 'g'
     * sorts before 'o', and 'o' before 's'. Like every field here, they are plain int IDs, usable
     * only as keys for a resource lookup.
     */
    public static final int common_google_play_services_enable_button = 0x7f0d00a1;
    public static final int common_google_play_services_enable_text = 0x7f0d00a2;
    public static final int common_google_play_services_enable_title = 0x7f0d00a3;
    public static final int common_google_play_services_install_button = 0x7f0d00a4;
    public static final int common_google_play_services_install_text = 0x7f0d00a5;
    public static final int common_google_play_services_install_title = 0x7f0d00a6;
    public static final int common_google_play_services_notification_channel_name = 0x7f0d00a7;
    public static final int common_google_play_services_notification_ticker = 0x7f0d00a8;
    public static final int common_google_play_services_unknown_issue = 0x7f0d00a9;
    public static final int common_google_play_services_unsupported_text = 0x7f0d00aa;
    public static final int common_google_play_services_update_button = 0x7f0d00ab;
    public static final int common_google_play_services_update_text = 0x7f0d00ac;
    public static final int common_google_play_services_update_title = 0x7f0d00ad;
    public static final int common_google_play_services_updating_text = 0x7f0d00ae;
    public static final int common_google_play_services_wear_update_text = 0x7f0d00af;
    public static final int common_open_on_phone = 0x7f0d00b0;
    public static final int common_signin_button_text = 0x7f0d00b1;
    public static final int common_signin_button_text_long = 0x7f0d00b2;
    public static final int company = 0x7f0d00b3;
    public static final int compass_mode = 0x7f0d00b4;
    public static final int confirm = 0x7f0d00b5;
    public static final int connect_to_bluetooth = 0x7f0d00b6;
    public static final int connecting_bluetooth_device = 0x7f0d00b7;
    public static final int contactphone = 0x7f0d00b8;
    public static final int current = 0x7f0d00b9;
    public static final int data_today = 0x7f0d00ba;
    public static final int day = 0x7f0d00bb;
    public static final int del_all_photo_sure = 0x7f0d00bc;
    /**
     * del_fail (0xbd, 189) sorts before del_failed (0xbe, 190) because a name that is a prefix of
     * another comes first. With del_suc and delete_success, these are separate IDs; nothing in
     * this class marks one as an alias of another.
     */
    public static final int del_fail = 0x7f0d00bd;
    public static final int del_failed = 0x7f0d00be;
    public static final int del_sel_photo_sure = 0x7f0d00bf;
    public static final int del_suc = 0x7f0d00c0;
    public static final int delete = 0x7f0d00c1;
    public static final int delete_a_img = 0x7f0d00c2;
    public static final int delete_all_img = 0x7f0d00c3;
    public static final int delete_success = 0x7f0d00c4;
    public static final int destination = 0x7f0d00c5;
    public static final int deviceInfo = 0x7f0d00c6;
    public static final int device_Instructions = 0x7f0d00c7;
    public static final int device_notexist = 0x7f0d00c8;
    public static final int device_offline = 0x7f0d00c9;
    public static final int devicecarno = 0x7f0d00ca;
    public static final int deviceexpreid = 0x7f0d00cb;
    public static final int devicemodel = 0x7f0d00cc;
    public static final int devicename = 0x7f0d00cd;
    public static final int devicephone = 0x7f0d00ce;
    public static final int devicesn = 0x7f0d00cf;
    public static final int diastolic_pressure = 0x7f0d00d0;
    public static final int diastolic_systolic_blood_pressure = 0x7f0d00d1;
    public static final int direction = 0x7f0d00d2;
    public static final int distance = 0x7f0d00d3;
    public static final int distance_between_you_and_car = 0x7f0d00d4;
    public static final int do_not_disturb_mode = 0x7f0d00d5;
    public static final int down_load = 0x7f0d00d6;
    public static final int drawLine = 0x7f0d00d7;
    public static final int draw_dot = 0x7f0d00d8;
    /**
     * due_east takes 0xda (218), and no field in this class holds 0xd9 (217), so from here on a
     * field's index is one higher than its position in the list. Always use the named constant
     * rather than adding an offset to a neighbouring ID, since arithmetic across this point can
     * land on 0x7f0d00d9, which no field here names.
     */
    public static final int due_east = 0x7f0d00da;
    public static final int due_north = 0x7f0d00db;
    public static final int due_south = 0x7f0d00dc;
    public static final int due_west = 0x7f0d00dd;
    public static final int edit_name = 0x7f0d00de;
    public static final int effort_load = 0x7f0d00df;
    public static final int email = 0x7f0d00e0;
    public static final int emilAndAddress = 0x7f0d00e1;
    public static final int enable = 0x7f0d00e2;
    public static final int endTime = 0x7f0d00e3;
    public static final int enter_remind = 0x7f0d00e4;
    public static final int entered_correctly_please = 0x7f0d00e5;
    public static final int error_opening_camera = 0x7f0d00e6;
    public static final int error_returning_data_format = 0x7f0d00e7;
    public static final int experience_account = 0x7f0d00e8;
    public static final int fast_heart_rate_alarm = 0x7f0d00e9;
    public static final int fence_name_nil = 0x7f0d00ea;
    public static final int fence_type = 0x7f0d00eb;
    public static final int finish = 0x7f0d00ec;
    public static final int follow = 0x7f0d00ed;
    public static final int footer_hint_normal = 0x7f0d00ee;
    public static final int footer_hint_ready = 0x7f0d00ef;
    public static final int gaode = 0x7f0d00f0;
    public static final int gaode_map = 0x7f0d00f1;
    public static final int gender = 0x7f0d00f2;
    public static final int getDevicList_fail = 0x7f0d00f3;
    public static final int get_data_fail = 0x7f0d00f4;
    public static final int get_device_info_fail = 0x7f0d00f5;
    public static final int get_location_fail = 0x7f0d00f6;
    public static final int get_user_info_fail = 0x7f0d00f7;
    public static final int getdataerror = 0x7f0d00f8;
    public static final int google = 0x7f0d00f9;
    public static final int google_map = 0x7f0d00fa;
    public static final int got_it = 0x7f0d00fb;
    /**
     * h sits at index 252 (0xfc). Like m (0x135) and mh (0x138) further down, the name alone tells
     * nothing about the text it keys, so check the matching resource before reusing it elsewhere.
     */
    public static final int h = 0x7f0d00fc;
    public static final int have_new_version = 0x7f0d00fd;
    public static final int header_hint_loading = 0x7f0d00fe;
    public static final int header_hint_normal = 0x7f0d00ff;
    public static final int header_hint_ready = 0x7f0d0100;
    public static final int header_last_time = 0x7f0d0101;
    public static final int header_loaded = 0x7f0d0102;
    public static final int header_loading_more = 0x7f0d0103;
    public static final int healthy = 0x7f0d0104;
    public static final int heart_rate = 0x7f0d0105;
    public static final int heart_rate_compare = 0x7f0d0106;
    public static final int heart_rate_slow_alarm = 0x7f0d0107;
    public static final int heart_rate_trend_chart = 0x7f0d0108;
    public static final int hige_blood_ps = 0x7f0d0109;
    public static final int high = 0x7f0d010a;
    public static final int high_temperature_alert = 0x7f0d010b;
    public static final int higt_heart_ps = 0x7f0d010c;
    public static final int hint_pwd = 0x7f0d010d;
    public static final int hint_pwd_6 = 0x7f0d010e;
    public static final int hint_pwd_confirm = 0x7f0d010f;
    public static final int hold_and_spreak = 0x7f0d0110;
    public static final int homepage = 0x7f0d0111;
    public static final int host_name = 0x7f0d0112;
    public static final int host_or_parent_phone = 0x7f0d0113;
    public static final int hours = 0x7f0d0114;
    public static final int house = 0x7f0d0115;
    public static final int hypertension_alarm = 0x7f0d0116;
    public static final int hypotension_alarm = 0x7f0d0117;
    public static final int icon = 0x7f0d0118;
    public static final int input_instruction_name = 0x7f0d0119;
    public static final int input_phone_num = 0x7f0d011a;
    public static final int install_navi_first = 0x7f0d011b;
    public static final int instructions = 0x7f0d011c;
    public static final int instructions_home = 0x7f0d011d;
    public static final int intelligent_tire_pressure = 0x7f0d011e;
    public static final int is_new_version = 0x7f0d011f;
    public static final int just = 0x7f0d0120;
    public static final int last_update = 0x7f0d0121;
    public static final int later = 0x7f0d0122;
    public static final int latitude = 0x7f0d0123;
    public static final int leakage_alert = 0x7f0d0124;
    public static final int load = 0x7f0d0125;
    public static final int loading = 0x7f0d0126;
    public static final int location = 0x7f0d0127;
    public static final int location_name = 0x7f0d0128;
    public static final int login_dataless = 0x7f0d0129;
    public static final int login_fail = 0x7f0d012a;
    public static final int login_loading = 0x7f0d012b;
    public static final int login_paramerter_error = 0x7f0d012c;
    public static final int login_success = 0x7f0d012d;
    public static final int long_audio = 0x7f0d012e;
    public static final int longitude = 0x7f0d012f;
    public static final int look_forward = 0x7f0d0130;
    public static final int loosen_load = 0x7f0d0131;
    public static final int low = 0x7f0d0132;
    public static final int low_blood_ps = 0x7f0d0133;
    public static final int low_heart_ps = 0x7f0d0134;
    public static final int m = 0x7f0d0135;
    public static final int master_phone = 0x7f0d0136;
    public static final int metre = 0x7f0d0137;
    public static final int mh = 0x7f0d0138;
    public static final int mileage = 0x7f0d0139;
    public static final int minute = 0x7f0d013a;
    public static final int mood = 0x7f0d013b;
    public static final int mood_index = 0x7f0d013c;
    public static final int mood_trend_chart = 0x7f0d013d;
    public static final int moreThan = 0x7f0d013e;
    public static final int mother = 0x7f0d013f;
    public static final int msg = 0x7f0d0140;
    public static final int my_location = 0x7f0d0141;
    public static final int name_of_owner_or_parent = 0x7f0d0142;
    public static final int nearby = 0x7f0d0143;
    public static final int network_not_available = 0x7f0d0144;
    public static final int noLocationData = 0x7f0d0145;
    public static final int no_adaptation_google = 0x7f0d0146;
    public static final int no_data = 0x7f0d0147;
    public static final int no_device_ID = 0x7f0d0148;
    public static final int no_historical_data = 0x7f0d0149;
    public static final int no_latitude_and_longitude = 0x7f0d014a;
    public static final int no_log = 0x7f0d014b;
    public static final int no_more_than_50_locating_points = 0x7f0d014c;
    public static final int no_null = 0x7f0d014d;
    public static final int no_panorama = 0x7f0d014e;
    public static final int no_result = 0x7f0d014f;
    public static final int non_existent_instruction_codes = 0x7f0d0150;
    public static final int normal = 0x7f0d0151;
    /**
     * The eight direction names do not form one block. The due_ entries sit at 218 to 221, the
     * north ones at 338 and 339, and the south ones at 438 and 439. Code that picks a direction
     * from a heading must therefore map each case to its own constant.
     */
    public static final int northeast = 0x7f0d0152;
    public static final int northwest = 0x7f0d0153;
    public static final int notice = 0x7f0d0154;
    public static final int offline_activation = 0x7f0d0155;
    public static final int offline_map = 0x7f0d0156;
    public static final int oiloff = 0x7f0d0157;
    public static final int oilon = 0x7f0d0158;
    public static final int oldPassword_Null = 0x7f0d0159;
    public static final int other = 0x7f0d015a;
    public static final int out_remind = 0x7f0d015b;
    public static final int pace_taking = 0x7f0d015c;
    public static final int paired = 0x7f0d015d;
    public static final int panorama = 0x7f0d015e;
    public static final int parameter_error = 0x7f0d015f;
    public static final int parent_telephone = 0x7f0d0160;
    public static final int parents_name = 0x7f0d0161;
    public static final int password = 0x7f0d0162;
    public static final int password_cannot_be_null = 0x7f0d0163;
    public static final int password_change_success = 0x7f0d0164;
    public static final int password_check_success = 0x7f0d0165;
    public static final int password_null_error = 0x7f0d0166;
    /**
     * The eight pickerview_ fields fill 0x167 (359) to 0x16e (366) with no gap, in the order
     * cancel, day, hours, minutes, month, seconds, submit, year. That is ASCII order, not the
     * order in which date or time parts are usually shown, so do not infer a field from its
     * position in this run.
     */
    public static final int pickerview_cancel = 0x7f0d0167;
    public static final int pickerview_day = 0x7f0d0168;
    public static final int pickerview_hours = 0x7f0d0169;
    public static final int pickerview_minutes = 0x7f0d016a;
    public static final int pickerview_month = 0x7f0d016b;
    public static final int pickerview_seconds = 0x7f0d016c;
    public static final int pickerview_submit = 0x7f0d016d;
    public static final int pickerview_year = 0x7f0d016e;
    /**
     * The places_ run covers eight consecutive indices, 0x16f (367) to 0x176 (374). The
     * places_autocomplete_ names come before places_cancel because 'a' sorts before 'c'.
     */
    public static final int places_autocomplete_clear_button = 0x7f0d016f;
    public static final int places_autocomplete_label = 0x7f0d0170;
    public static final int places_autocomplete_no_results_for_query = 0x7f0d0171;
    public static final int places_autocomplete_search_hint = 0x7f0d0172;
    public static final int places_cancel = 0x7f0d0173;
    public static final int places_powered_by_google = 0x7f0d0174;
    public static final int places_search_error = 0x7f0d0175;
    public static final int places_try_again = 0x7f0d0176;
    /**
     * pleas_again_Password sorts before the pleas_input_ pair and please_enter_device_ID. After
     * "pleas", 'a' and 'i' are compared, and '_' (95) sorts before 'e' (101). The capital P later
     * in the name does not change its place, because earlier characters have already decided the
     * order.
     */
    public static final int pleas_again_Password = 0x7f0d0177;
    public static final int pleas_input_newPassword = 0x7f0d0178;
    public static final int pleas_input_oldPassword = 0x7f0d0179;
    public static final int please_enter_device_ID = 0x7f0d017a;
    public static final int please_open_bluetooth_note = 0x7f0d017b;
    public static final int please_turnon_the_flash = 0x7f0d017c;
    public static final int power_saving_mode = 0x7f0d017d;
    public static final int press_exit = 0x7f0d017e;
    public static final int privacy_agree = 0x7f0d017f;
    public static final int privacy_content = 0x7f0d0180;
    public static final int privacy_content2 = 0x7f0d0181;
    public static final int privacy_disagree = 0x7f0d0182;
    public static final int privacy_title = 0x7f0d0183;
    public static final int produce = 0x7f0d0184;
    public static final int prompt = 0x7f0d0185;
    public static final int pwd_different = 0x7f0d0186;
    public static final int pwd_error_and_login = 0x7f0d0187;
    public static final int qrcode_barcode = 0x7f0d0188;
    public static final int quit = 0x7f0d0189;
    public static final int radius = 0x7f0d018a;
    public static final int read_successfully = 0x7f0d018b;
    public static final int record = 0x7f0d018c;
    public static final int record_too_short = 0x7f0d018d;
    public static final int recording_time_up_to_15_seconds = 0x7f0d018e;
    public static final int refresh_amount = 0x7f0d018f;
    public static final int release_canceled = 0x7f0d0190;
    public static final int release_comletion = 0x7f0d0191;
    public static final int remain = 0x7f0d0192;
    public static final int remember = 0x7f0d0193;
    public static final int remind_message = 0x7f0d0194;
    public static final int remove_alarm = 0x7f0d0195;
    public static final int removefence = 0x7f0d0196;
    public static final int rename = 0x7f0d0197;
    public static final int report_lat_and_lng = 0x7f0d0198;
    public static final int response_time = 0x7f0d0199;
    public static final int route_mode = 0x7f0d019a;
    /**
     * s sits at 0x19b (411), between route_mode and scan, because a one-letter name is a prefix of
     * every longer name that starts with the same letter and therefore sorts first among them.
     */
    public static final int s = 0x7f0d019b;
    public static final int scan = 0x7f0d019c;
    public static final int scanning = 0x7f0d019d;
    public static final int searchTitle = 0x7f0d019e;
    public static final int search_btn = 0x7f0d019f;
    public static final int search_device = 0x7f0d01a0;
    public static final int search_menu_title = 0x7f0d01a1;
    public static final int second = 0x7f0d01a2;
    public static final int select_album = 0x7f0d01a3;
    public static final int select_date = 0x7f0d01a4;
    public static final int select_device = 0x7f0d01a5;
    public static final int select_photo = 0x7f0d01a6;
    public static final int select_time = 0x7f0d01a7;
    public static final int select_top = 0x7f0d01a8;
    public static final int send = 0x7f0d01a9;
    public static final int send_result = 0x7f0d01aa;
    public static final int send_time = 0x7f0d01ab;
    public static final int sensor_low_battery_alert = 0x7f0d01ac;
    public static final int server = 0x7f0d01ad;
    public static final int server_cannot_be_null = 0x7f0d01ae;
    public static final int setfence = 0x7f0d01af;
    public static final int setting = 0x7f0d01b0;
    public static final int single_devicInfo = 0x7f0d01b1;
    public static final int sleep = 0x7f0d01b2;
    public static final int sleep_in_the_past_7_days = 0x7f0d01b3;
    public static final int sleep_quality = 0x7f0d01b4;
    public static final int slide_cancel = 0x7f0d01b5;
    public static final int southeast = 0x7f0d01b6;
    public static final int southwest = 0x7f0d01b7;
    public static final int speed = 0x7f0d01b8;
    public static final int standard_sleep_time_is_8_hours = 0x7f0d01b9;
    public static final int startTime = 0x7f0d01ba;
    public static final int starting_point = 0x7f0d01bb;
    public static final int status = 0x7f0d01bc;
    public static final int status_bar_notification_info_overflow = 0x7f0d01bd;
    public static final int step = 0x7f0d01be;
    public static final int step_switch = 0x7f0d01bf;
    public static final int step_trend_chart = 0x7f0d01c0;
    public static final int stop_duration = 0x7f0d01c1;
    public static final int sure_del = 0x7f0d01c2;
    public static final int sure_discard_edit = 0x7f0d01c3;
    public static final int sure_send_command = 0x7f0d01c4;
    public static final int sure_to_delete = 0x7f0d01c5;
    public static final int system_error = 0x7f0d01c6;
    public static final int systolic_pressure = 0x7f0d01c7;
    public static final int take_photo = 0x7f0d01c8;
    public static final int temperature = 0x7f0d01c9;
    public static final int temperature_trend_chart = 0x7f0d01ca;
    public static final int the_device_ID_is_wrong = 0x7f0d01cb;
    public static final int time = 0x7f0d01cc;
    public static final int timeToRefresh = 0x7f0d01cd;
    public static final int today = 0x7f0d01ce;
    public static final int today_kh = 0x7f0d01cf;
    public static final int turn_off_do_not_disturb_mode = 0x7f0d01d0;
    public static final int type = 0x7f0d01d1;
    /**
     * The five ucrop_ fields run from 0x1d2 (466) to 0x1d6 (470). Like every ID here, each is
     * useful only if the packaged resources hold an entry with that ID; a lookup with an ID absent
     * from them throws Resources.NotFoundException instead of returning text.
     */
    public static final int ucrop_error_input_data_is_absent = 0x7f0d01d2;
    public static final int ucrop_label_edit_photo = 0x7f0d01d3;
    public static final int ucrop_label_original = 0x7f0d01d4;
    public static final int ucrop_menu_crop = 0x7f0d01d5;
    public static final int ucrop_mutate_exception_hint = 0x7f0d01d6;
    public static final int updated_success = 0x7f0d01d7;
    public static final int upgrade_now = 0x7f0d01d8;
    public static final int useApp_note = 0x7f0d01d9;
    public static final int user_hint = 0x7f0d01da;
    public static final int user_name = 0x7f0d01db;
    public static final int user_or_pwd_error = 0x7f0d01dc;
    public static final int username = 0x7f0d01dd;
    public static final int usernameOrPassword_error = 0x7f0d01de;
    public static final int username_cannot_be_null = 0x7f0d01df;
    public static final int voice = 0x7f0d01e0;
    public static final int voice_intercom = 0x7f0d01e1;
    public static final int wait = 0x7f0d01e2;
    public static final int waring_internet_error = 0x7f0d01e3;
    public static final int waring_login_error = 0x7f0d01e4;
    public static final int weight = 0x7f0d01e5;
    public static final int white_suc_delete_allView = 0x7f0d01e6;
    /**
     * write_successfully at 0x1e7 (487) is the last entry. Indices 0 to 487 span 488 slots, and
     * with 0xd9 unused the class declares 487 fields. A new field needs an index that is not
     * already taken, and its value must equal the ID the packaged resources give that name;
     * otherwise getString returns another entry's text or throws.
     */
    public static final int write_successfully = 0x7f0d01e7;
}

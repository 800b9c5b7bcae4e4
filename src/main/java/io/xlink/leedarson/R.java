package io.xlink.leedarson;

public final class R {
	public static final class styleable {
		public static final int DragSortListView_collapsed_height = 0;
		public static final int DragSortListView_drag_scroll_start = 1;
		public static final int DragSortListView_max_drag_scroll_speed = 2;
		public static final int DragSortListView_float_background_color = 3;
		public static final int DragSortListView_remove_mode = 4;
		public static final int DragSortListView_track_drag_sort = 5;
		public static final int DragSortListView_float_alpha = 6;
		public static final int DragSortListView_slide_shuffle_speed = 7;
		public static final int DragSortListView_remove_animation_duration = 8;
		public static final int DragSortListView_drop_animation_duration = 9;
		public static final int DragSortListView_drag_enabled = 10;
		public static final int DragSortListView_sort_enabled = 11;
		public static final int DragSortListView_remove_enabled = 12;
		public static final int DragSortListView_drag_start_mode = 13;
		public static final int DragSortListView_drag_handle_id = 14;
		public static final int DragSortListView_fling_handle_id = 15;
		public static final int DragSortListView_click_remove_id = 16;
		public static final int DragSortListView_use_default_controller = 17;
		
		
		public static final int MyTitleBar_textColor = 0;
		public static final int MyTitleBar_background = 1;
		public static final int MyTitleBar_backButton = 2;
		
		
		public static final int NumberPicker_solidColor = 0;
		public static final int NumberPicker_selectionDivider = 1;
		public static final int NumberPicker_selectionDividerHeight = 2;
		public static final int NumberPicker_selectionDividersDistance = 3;
		public static final int NumberPicker_internalMinHeight = 4;
		public static final int NumberPicker_internalMaxHeight = 5;
		public static final int NumberPicker_internalMinWidth = 6;
		public static final int NumberPicker_internalMaxWidth = 7;
		public static final int NumberPicker_internalLayout = 8;
		public static final int NumberPicker_virtualButtonPressedDrawable = 9;
		public static final int NumberPicker_divider = 10;
		
		
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrOverScroll = 1;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 2;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 3;
		
		
		public static final int SlidingMenu_mode = 0;
		public static final int SlidingMenu_viewAbove = 1;
		public static final int SlidingMenu_viewBehind = 2;
		public static final int SlidingMenu_behindOffset = 3;
		public static final int SlidingMenu_behindWidth = 4;
		public static final int SlidingMenu_behindScrollScale = 5;
		public static final int SlidingMenu_touchModeAbove = 6;
		public static final int SlidingMenu_touchModeBehind = 7;
		public static final int SlidingMenu_shadowDrawable = 8;
		public static final int SlidingMenu_shadowWidth = 9;
		public static final int SlidingMenu_fadeEnabled = 10;
		public static final int SlidingMenu_fadeDegree = 11;
		public static final int SlidingMenu_selectorEnabled = 12;
		public static final int SlidingMenu_selectorDrawable = 13;
		
		
		
		public static final int SwitchButton_onDrawable = 0;
		public static final int SwitchButton_offDrawable = 1;
		public static final int SwitchButton_thumbDrawable = 2;
		public static final int SwitchButton_thumb_margin = 3;
		public static final int SwitchButton_thumb_marginTop = 4;
		public static final int SwitchButton_thumb_marginBottom = 5;
		public static final int SwitchButton_thumb_marginLeft = 6;
		public static final int SwitchButton_thumb_marginRight = 7;
		public static final int SwitchButton_thumb_width = 8;
		public static final int SwitchButton_thumb_height = 9;
		public static final int SwitchButton_onColor = 10;
		public static final int SwitchButton_offColor = 11;
		public static final int SwitchButton_thumbColor = 12;
		public static final int SwitchButton_thumbPressedColor = 13;
		public static final int SwitchButton_animationVelocity = 14;
		public static final int SwitchButton_radius = 15;
		public static final int SwitchButton_measureFactor = 16;
		public static final int SwitchButton_insetLeft = 17;
		public static final int SwitchButton_insetRight = 18;
		public static final int SwitchButton_insetTop = 19;
		public static final int SwitchButton_insetBottom = 20;
		
		public static final int[] DragSortListView = {
			0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
			0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
			0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
			0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
			0x7f010011, 0x7f010012
		};
		public static final int[] MyTitleBar = {
			0x7f010013, 0x7f010014, 0x7f010015
		};
		public static final int[] NumberPicker = {
			0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019,
			0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
			0x7f01001e, 0x7f01001f, 0x7f010020
		};
		public static final int[] PullToRefresh = {
			0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024
		};
		public static final int[] SlidingMenu = {
			0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028,
			0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c,
			0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030,
			0x7f010031, 0x7f010032
		};
		public static final int[] SwitchButton = {
			0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036,
			0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a,
			0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e,
			0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042,
			0x7f010043, 0x7f010044, 0x7f010045, 0x7f010046,
			0x7f010047
		};
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f080000;
		public static final int AppTheme = 0x7f080003;
		public static final int CommonListView = 0x7f080004;//列表通用控件
		public static final int CustomSwitchButtonStyle = 0x7f080005;
		public static final int MD = 0x7f080006;
		public static final int NPWidget = 0x7f080007;
		public static final int NPWidget_Holo_Light_NumberPicker = 0x7f080008;
		public static final int NPWidget_Holo_NumberPicker = 0x7f080009;
		public static final int NPWidget_NumberPicker = 0x7f08000a;
		public static final int PopToast = 0x7f08000b;
		public static final int SampleTheme = 0x7f080001;
		public static final int SampleTheme_Light = 0x7f080002;
		public static final int SwitchButtonStyle = 0x7f08000c;
		public static final int Theme_dialog = 0x7f08000d;
		public static final int TitleBar_Light = 0x7f08000e;
		public static final int TitleBar_Light_Web = 0x7f08000f;
		public static final int add_device_sort_text_layout = 0x7f080010;//添加设备分类的文字样式
		public static final int device_manage_arrow = 0x7f080011;//设备管理箭头样式
		public static final int device_manage_below = 0x7f080012;//设备管理的底部功能样式
		public static final int device_manage_below_text = 0x7f080013;//设备管理的底部功能文字样式
		public static final int device_manage_image = 0x7f080014;//设备管理item图标样式
		public static final int device_manage_layout = 0x7f080015;//设备管理item布局样式
		public static final int device_manage_right_layout = 0x7f080016;//设备管理item布局样式
		public static final int device_manage_top_text = 0x7f080017;//设备管理的顶部功能文字样式
		public static final int layout_title = 0x7f080018;//标题栏样式
		public static final int popwindowUpAnim = 0x7f080019;
		public static final int scense_arrow = 0x7f08001a;//添加场景箭头样式
		public static final int scense_child_first_layout = 0x7f08001b;//添加场景第一个布局
		public static final int scense_child_sce_layout = 0x7f08001c;//场景子布局
		public static final int scense_child_sce_layout_2 = 0x7f08001d;//场景子布局2
		public static final int scense_child_third_layout = 0x7f08001e;//场景子布局3
		public static final int scense_room_layout = 0x7f08001f;//添加场景选择房间跳转处布局
		public static final int setting_arrow = 0x7f080020;//设置标签里面箭头的样式
		public static final int setting_image = 0x7f080021;//设置item图片样式
		public static final int setting_layout = 0x7f080022;//设置辅助功能item布局样式
		public static final int setting_line = 0x7f080023;//设置标签特殊分割线样式
		public static final int setting_red_point = 0x7f080024;//红色圆点
		public static final int setting_red_point2 = 0x7f080025;//红色圆点
		public static final int setting_text = 0x7f080026;//设置item 文字样式
		public static final int tab_item = 0x7f080027;
		public static final int text_shadow = 0x7f080028;
		public static final int waterleak_layout = 0x7f080029;
	}

	public static final class string {
		public static final int Scene = 0x7f070000;
		public static final int Setting = 0x7f070001;
		public static final int Settings = 0x7f070002;
		public static final int account_accept = 0x7f070003;
		public static final int account_accept_text = 0x7f070004;
		public static final int account_account = 0x7f070005;
		public static final int account_cancel = 0x7f070006;
		public static final int account_change_password = 0x7f070007;
		public static final int account_delete_share = 0x7f070008;
		public static final int account_delete_share_err = 0x7f070009;
		public static final int account_delete_share_ok = 0x7f07000a;
		public static final int account_deny = 0x7f07000b;
		public static final int account_deny_text = 0x7f07000c;
		public static final int account_family_menber = 0x7f07000d;
		public static final int account_invite_menber = 0x7f07000e;
		public static final int account_invited = 0x7f07000f;
		public static final int account_joined = 0x7f070010;
		public static final int account_logout = 0x7f070011;
		public static final int account_manage_title = 0x7f070012;
		public static final int account_my_info = 0x7f070013;
		public static final int account_name = 0x7f070014;
		public static final int account_no_re = 0x7f070015;
		public static final int account_overtime = 0x7f070016;
		public static final int account_pending = 0x7f070017;
		public static final int account_share_me_tips = 0x7f070018;
		public static final int account_share_tips = 0x7f070019;
		public static final int active = 0x7f07001a;
		public static final int add_action_device = 0x7f07001b;
		public static final int add_action_fail = 0x7f07001c;
		public static final int add_devcie_succ = 0x7f07001d;
		public static final int add_device = 0x7f070318;
		public static final int add_device_discover = 0x7f070319;
		public static final int add_device_fail = 0x7f07001e;
		public static final int add_device_input = 0x7f07031a;
		public static final int add_device_scan = 0x7f07031b;
		public static final int add_device_suc = 0x7f07001f;
		public static final int add_device_success = 0x7f07031c;
		public static final int add_devices = 0x7f070020;
		public static final int add_fail = 0x7f070021;
		public static final int add_gw_device = 0x7f070022;
		public static final int add_gw_device_txt = 0x7f070023;
		public static final int add_gw_succ = 0x7f070024;
		public static final int add_gw_txt = 0x7f070025;
		public static final int add_monitor = 0x7f070026;
		public static final int add_nest_tips = 0x7f070027;
		public static final int add_no_administrator = 0x7f070028;
		public static final int add_room = 0x7f070029;
		public static final int add_room_device_fail = 0x7f07002a;
		public static final int add_room_sensor = 0x7f07002b;
		public static final int add_scene = 0x7f07002c;
		public static final int add_scene_action = 0x7f07002d;
		public static final int add_scene_mode = 0x7f07002e;
		public static final int add_select_device = 0x7f07002f;
		public static final int add_sensor_device = 0x7f070030;
		public static final int add_shortcut = 0x7f070031;
		public static final int add_smart_device = 0x7f070032;
		public static final int add_smart_device_tips = 0x7f070033;
		public static final int add_succ = 0x7f070034;
		public static final int adddevice_fail = 0x7f070035;
		public static final int added_by_me = 0x7f07031d;
		public static final int added_by_other = 0x7f07031e;
		public static final int added_camera_success_txt = 0x7f07031f;
		public static final int addr_no_exist = 0x7f070036;
		public static final int addr_out_line = 0x7f070037;
		public static final int alarm_duration = 0x7f070038;
		public static final int alarm_message_del_fail_network_exception = 0x7f070320;
		public static final int alarm_message_del_fail_txt = 0x7f070321;
		public static final int alarm_type_baby_cry = 0x7f070322;
		public static final int alarm_type_door = 0x7f070323;
		public static final int alarm_type_gas = 0x7f070324;
		public static final int alarm_type_infrared = 0x7f070325;
		public static final int alarm_type_motion_detection = 0x7f070326;
		public static final int alarm_type_person_alarm = 0x7f070327;
		public static final int alarm_type_remotecontrol = 0x7f070328;
		public static final int alarm_type_smoke = 0x7f070329;
		public static final int alarm_type_unknown = 0x7f07032a;
		public static final int alarm_type_urgent_button = 0x7f07032b;
		public static final int alarm_type_water = 0x7f07032c;
		public static final int alert_message_one = 0x7f070039;
		public static final int alert_message_two = 0x7f07003a;
		public static final int all_fit = 0x7f07003b;
		public static final int already_reset = 0x7f07032d;
		public static final int aotu_wifi_add_device_success = 0x7f07032e;
		public static final int app_error = 0x7f07003c;
		public static final int app_name = 0x7f07003d;
		public static final int around_temperature = 0x7f07003e;
		public static final int around_temperatures = 0x7f07003f;
		public static final int auto_language = 0x7f070040;
		public static final int auto_scene_work = 0x7f070041;
		public static final int auto_wifi_add_device_failed = 0x7f07032f;
		public static final int auto_wifi_cer_config_title = 0x7f070330;
		public static final int auto_wifi_config_tip = 0x7f070331;
		public static final int auto_wifi_connecting_failed = 0x7f070332;
		public static final int auto_wifi_connecting_msg1 = 0x7f070333;
		public static final int auto_wifi_connecting_msg2 = 0x7f070334;
		public static final int auto_wifi_connecting_msg3 = 0x7f070335;
		public static final int auto_wifi_dialog_btn_wifi = 0x7f070336;
		public static final int auto_wifi_dialog_connecting_msg = 0x7f070337;
		public static final int auto_wifi_dialog_title_wifi_required = 0x7f070338;
		public static final int auto_wifi_line_connect = 0x7f070339;
		public static final int auto_wifi_line_connected = 0x7f07033a;
		public static final int auto_wifi_line_msg = 0x7f07033b;
		public static final int auto_wifi_net = 0x7f07033c;
		public static final int auto_wifi_network_add_device = 0x7f07033d;
		public static final int auto_wifi_register_failed = 0x7f07033e;
		public static final int auto_wifi_ssid = 0x7f07033f;
		public static final int auto_wifi_title_add_device = 0x7f070340;
		public static final int available_bulbs_hint = 0x7f070042;
		public static final int available_bulbs_text = 0x7f070043;
		public static final int belong_room = 0x7f070044;
		public static final int belong_to = 0x7f070045;
		public static final int bi_bi_finish = 0x7f070046;
		public static final int brightness_percent = 0x7f070047;
		public static final int buy_things = 0x7f070048;
		public static final int camera = 0x7f070049;
		public static final int camera_device_version_title = 0x7f070341;
		public static final int camera_his_rec_title = 0x7f070342;
		public static final int camera_lens_too_busy = 0x7f070343;
		public static final int camera_list_title = 0x7f070344;
		public static final int camera_msg_set_up_title = 0x7f070345;
		public static final int camera_msg_up_title = 0x7f070346;
		public static final int camera_name_title = 0x7f070347;
		public static final int camera_not_online = 0x7f070348;
		public static final int camera_room_title = 0x7f070349;
		public static final int camera_select_room_title = 0x7f07034a;
		public static final int camera_tips = 0x7f07004a;
		public static final int camera_wifi_link = 0x7f07034b;
		public static final int camera_wifi_link_title = 0x7f07034c;
		public static final int cameras_txt = 0x7f07034d;
		public static final int cancel = 0x7f07004b;
		public static final int cancel_alarm = 0x7f07004c;
		public static final int cancel_collect_fail = 0x7f07034e;
		public static final int cancel_collect_success = 0x7f07034f;
		public static final int celsius_temperature = 0x7f07004d;
		public static final int certain = 0x7f070350;
		public static final int change_cover = 0x7f07004e;
		public static final int change_gw_tips = 0x7f07004f;
		public static final int change_nickname = 0x7f070050;
		public static final int change_nm_loading = 0x7f070051;
		public static final int change_nm_succ = 0x7f070052;
		public static final int change_pw_loading = 0x7f070053;
		public static final int change_pw_new_tips = 0x7f070054;
		public static final int change_pw_old_t1 = 0x7f070055;
		public static final int change_pw_old_t2 = 0x7f070056;
		public static final int change_pw_succ = 0x7f070057;
		public static final int change_pw_title = 0x7f070058;
		public static final int change_scene_mode_fail = 0x7f070059;
		public static final int checkNewVersion_cancel = 0x7f07005a;
		public static final int checkNewVersion_coordinator_content = 0x7f07005b;
		public static final int checkNewVersion_gateway_content = 0x7f07005c;
		public static final int checkNewVersion_title = 0x7f07005d;
		public static final int checkNewVersion_update = 0x7f07005e;
		public static final int check_feature_code_fail = 0x7f070351;
		public static final int check_new_version = 0x7f07005f;
		public static final int check_time = 0x7f070060;
		public static final int cities = 0x7f070352;
		public static final int cityConfig = 0x7f070353;
		public static final int cmd_invalid = 0x7f070061;
		public static final int collect_fail = 0x7f070354;
		public static final int collect_success = 0x7f070355;
		public static final int comform_pw = 0x7f070062;
		public static final int common_passwd_error = 0x7f070356;
		public static final int complete = 0x7f070063;
		public static final int complete_txt = 0x7f070357;
		public static final int con_autn_fail = 0x7f070064;
		public static final int con_fail = 0x7f070065;
		public static final int con_fail_gw = 0x7f070066;
		public static final int con_fail_phone = 0x7f070067;
		public static final int con_gw_fail_no_activity = 0x7f070068;
		public static final int con_gw_fail_other_error = 0x7f070069;
		public static final int con_gw_offline = 0x7f07006a;
		public static final int con_invilad_no_con = 0x7f07006b;
		public static final int con_no_login = 0x7f07006c;
		public static final int con_server_error = 0x7f07006d;
		public static final int config_wall_ctrl = 0x7f07006e;
		public static final int config_wall_tip = 0x7f07006f;
		public static final int configing_wall_ctrl = 0x7f070070;
		public static final int confirm = 0x7f070071;
		public static final int connect_device_to_router = 0x7f070358;
		public static final int connect_gw_fail = 0x7f070072;
		public static final int connect_gw_fail_try = 0x7f070073;
		public static final int connect_internet = 0x7f070074;
		public static final int connect_ok = 0x7f070075;
		public static final int connect_succeed = 0x7f070076;
		public static final int connecting_internet = 0x7f070077;
		public static final int continue_text = 0x7f070078;
		public static final int controller = 0x7f070079;
		public static final int controller_cct = 0x7f07007a;
		public static final int controller_rgb = 0x7f07007b;
		public static final int controller_tip = 0x7f07007c;
		public static final int coordinator = 0x7f07007d;
		public static final int coordinator_down_succece = 0x7f07007e;
		public static final int coordinator_downing = 0x7f07007f;
		public static final int coordinator_downing_please_wait = 0x7f070080;
		public static final int coordinator_download_fail = 0x7f070081;
		public static final int coordinator_download_finish = 0x7f070082;
		public static final int coordinator_init_please_wait = 0x7f070083;
		public static final int coordinator_upgrade_err = 0x7f070084;
		public static final int coordinator_upgrade_stop_err = 0x7f070085;
		public static final int coordinator_upgrade_succece = 0x7f070086;
		public static final int coordinator_version = 0x7f070087;
		public static final int countdown = 0x7f070359;
		public static final int cover = 0x7f070088;
		public static final int create_account = 0x7f070089;
		public static final int create_mainscene_fail = 0x7f07008a;
		public static final int create_room = 0x7f07008b;
		public static final int create_room_succ = 0x7f07008c;
		public static final int create_scene = 0x7f07008d;
		public static final int create_scene_succ = 0x7f07008e;
		public static final int create_scene_tip1 = 0x7f07008f;
		public static final int create_scene_tip2 = 0x7f070090;
		public static final int create_sunscene = 0x7f070091;
		public static final int creating_room = 0x7f070092;
		public static final int creating_scene = 0x7f070093;
		public static final int ctrl_device = 0x7f070094;
		public static final int ctrl_gw = 0x7f070095;
		public static final int ctrl_invalid = 0x7f070096;
		public static final int ctrl_lan = 0x7f070097;
		public static final int ctrl_nest_app = 0x7f070098;
		public static final int ctrl_other_error = 0x7f070099;
		public static final int current = 0x7f07009a;
		public static final int current_electricity = 0x7f07009b;
		public static final int current_gateway_info = 0x7f07009c;
		public static final int current_power = 0x7f07009d;
		public static final int current_version_text = 0x7f07009e;
		public static final int current_voltage = 0x7f07009f;
		public static final int day = 0x7f0700a0;
		public static final int daytime = 0x7f0700a1;
		public static final int delect_camera_text = 0x7f07035a;
		public static final int delete = 0x7f0700a2;
		public static final int delete_action = 0x7f0700a3;
		public static final int delete_device = 0x7f0700a4;
		public static final int delete_device_notice = 0x7f0700a5;
		public static final int delete_fail = 0x7f0700a6;
		public static final int delete_home_tip = 0x7f0700a7;
		public static final int delete_nest_fail = 0x7f0700a8;
		public static final int delete_position = 0x7f0700a9;
		public static final int delete_room = 0x7f0700aa;
		public static final int delete_room_device_fail = 0x7f0700ab;
		public static final int delete_room_warm = 0x7f0700ac;
		public static final int delete_scene = 0x7f0700ad;
		public static final int delete_scene_fail = 0x7f0700ae;
		public static final int delete_scene_sure = 0x7f0700af;
		public static final int delete_succ = 0x7f0700b0;
		public static final int delete_timer = 0x7f0700b1;
		public static final int deleting_room = 0x7f0700b2;
		public static final int deleting_scene = 0x7f0700b3;
		public static final int detail_del_device_btn_tip = 0x7f07035b;
		public static final int detail_del_device_success = 0x7f07035c;
		public static final int device_add = 0x7f0700b4;
		public static final int device_belong_err = 0x7f0700b5;
		public static final int device_bright_light = 0x7f0700b6;
		public static final int device_curmain = 0x7f0700b7;
		public static final int device_defence_close_fail = 0x7f07035d;
		public static final int device_defence_close_success = 0x7f07035e;
		public static final int device_defence_open_fail = 0x7f07035f;
		public static final int device_defence_open_success = 0x7f070360;
		public static final int device_defence_text = 0x7f070361;
		public static final int device_door = 0x7f0700b8;
		public static final int device_downed = 0x7f070400;
		public static final int device_downing = 0x7f070401;
		public static final int device_download_err_detail = 0x7f0700b9;
		public static final int device_error = 0x7f0700ba;
		public static final int device_had_add = 0x7f0700bb;
		public static final int device_humidity_sensor = 0x7f0700bc;
		public static final int device_init_please_wait = 0x7f070402;
		public static final int device_invalid = 0x7f0700bd;
		public static final int device_is_added = 0x7f070362;
		public static final int device_light = 0x7f0700be;
		public static final int device_manage = 0x7f0700bf;
		public static final int device_name_null = 0x7f0700c0;
		public static final int device_no_type = 0x7f0700c1;
		public static final int device_not_exist = 0x7f0700c2;
		public static final int device_offline = 0x7f0700c3;
		public static final int device_password_is_null = 0x7f070363;
		public static final int device_picture = 0x7f070364;
		public static final int device_pir_light = 0x7f0700c4;
		public static final int device_pm_25 = 0x7f0700c5;
		public static final int device_ray = 0x7f0700c6;
		public static final int device_red = 0x7f0700c7;
		public static final int device_red2 = 0x7f0700c8;
		public static final int device_rgb_light = 0x7f0700c9;
		public static final int device_smart_light = 0x7f0700ca;
		public static final int device_socket = 0x7f0700cb;
		public static final int device_status = 0x7f0700cc;
		public static final int device_temp_humidity = 0x7f0700cd;
		public static final int device_temp_light = 0x7f0700ce;
		public static final int device_temp_sensor = 0x7f0700cf;
		public static final int device_update = 0x7f0700d0;
	}
}

/*
 * Runs the main screen. It has four tabs (home, room, scene and setting), and replaceView swaps in
 * the fragment for the tapped tab. A left sliding menu lists the homes, a banner shows when the
 * selected gateway is offline, and the class checks for over-the-air updates. onCreate builds the
 * views and shows the tab named by the "data" extra. Each onResume goes through initNetWork and
 * draws the same tab again. Broadcasts about login, connection and devices trigger reconnects, the
 * red update dot and a one-time version query gated by checkGatewayNewVersion. Upgrade progress is
 * kept through MyApp's OTA read and write calls, under key names followed by the current
 * UpdateType value.
 */
package io.xlink.leedarson.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.adapter.MenuListAdapter;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.bean.Home;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.SubscribeDevice;
import io.xlink.leedarson.dao.BaseFragmentActivity;
import io.xlink.leedarson.fragment.Home2Fragment;
import io.xlink.leedarson.fragment.HomeFragment;
import io.xlink.leedarson.fragment.RoomFragment;
import io.xlink.leedarson.fragment.SceneFragment;
import io.xlink.leedarson.fragment.SettingFragment;
import io.xlink.leedarson.http.HttpManage;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.view.CustomDialog;
import io.xlink.otautil.GsonUtils;
import io.xlink.otautil.HTTPUtils;
import io.xlink.otautil.Info;
import io.xlink.otautil.VolleyListener;
import io.xlink.wifi.sdk.XlinkAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

//主页面
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
	private SlidingMenu menu;
	private View home_ll, room_ll, scene_ll, setting_ll;
	private View currentView;
	/**
	 * Tab that replaceView last showed. It starts from the "data" intent extra, so onResume,
	 * onNewIntent, refreshList and the connect-status broadcast all draw the same tab again.
	 */
	private int clickId = R.id.home_ll;
	/**
	 * Static, so it is shared by every MainActivity instance, and it keeps whatever view was found
	 * last until another instance assigns it.
	 */
	public static View error_layout;
	private ListView home_Listview;
	private MenuListAdapter menuListAdapter;
	/**
	 * Set when initNetWork starts a cloud login. The BROADCAST_ON_LOGIN branch reads it and clears
	 * it, and while it is set the BROADCAST_ON_START branch does not reconnect.
	 */
	boolean isShowLoginDialog = false;
	private View lin_layout;
	/**
	 * Makes the first offline check after creation skip the banner. Only the second and later
	 * offline checks in onResume or refreshList show it.
	 */
	private boolean isStart = true;
	/**
	 * Index in homes of the selected home. onResume sets it by scanning isSelect, where a later
	 * match overwrites an earlier one, and a menu tap also sets it. It is passed to the home, room
	 * and setting fragments and to SettingHomeActivity.
	 */
	public int menuPosition = 0;
	private ArrayList<Home> homes;
	private ImageView iv_point;
	/**
	 * Last version reply map, written by both the gateway and the coordinator listeners.
	 */
	private Map<String, String> map;
	/**
	 * Gateway firmware version parsed from the gateway's reply. getGWVersionFromCloud compares it
	 * with newestGWVersion.
	 */
	private Float currentGWVersion;
	private Float newestGWVersion;
	private Float newestCoordinatorVersion;
	private Float currentCoordinatorVersion;
	private String rom_file_url;
	private String coordinator_rom_file_url;
	private String ota_rom_id;
	/**
	 * Written by whichever version listener ran last. getRomIDWithID appends it to the rom id, so
	 * the gateway and the coordinator requests each use the moduleType parsed just before them.
	 */
	private String moduleType;
	private String firmwareID;
	private ArrayList<Device> devices;
	private Dialog updateResultDialog;
	/**
	 * Guards registerReceiver, because initNetWork runs on every onResume but the receiver must be
	 * registered only once.
	 */
	private boolean isReceiverRegistered = false;

	public String error_text;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private HomeFragment homeFragment;
	private RoomFragment roomFragment;
	private SceneFragment sceneFragment;
	private SettingFragment settingFragment;
	private Home2Fragment homeFragment2;
	/**
	 * Set to true by any cloud check that finds a newer version, and never reset here. replaceView
	 * copies it into the setting fragment.
	 */
	private Boolean haveNew = false;

	/**
	 * Taken from the "isNew" extra. When it is true, initNetWork asks for the gateway, coordinator
	 * and device versions, as long as the gateway is online and administered by this user.
	 */
	private boolean isNew = false;
	private TextView error_textview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads isNew before any view is built, because initNetWork in the first onResume depends
		// on it.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isNew = bundle.getBoolean("isNew", false);
		}

		setContentView(R.layout.activity_main_tab_layout);
		Log.e("taglog", "MainActivity : onCreate");
		MyApp.getApp().isLoginApp = true;
		error_text = getString(R.string.connect_gw_fail);
		MyApp.getApp().loadNestData();
		XlinkAgent.getInstance().addXlinkListener(MyApp.getApp());
		clickId = getIntent().getIntExtra("data", R.id.home_ll);
		// initView must run before initSliding and before replaceView, because replaceView marks
		// one of the tab views as selected.
		initView();
		initSliding();
		// Runs before error_layout is looked up, so any setErrorLayout call made here only records
		// the visibility in visib, and that value is applied a few lines below.
		replaceView(clickId);
		lin_layout = findViewById(R.id.lin_layout);
		lin_layout.setVisibility(View.GONE);
		error_layout = findViewById(R.id.home_error_layout);
		error_layout.setOnClickListener(this);
		findViewById(R.id.error_close).setOnClickListener(this);
		// Applies the visibility that setErrorLayout may have stored in visib while replaceView
		// ran above.
		error_layout.setVisibility(visib);
		error_textview = (TextView) findViewById(R.id.error_textview);
		// Allows exactly one version query for the gateway that is current after start-up.
		checkGatewayNewVersion = true;

		String tag = getIntent().getStringExtra("tag");

		// The app-update check runs only when the activity was opened with tag "login", not on
		// later starts.
		if ("login".equals(tag)) {
			getAppUpgradeInfo();
		}
	}

	/**
	 * Remembers the last requested banner visibility, so it can be applied once the banner view
	 * exists.
	 */
	int visib = View.GONE;

	/**
	 * Shows or hides the offline banner and sets its text. When the views are not found yet, only
	 * visib changes.
	 */
	public void setErrorLayout(int v, String tips) {
		visib = v;
		if (error_layout != null) {
			error_layout.setVisibility(v);
			if (error_textview != null) {
				error_textview.setText(tips);
			}
		}

	}

	/**
	 * Public refresh that reloads the home list, closes the menu, updates the banner from the
	 * gateway's online state and draws the current tab again, in the same way onResume does.
	 */
	public void refreshList() {
		homes = HomeManage.getInstance().getHomeList();
		menuListAdapter.setHome(homes);

		lin_layout.setVisibility(View.GONE);
		menu.showContent();

		// With no selected gateway the banner is left as it is. The home, room and scene tabs then
		// hide it themselves in replaceView.
		if (MyApp.getApp().getSelectGw() != null) {
			if (!MyApp.getApp().getSelectGw().isOnline()) {
				if (isStart) {
					isStart = false;
				} else {
					setErrorLayout(View.VISIBLE, error_text);
				}
			} else {
				setErrorLayout(View.GONE, error_text);

			}
		}

		replaceView(clickId);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent is neither stored nor read here. Only the tab in clickId is drawn again.
		super.onNewIntent(intent);
		replaceView(clickId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("taglog", "MainActivity : onResume");
		// Registers the receiver on the first resume, starts the local agent or the cloud login
		// when they are not connected, and updates the red dot.
		initNetWork();
		// The connect-status receiver and the OTA result dialog both look up the current activity
		// through this value.
		MyApp.getApp().setCurrentActivity(this);
		homes = HomeManage.getInstance().getHomeList();

		menuListAdapter.setHome(homes);
		if (homes != null) {
			// No break, so if several homes report isSelect, the last one decides menuPosition.
			for (int i = 0; i < homes.size(); i++) {
				if (homes.get(i).isSelect()) {
					menuPosition = i;
				}
			}
		}

		lin_layout.setVisibility(View.GONE);
		menu.showContent();

		if (MyApp.getApp().getSelectGw() != null) {
			if (!MyApp.getApp().getSelectGw().isOnline()) {
				if (isStart) {
					isStart = false;
				} else {
					setErrorLayout(View.VISIBLE, error_text);
				}
			} else {
				setErrorLayout(View.GONE, error_text);
			}
		}
		replaceView(clickId);

	}

	public void toggleMenu() {

		menu.toggle();
	}

	/**
	 * Builds the left sliding menu and its list of homes. lin_layout is visible only while the
	 * menu is open, and the open, close and closed listeners switch it.
	 */
	private void initSliding() {
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// Offset is the screen width minus 85% of it, so the menu covers about 85% of the screen.
		// For a 1080 px width: 1080 - (int)(918.0) = 162 px of content stays visible.
		menu.setBehindOffset(dm.widthPixels - (int) (dm.widthPixels * 0.85));
		menu.setFadeDegree(0.35f);
		menu.setFadeEnabled(true);
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				lin_layout.setVisibility(View.VISIBLE);

			}
		});
		menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
				lin_layout.setVisibility(View.GONE);

			}
		});

		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				lin_layout.setVisibility(View.GONE);

			}
		});

		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_layout);

		home_Listview = (ListView) menu.findViewById(R.id.menu_list_view);
		homes = HomeManage.getInstance().getHomeList();

		// The adapter starts with the same list reference as homes. onResume and refreshList hand
		// it a fresh list through setHome.
		menuListAdapter = new MenuListAdapter(MainActivity.this, homes);

		home_Listview.setAdapter(menuListAdapter);
		menu.findViewById(R.id.menu_back).setOnClickListener(this);
		menu.findViewById(R.id.menu_setting).setOnClickListener(this);
		home_Listview.setOnItemClickListener(menu_listview_itemClick);

	}

	/**
	 * Handles taps in the home menu. A position equal to homes.size() is the row after the last
	 * home: it opens GuideActivity, finishes this activity and switches the gateway. Tapping a
	 * home that is not yet selected makes it the selected home, reconnects, redraws the tab and
	 * asks listeners to refresh the red dot.
	 */
	AdapterView.OnItemClickListener menu_listview_itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			menuPosition = position;
			if (position == homes.size()) {
				MainActivity.this.startActivity(new Intent(MainActivity.this, GuideActivity.class));
				MainActivity.this.finish();
				MyApp.getApp().switchoverGW();
				return;
			} else if (!homes.get(position).equals(MyApp.getApp().getSelectHome())) {

				HomeManage.getInstance().setSelectHome(homes.get(position));
				HomeManage.getInstance().pushHome(null);

				menuListAdapter.setHome(HomeManage.getInstance().getHomeList());
				MyApp.getApp().switchoverGW();
				MyApp.getApp().getSelectHome().setSelectGw(MyApp.getApp().getSelectHome().getSelectGw());
				// A new home means a new gateway, so the one-time version query is allowed again
				// and the dot is hidden until that query answers.
				checkGatewayNewVersion = true;
				iv_point.setVisibility(View.GONE);

				MyApp.getApp().connectDevice();
				replaceView(clickId);

				// 更新红点
				Intent intent = new Intent(Constant.BROADCAST_DEVICE_OTA_UPGRADE_VERSION);
				MyApp.getApp().sendBroadcast(intent);
			}
		}
	};

	/**
	 * Each of the four tab views sends its own view id, and replaceView switches on that id.
	 */
	private View.OnClickListener layout_clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			replaceView(v.getId());
		}
	};

	private void initView() {
		home_ll = findViewById(R.id.home_ll);
		home_ll.setOnClickListener(layout_clickListener);
		room_ll = findViewById(R.id.room_ll);
		room_ll.setOnClickListener(layout_clickListener);
		scene_ll = findViewById(R.id.scene_ll);
		scene_ll.setOnClickListener(layout_clickListener);
		setting_ll = findViewById(R.id.setting_ll);
		setting_ll.setOnClickListener(layout_clickListener);
		iv_point = (ImageView) findViewById(R.id.iv_point);
		// The dot starts from the stored IsHaveNew flag, before any version check in this session
		// has answered.
		if (MyApp.getApp().readHaveNewBoolean("IsHaveNew")) {
			iv_point.setVisibility(View.VISIBLE);
		} else {
			iv_point.setVisibility(View.GONE);
		}

	}

	// 替换
	private void replaceView(int id) {
		clickId = id;
		if (currentView != null) {
			currentView.setSelected(false);
		}
		switch (id) {
		case R.id.home_ll:
			// The empty-home title is set only when a home is selected. Otherwise the fragment
			// keeps its previous title.
			if (MyApp.getApp().getSelectGw() == null) {
				if (homeFragment2 == null) {
					homeFragment2 = new Home2Fragment();
				}
				setErrorLayout(View.GONE, error_text);
				if (MyApp.getApp().getSelectHome() != null)
					homeFragment2.setTitle(MyApp.getApp().getSelectHome().getName(), "home");
				replaceViewFragment(homeFragment2, homeFragment2.getClass().getName());
			} else {
				if (homeFragment == null) {
					homeFragment = new HomeFragment();
				}
				// Hands the fragment the current menuPosition before setTitle is called.
				homeFragment.menuPosition = menuPosition;
				homeFragment.setTitle();
				replaceViewFragment(homeFragment, homeFragment_text);
			}

			currentView = home_ll;
			break;
		case R.id.room_ll:
			if (MyApp.getApp().getSelectGw() == null) {
				if (homeFragment2 == null) {
					homeFragment2 = new Home2Fragment();
				}
				setErrorLayout(View.GONE, error_text);
				homeFragment2.setTitle(getString(R.string.room), "room");
				replaceViewFragment(homeFragment2, homeFragment2.getClass().getName());
			} else {
				if (roomFragment == null) {
					roomFragment = new RoomFragment();
				}
				if (roomFragment != null)
					roomFragment.toggleView();
				roomFragment.menuPosition = menuPosition;
				replaceViewFragment(roomFragment, roomFragment_text);
			}
			currentView = room_ll;
			break;
		case R.id.scene_ll:
			if (MyApp.getApp().getSelectGw() == null) {
				if (homeFragment2 == null) {
					homeFragment2 = new Home2Fragment();
				}
				setErrorLayout(View.GONE, error_text);
				homeFragment2.setTitle(getString(R.string.Scene), "scene");
				replaceViewFragment(homeFragment2, homeFragment2.getClass().getName());
			} else {
				if (sceneFragment == null) {
					sceneFragment = new SceneFragment();
				}
				replaceViewFragment(sceneFragment, sceneFragment_text);
			}
			currentView = scene_ll;
			break;
		case R.id.setting_ll:
			if (settingFragment == null) {
				settingFragment = new SettingFragment();
			}
			currentView = setting_ll;
			// Copies the current haveNew and menuPosition into the setting fragment each time the
			// tab is shown.
			settingFragment.haveNew = haveNew;
			settingFragment.menuPosition = menuPosition;
			replaceViewFragment(settingFragment, settingFragment_text);
			break;
		}

		// Any id outside the four cases leaves currentView on the previous tab, and that tab is
		// marked again.
		currentView.setSelected(true);

	}

	/**
	 * Fragment tags handed to replaceViewFragment for the gateway-backed fragments. Home2Fragment
	 * uses its class name as its tag instead.
	 */
	private final String homeFragment_text = "homeFragment";
	private final String roomFragment_text = "roomFragment";
	private final String sceneFragment_text = "sceneFragment";
	private final String settingFragment_text = "settingFragment";

	/**
	 * Receives the broadcasts registered in initNetWork. The branches handle login results, agent
	 * start, gateway connect status, device-list status, device deletion and red-dot refresh.
	 * BROADCAST_DEVICE_CHANGED and BROADCAST_ALL_OTA_UPGRADE_RESULT are in the filter but match no
	 * branch here.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constant.BROADCAST_ON_LOGIN)) {
				// For any login status other than 2, reconnect the offline gateway, but only when
				// the login came from initNetWork. Then clear that flag.
				if (intent.getIntExtra("status", -1) != 2) {
					if (MyApp.getApp().getSelectGw() != null && !MyApp.getApp().getSelectGw().isOnline() && isShowLoginDialog) {
						MyApp.getApp().connectDevice();
					}
					if (isShowLoginDialog)
						isShowLoginDialog = false;

				}
			} else if (action.equals(Constant.BROADCAST_ON_START)) {
				// Once the agent has started, reconnect an offline gateway unless initNetWork's
				// login is still pending, since that path reconnects through BROADCAST_ON_LOGIN.
				if (MyApp.getApp().getSelectGw() != null && !MyApp.getApp().getSelectGw().isOnline() && !isShowLoginDialog) {
					MyApp.getApp().connectDevice();
				}
			} else if (intent.getAction().equals(Constant.BROADCAST_DEVICE_CONNECT_STATUS)) {
				// Redraws the tab only while this activity is the current one, so the tab is not
				// rebuilt in the background.
				if (MyApp.getApp().getCurrentActivity() == MainActivity.this) {
					replaceView(clickId);
				}

				int s = intent.getIntExtra("status", -1);
				// Status -3 takes the connected path and hides the banner. Every other status
				// shows the banner, resets the one-time version flag and clears the stored dot
				// flag.
				if (s == -3) {
					setErrorLayout(View.GONE, error_text);
					if (HomeManage.getInstance().getSelectHome() != null && HomeManage.getInstance().getSelectHome().getSelectGw() != null) {
						if (HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
							// This runs only once per gateway. Later -3 broadcasts do not query
							// again until a home switch, a recreate or a disconnect sets the flag
							// back to true.
							if (checkGatewayNewVersion) {
								// 只重新获取一次版本信息
								checkGatewayNewVersion = false;
								// 把存储的标识也置为false，如果true就显示成有新版本，不属于自己的网关应该是统一的样子
								// 当切换网关都重新让默认去查询一次
								MyApp.getApp().writeHaveNewBoolean("IsHaveNew", false);
								getGatewayVerison(MyApp.getApp().getSelectGw(), versioninfoListener);
								getCoordinatorVersion(MyApp.getApp().getSelectGw(), coorVersioninfoListener);
								// Gateway, coordinator and sub-device versions are queried
								// together. Each reply can set IsHaveNew back to true through its
								// cloud comparison.
								getDeviceVersionInfo();
							}
						} else {
							// 当前网关不属于该用户时候，不显示红点，停止查询版本信息
							iv_point.setVisibility(View.GONE);
						}
					}
				} else {
					setErrorLayout(View.VISIBLE, error_text);
					checkGatewayNewVersion = true;
					MyApp.getApp().writeHaveNewBoolean("IsHaveNew", false);
					iv_point.setVisibility(View.GONE);

					Intent intent1 = new Intent(Constant.BROADCAST_DEVICE_OTA_UPGRADE_VERSION);
					MyApp.getApp().sendBroadcast(intent1);
				}
			} else if (action.equals(Constant.BROADCAST_DEVICE_LIST)) {
				int status = intent.getIntExtra("status", -1);
				// Only status 888 of the device list starts the upgrade-status query. Other
				// statuses are ignored here.
				if (status == 888) {
					getDeviceUpgradeStatus();
				}
			} else if (action.equals(Constant.BROADCAST_DELETE_DEVICE)) {
				// UpdateType holds "firmware", "coordinator" or a device IP string. Only the IP
				// form is checked against the remaining devices.
				String type = MyApp.getApp().readOTAString("UpdateType");

				Boolean isUpdating = MyApp.getApp().readOTABoolean("IsUpdating");
				Log.e("tagb12", "isUpdating : " + isUpdating);
				// 删除后没有任何更新的要去掉正在更新
				// 添加了一个判断是否还有设备，如果有就留着，没有就把正在更新去掉
				if (isUpdating && !"firmware".equals(type) && !"coordinator".equals(type)) {
					ArrayList<Device> devs = DeviceManage.getInstance().getDevices();
					Boolean flag = false;
					// When the device list is null, nothing is reset, even if the tracked device
					// was deleted.
					if (devs != null) {
						for (Device device : devs) {
							if (device.getIp().toString().equals(type)) {
								flag = true;
							}
						}
						Log.e("tagb12", "flag : " + flag);
						// 表明不存在了，更新有关的值
						if (!flag) {
							// The device being upgraded is gone, so the global progress keys are
							// cleared and every status flag stored under its UpdateType suffix is
							// set to false.
							MyApp.getApp().writeOTABoolean("IsUpdating", false);
							MyApp.getApp().writeOTAString("UpdateType", "");
							MyApp.getApp().writeOTAString("UpdateName", "");
							MyApp.getApp().writeOTAIntger("UpdateProgress", 0);
							MyApp.getApp().writeOTAString("UpdateStatus", getString(R.string.upgrade));

							MyApp.getApp().writeOTAStatusBoolean(
									"OTA_UPGRADE_STATUS_DOWNLOADING" + type,
									false);
							MyApp.getApp().writeOTAStatusBoolean(
									"OTA_UPGRADE_STATUS_DOWNLOADED" + type,
									false);
							MyApp.getApp().writeOTAStatusBoolean(
									"OTA_UPGRADE_STATUS_REMIND" + type, false);
							MyApp.getApp().writeOTAStatusBoolean(
									"OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING" + type,
									false);
							MyApp.getApp().writeOTAStatusBoolean(
									"OTA_UPGRADE_STATUS_UPGRADING" + type,
									false);
							MyApp.getApp().writeOTAStatusBoolean(
									"OTA_UPGRADE_STATUS_UPGRADED" + type,
									false);
							MyApp.getApp().writeOTAStatusBoolean(
									"OTA_UPDATE_IS_RESET" + type,
									false);
						}
					}
				}

			} else if (TextUtils.equals(action, Constant.BROADCAST_DEVICE_OTA_UPGRADE_VERSION)) {
				if (HomeManage.getInstance().getSelectHome() != null) {
					if (HomeManage.getInstance().getSelectHome().getSelectGw() != null) {
						if (HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
							if (MyApp.getApp().readHaveNewBoolean("IsHaveNew")) {
								iv_point.setVisibility(View.VISIBLE);
							} else {
								iv_point.setVisibility(View.GONE);
							}
						} else {
							// 当前网关不属于该用户时候，不显示红点
							iv_point.setVisibility(View.GONE);
						}
					} else {
						iv_point.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the single registration in initNetWork.
		unregisterReceiver(mBroadcastReceiver);

	}

	/**
	 * Builds the broadcast filter and registers the receiver only on the first call. It then
	 * starts the local agent or the cloud login if either is down. Once both are connected, it
	 * reconnects an offline gateway, or it updates the red dot from storage and broadcasts a
	 * refresh. With isNew set, it also starts the one-time version query for an online admin
	 * gateway.
	 */
	private void initNetWork() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.BROADCAST_ON_START);
		myIntentFilter.addAction(Constant.BROADCAST_ON_LOGIN);
		myIntentFilter.addAction(Constant.BROADCAST_DEVICE_CHANGED);
		myIntentFilter.addAction(Constant.BROADCAST_DEVICE_CONNECT_STATUS);
		myIntentFilter.addAction(Constant.BROADCAST_DEVICE_LIST);
		myIntentFilter.addAction(Constant.BROADCAST_ALL_OTA_UPGRADE_RESULT);
		myIntentFilter.addAction(Constant.BROADCAST_DELETE_DEVICE);
		myIntentFilter.addAction(Constant.BROADCAST_DEVICE_OTA_UPGRADE_VERSION);
		if (!isReceiverRegistered) {
			registerReceiver(mBroadcastReceiver, myIntentFilter);
			isReceiverRegistered = true;
		}
		Log.e("taglog", "MainActivity : initNetWork");
		if (!XlinkAgent.getInstance().isConnectedLocal()) {
			XlinkAgent.getInstance().start();
		}
		if (!XlinkAgent.getInstance().isConnectedOuterNet()) {
			MyApp.getApp().login();
			// Records that this login came from here, so the BROADCAST_ON_LOGIN branch knows to
			// reconnect afterwards.
			isShowLoginDialog = true;
		}
		if (XlinkAgent.getInstance().isConnectedLocal() && XlinkAgent.getInstance().isConnectedOuterNet()) {
			if (MyApp.getApp().getSelectGw() != null && !MyApp.getApp().getSelectGw().isOnline()) {
				MyApp.getApp().connectDevice();
			} else if (MyApp.getApp().getSelectGw() == null) {
				iv_point.setVisibility(View.GONE);
			} else if (MyApp.getApp().getSelectGw() != null && MyApp.getApp().getSelectGw().isOnline() && !isNew) {
				if (HomeManage.getInstance().getSelectHome() != null && HomeManage.getInstance().getSelectHome().getSelectGw() != null) {
					if (HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
						// 这里显示红点直接读取存储的
						if (MyApp.getApp().readHaveNewBoolean("IsHaveNew")) {
							iv_point.setVisibility(View.VISIBLE);

							// 更新红点
							Intent intent = new Intent(Constant.BROADCAST_DEVICE_OTA_UPGRADE_VERSION);
							MyApp.getApp().sendBroadcast(intent);
						}
					} else {
						// 当前网关不属于该用户时候，不显示红点
						iv_point.setVisibility(View.GONE);

						// 更新红点
						Intent intent = new Intent(Constant.BROADCAST_DEVICE_OTA_UPGRADE_VERSION);
						MyApp.getApp().sendBroadcast(intent);
					}
				}

			} else {
				// 这里显示红点直接读取存储的
				if (MyApp.getApp().readHaveNewBoolean("IsHaveNew")) {
					iv_point.setVisibility(View.VISIBLE);
				} else {
					iv_point.setVisibility(View.GONE);
				}

				// 更新红点
				Intent intent = new Intent(Constant.BROADCAST_DEVICE_OTA_UPGRADE_VERSION);
				MyApp.getApp().sendBroadcast(intent);
			}
		}
		// This check runs whether or not the agent is connected. It depends only on the selected
		// gateway being online and administered by this user.
		if (isNew) {
			if (HomeManage.getInstance().getSelectHome() != null && HomeManage.getInstance().getSelectHome().getSelectGw() != null) {
				if (HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin() && MyApp.getApp().getSelectGw().isOnline()) {
					if (checkGatewayNewVersion) {
						// 只重新获取一次版本信息
						checkGatewayNewVersion = false;
						// 把存储的标识也置为false，如果true就显示成有新版本，不属于自己的网关应该是统一的样子
						// 当切换网关都重新让默认去查询一次
						MyApp.getApp().writeHaveNewBoolean("IsHaveNew", false);
						getGatewayVerison(MyApp.getApp().getSelectGw(), versioninfoListener);
						getCoordinatorVersion(MyApp.getApp().getSelectGw(), coorVersioninfoListener);
						getDeviceVersionInfo();
					}
				} else {
					iv_point.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns true. The exit confirmation opens only on the first ACTION_DOWN, so
		// key repeats are swallowed without opening more dialogs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				showDialog(getString(R.string.exit_app_tip));
			}
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			initPopupWindow();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Exit confirmation with no cancel by touch. Confirming stops the agent, finishes this
	 * activity and calls MyApp.exit. The neutral button only closes the dialog, and any exception
	 * from show is caught and dropped, so the dialog may not appear at all.
	 */
	public void showDialog(String tips) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);

		builder.setMessage(tips);
		builder.setTitle(R.string.notice);
		builder.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new Thread() {
					public void run() {
					}

				}.start();

				XlinkAgent.getInstance().stop();
				MainActivity.this.finish();
				MyApp.getApp().exit();

			}
		});

		builder.setNeutralButton(R.string.cancel, null);

		try {
			builder.create().show();
		} catch (Exception e) {
		}

	}

	PopupWindow mPopupWindow;

	/**
	 * The first call only builds the popup and does not show it. Each later call switches between
	 * dismissing it and showing it below the current tab.
	 */
	private void initPopupWindow() {

		if (mPopupWindow == null) {
			View myview = LayoutInflater.from(MainActivity.this).inflate(R.layout.setting_popup, null);
			// The inflated view has not been measured, so these sizes are 0. The wrap-content
			// layout mode on the next line sets the real size.
			mPopupWindow = new PopupWindow(myview, myview.getWidth(), myview.getHeight());
			mPopupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			// A background drawable is set together with outside-touchable, so the popup closes on
			// a tap outside it.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setTouchable(true);
		} else if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			mPopupWindow.showAsDropDown(currentView);
		}
	}

	/**
	 * Reply to the device upgrade-info request. On code 0, every device is checked against the
	 * cloud through setListData.
	 */
	private LeedarsonPacketListener deviceVersioninfoListener = new LeedarsonPacketListener() {

		@Override
		public void onReceive(ReceiveInfo receiveInfo) {
			if (receiveInfo.code == 0) {
				setListData();
			}
		}
	};

	/**
	 * Handles the device upgrade-status reply. With ipbs missing it tracks the device from
	 * UpdateType. Otherwise it finds the device whose IP equals ipbs and maps the status number to
	 * the stored OTA state. Gateway and coordinator updates ("firmware" and "coordinator") are
	 * left untouched on every path.
	 */
	private LeedarsonPacketListener deviceUpgradeStatusListener = new LeedarsonPacketListener() {

		@Override
		public void onReceive(ReceiveInfo receiveInfo) {
			if (receiveInfo.code == 0) {
				if (receiveInfo.map != null) {
					final String updateType = MyApp.getApp().readOTAString("UpdateType");
					String status = receiveInfo.map.get("status");
					String ipbs = receiveInfo.map.get("ipbs");
					Log.e("tag15", "status : " + status + "   ipbs = " + ipbs);
					// A blank ipbs, or one made only of zero bytes, is treated as not naming any
					// device.
					if (TextUtils.isEmpty(ipbs) || "00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00".equals(ipbs.trim())) {
						Log.e("tag15", "updateType : " + updateType);
						// 如果ipbs为空的话，给的反馈，不知道是哪个设备出的问题先判断updateType是否为空，如果不是空就去匹配，一旦匹配不上就把所有的OTA的验证重新给false，把正在更新也置为false
						if (!TextUtils.isEmpty(updateType) && !"firmware".equals(updateType) && !"coordinator".equals(updateType)) {
							// Runs on a worker thread, because it may sleep while waiting for the
							// device list to load.
							new Thread(new Runnable() {
								@Override
								public void run() {
									ArrayList<Device> devices = DeviceManage.getInstance().getDevices();
									int index = 0;
									// Retries while the list is null: two sleeps of one second
									// each, index 0 and then 1, then it gives up at index 2. At
									// most about two seconds are spent waiting.
									while (devices == null) {
										if (index <= 1) {
											try {
												Thread.sleep(1000);
												devices = DeviceManage.getInstance().getDevices();
												index++;
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										} else {
											break;
										}
									}
									Log.e("tag15", "devices = " + devices);
									if (devices != null && devices.size() > 0) {
										// 查询出来当前在更新的设备，重新getDeviceVersionFromCloud2(Device device) 接口
										for (Device device : devices) {
											// 匹配更新标识和设备，如果匹配上了就重新去服务器上拿更新信息，照原本点击里的进行显示
											if (device.getIp().toString().equals(updateType)) {
												getDeviceVersionFromCloud2(device);
												break;
											}
										}
									} else {
										Log.e("tag15", "地记录没有设备正在升级，把标识位初始化为原始值 ");
										MyApp.getApp().writeOTABoolean("IsUpdating", false);
										MyApp.getApp().writeOTAString("UpdateStatus", getString(R.string.upgrade));
										MyApp.getApp().writeOTAIntger("UpdateProgress", 0);

										MyApp.getApp().writeOTAStatusBoolean(
												"OTA_UPGRADE_STATUS_DOWNLOADING" + updateType,
												false);
										MyApp.getApp().writeOTAStatusBoolean(
												"OTA_UPGRADE_STATUS_DOWNLOADED" + updateType,
												false);
										MyApp.getApp().writeOTAStatusBoolean(
												"OTA_UPGRADE_STATUS_REMIND" + updateType,
												false);
										MyApp.getApp().writeOTAStatusBoolean(
												"OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING" + updateType,
												false);
										MyApp.getApp().writeOTAStatusBoolean(
												"OTA_UPGRADE_STATUS_UPGRADING" + updateType,
												false);
										MyApp.getApp().writeOTAStatusBoolean(
												"OTA_UPGRADE_STATUS_UPGRADED" + updateType,
												false);
										MyApp.getApp().writeOTAStatusBoolean(
												"OTA_UPDATE_IS_RESET" + updateType,
												false);
									}
								}
							}).start();
						} else if (!"firmware".equals(updateType) && !"coordinator".equals(updateType)) {
							MyApp.getApp().writeOTABoolean("IsUpdating", false);
							MyApp.getApp().writeOTAString("UpdateStatus", getString(R.string.upgrade));
							MyApp.getApp().writeOTAIntger("UpdateProgress", 0);

							MyApp.getApp().writeOTAStatusBoolean(
									"OTA_UPGRADE_STATUS_DOWNLOADING" + updateType,
									false);
							MyApp.getApp().writeOTAStatusBoolean(
									"OTA_UPGRADE_STATUS_DOWNLOADED" + updateType,
									false);
							MyApp.getApp().writeOTAStatusBoolean(
									"OTA_UPGRADE_STATUS_REMIND" + updateType,
									false);
							MyApp.getApp().writeOTAStatusBoolean(
									"OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING" + updateType,
									false);
							MyApp.getApp().writeOTAStatusBoolean(
									"OTA_UPGRADE_STATUS_UPGRADING" + updateType,
									false);
							MyApp.getApp().writeOTAStatusBoolean(
									"OTA_UPGRADE_STATUS_UPGRADED" + updateType,
									false);
							MyApp.getApp().writeOTAStatusBoolean(
									"OTA_UPDATE_IS_RESET" + updateType,
									false);
						}
					} else {
						if (!"firmware".equals(updateType) && !"coordinator".equals(updateType)) {
							// 如果不是网关和协调器的话，需要在正在更新的表中查询一下
							ArrayList<Device> devices = DeviceManage.getInstance().getDevices();
							if (devices != null && devices.size() > 0) {
								String updateName = "";
								for (Device device : devices) {
									// 通过IPBS地址和本地的设备IP比较，找到其对应的设备
									if (device.getIp().toString().equals(ipbs)) {
										updateName = device.getName();
										break;
									}
								}
								// 有更新信息就重新存储，没收到信息不清空
								if (!TextUtils.isEmpty(updateName)) {
									MyApp.getApp().writeOTAString("UpdateType", ipbs);
									MyApp.getApp().writeOTAString("UpdateName", updateName);
								}
							}

							try {
								// A null or non-numeric status throws here, and the catch below
								// resets all OTA state. For example, a status of "abc" leads to
								// the reset.
								int intStatus = Integer.valueOf(status);

								boolean isUpdating = MyApp.getApp().readOTABoolean("IsUpdating");
								final String updateName = MyApp.getApp().readOTAString("UpdateName");
								Log.e("tag15", "2222isUpdating =  " + isUpdating + "   updateName = " + updateName + "  intStatus = " + intStatus);
								// The flag keys below use updateType as it was read at the top,
								// before the lines above may have rewritten UpdateType to ipbs.
								if (intStatus == 2) { // 表示升级成功
									// The success toast shows only when an update was marked as in
									// progress. The stored state is reset in any case.
									if (isUpdating) {
										MyApp.getApp().showUpdateSucceed(updateName);
									}
									MyApp.getApp().writeOTABoolean("IsUpdating", false);
									MyApp.getApp().writeOTAString("UpdateStatus", getString(R.string.update_succece));
									MyApp.getApp().writeOTAIntger("UpdateProgress", 0);

									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_DOWNLOADING" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_DOWNLOADED" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_REMIND" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_UPGRADING" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_UPGRADED" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPDATE_IS_RESET" + updateType,
											false);
								} else if (intStatus == 255) {// 表示更新失败
									if (isUpdating) {
										MyApp.getApp().showUpdateFailed(updateName);
									}
									MyApp.getApp().writeOTABoolean("IsUpdating", false);
									MyApp.getApp().writeOTAString("UpdateStatus", getString(R.string.update_fail));
									MyApp.getApp().writeOTAIntger("UpdateProgress", 0);

									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_DOWNLOADING" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_DOWNLOADED" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_REMIND" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_UPGRADING" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_UPGRADED" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPDATE_IS_RESET" + updateType,
											false);
								} else if (intStatus == 0 && (MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADING" + updateType)
										|| MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADED" + updateType))) {
									MyApp.getApp().writeOTABoolean("IsUpdating", false);
									MyApp.getApp().writeOTAString("UpdateStatus", getString(R.string.upgrade));
									MyApp.getApp().writeOTAIntger("UpdateProgress", 0);

									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_DOWNLOADING" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_DOWNLOADED" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_REMIND" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_UPGRADING" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_UPGRADED" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPDATE_IS_RESET" + updateType,
											false);
								} else if (intStatus <= -1) { // 表示OTA正常失败类
									MyApp.getApp().writeOTABoolean("IsUpdating", false);
									MyApp.getApp().writeOTAString("UpdateStatus", getString(R.string.upgrade));
									MyApp.getApp().writeOTAIntger("UpdateProgress", 0);

									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_DOWNLOADING" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_DOWNLOADED" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_REMIND" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_UPGRADING" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPGRADE_STATUS_UPGRADED" + updateType,
											false);
									MyApp.getApp().writeOTAStatusBoolean(
											"OTA_UPDATE_IS_RESET" + updateType,
											false);
								} else { // 表示升级中
									MyApp.getApp().writeOTABoolean("IsUpdating", true);
									MyApp.getApp().writeOTAString("UpdateStatus", getString(R.string.upgrade_ing));
								}

							} catch (Exception e) {
								Log.e("tag15", "2222Exception =  " + e.getMessage());
								MyApp.getApp().writeOTABoolean("IsUpdating", false);
								MyApp.getApp().writeOTAString("UpdateStatus", getString(R.string.upgrade));
								MyApp.getApp().writeOTAIntger("UpdateProgress", 0);

								MyApp.getApp().writeOTAStatusBoolean(
										"OTA_UPGRADE_STATUS_DOWNLOADING" + updateType,
										false);
								MyApp.getApp().writeOTAStatusBoolean(
										"OTA_UPGRADE_STATUS_DOWNLOADED" + updateType,
										false);
								MyApp.getApp().writeOTAStatusBoolean(
										"OTA_UPGRADE_STATUS_REMIND" + updateType,
										false);
								MyApp.getApp().writeOTAStatusBoolean(
										"OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING" + updateType,
										false);
								MyApp.getApp().writeOTAStatusBoolean(
										"OTA_UPGRADE_STATUS_UPGRADING" + updateType,
										false);
								MyApp.getApp().writeOTAStatusBoolean(
										"OTA_UPGRADE_STATUS_UPGRADED" + updateType,
										false);
								MyApp.getApp().writeOTAStatusBoolean(
										"OTA_UPDATE_IS_RESET" + updateType,
										false);
							}
						}
					}

					Log.e("tag15", "ipbs = " + ipbs + "  status = " + status);
				}
			}
		}
	};

	// 获取OTA的版本信息
	/**
	 * 除了获取网关，协调器外其他的设备的版本信息都是这里获取
	 */
	private void getDeviceVersionInfo() {
		// Asks for upgrade info for all sub-devices. The answer arrives in
		// deviceVersioninfoListener.
		CmdManage.getInstance().getDeviceUpgradeInfo(deviceVersioninfoListener, 0, 0);
	}

	// 按类型排序设备，并逐个与服务器上的版本比较
	private void setListData() {
		devices = DeviceManage.getInstance().getDevices();
		Collections.sort(devices, new Comparator<Device>() {
			@Override
			public int compare(final Device o1, final Device o2) {
				final String s1 = "" + (int) o1.getType();
				final String s2 = "" + (int) o2.getType();
				return s1.compareTo(s2);
			}
		});
		for (Device device : devices) {
			// 与服务器上的版本进行判断，小于服务器上的就显示红点
			getDeviceVersionFromCloud(device);
		}
	}

	// 网关版本信息回调
	private LeedarsonPacketListener versioninfoListener = new LeedarsonPacketListener() {

		@Override
		public void onReceive(ReceiveInfo receiveInfo) {
			if (receiveInfo.code != 0) {
			}
			if (receiveInfo.map != null) {
				MainActivity.this.map = receiveInfo.map;
				String firmVersionCode = map.get("firmVersionCode");
				// Spaces are removed so that getRomIDWithID can read the id as pairs of digits.
				firmwareID = map.get("firmwareID").trim().replace(" ", "");
				moduleType = map.get("moduleType");
				currentGWVersion = Float.parseFloat(firmVersionCode);
				// The result is judged only when UpgradeStatus is 10, an update of type "firmware"
				// is flagged as in progress, and at least one of the later stage flags is set.
				if (MyApp.getApp().readOTAInteger("UpgradeStatus") == 10) {
					Boolean isUpdating = MyApp.getApp().readOTABoolean("IsUpdating");
					String updateType = MyApp.getApp().readOTAString("UpdateType");
					Boolean isDownloaded = MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADED" + updateType);
					Boolean isRemind = MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_REMIND" + updateType);
					Boolean isUpgrading = MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADING" + updateType);
					Boolean isUpgraded = MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADED" + updateType);
					Boolean isReset = MyApp.getApp().readOTAStatusBoolean("OTA_UPDATE_IS_RESET" + updateType);
					if (isUpdating && "firmware".equals(updateType) && (isDownloaded || isRemind || isUpgrading || isUpgraded || isReset)) {
						Log.e("tag15", "firmware updateType : " + updateType);
						MyApp.getApp().writeOTAIntger("UpgradeStatus", 0);
						MyApp.getApp().writeOTABoolean("IsUpdating", false);
						MyApp.getApp().writeOTAIntger("UpdateProgress", 0);

						MyApp.getApp().writeOTAStatusBoolean(
								"OTA_UPGRADE_STATUS_DOWNLOADING" + updateType,
								false);
						MyApp.getApp().writeOTAStatusBoolean(
								"OTA_UPGRADE_STATUS_DOWNLOADED" + updateType,
								false);
						MyApp.getApp().writeOTAStatusBoolean(
								"OTA_UPGRADE_STATUS_REMIND" + updateType,
								false);
						MyApp.getApp().writeOTAStatusBoolean(
								"OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING" + updateType,
								false);
						MyApp.getApp().writeOTAStatusBoolean(
								"OTA_UPGRADE_STATUS_UPGRADING" + updateType,
								false);
						MyApp.getApp().writeOTAStatusBoolean(
								"OTA_UPGRADE_STATUS_UPGRADED" + updateType,
								false);
						MyApp.getApp().writeOTAStatusBoolean(
								"OTA_UPDATE_IS_RESET" + updateType,
								false);
						if (currentGWVersion > MyApp.getApp().readOTAFloat("CurrentGWVersion")) {// 表示升级成功
							MyApp.getApp().showUpdateSucceed("gateway");
							MyApp.getApp().writeOTAString("UpdateStatus", getString(R.string.update_succece));
						} else {// 升级失败
							MyApp.getApp().showUpdateFailed("gateway");
							MyApp.getApp().writeOTAString("UpdateStatus", getString(R.string.update_fail));
						}
					}

				}
				MyApp.getApp().writeOTAFloat("CurrentGWVersion", currentGWVersion);
				getGWVersionFromCloud(firmwareID);

			}
		}
	};

	// 协调器版本信息回调
	private LeedarsonPacketListener coorVersioninfoListener = new LeedarsonPacketListener() {

		@Override
		public void onReceive(ReceiveInfo receiveInfo) {
			if (receiveInfo.code != 0) {
			}
			if (receiveInfo.map != null) {
				MainActivity.this.map = receiveInfo.map;
				String firmVersionCode = map.get("firmVersionCode");
				firmwareID = map.get("firmwareID").trim().replace(" ", "");
				moduleType = map.get("moduleType");
				currentCoordinatorVersion = Float.parseFloat(firmVersionCode);
				if (MyApp.getApp().readOTAInteger("UpgradeStatusForCoordinator") == 10) {
					Boolean isUpdating = MyApp.getApp().readOTABoolean("IsUpdating");
					String updateType = MyApp.getApp().readOTAString("UpdateType");
					Boolean isUpgraded = MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADED" + updateType);
					Boolean isReset = MyApp.getApp().readOTAStatusBoolean("OTA_UPDATE_IS_RESET" + updateType);
					if (isUpdating && "coordinator".equals(updateType) && (isUpgraded || isReset)) {
						Log.e("tag15", "firmware updateType : " + updateType);
						MyApp.getApp().writeOTAIntger("UpgradeStatusForCoordinator", 0);
						MyApp.getApp().writeOTABoolean("IsUpdating", false);
						MyApp.getApp().writeOTAIntger("UpdateProgress", 0);

						MyApp.getApp().writeOTAStatusBoolean(
								"OTA_UPGRADE_STATUS_DOWNLOADING" + updateType,
								false);
						MyApp.getApp().writeOTAStatusBoolean(
								"OTA_UPGRADE_STATUS_DOWNLOADED" + updateType,
								false);
						MyApp.getApp().writeOTAStatusBoolean(
								"OTA_UPGRADE_STATUS_REMIND" + updateType,
								false);
						MyApp.getApp().writeOTAStatusBoolean(
								"OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING" + updateType,
								false);
						MyApp.getApp().writeOTAStatusBoolean(
								"OTA_UPGRADE_STATUS_UPGRADING" + updateType,
								false);
						MyApp.getApp().writeOTAStatusBoolean(
								"OTA_UPGRADE_STATUS_UPGRADED" + updateType,
								false);
						MyApp.getApp().writeOTAStatusBoolean(
								"OTA_UPDATE_IS_RESET" + updateType,
								false);
						if (currentCoordinatorVersion > MyApp.getApp().readOTAFloat("CurrentCoordinatorVersion")) {// 表示升级成功
							MyApp.getApp().showUpdateSucceed("coordinator");
							MyApp.getApp().writeOTAString("UpdateStatus", getString(R.string.update_succece));
						} else {// 升级失败
							MyApp.getApp().showUpdateFailed("coordinator");
							MyApp.getApp().writeOTAString("UpdateStatus", getString(R.string.update_fail));
						}
					}

				}
				MyApp.getApp().writeOTAFloat("CurrentCoordinatorVersion", currentCoordinatorVersion);
				getCoordinatorVersionFromCloud(firmwareID);

			}
		}
	};

	/**
	 * Static, so the one-time query gate is shared across instances. It is set to true in
	 * onCreate, on a home switch and on any connect status other than -3, and set to false once a
	 * query starts.
	 */
	public static boolean checkGatewayNewVersion = true;

	// 获取网关版本信息
	public void getGatewayVerison(Gateway gateway, LeedarsonPacketListener listener) {
		CmdManage.getInstance().getGatewayVersionInfo(gateway, listener);
	}

	// 获取协调器版本信息
	public void getCoordinatorVersion(Gateway gateway, LeedarsonPacketListener listener) {
		CmdManage.getInstance().getGatewayCoordinatorInfo(gateway, listener);
	}

	// 获取OTA除了网关和协调器外的其他设备的更新信息 : 参数 : 设备
	private void getDeviceVersionFromCloud2(final Device device) {
		Log.e("tag10", "getDeviceVersionFromCloud");
		String version = device.getVersion();
		if (version != null) {
			// Versions are parsed here as whole integers. For example, device "12" against cloud
			// "12" counts as success, while a version such as "1.5" throws and ends the method.
			final int currentDeviceVersion = Integer.parseInt(version);
			String LDSOTAUrl = "http://ota.lamp-vendor.example/rom_update_request?rom_type=1&manufacturer_code=" + device.getManucode() + "&image_type="
					+ device.getImagetpe() + "&mode_id=" + device.getModeid();
			Log.e("tag10", "LDSOTAUrl = " + LDSOTAUrl);
			Log.e("tag15", "getDeviceVersionFromCloud2");
			HTTPUtils.get(MyApp.getApp().getApplicationContext(), LDSOTAUrl, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
				}

				@Override
				public void onResponse(String s) {
					try {
						Log.e("OTA", "onResponse: " + s);
						Info info = GsonUtils.parseJSON(s, Info.class);
						String rom_version = info.getRom_version();
						int newestDeviceVersion = Integer.parseInt(rom_version);

						boolean isUpdating = MyApp.getApp().readOTABoolean("IsUpdating");
						final String updateType = MyApp.getApp().readOTAString("UpdateType");
						Log.e("tag15", "getDeviceVersionFromCloud2 isUpdating : " + isUpdating);
						final boolean isDownloading = MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADING" + updateType);
							MyApp.getApp().writeOTAString("UpdateType", device.getIp().toString());
							MyApp.getApp().writeOTAString("UpdateName", device.getName());

							MyApp.getApp().writeOTAIntger("UpdateProgress", 0);

							MyApp.getApp().writeOTAStatusBoolean(
									"OTA_UPGRADE_STATUS_DOWNLOADING" + updateType, false);
							MyApp.getApp().writeOTAStatusBoolean(
									"OTA_UPGRADE_STATUS_DOWNLOADED" + updateType, false);
							MyApp.getApp().writeOTAStatusBoolean(
									"OTA_UPGRADE_STATUS_REMIND" + updateType, false);
							MyApp.getApp().writeOTAStatusBoolean(
									"OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING" + updateType, false);
							MyApp.getApp().writeOTAStatusBoolean(
									"OTA_UPGRADE_STATUS_UPGRADING" + updateType, false);
							MyApp.getApp().writeOTAStatusBoolean(
									"OTA_UPGRADE_STATUS_UPGRADED" + updateType, false);
							MyApp.getApp().writeOTAStatusBoolean(
									"OTA_UPDATE_IS_RESET" + updateType, false);

							// When a download was still marked as running, the update is only
							// cancelled back to the plain upgrade label. No result is judged.
							if (isDownloading) {// 表示还在下载
								MyApp.getApp().writeOTABoolean("IsUpdating", false);
								MyApp.getApp().writeOTAString("UpdateStatus", getString(R.string.upgrade));
							} else { // 下载完成了
								String content = "";
								if (currentDeviceVersion >= newestDeviceVersion) { // 表示更新成功了
									MyApp.getApp().writeOTAString("UpdateStatus", getString(R.string.update_succece));
									content = device.getName() + " " + getString(R.string.update_succece);

								} else { // 表示更新失败了
									MyApp.getApp().writeOTAString("UpdateStatus", getString(R.string.update_fail));
									content = device.getName() + " " + getString(R.string.update_fail);
								}
								// 这里实现弹框显示结果，传递进来的参数有是更新成功还是更新失败，然后通过判断展示
								Log.e("tag15", "MyApp.getApp().isShowOTAResult = " + MyApp.getApp().isShowOTAResult);
								if (MyApp.getApp().isShowOTAResult) {
									if (isUpdating) {
										Log.e("tag15", "show updateResultDialog");
										MyApp.getApp().writeOTABoolean("IsUpdating", false);

										// Closes an earlier result dialog first, but only if its
										// owner activity is still alive.
										if (updateResultDialog != null && updateResultDialog.isShowing() && updateResultDialog.getOwnerActivity() != null
												&& !updateResultDialog.getOwnerActivity().isFinishing()) {
											updateResultDialog.dismiss();
										}
										// The dialog is attached to whichever activity MyApp
										// reports as current, which may not be this one.
										final Activity activity = MyApp.getApp().getCurrentActivity();
										updateResultDialog = CustomDialog.createScanDialog(activity, getString(R.string.notice),
												content, getString(R.string.ok_text), new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														if (updateResultDialog != null && updateResultDialog.getOwnerActivity() != null
																&& !updateResultDialog.getOwnerActivity().isFinishing()) {
															updateResultDialog.dismiss();
														}
													}
												});
										updateResultDialog.setOwnerActivity(activity);
										Log.e("tag15", "updateResultDialog.show()");
										updateResultDialog.show();
									}

								} else {
									// 这里表示不显示弹框
									MyApp.getApp().isShowOTAResult = true;
								}
							}

						// Sent even when no dialog is shown, so other screens can refresh their
						// OTA state.
						Intent intent = new Intent(Constant.BROADCAST_ALL_OTA_UPGRADE_RESULT);
						MyApp.getApp().sendBroadcast(intent);

					} catch (Exception e) {
						Log.e("tag15", "updateResultDialog.Exception");
					}

				}
			});

		}
	}

	// 获取OTA除了网关和协调器外的其他设备的更新信息
	private void getDeviceVersionFromCloud(Device device) {
		String version = device.getVersion();
		if (version != null) {
			final Float currentDeviceVersion = Float.parseFloat(device.getVersion());
			String LDSOTAUrl = "http://ota.lamp-vendor.example/rom_update_request?rom_type=1&manufacturer_code=" + device.getManucode() + "&image_type="
					+ device.getImagetpe() + "&mode_id=" + device.getModeid();
			Log.e("tag10", "LDSOTAUrl = " + LDSOTAUrl);
			HTTPUtils.get(this, LDSOTAUrl, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
				}

				@Override
				public void onResponse(String s) {
					try {
						Log.e("OTA", "onResponse: " + s);
						Info info = GsonUtils.parseJSON(s, Info.class);
						String rom_version = info.getRom_version();
						Float newestDeviceVersion = Float.parseFloat(rom_version);
						if (currentDeviceVersion < newestDeviceVersion) { // 表示有更新信息
							haveNew = true;
							MyApp.getApp().writeHaveNewBoolean("IsHaveNew", true);
							iv_point.setVisibility(View.VISIBLE);

							// 更新红点
							Intent intent = new Intent(Constant.BROADCAST_DEVICE_OTA_UPGRADE_VERSION);
							MyApp.getApp().sendBroadcast(intent);
						}
					} catch (Exception e) {
					}

				}
			});

		}
	}

	private void getDeviceUpgradeStatus() {
		CmdManage.getInstance().getDeviceUpgradeStatus(deviceUpgradeStatusListener);
	}

	/**
	 * Rebuilds a rom id from pairs of decimal digits, dropping each pair's leading zero, then
	 * appends moduleType padded to two digits. Example: "0102" gives "1" and "2", so "12"; with
	 * moduleType "3" the result is "1203", and with "12" it is "1212". With a null moduleType it
	 * returns "". An odd length or a non-digit pair throws.
	 */
	private String getRomIDWithID(String romIdStr) {
		String numStr = null;
		for (int i = 0; i < romIdStr.length(); i += 2) {
			String one = romIdStr.substring(i, i + 2);
			int val = Integer.parseInt(one);
			if (val < 10) {
				// Only values below 10 lose a zero, and only the first one. "00" becomes "0" and
				// "07" becomes "7", while "10" stays "10".
				one = one.replaceFirst("0", "");
			}
			if (i != 0) {
				numStr += one;
			} else {
				numStr = one;
			}
		}
		if (moduleType != null) {
			int type = Integer.parseInt(moduleType);
			if (type < 10) {
				numStr = numStr + "0" + type;
			} else {
				numStr = numStr + type;
			}
		} else {
			numStr = "";
		}
		return numStr;
	}

	// 获取网关升级信息
	private void getGWVersionFromCloud(String productID) {
		ota_rom_id = getRomIDWithID(productID);
		String LDSOTAUrl = "http://ota.lamp-vendor.example/rom_update_request?rom_type=0&ota_rom_id=" + ota_rom_id;
		HTTPUtils.get(this, LDSOTAUrl, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}

			@Override
			public void onResponse(String s) {
				try {
					Log.e("OTA", "onResponse: " + s);
					Info info = GsonUtils.parseJSON(s, Info.class);
					String rom_version = info.getRom_version();
					Info.RomObjectBean rom_object = info.getRom_object();
					rom_file_url = rom_object.getOta_rom_file_url();
					newestGWVersion = Float.parseFloat(rom_version);
					if (currentGWVersion < newestGWVersion) { // 表示有更新信息
						haveNew = true;

						MyApp.getApp().writeHaveNewBoolean("IsHaveNew", true);
						iv_point.setVisibility(View.VISIBLE);
						showUpgradeDialog("firmware");

						// 更新红点
						Intent intent = new Intent(Constant.BROADCAST_DEVICE_OTA_UPGRADE_VERSION);
						MyApp.getApp().sendBroadcast(intent);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	// 获取协调器升级信息
	private void getCoordinatorVersionFromCloud(String productID) {
		ota_rom_id = getRomIDWithID(productID);
		String LDSOTAUrl = "http://ota.lamp-vendor.example/rom_update_request?rom_type=0&ota_rom_id=" + ota_rom_id;
		HTTPUtils.get(this, LDSOTAUrl, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}

			@Override
			public void onResponse(String s) {
				try {
					Log.e("OTA", "onResponse: " + s);
					Info info = GsonUtils.parseJSON(s, Info.class);
					String rom_version = info.getRom_version();
					Info.RomObjectBean rom_object = info.getRom_object();
					coordinator_rom_file_url = rom_object.getOta_rom_file_url();
					newestCoordinatorVersion = Float.parseFloat(rom_version);
					if (currentCoordinatorVersion < newestCoordinatorVersion) { // 表示有更新信息
						haveNew = true;

						MyApp.getApp().writeHaveNewBoolean("IsHaveNew", true);
						iv_point.setVisibility(View.VISIBLE);
						showUpgradeDialog("coordinator");

						// 更新红点
						Intent intent = new Intent(Constant.BROADCAST_DEVICE_OTA_UPGRADE_VERSION);
						MyApp.getApp().sendBroadcast(intent);
					}
				} catch (Exception e) {

				}
			}
		});
	}

	// 显示网关升级信息
	private void showUpgradeDialog(final String type) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if ("firmware".equals(type)) {
			builder.setTitle(R.string.checkNewVersion_title)
					.setMessage(R.string.checkNewVersion_gateway_content);
		} else {
			builder.setTitle(R.string.checkNewVersion_title)
					.setMessage(R.string.checkNewVersion_coordinator_content);
		}

		builder.setPositiveButton(R.string.checkNewVersion_update, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if ("firmware".equals(type)) {
					Intent intent = new Intent(MainActivity.this,
							GatewayOTAActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("GateWay", MyApp.getApp().getSelectGw());
					intent.putExtras(bundle);
					intent.putExtra("state", "update");
					intent.putExtra("type", "firmware");
					intent.putExtra("from", "main");
					intent.putExtra("rom_file_url", rom_file_url);
					intent.putExtra("current_firmware_version", currentGWVersion);
					intent.putExtra("newest_firmware_version", newestGWVersion);
					MainActivity.this.startActivity(intent);
				} else {
					Intent intent = new Intent(MainActivity.this,
							GatewayOTAActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("GateWay", MyApp.getApp().getSelectGw());
					intent.putExtras(bundle);
					intent.putExtra("state", "update");
					intent.putExtra("type", "coordinator");
					intent.putExtra("from", "main");
					intent.putExtra("coordinator_rom_file_url", coordinator_rom_file_url);
					intent.putExtra("currentCoordinatorVersion", currentCoordinatorVersion);
					intent.putExtra("newestCoordinatorVersion", newestCoordinatorVersion);
					MainActivity.this.startActivity(intent);
				}

				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.checkNewVersion_cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 获取App更新信息
	private void getAppUpgradeInfo() {
		String appId = "YOUR_APP_ID";
		// getVersionName returns null if the package lookup fails, and the query then carries the
		// text "null".
		String curVersion = getVersionName();
		String curLanguage = Locale.getDefault().getLanguage();
		String LDSUrl = "http://app-update.lamp-vendor.example/app_version_manage/api/checkAppVersion?appId=" + appId
				+ "&curLanguage=" + curLanguage + "&curVersion=" + curVersion;
		Log.e("LDSUrl", "LDSUrl" + LDSUrl);
		HTTPUtils.get(this, LDSUrl, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}

			@Override
			public void onResponse(String s) {
				try {
					Log.e("getAppUpgradeInfo ", "onResponse: " + s);
					JSONObject jsonObject = new JSONObject(s);
					String code = jsonObject.getString("code");
					String content = jsonObject.getString("content");
					String version = jsonObject.getString("version");
					if ("1".equals(code)) {
						showAppUpgradeDialog(content, version);
					}
				} catch (Exception e) {

				}
			}
		});
	}

	// 显示App更新信息
	private void showAppUpgradeDialog(String content, String version) {
		// The message is the search-version label, ":v", the version, a newline and the server's
		// content text.
		final String pkName = getPackageName();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(
				R.string.checkNewVersion_title).setMessage(getResources().getString(R.string.serch_version) + ":v" + version + "\n" + content);
		builder.setPositiveButton(R.string.checkNewVersion_update,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						launchAppDetail(pkName, "com.android.vending");
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.checkNewVersion_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 调起google商店网页
	public void launchAppDetail(String appPkg, String marketPkg) {
		try {
			if (TextUtils.isEmpty(appPkg)) {
				return;
			}
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
					"https://play.google.com/store/apps/details?id=" + appPkg));
			if (!TextUtils.isEmpty(marketPkg)) {
				browserIntent.setPackage(marketPkg);
				if (browserIntent.resolveActivity(getPackageManager()) == null) {
					browserIntent.setPackage(null);
				}
			}
			// NEW_TASK makes the store or browser open in its own task.
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(browserIntent);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private String getVersionName() {
		String version = null;
		try {
			String pkName = this.getPackageName();
			version = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (Exception e) {

		}
		return version;
	}

	@Override
	public void onClick(View v) {
		// A tap on the banner reconnects, and the close button hides only the view; visib is
		// unchanged. The menu back button toggles the menu, and the settings entry opens
		// SettingHomeActivity for the selected home.
		switch (v.getId()) {
		case R.id.home_error_layout:
			MyApp.getApp().connectDevice();
			break;
		case R.id.error_close:
			error_layout.setVisibility(View.GONE);
			break;
		case R.id.menu_back:

			toggleMenu();
			break;
		case R.id.menu_setting:

			Intent intent = new Intent(this, SettingHomeActivity.class);
			intent.putExtra("menuPosition", menuPosition);
			startActivity(intent);
			break;

		}
	}

	/**
	 * Opens NotifyActivity, passing str as its "from" extra.
	 */
	public void notifyBtn(String str) {
		startActivity(new Intent(this, NotifyActivity.class).putExtra("from", str));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Loads the devices subscribed under the app id from the server and registers each one with
	 * the agent. Every device becomes a JSON object with protocol 1 and a device block of MAC, id,
	 * versions, product id and access key. Each device is wrapped in its own try, so one failure
	 * does not stop the rest.
	 */
	private void updateAdmin() {
		HttpManage.getInstance().getSubscribeList(MyApp.getApp().getAppid(), 0, new HttpManage.ResultCallback<List<SubscribeDevice>>() {

			@Override
			public void onError(Header[] headers, HttpManage.Error error) {
				if (error != null) {
					Log(error.getMsg());
				}
			}

			@Override
			public void onSuccess(int code, List<SubscribeDevice> response) {
				Log.d("", "response:" + response);

				for (int i = 0; i < response.size(); i++) {
					SubscribeDevice subscribeDevice = response.get(i);
					int mcuhardversion = subscribeDevice.getMcu_version();
					int wifihardversion = subscribeDevice.getFirmware_version();
					// Both mcuhardversion and mcufirmwareversion are read from getMcu_version, so
					// the two JSON fields below carry the same value.
					int mcufirmwareversion = subscribeDevice.getMcu_version();
					String mac = subscribeDevice.getMac();
					String pid = subscribeDevice.getProduct_id();
					int deviceid = subscribeDevice.getId();
					int accessKey = subscribeDevice.getAccess_key();
					JSONObject json = new JSONObject();
					try {
						json.put("protocol", 1);
						JSONObject deviceJson = new JSONObject();
						deviceJson.put("macAddress", mac);
						deviceJson.put("deviceID", deviceid);
						deviceJson.put("version", wifihardversion);
						deviceJson.put("mcuHardVersion", mcuhardversion);
						deviceJson.put("mucSoftVersion", mcufirmwareversion);
						deviceJson.put("productID", pid);
						deviceJson.put("accesskey", accessKey);
						json.put("device", deviceJson);
						XlinkAgent.JsonToDevice(json);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		});
	}

}

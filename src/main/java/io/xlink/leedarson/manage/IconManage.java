/*
 * Builds, once, a set of lookup tables that map short string keys to Icon objects (an on drawable
 * and usually an off drawable) and to plain drawable ids for covers, then answers icon lookups for
 * devices, scenes and rooms. Callers reach it through getInstance, which creates the single
 * instance on the first call; the constructor fills every map and the cover list, so lookups work
 * right away. Each lookup builds a key from its argument, tries one table and, on a miss, falls
 * back to a fixed default or to a choice driven by a Device's pType and type values. The two list
 * getters fill their lists lazily from maps and return the same list object on later calls.
 */
package io.xlink.leedarson.manage;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.Icon;
import io.xlink.leedarson.bean.MasterScene;
import io.xlink.leedarson.bean.Room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IconManage {
	
	public static int ROOM_ICON=1;
	public static int SCENE_ICON=2;
	public static int All_ICON=3;
	
	/**
	 * Single shared instance, set by the first getInstance call and reused from then on.
	 */
	private static IconManage instance;
	
	
	
	/**
	 * Fallback for scene lookups. The constructor also stores this same object under "s1" in
	 * scene_icon, so a change made through one reference shows through the other.
	 */
	public Icon deftSceneIcon;
	/**
	 * Fallback for getRoomHomeIcon(Room); the constructor sets it to the very object stored under
	 * "r1_home".
	 */
	public Icon deftRoomIcon;
	/**
	 * Fallback for device lookups. Its on and off images are the same drawable, and it is stored
	 * in no map, so no key lookup can return it.
	 */
	public Icon deftDeviceIcon;
	
	/**
	 * Scene icons keyed "s1" to "s6". It is created here because field initializers run before the
	 * constructor body, which writes to it first.
	 */
	private HashMap<String, Icon> scene_icon=new HashMap<String, Icon>();
	/**
	 * Home-screen scene icons keyed "s1_home" to "s6_home", read by getSceneHomeIcon.
	 */
	private HashMap<String, Icon> home_scene_icon;
	private HashMap<String, Icon> home_room_icon;
	/**
	 * Cache for getSceneIcon(); it stays empty until that method is first called.
	 */
	private ArrayList<Icon> scene_icon_List;
	/**
	 * Cache for getAllIcon(); it stays empty until that method is first called.
	 */
	private ArrayList<Icon> all_icon_List;
	private ArrayList<Icon> commonCovers;
	/**
	 * Home cover drawable ids keyed "c0" to "c10". Each key number is one below the drawable's
	 * number, so "c0" holds c1 and "c10" holds c11.
	 */
	private HashMap<String, Integer> coverRoomHome;
	/**
	 * Menu cover drawable ids keyed "a0" to "a10", offset by one in the same way as coverRoomHome.
	 */
	private HashMap<String, Integer> coverMenu;
	/**
	 * Device icons keyed both by a device's image string (see getDeviceIcon) and by the fixed
	 * names picked in getDeviceDefaultIcon and getDeviceHomeIcom.
	 */
	private HashMap<String, Icon> device_icon;
	/**
	 * Icons chosen by name, read by getIconByName; getAllIcon lists every entry here except "c3".
	 */
	private HashMap<String, Icon> new_icon;
	/**
	 * Shortcut-style variants of the names in new_icon with a "_home" suffix, read by
	 * getIconHomeByName and, for "light_home", by getDeviceHomeIcom.
	 */
	private HashMap<String, Icon> newhome_icon;
	/**
	 * Power-screen variants keyed like new_icon plus "power_mining", read by the two power lookup
	 * methods.
	 */
	private HashMap<String, Icon> device_power_icon;
	
	
	/**
	 * Private, so getInstance is the only way to obtain an instance. Fills every table in one
	 * pass; because each table is a HashMap, a key put twice keeps only the later Icon.
	 */
	private IconManage() {
		// Built by hand instead of through putIcon, which returns nothing, so that the same object
		// can also be kept in deftSceneIcon.
		Icon scene_i=new Icon("sun",R.drawable.sun_list);
		scene_i.setImageId_off(R.drawable.sun_close);
		deftSceneIcon=scene_i;
		scene_icon.put("s1", scene_i);
		putIcon(scene_icon,"s2",R.drawable.s2_on,R.drawable.s2_off);
		putIcon(scene_icon,"s3",R.drawable.s3_on,R.drawable.s3_off);
		putIcon(scene_icon,"s4",R.drawable.s4_on,R.drawable.s4_off);
		putIcon(scene_icon, "s5", R.drawable.s5_on,R.drawable.s5_off);
		putIcon(scene_icon, "s6", R.drawable.s6_on,R.drawable.s6_off);
		//home
		home_scene_icon=new HashMap<String, Icon>();
		putIcon(home_scene_icon,"s1_home",R.drawable.s1_on_home,R.drawable.s1_off_home);
		putIcon(home_scene_icon,"s2_home",R.drawable.s2_on_home,R.drawable.s2_off_home);
		putIcon(home_scene_icon,"s3_home",R.drawable.s3_on_home,R.drawable.s3_off_home);
		// From "s4_home" on, the off image is the plain scene off drawable rather than a _home
		// one.
		putIcon(home_scene_icon,"s4_home",R.drawable.s4_on_home,R.drawable.s4_off);
		putIcon(home_scene_icon,"s5_home",R.drawable.s5_on_home,R.drawable.s5_off);
		putIcon(home_scene_icon,"s6_home",R.drawable.s6_on_home,R.drawable.s6_off);
		//home room
		home_room_icon=new HashMap<String, Icon>();
		// Room icons are given only an on image; no off image is set for them.
		home_room_icon.put("r1_home",new Icon("r1_home", R.drawable.r1_home));
		home_room_icon.put("r2_home",new Icon("r2_home", R.drawable.r2_home));
		home_room_icon.put("r3_home",new Icon("r3_home", R.drawable.r3_home));
		home_room_icon.put("r4_home",new Icon("r4_home", R.drawable.r4_home));
		home_room_icon.put("r5_home",new Icon("r5_home", R.drawable.r5_home));
		home_room_icon.put("r6_home",new Icon("r6_home", R.drawable.r6_home));
		// Must run after the puts above, or the lookup would return null and leave the room
		// fallback unset.
		deftRoomIcon=home_room_icon.get("r1_home");
		scene_icon_List=new ArrayList<Icon>();
		all_icon_List=new ArrayList<Icon>();
		commonCovers=new ArrayList<Icon>();
		
		// Kept in insertion order b1 to b11; getCommonCovers hands out this exact list.
		commonCovers.add(new Icon("b1", R.drawable.b1));
		commonCovers.add(new Icon("b2", R.drawable.b2));
		commonCovers.add(new Icon("b3", R.drawable.b3));
		commonCovers.add(new Icon("b4", R.drawable.b4));
		commonCovers.add(new Icon("b5", R.drawable.b5));
		commonCovers.add(new Icon("b6", R.drawable.b6));
		commonCovers.add(new Icon("b7", R.drawable.b7));
		commonCovers.add(new Icon("b8", R.drawable.b8));
		commonCovers.add(new Icon("b9", R.drawable.b9));
		commonCovers.add(new Icon("b10", R.drawable.b10));
		commonCovers.add(new Icon("b11", R.drawable.b11));
		
		coverRoomHome=new HashMap<String, Integer>();
		// Example: getHomeCover("3") builds "c3" and gets R.drawable.c4.
		coverRoomHome.put("c0", R.drawable.c1);
		coverRoomHome.put("c1", R.drawable.c2);
		coverRoomHome.put("c2", R.drawable.c3);
		coverRoomHome.put("c3", R.drawable.c4);
		coverRoomHome.put("c4", R.drawable.c5);
		coverRoomHome.put("c5", R.drawable.c6);
		coverRoomHome.put("c6", R.drawable.c7);
		coverRoomHome.put("c7", R.drawable.c8);
		coverRoomHome.put("c8", R.drawable.c9);
		coverRoomHome.put("c9", R.drawable.c10);
		coverRoomHome.put("c10", R.drawable.c11);
		
		coverMenu=new HashMap<String, Integer>();
		coverMenu.put("a0", R.drawable.a1);
		coverMenu.put("a1", R.drawable.a2);
		coverMenu.put("a2", R.drawable.a3);
		coverMenu.put("a3", R.drawable.a4);
		coverMenu.put("a4", R.drawable.a5);
		coverMenu.put("a5", R.drawable.a6);
		coverMenu.put("a6", R.drawable.a7);
		coverMenu.put("a7", R.drawable.a8);
		coverMenu.put("a8", R.drawable.a9);
		coverMenu.put("a9", R.drawable.a10);
		coverMenu.put("a10", R.drawable.a11);
		
		
		
		
		
	//////////////////device icon
		device_icon=new HashMap<String, Icon>();
		// "d1" is the light icon that getDeviceDefaultIcon picks for pType 1 devices that are not
		// type 6.
		putIcon(device_icon,"d1",R.drawable.icon_light_on,R.drawable.icon_light_off);
		putIcon(device_icon, "d10", R.drawable.icon_socket_on,R.drawable.icon_socket_off);
		// "d2" pairs a lock drawable with an unlock drawable, so the on state shows as locked.
		putIcon(device_icon, "d2", R.drawable.lock,R.drawable.unlock);
		putIcon(device_icon,"d3",R.drawable.icon_wall_on,R.drawable.icon_wall_off);
		// The gateway icon uses one drawable for both states, so it looks the same on and off.
		putIcon(device_icon,"d4",R.drawable.icon_gw,R.drawable.icon_gw);
		// Read only by getDeviceHomeIcom, for pType 2 devices.
		putIcon(device_icon,"d2_home",R.drawable.icon_socket_on_home,R.drawable.icon_socket_off);
		putIcon(device_icon,"zigbee_controller",R.drawable.controller_open,R.drawable.controller_close);
		putIcon(device_icon, "device_mining", R.drawable.mining_on,R.drawable.mining_off);
		
		deftDeviceIcon=new Icon("d0",R.drawable.device_image_none);
		deftDeviceIcon.setImageId_off(R.drawable.device_image_none);
		
		
		new_icon=new HashMap<String, Icon>();
		putIcon(new_icon,"baby",R.drawable.baby_list,R.drawable.baby_close);
		putIcon(new_icon,"bag",R.drawable.bag_list,R.drawable.bag_close);
		putIcon(new_icon,"blub",R.drawable.blub_list,R.drawable.blub_close);
		putIcon(new_icon,"blub2",R.drawable.blub2_list,R.drawable.blub2_close);
		putIcon(new_icon,"blub3",R.drawable.blub3_list,R.drawable.blub3_close);
		putIcon(new_icon,"book",R.drawable.book_list,R.drawable.book_close);
		putIcon(new_icon,"c1",R.drawable.c1_list,R.drawable.c1_close);
		putIcon(new_icon,"c2",R.drawable.c2_list,R.drawable.c2_close);
		// This entry can be reached by name or by getIconByName's pType 6 fallback, but getAllIcon
		// leaves it out of its list.
		putIcon(new_icon, "c3", R.drawable.curmain_open,R.drawable.curmain_on);
		putIcon(new_icon,"c4",R.drawable.c4_list,R.drawable.c4_close);
		putIcon(new_icon,"car",R.drawable.car_list,R.drawable.car_close);
		putIcon(new_icon,"coffe",R.drawable.coffe_list,R.drawable.coffe_close);
		putIcon(new_icon,"cook",R.drawable.cook_list,R.drawable.cook_close);
		putIcon(new_icon,"eat",R.drawable.eat_list,R.drawable.eat_close);
		putIcon(new_icon,"garden",R.drawable.garden_list,R.drawable.garden_close);
		putIcon(new_icon, "guest", R.drawable.guest_list,R.drawable.guest_close);
		putIcon(new_icon, "lamp", R.drawable.lamp_list,R.drawable.lamp_close);
		putIcon(new_icon, "lamp2", R.drawable.lamp2_list,R.drawable.lamp2_close);
		putIcon(new_icon, "lamp3", R.drawable.lamp3_list,R.drawable.lamp3_close);
		putIcon(new_icon, "lamp4", R.drawable.lamp4_list,R.drawable.lamp4_close);
		putIcon(new_icon, "livingroom", R.drawable.livingroom_list,R.drawable.livingroom_close);
		putIcon(new_icon, "moon", R.drawable.moon_list,R.drawable.moon_close);
		putIcon(new_icon,"movie",R.drawable.movie_list,R.drawable.movie_close);
		putIcon(new_icon,"piano",R.drawable.piano_list,R.drawable.piano_close);
		putIcon(new_icon,"pub",R.drawable.pub_list,R.drawable.pub_close);
		putIcon(new_icon,"reading",R.drawable.reading_list,R.drawable.reading_close);
		putIcon(new_icon,"sleep",R.drawable.sleep_list,R.drawable.sleep_close);
		putIcon(new_icon,"sport",R.drawable.sport_list,R.drawable.sport_close);
		putIcon(new_icon,"spotlight",R.drawable.spotlight_list,R.drawable.spotlight_close);
		putIcon(new_icon,"sun",R.drawable.sun_list,R.drawable.sun_close);
		putIcon(new_icon,"swim",R.drawable.swim_list,R.drawable.swim_close);
		putIcon(new_icon,"tv",R.drawable.tv_list,R.drawable.tv_close);
		putIcon(new_icon,"camera",R.drawable.camera_list,R.drawable.camera_close);
		putIcon(new_icon,"camera2",R.drawable.camera2_list,R.drawable.camera2_close);
		putIcon(new_icon,"goout",R.drawable.goout_list,R.drawable.goout_close);
		putIcon(new_icon,"home",R.drawable.home_list,R.drawable.home_close);
		putIcon(new_icon,"light",R.drawable.light_list,R.drawable.light_close_n);
		putIcon(new_icon,"music",R.drawable.music_list,R.drawable.music_close);
		putIcon(new_icon,"socket",R.drawable.socket_list,R.drawable.socket_close);
		putIcon(new_icon, "tv2", R.drawable.tv2_list,R.drawable.tv2_close);
		putIcon(new_icon, "zigbee_controller", R.drawable.controller_open,R.drawable.controller_close);
		putIcon(new_icon, "mining", R.drawable.mining_on,R.drawable.mining_off);
		putIcon(new_icon, "magic_box", R.drawable.magic_box_list,R.drawable.magic_box_close);
		putIcon(new_icon, "siren", R.drawable.siren_list, R.drawable.siren_close);
		putIcon(new_icon, "d3", R.drawable.icon_wall_on,R.drawable.icon_wall_off);
		
		//put remote
		putIcon(new_icon, "zigbee_controller", R.drawable.controller_open, R.drawable.controller_close);
		
		
		newhome_icon=new HashMap<String, Icon>();
		// Keys here are the new_icon keys with "_home" appended, because getIconHomeByName adds
		// that suffix before the lookup.
		putIcon(newhome_icon,"baby_home",R.drawable.baby_shortcut,R.drawable.baby_close);
		putIcon(newhome_icon,"bag_home",R.drawable.bag_shortcut,R.drawable.bag_close);
		putIcon(newhome_icon,"blub_home",R.drawable.blub_shortcut,R.drawable.blub_close);
		putIcon(newhome_icon,"blub2_home",R.drawable.blub2_shortcut,R.drawable.blub2_close);
		putIcon(newhome_icon,"blub3_home",R.drawable.blub3_shortcut,R.drawable.blub3_close);
		putIcon(newhome_icon,"book_home",R.drawable.book_shortcut,R.drawable.book_close);
		putIcon(newhome_icon,"c1_home",R.drawable.c1_shortcut,R.drawable.c1_close);
		putIcon(newhome_icon,"c2_home",R.drawable.c2_shortcut,R.drawable.c2_close);
		putIcon(newhome_icon, "c3_home", R.drawable.curtain_open_blue,R.drawable.curmain_close_blue);
		putIcon(newhome_icon,"c4_home",R.drawable.c4_shortcut,R.drawable.c4_close);
		putIcon(newhome_icon,"car_home",R.drawable.car_shortcut,R.drawable.car_close);
		putIcon(newhome_icon,"coffe_home",R.drawable.coffe_shortcut,R.drawable.coffe_close);
		putIcon(newhome_icon,"cook_home",R.drawable.cook_shortcut,R.drawable.cook_close);
		putIcon(newhome_icon,"eat_home",R.drawable.eat_shortcut,R.drawable.eat_close);
		putIcon(newhome_icon,"garden_home",R.drawable.garden_shortcut,R.drawable.garden_close);
		putIcon(newhome_icon, "guest_home", R.drawable.guest_shortcut,R.drawable.guest_close);
		putIcon(newhome_icon, "lamp_home", R.drawable.lamp_shortcut,R.drawable.lamp_close);
		putIcon(newhome_icon, "lamp2_home", R.drawable.lamp2_shortcut,R.drawable.lamp2_close);
		putIcon(newhome_icon, "lamp3_home", R.drawable.lamp3_shortcut,R.drawable.lamp3_close);
		putIcon(newhome_icon, "lamp4_home", R.drawable.lamp4_shortcut,R.drawable.lamp4_close);
		putIcon(newhome_icon, "livingroom_home", R.drawable.livingroom_shortcut,R.drawable.livingroom_close);
		putIcon(newhome_icon, "moon_home", R.drawable.moon_shortcut,R.drawable.moon_close);
		putIcon(newhome_icon,"movie_home",R.drawable.movie_shortcut,R.drawable.movie_close);
		putIcon(newhome_icon,"piano_home",R.drawable.piano_shortcut,R.drawable.piano_close);
		putIcon(newhome_icon,"pub_home",R.drawable.pub_shortcut,R.drawable.pub_close);
		putIcon(newhome_icon,"reading_home",R.drawable.reading_shortcut,R.drawable.reading_close);
		putIcon(newhome_icon,"sleep_home",R.drawable.sleep_shortcut,R.drawable.sleep_close);
		putIcon(newhome_icon,"sport_home",R.drawable.sport_shortcut,R.drawable.sport_close);
		putIcon(newhome_icon,"spotlight_home",R.drawable.spotlight_shortcut,R.drawable.spotlight_close);
		putIcon(newhome_icon,"sun_home",R.drawable.sun_shortcut,R.drawable.sun_close);
		putIcon(newhome_icon,"swim_home",R.drawable.swim_shortcut,R.drawable.swim_close);
		putIcon(newhome_icon,"tv_home",R.drawable.tv_shortcut,R.drawable.tv_close);
		putIcon(newhome_icon,"camera_home",R.drawable.camera_shortcut,R.drawable.camera_close);
		putIcon(newhome_icon,"camera2_home",R.drawable.camera2_shortcut,R.drawable.camera2_close);
		putIcon(newhome_icon,"goout_home",R.drawable.goout_shortcut,R.drawable.goout_close);
		putIcon(newhome_icon,"home_home",R.drawable.home_shortcut,R.drawable.home_close);
		putIcon(newhome_icon,"light_home",R.drawable.light_shortcut,R.drawable.light_close_n);
		putIcon(newhome_icon,"music_home",R.drawable.music_shortcut,R.drawable.music_close);
		putIcon(newhome_icon,"socket_home",R.drawable.socket_shortcut,R.drawable.socket_close);
		putIcon(newhome_icon, "tv2_home", R.drawable.tv2_shortcut,R.drawable.tv2_close);
		// The remote uses its own shortcut open and close drawables rather than the controller
		// ones used in new_icon.
		putIcon(newhome_icon, "zigbee_controller_home", R.drawable.remote_shortcut_open,R.drawable.remote_shortcut_close);
		putIcon(newhome_icon, "mining_home", R.drawable.home_mining,R.drawable.mining_off);
		putIcon(newhome_icon, "d3_home", R.drawable.icon_wall_on_shortcut,R.drawable.icon_wall_off);
		putIcon(newhome_icon, "siren_home", R.drawable.siren_list_shortcut,R.drawable.siren_close);
		putIcon(newhome_icon, "magic_box_home", R.drawable.magic_box_shortcut,R.drawable.magic_box_close);
		
		//power icon
		device_power_icon=new HashMap<String, Icon>();
		
		// Keys here match new_icon keys without a suffix; getPowerImageByName falls back to
		// "light" when a key is absent.
		putIcon(device_power_icon,"baby",R.drawable.baby_power,R.drawable.baby_close);
		putIcon(device_power_icon,"bag",R.drawable.bag_power,R.drawable.bag_close);
		putIcon(device_power_icon,"blub",R.drawable.blub_power,R.drawable.blub_close);
		putIcon(device_power_icon,"blub2",R.drawable.blub2_power,R.drawable.blub2_close);
		putIcon(device_power_icon,"blub3",R.drawable.blub3_power,R.drawable.blub3_close);
		putIcon(device_power_icon,"book",R.drawable.book_power,R.drawable.book_close);
		putIcon(device_power_icon,"c1",R.drawable.c1_power,R.drawable.c1_close);
		putIcon(device_power_icon,"c2",R.drawable.c2_power,R.drawable.c2_close);
		putIcon(device_power_icon,"c3",R.drawable.c3_power,R.drawable.c3_close);
		putIcon(device_power_icon,"c4",R.drawable.c4_power,R.drawable.c4_close);
		putIcon(device_power_icon,"car",R.drawable.car_power,R.drawable.car_close);
		putIcon(device_power_icon,"coffe",R.drawable.coffee_power,R.drawable.coffe_close);
		putIcon(device_power_icon,"cook",R.drawable.cook_power,R.drawable.cook_close);
		putIcon(device_power_icon,"eat",R.drawable.eat_power,R.drawable.eat_close);			
		putIcon(device_power_icon,"garden",R.drawable.garden_power,R.drawable.garden_close);
		putIcon(device_power_icon, "guest", R.drawable.guest_power,R.drawable.guest_close);
		putIcon(device_power_icon, "lamp", R.drawable.lamp_power,R.drawable.lamp_close);
		putIcon(device_power_icon, "lamp2", R.drawable.lamp2_power,R.drawable.lamp2_close);
		putIcon(device_power_icon, "lamp3", R.drawable.lamp3_power,R.drawable.lamp3_close);
		putIcon(device_power_icon, "lamp4",R.drawable.lamp4_power,R.drawable.lamp4_close);
		putIcon(device_power_icon, "livingroom",R.drawable.livingroom_power,R.drawable.livingroom_close);
		putIcon(device_power_icon, "moon",R.drawable.moon_power, R.drawable.moon_close);
		putIcon(device_power_icon,"movie",R.drawable.movie_power,R.drawable.movie_close);
		putIcon(device_power_icon,"piano",R.drawable.piano_power,R.drawable.piano_close);
		putIcon(device_power_icon,"pub",R.drawable.pub_power,R.drawable.pub_close);
		putIcon(device_power_icon,"reading",R.drawable.reading_power,R.drawable.reading_close);
		putIcon(device_power_icon,"sleep",R.drawable.sleep_power,R.drawable.sleep_close);
		putIcon(device_power_icon,"sport",R.drawable.sport_power,R.drawable.sport_close);
		putIcon(device_power_icon,"spotlight",R.drawable.spotlight_power,R.drawable.spotlight_close);
		putIcon(device_power_icon,"sun",R.drawable.sun_power,R.drawable.sun_close);
		putIcon(device_power_icon,"swim",R.drawable.swim_power,R.drawable.swim_close);
		putIcon(device_power_icon,"tv",R.drawable.tv_power,R.drawable.tv_close);
		putIcon(device_power_icon,"camera",R.drawable.camera_power,R.drawable.camera_close);
		putIcon(device_power_icon,"camera2",R.drawable.camera2_power,R.drawable.camera2_close);
		putIcon(device_power_icon,"goout",R.drawable.goout_power,R.drawable.goout_close);
		putIcon(device_power_icon,"home",R.drawable.home_power,R.drawable.home_close);
		putIcon(device_power_icon,"light",R.drawable.light_power,R.drawable.light_close_n);
		putIcon(device_power_icon,"music",R.drawable.music_power,R.drawable.music_close);
		putIcon(device_power_icon,"socket",R.drawable.socket_power,R.drawable.socket_close);
		putIcon(device_power_icon, "tv2", R.drawable.tv2_power,R.drawable.tv2_close);
		// "power_mining" and "mining" hold the same drawables; "power_mining" is the fallback key
		// of getPowerMiningImageByName.
		putIcon(device_power_icon, "power_mining",R.drawable.mining_power,R.drawable.mining_off);
		putIcon(device_power_icon, "mining",R.drawable.mining_power,R.drawable.mining_off);
		putIcon(device_power_icon, "d3", R.drawable.wall_power,R.drawable.icon_wall_off);
		putIcon(device_power_icon, "siren", R.drawable.siren_power,R.drawable.siren_close);
		putIcon(device_power_icon, "magic_box", R.drawable.magic_box_power,R.drawable.magic_box_close);
		
		// The controller's power entry takes its off image from the remote shortcut set.
		putIcon(device_power_icon, "zigbee_controller", R.drawable.controller_power,R.drawable.remote_shortcut_close);
		
		
		
		
	}
	
	
	
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards, so the first
	 * caller pays for building every table.
	 */
	public static IconManage getInstance(){
		if(instance==null){
			instance=new IconManage();
		}
		return instance;
	}
	
	
	
	  /**
	   * Chooses a device icon from pType first and, for some pTypes, from type as well. The device
	   * must be non-null, since getpType is called on it directly. Example: pType 3 with type 56
	   * gives "d2", while pType 3 with type 10 gives deftDeviceIcon.
	   */
	  public Icon getDeviceDefaultIcon(Device device){
		  Icon rIcon;
		  switch(device.getpType()){
		  case 1:
			  // Within pType 1, type 6 gets the mining icon and every other type gets the light
			  // icon.
			  if(device.getType()==6){
				  rIcon=device_icon.get("device_mining");
			  }else{
				  rIcon=device_icon.get("d1");
			  }
			  break;
		  case 2:
			  rIcon=device_icon.get("d10");
			  break;
		  case 3:
			  if(device.getType()==56){
				  rIcon=device_icon.get("d2");
			  }else{
				  rIcon=deftDeviceIcon;
			  }
			  break;
		  // Case 4 has no break, so it falls into case 9, which assigns the same "d3" key; both
		  // pTypes therefore end with the wall icon.
		  case 4:
			  rIcon=device_icon.get("d3");
		  case 9: //wallSwith
			  rIcon=device_icon.get("d3");
			  break;
		  // pTypes 7 and 8 share the controller icon.
		  case 7:
		  case 8:
			  rIcon=device_icon.get("zigbee_controller");
			  break;
		  // Any pType not listed, such as 5, gets the shared deftDeviceIcon.
		  default:
			  rIcon=deftDeviceIcon;
		  }
		  return rIcon;
	  }
	  
	  /**
	   * Home-screen device icon by pType alone. pType 1 reads newhome_icon while pType 2 reads
	   * device_icon, so the two results come from different tables.
	   */
	  public Icon getDeviceHomeIcom(Device device){
		  Icon homeIcon=null;
		  switch(device.getpType()){
		case 1:
			homeIcon=newhome_icon.get("light_home");
			break;
		case 2:
			homeIcon=device_icon.get("d2_home");
			break;
		default:
			homeIcon=deftDeviceIcon;
			break;
		} 
		return homeIcon;
	 }
	  
	  
	/**
	 * Stores an Icon with only its on image under key, replacing any Icon already held under that
	 * key.
	 */
	private void putIcon(HashMap<String, Icon> icon_map,String key,int imageId){
		Icon icon=new Icon(key, imageId);
		icon_map.put(key, icon);
	}
	
	/**
	 * Same as the three-argument form, but also sets the off image before storing, so the off
	 * image is in place before any lookup can return the Icon.
	 */
	private void putIcon(HashMap<String, Icon> icon_map,String key,int imageId,int imageId_off){
		Icon icon=new Icon(key, imageId);
		icon.setImageId_off(imageId_off);
		icon_map.put(key, icon);
	}
	
	/**
	 * Maps a notification code to a drawable id. Only "s2", "s3" and "mining_warn" change the
	 * result; null or any other code, such as "s1", yields notify_s1.
	 */
	public int getNotifyImage(String original){
		int image=R.drawable.notify_s1;
		if(original != null) {
			if(original.equals("s2")) {
				image=R.drawable.notify_s2;
			} else if(original.equals("s3")) {
				image=R.drawable.notify_s3;	
			} else if(original.equals("mining_warn")){
				image = R.drawable.waring;
			}
		}
		return image;
	}
	
	/**
	 * On the first call, or whenever the cached list is empty, copies every scene_icon value into
	 * scene_icon_List. Order follows HashMap iteration, not the s1..s6 insertion order. The same
	 * list object is returned each time, so changes a caller makes are seen by every caller.
	 */
	public ArrayList<Icon> getSceneIcon(){
		if(scene_icon_List.size()==0){
			Iterator<Map.Entry<String, Icon>> iterator=scene_icon.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String, Icon> entry=iterator.next();
				scene_icon_List.add(entry.getValue());
			}
		}
		return scene_icon_List;
	}
	
	/**
	 * Fills all_icon_List from new_icon the first time it is found empty and returns that shared
	 * list on every call. Order follows HashMap iteration.
	 */
	public ArrayList<Icon> getAllIcon(){
		if(all_icon_List.size()==0){
			Iterator<Map.Entry<String, Icon>> iterator=new_icon.entrySet()
					.iterator();
			while(iterator.hasNext()){
				Map.Entry<String, Icon> entry=iterator.next();
				// The "c3" entry is skipped, so it never appears in this list even though
				// getIconByName can still return it.
				if("c3".equals(entry.getKey()))continue;
				all_icon_List.add(entry.getValue());
			}
		}
		return all_icon_List;
	}
	
	
	
	/**
	 * Looks the device's image up, in string form, among the device_icon keys first. Only on a
	 * miss does the pType-based default apply. Example: an image of "d2" gives the lock icon
	 * whatever the pType, while "sun", which is not a key here, falls through to
	 * getDeviceDefaultIcon.
	 */
	public Icon getDeviceIcon(Device device){
		Icon rIcon;
		rIcon=device_icon.get(""+device.getImage());
		if(rIcon==null){
			rIcon=getDeviceDefaultIcon(device);
		}
		return rIcon;
	}
	
	
	/**
	 * Looks the scene's image, in string form, up in scene_icon. Example: "s3" gives the s3 icon,
	 * while "s9" misses and returns deftSceneIcon, the sun icon.
	 */
	public Icon getSceneIcon(MasterScene masterScene){
		Icon rIcon;
		rIcon=scene_icon.get(""+masterScene.getImage());
		if(rIcon==null){
			rIcon=deftSceneIcon;
		}
		return rIcon;
	}
	
	
	/**
	 * Appends "_home" to the scene image, so "s2" looks up "s2_home". A miss returns the plain
	 * deftSceneIcon, not a home variant.
	 */
	public Icon getSceneHomeIcon(MasterScene masterScene){
		Icon rIcon;
		rIcon=home_scene_icon.get(masterScene.getImage()+"_home");
		if(rIcon==null){
			rIcon=deftSceneIcon;
		}
		return rIcon;
	}
	
	
	/**
	 * Appends "_home" to the room image, so "r4" looks up "r4_home". A miss returns the shared
	 * deftRoomIcon object.
	 */
	public Icon getRoomHomeIcon(Room mRoom){
		Icon rIcon;
		rIcon=home_room_icon.get(mRoom.getImage()+"_home");
		if(rIcon==null){
			rIcon=deftRoomIcon;
		}
		return rIcon;
	}
	
	/**
	 * String form of the room lookup. On a miss it builds a new Icon on each call; that Icon has
	 * the same drawable as deftRoomIcon but is a different object with no off image.
	 */
	public Icon getRoomHomeIcon(String mIcon){
		Icon rIcon;
		rIcon=home_room_icon.get(mIcon+"_home");
		if(rIcon==null){
			rIcon=new Icon("r1_home", R.drawable.r1_home);
		}
		return rIcon;
	}
	
	/**
	 * Tries new_icon with iconName exactly as given; a null name simply misses, since HashMap
	 * accepts null keys. On a miss, the owner's class picks a fallback key. A null owner matches
	 * no instanceof test and gets "sun".
	 */
	public Icon getIconByName(String iconName,Object owner){
		Icon rIcon=null;
		rIcon=new_icon.get(iconName);
		if(rIcon==null){
			// Tests run in this order and the first match wins. Most test pType, but some test
			// type, so a pType 1 device of type 101 gets the light icon, not the siren. Example:
			// pType 5 with type 101 gets "siren", while pType 5 with type 20 reaches the final
			// "c1" branch.
			if(owner instanceof Device){
				if(((Device) owner).getpType()==1){
					if(((Device) owner).getType()==6){
						rIcon=new_icon.get("mining");
					}else{
						rIcon=new_icon.get("light");
					}
				} else if(((Device) owner).getpType()==7){
					rIcon=new_icon.get("zigbee_controller");
				}else if(((Device) owner).getpType()==2){
					rIcon=new_icon.get("socket");
				}else if(((Device) owner).getpType()==100){
					rIcon=new_icon.get("smoke");
				}else if(((Device) owner).getpType()==150){
					rIcon=new_icon.get("magic_box");
				}else if(((Device) owner).getType()==101){
					rIcon=new_icon.get("siren");
				}
				else if(((Device) owner).getpType()==6){
					rIcon=new_icon.get("c3");
				}
				else if(((Device) owner).getpType()==65){
					rIcon=new_icon.get("remote_rgb");
				}
				else if(((Device) owner).getpType()==66){
					rIcon=new_icon.get("remote_cct");
				}
				else if(((Device) owner).getType()==68){
					rIcon=new_icon.get("d3");
				}
				else if(((Device) owner).getType()==69){
					rIcon=new_icon.get("zigbee_controller");
				}
				else {
					rIcon=new_icon.get("c1");
				}
			}else if(owner instanceof Room){
				rIcon=new_icon.get("livingroom");
			}else if(owner instanceof MasterScene){
				rIcon=new_icon.get("goout");
			}else{
				rIcon=new_icon.get("sun");
			}
		}
		return rIcon;
	}
	
	/**
	 * Home-screen version of getIconByName: it appends "_home" to iconName before the lookup, so a
	 * null name becomes "null_home" and misses. It has fewer Device branches than getIconByName,
	 * so for example a pType 100 device here falls to "c1_home".
	 */
	public Icon getIconHomeByName(String iconName,Object owner){
		Icon rIcon=null;
		rIcon=newhome_icon.get(iconName+"_home");
		if(rIcon==null){
			if(owner instanceof Device){
				if(((Device) owner).getpType()==1) {
					if (((Device) owner).getType() == 6) {
						rIcon = newhome_icon.get("mining_home");
					} else {
						rIcon = newhome_icon.get("light_home");
					}
				}else if(((Device) owner).getpType()==7){
					rIcon=newhome_icon.get("zigbee_controller_home");
				} else if(((Device) owner).getpType()==2){
					rIcon=newhome_icon.get("socket_home");
				}
				else if(((Device) owner).getpType()==150){
					rIcon=newhome_icon.get("magic_box_home");
				}
				else if(((Device) owner).getType()==101){
					rIcon=newhome_icon.get("siren_home");
				}else if(((Device) owner).getpType()==6){
					rIcon=newhome_icon.get("c3_home");
				}
				else {
					rIcon = newhome_icon.get("c1_home");
				}
			}else if(owner instanceof Room){
				rIcon=newhome_icon.get("livingroom_home");
			}else if(owner instanceof MasterScene){
				rIcon=newhome_icon.get("goout_home");
			}else{
				rIcon=newhome_icon.get("sun_home");
			}
		}
		return rIcon;
	}
	
	/**
	 * Looks iconName up in device_power_icon; a miss returns the "light" power icon.
	 */
	public Icon getPowerImageByName(String iconName){
		Icon rIcon=null;
		rIcon=device_power_icon.get(iconName);
		if(rIcon==null){
			rIcon=device_power_icon.get("light");
		}
		return rIcon;
	}
	/**
	 * Same lookup as getPowerImageByName, but a miss returns the "power_mining" icon instead of
	 * "light".
	 */
	public Icon getPowerMiningImageByName(String iconName){
		Icon rIcon=null;
		rIcon=device_power_icon.get(iconName);
		if(rIcon==null){
			rIcon=device_power_icon.get("power_mining");
		}
		return rIcon;
	}
	
	/**
	 * Returns the internal list itself, so edits made by a caller change the covers that every
	 * later caller sees.
	 */
	public ArrayList<Icon> getCommonCovers(){
		return commonCovers;
	}
	
	
	/**
	 * Prefixes "c" to cover, so "3" maps to drawable c4. Any miss, including a null cover that
	 * becomes "cnull", returns the "c0" drawable, which keeps the unboxing on return from meeting
	 * a null.
	 */
	public int getHomeCover(String cover){
		Integer res=coverRoomHome.get("c"+cover);
		if(res==null){
			res=coverRoomHome.get("c0");
		}
		return res;
	}
	
	/**
	 * Prefixes "a" to cover, so "0" maps to drawable a1. Any miss falls back to the "a0" entry, so
	 * the returned id is always one of the eleven stored ones.
	 */
	public int getMenuCover(String cover){
		Integer res=coverMenu.get("a"+cover);
		if(res==null){
			res=coverMenu.get("a0");
		}
		return res;
	}

}

/*
 * Groups gateways under a home id, with a name, a selected flag and one selected gateway, and
 * equality and hash use only the id. toJson writes the id, name and selection, and for each
 * gateway its MAC, admin flag, access key and whether it equals the selected one; it returns null
 * on any JSON error. Gateways are added without duplicates as judged by Gateway.equals, and clone
 * is shallow, sharing the list and the selected gateway.
 */
package io.xlink.leedarson.bean;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home implements Serializable, Cloneable {

	/**
	 * Key names for toJson; ISSELECT marks both the home and each gateway entry.
	 */
	public static final String NAME = "name";
	public static final String GW = "gw";
	public static final String ID = "id";
	public static final String ISSELECT = "isSelect";
	public static final String ACCESSKEY = "accessKey";
	public static final String ISADMIN = "isAdmin";
	String id;
	String name;
	boolean isSelect = false;
	ArrayList<Gateway> gateways;
	private static final long serialVersionUID = 1L;

	public Home(String id) {
		this.id = id;
	}
	private Gateway selectGw;

	/**
	 * 返回被选中的网关
	 */
	public Gateway getSelectGw() {
		// Logs at error level on each call; returns null until a gateway is selected.
		Log.e("test", "getSelectGw = " + selectGw);
		
		return selectGw;
	}

	@Override
	public boolean equals(Object o) {
		Home other = (Home) o;
		return other.getId().equals(id);
	}

	@Override
	public Home clone() {
		Home copy = null;
		try {
			copy = (Home) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return copy;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	public JSONObject toJson() {
		JSONObject homeJo = null;
		try {
			homeJo = new JSONObject();
			homeJo.put(ID, id);
			homeJo.put(NAME, name);
			homeJo.put(ISSELECT, isSelect);
			JSONArray gwJoAry = new JSONArray();
			if (gateways != null) {
				for (Gateway g : gateways) {
					JSONObject gwJo = new JSONObject();
					gwJo.put("mac", g.getMacAddress());
					// Selection is decided by Gateway.equals, so a different Gateway wrapping the
					// same XDevice is also marked.
					if (selectGw != null) {
						if (selectGw.equals(g)) {
							gwJo.put(ISSELECT, true);// gw选中
						} else {
							gwJo.put(ISSELECT, false);// gw未选中
						}
					} else {
						gwJo.put(ISSELECT, false);// gw未选中
					}
					gwJo.put(ISADMIN, g.isAdmin());
					gwJo.put(ACCESSKEY, g.getAccessKey());
					gwJoAry.put(gwJo);
				}
			}
			homeJo.put(GW, gwJoAry);
		} catch (JSONException e) {
			e.printStackTrace();
			homeJo = null;
		}
		return homeJo;
	}
	
	public void setSelectGw(Gateway selectGw) {
		this.selectGw = selectGw;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<Gateway> getGateways() {
		if (gateways == null) {
			gateways = new ArrayList<Gateway>();
		}
		return gateways;
	}

	public void setGateways(ArrayList<Gateway> gateways) {
		this.gateways = gateways;
	}

	/**
	 * Appends only when no equal gateway (same XDevice) is already in the list, creating the list
	 * on first use.
	 */
	public void setGateways(Gateway g) {
		if (gateways == null) {
			gateways = new ArrayList<Gateway>();
		}
		if (!gateways.contains(g)) {
			gateways.add(g);
		}
	}
}

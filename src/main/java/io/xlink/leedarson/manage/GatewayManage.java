/*
 * Holds the added gateways in insertion order, keyed by MAC in upper case, so lookups and removals
 * ignore the MAC's letter case.
 */
package io.xlink.leedarson.manage;

import io.xlink.leedarson.bean.Gateway;

import java.util.LinkedHashMap;

/**
 * 网关管理：已添加的网关，以MAC地址为键
 */
public class GatewayManage {
	private static GatewayManage instance;
	private LinkedHashMap<String, Gateway> gatewayMap = new LinkedHashMap<String, Gateway>();

	public static GatewayManage getInstance() {
		if (instance == null) {
			instance = new GatewayManage();
		}
		return instance;
	}

	/**
	 * 同一MAC的网关只保留最后添加的
	 */
	public void addDevice(Gateway gateway) {
		// Adding a MAC that is already present replaces its gateway but keeps its original place
		// in the order.
		gatewayMap.put(gateway.getMacAddress().toUpperCase(), gateway);
	}

	public Gateway getDevice(String mac) {
		if (mac == null) {
			return null;
		}
		// A null MAC gives null rather than throwing.
		return gatewayMap.get(mac.toUpperCase());
	}

	public void removeDevice(String mac) {
		if (mac != null) {
			gatewayMap.remove(mac.toUpperCase());
		}
	}

	public void clearAllDevice() {
		gatewayMap.clear();
	}
}

/*
 * Pairs a room id with a list of slave devices; neither field has an accessor.
 */
package io.xlink.leedarson.bean;

import java.util.List;

public class SlaveRoom {
	private List<SlaveDevice> slavDevices;
	private int roomID;}

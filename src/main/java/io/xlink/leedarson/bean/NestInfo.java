/*
 * Serializable record of one thermostat: identity, online and capability flags, fan and leaf
 * state, temperature scale, target, away and ambient temperatures, humidity, mode and away state.
 * Every field has a setter. Only the id, name, high and low target in Celsius, mode, ambient
 * Celsius and away state have getters here.
 */
package io.xlink.leedarson.bean;

import java.io.Serializable;

/**
 * Nest温控器信息：Nest接口返回的一个thermostat（字段名与接口一致）
 */
public class NestInfo implements Serializable {
	/**
	 * Java serialization checks this id when reading an instance back. Changing it makes instances
	 * written with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Under Java serialization field names are part of the stream. Renaming a field leaves its
	 * value at the default when reading an instance written before the rename.
	 */
	private String device_id;
	private String name;
	private String locale;
	private String software_version;
	private String structure_id;
	private String name_long;
	private String last_connection;
	private boolean is_online;
	private boolean can_cool;
	private boolean can_heat;
	private boolean is_using_emergency_heat;
	private boolean has_fan;
	private boolean fan_timer_active;
	private String fan_timer_timeout;
	private boolean has_leaf;
	private String temperature_scale;
	/**
	 * Fahrenheit values come in mixed types: target and ambient Fahrenheit are String, while the
	 * high, low and away-high Fahrenheit values are int. Every Celsius value is a double. The away
	 * low exists only in Celsius.
	 */
	private String target_temperature_f;
	private double target_temperature_c;
	private int target_temperature_high_f;
	private double target_temperature_high_c;
	private int target_temperature_low_f;
	private double target_temperature_low_c;
	private int away_temperature_high_f;
	private double away_temperature_high_c;
	private double away_temperature_low_c;
	private String hvac_mode;
	private String ambient_temperature_f;
	private double ambient_temperature_c;
	/**
	 * Humidity is held as an int, with no fraction, unlike the Celsius temperatures.
	 */
	private int humidity;
	private String away_state;

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setSoftware_version(String software_version) {
		this.software_version = software_version;
	}

	public void setStructure_id(String structure_id) {
		this.structure_id = structure_id;
	}

	public void setName_long(String name_long) {
		this.name_long = name_long;
	}

	public void setLast_connection(String last_connection) {
		this.last_connection = last_connection;
	}

	public void setIs_online(boolean is_online) {
		this.is_online = is_online;
	}

	public void setCan_cool(boolean can_cool) {
		this.can_cool = can_cool;
	}

	public void setCan_heat(boolean can_heat) {
		this.can_heat = can_heat;
	}

	public void setIs_using_emergency_heat(boolean is_using_emergency_heat) {
		this.is_using_emergency_heat = is_using_emergency_heat;
	}

	public void setHas_fan(boolean has_fan) {
		this.has_fan = has_fan;
	}

	public void setFan_timer_active(boolean fan_timer_active) {
		this.fan_timer_active = fan_timer_active;
	}

	public void setFan_timer_timeout(String fan_timer_timeout) {
		this.fan_timer_timeout = fan_timer_timeout;
	}

	public void setHas_leaf(boolean has_leaf) {
		this.has_leaf = has_leaf;
	}

	public void setTemperature_scale(String temperature_scale) {
		this.temperature_scale = temperature_scale;
	}

	public void setTarget_temperature_f(String target_temperature_f) {
		this.target_temperature_f = target_temperature_f;
	}

	public void setTarget_temperature_c(double target_temperature_c) {
		this.target_temperature_c = target_temperature_c;
	}

	public void setTarget_temperature_high_f(int target_temperature_high_f) {
		this.target_temperature_high_f = target_temperature_high_f;
	}

	public double getTarget_temperature_high_c() {
		return target_temperature_high_c;
	}

	public void setTarget_temperature_high_c(double target_temperature_high_c) {
		this.target_temperature_high_c = target_temperature_high_c;
	}

	public void setTarget_temperature_low_f(int target_temperature_low_f) {
		this.target_temperature_low_f = target_temperature_low_f;
	}

	public double getTarget_temperature_low_c() {
		return target_temperature_low_c;
	}

	public void setTarget_temperature_low_c(double target_temperature_low_c) {
		this.target_temperature_low_c = target_temperature_low_c;
	}

	public void setAway_temperature_high_f(int away_temperature_high_f) {
		this.away_temperature_high_f = away_temperature_high_f;
	}

	public void setAway_temperature_high_c(double away_temperature_high_c) {
		this.away_temperature_high_c = away_temperature_high_c;
	}

	public void setAway_temperature_low_c(double away_temperature_low_c) {
		this.away_temperature_low_c = away_temperature_low_c;
	}

	public String getHvac_mode() {
		return hvac_mode;
	}

	public void setHvac_mode(String hvac_mode) {
		this.hvac_mode = hvac_mode;
	}

	public void setAmbient_temperature_f(String ambient_temperature_f) {
		this.ambient_temperature_f = ambient_temperature_f;
	}

	public double getAmbient_temperature_c() {
		return ambient_temperature_c;
	}

	public void setAmbient_temperature_c(double ambient_temperature_c) {
		this.ambient_temperature_c = ambient_temperature_c;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	public String getAway_state() {
		return away_state;
	}

	public void setAway_state(String away_state) {
		this.away_state = away_state;
	}
}

/*
 * Wraps an xlink XDevice together with the app's session data: an online flag, state, admin flag,
 * name, password and access key. Equality is delegated to the wrapped XDevice and can also match a
 * bare XDevice. The MAC address, device name and connection check read straight from the XDevice,
 * so it must be non-null.
 */
package io.xlink.leedarson.bean;

import io.xlink.wifi.sdk.XDevice;

import java.io.Serializable;

public class Gateway implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean isOnline;
	/**
	 * -1 until setState is called.
	 */
	private int state = -1;
	private boolean isAdmin;
	private String name;
	
	private XDevice xDevice;
	private String password;
	private int accessKey;
	public Gateway(XDevice xDevice){
		this.xDevice = xDevice;
	}

	@Override
	public String toString(){
		return "xDevice = "+xDevice.toString()+" pwd = " + password + "  state = " + state + "  isOnline = " + isOnline + "  accessKey = " + accessKey + "  isAdmin = " + isAdmin;
	}
	public boolean isOnline() {
		return isOnline;
	}
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;

	}
	
	public int getState() {
		return state;
	}


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setState(int state) {
		this.state = state;

	}

	public int getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(int accessKey) {
		this.accessKey = accessKey;
	}

	public String getPassword() {
		// A null or empty password is replaced with a fixed default and stored, so that value is
		// returned from then on.
		if(password == null || password.length() == 0){
			password = "8888";
		}
		return password;
	}
	
	/**
	 * True only when the SDK reports a connect state of -1.
	 */
	public boolean isConnect(){
		return xDevice.getDevcieConnectStates() == -1;
	}
	
	public boolean isAdmin(){
		
		return isAdmin; 
	}
	
	public void setIsAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	public String getMacAddress(){
		return xDevice.getMacAddress();
	}
	@Override
	public boolean equals(Object o) {
		// A Gateway matches by its XDevice, an XDevice is compared directly, and anything else by
		// identity.
		boolean result = false;
		if(o instanceof Gateway){
			Gateway d = (Gateway)o;
			result = xDevice.equals(d.getXDevice());
		}else if(o instanceof XDevice){
			result = xDevice.equals(o);
		}else{
			result = super.equals(o);
		}
		return result;
	}
	
	public XDevice getXDevice() {
		return xDevice;
	}
	
	public void setxDevice(XDevice xDevice) {
		this.xDevice = xDevice;
	}
	
	public String getDName(){
		return xDevice.getDeviceName();
	}
}

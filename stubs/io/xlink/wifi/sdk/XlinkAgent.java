package io.xlink.wifi.sdk;

import android.os.Handler;
import android.os.Looper;

import io.xlink.wifi.sdk.listener.ScanDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;
import io.xlink.wifi.sdk.listener.XlinkNetListener;
import io.xlink.wifi.sdk.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.CloudServer;
import standin.GatewayStandIn;

/**
 * Stand-in for the XLink SDK's agent (io.xlink.wifi.sdk.XlinkAgent), which is not served. A small
 * working replacement: it relays pipe bytes between the app and the gateway stand-ins
 * (standin.GatewayStandIn) on the LAN, keeps the devices taken in with initDevice, their access keys
 * and subscriptions (recorded for the signed-in user on the cloud stand-in too), and turns an
 * XDevice into JSON and back. Every callback runs on the main thread. Codes: -4 agent not started,
 * -6 device not taken in.
 */
public class XlinkAgent {
	private static final String TAG = "XlinkAgent";
	private static XlinkAgent instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<XlinkNetListener> listeners = new CopyOnWriteArrayList<XlinkNetListener>();
	private final Map<String, XDevice> devices = new HashMap<String, XDevice>();
	private final Set<Integer> subscribed = new HashSet<Integer>();
	private boolean started;
	private boolean outerNet;
	/** the user the cloud link signed in as, 0 before */
	private int userId;
	private int msgId;

	public static synchronized XlinkAgent getInstance() {
		if (instance == null) {
			instance = new XlinkAgent();
		}
		return instance;
	}

	public int start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (XlinkNetListener l : listeners) {
					l.onStart(0);
				}
			}
		});
		return 0;
	}

	public void stop() {
		final boolean wasOuter = outerNet;
		started = false;
		outerNet = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (XlinkNetListener l : listeners) {
					l.onLocalDisconnect(0);
					if (wasOuter) {
						l.onDisconnect(0);
					}
				}
			}
		});
	}

	/** Cloud sign-in of the agent (the cloud link is a stand-in too): reports onLogin(0). */
	public int login(int appId, String authKey) {
		outerNet = true;
		userId = appId;
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (XlinkNetListener l : listeners) {
					l.onLogin(0);
				}
			}
		});
		return 0;
	}

	public boolean isConnectedLocal() {
		return started;
	}

	public boolean isConnectedOuterNet() {
		return outerNet;
	}

	public void addXlinkListener(XlinkNetListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public int scanDeviceByProductId(String productId, final ScanDeviceListener listener) {
		if (!started) {
			return -4;
		}
		for (GatewayStandIn gw : GatewayStandIn.all()) {
			if (gw.getProductId().equals(productId)) {
				XDevice known = getDevice(gw.getMacAddress());
				final XDevice found = known != null ? known : gw.toXDevice();
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGotDeviceByScan(found);
					}
				});
			}
		}
		return 0;
	}

	public int setDeviceAccessKey(final XDevice device, final int accessKey, final SetDeviceAccessKeyListener listener) {
		if (!started) {
			return -4;
		}
		GatewayStandIn gw = GatewayStandIn.find(device.getMacAddress());
		final int code;
		if (gw != null) {
			gw.setAccessKey(accessKey);
			device.setAccessKey(accessKey);
			code = 0;
		} else {
			code = 10;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSetLocalDeviceAccessKey(device, code, device.getAccessKey());
			}
		});
		return 0;
	}

	public int subscribeDevice(final XDevice device, int accessKey, final SubscribeDeviceListener listener) {
		if (!started) {
			return -4;
		}
		GatewayStandIn gw = GatewayStandIn.find(device.getMacAddress());
		final int code;
		if (gw != null && gw.getAccessKey() == accessKey) {
			subscribed.add(device.getDeviceId());
			CloudServer cloud = CloudServer.get();
			if (cloud != null && userId != 0) {
				cloud.addDevice(userId, device.getDeviceId(), device.getMacAddress(), device.getProductId(), accessKey);
			}
			code = 0;
		} else {
			code = gw == null ? 10 : 5;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSubscribeDevice(device, code);
			}
		});
		return 0;
	}

	public boolean isSubscribed(XDevice device) {
		return subscribed.contains(device.getDeviceId());
	}

	/** Takes the device in: from now on the pipe reaches it and its state is reported. */
	public int initDevice(final XDevice device) {
		if (device == null) {
			return -6;
		}
		synchronized (devices) {
			devices.put(device.getMacAddress().toUpperCase(), device);
		}
		device.setInit(true);
		GatewayStandIn gw = GatewayStandIn.find(device.getMacAddress());
		if (gw != null) {
			device.setAddress(gw.toXDevice().getAddress());
		}
		final int state = gw != null ? -1 : 0;
		if (device.getDevcieConnectStates() != state) {
			device.setDevcieConnectStates(state);
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (XlinkNetListener l : listeners) {
						l.onDeviceStateChanged(device, state);
					}
				}
			});
		}
		return 0;
	}

	public int removeDevice(XDevice device) {
		if (device == null) {
			return -6;
		}
		synchronized (devices) {
			devices.remove(device.getMacAddress().toUpperCase());
		}
		device.setInit(false);
		subscribed.remove(device.getDeviceId());
		return 0;
	}

	private XDevice getDevice(String mac) {
		synchronized (devices) {
			return mac == null ? null : devices.get(mac.toUpperCase());
		}
	}

	/**
	 * Hands the bytes to the gateway and returns the msgID of the send (at least 1), or a negative
	 * code when nothing was sent. The listener then gets the send's result under that msgID: 0
	 * delivered, 10 the gateway is not on the LAN, or the code the gateway stand-in was set to.
	 */
	public int sendPipeData(final XDevice device, byte[] data, final SendPipeListener listener) {
		if (!started) {
			return -4;
		}
		if (device == null || getDevice(device.getMacAddress()) == null) {
			return -6;
		}
		GatewayStandIn gw = GatewayStandIn.find(device.getMacAddress());
		final int code = gw != null ? gw.receive(data) : 10;
		final int id;
		synchronized (this) {
			id = ++msgId;
		}
		MyLog.e(TAG, "sendPipeData msgID:" + id + " code:" + code);
		if (listener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onSendLocalPipeData(device, code, id);
				}
			});
		}
		return id;
	}

	/** What a gateway stand-in sends reaches every listener as pipe data. */
	public void deliverPipeData(GatewayStandIn from, final byte[] data) {
		if (!started) {
			MyLog.e(TAG, "agent not started, pipe data dropped");
			return;
		}
		XDevice known = getDevice(from.getMacAddress());
		final XDevice device = known != null ? known : from.toXDevice();
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (XlinkNetListener l : listeners) {
					l.onRecvPipeData(device, data);
				}
			}
		});
	}

	/**
	 * {"protocol":1,"device":{macAddress, deviceID, productID, version, mcuHardVersion,
	 * mucSoftVersion, accesskey, deviceName}}, the shape JsonToDevice reads back.
	 */
	public static JSONObject deviceToJson(XDevice device) {
		JSONObject json = new JSONObject();
		try {
			JSONObject d = new JSONObject();
			d.put("macAddress", device.getMacAddress());
			d.put("deviceID", device.getDeviceId());
			d.put("productID", device.getProductId());
			d.put("version", device.getVersion());
			d.put("mcuHardVersion", device.getMcuHardVersion());
			d.put("mucSoftVersion", device.getMcuSoftVersion());
			d.put("accesskey", device.getAccessKey());
			if (device.getDeviceName() != null) {
				d.put("deviceName", device.getDeviceName());
			}
			json.put("protocol", 1);
			json.put("device", d);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/** Rebuilds a device from deviceToJson's shape; null when the JSON lacks it. */
	public static XDevice JsonToDevice(JSONObject json) {
		JSONObject d = json == null ? null : json.optJSONObject("device");
		if (d == null || d.optString("macAddress", "").length() == 0) {
			return null;
		}
		XDevice device = new XDevice(d.optString("macAddress"), d.optInt("deviceID"), d.optString("productID"));
		device.setVersion(d.optInt("version"));
		device.setMcuHardVersion(d.optInt("mcuHardVersion"));
		device.setMcuSoftVersion(d.optInt("mucSoftVersion"));
		device.setAccessKey(d.optInt("accesskey"));
		if (d.has("deviceName")) {
			device.setDeviceName(d.optString("deviceName"));
		}
		return device;
	}
}

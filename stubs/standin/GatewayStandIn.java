package standin;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the home gateway (a device on the LAN, not available here). A plain device: a scan
 * by its product id finds it at 127.0.0.1 with its MAC and device id, it keeps the frames the app
 * sent through the pipe, and through send() a test or run hands frames to the app as the
 * gateway's pipe data. It answers nothing by itself.
 */
public class GatewayStandIn {

	private static final List<GatewayStandIn> plugged = new CopyOnWriteArrayList<GatewayStandIn>();

	private final String productId;
	private final String macAddress;
	private final int deviceId;
	private int accessKey;
	private int sendResult;
	private final List<byte[]> received = new ArrayList<byte[]>();

	public GatewayStandIn(String productId, String macAddress, int deviceId) {
		this.productId = productId;
		this.macAddress = macAddress;
		this.deviceId = deviceId;
	}

	/** Puts the gateway on the LAN, where scans and pipes reach it. */
	public GatewayStandIn plugIn() {
		plugged.add(this);
		return this;
	}

	/** Takes the gateway off the LAN. */
	public void unplug() {
		plugged.remove(this);
	}

	public static void unplugAll() {
		plugged.clear();
	}

	public static List<GatewayStandIn> all() {
		return plugged;
	}

	public static GatewayStandIn find(String macAddress) {
		for (GatewayStandIn gw : plugged) {
			if (gw.macAddress.equalsIgnoreCase(macAddress)) {
				return gw;
			}
		}
		return null;
	}

	public String getProductId() {
		return productId;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public int getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(int accessKey) {
		this.accessKey = accessKey;
	}

	/** The device record a scan reports for this gateway. */
	public XDevice toXDevice() {
		XDevice device = new XDevice(macAddress, deviceId, productId);
		device.setDeviceName("gateway-" + macAddress);
		device.setAddress(InetAddress.getLoopbackAddress());
		return device;
	}

	/** Result code the pipe reports for the app's next sends: 0 delivered, others failed. */
	public void setSendResult(int code) {
		sendResult = code;
	}

	/** Takes a frame the app sent; returns the pipe's result code. Failed sends are not kept. */
	public synchronized int receive(byte[] frame) {
		if (sendResult == 0) {
			received.add(frame.clone());
		}
		return sendResult;
	}

	/** The frames the app sent so far, oldest first. */
	public synchronized List<byte[]> getReceived() {
		return new ArrayList<byte[]>(received);
	}

	public synchronized void clearReceived() {
		received.clear();
	}

	/** Hands a frame to the app as this gateway's pipe data. */
	public void send(byte[] frame) {
		XlinkAgent.getInstance().deliverPipeData(this, frame);
	}
}

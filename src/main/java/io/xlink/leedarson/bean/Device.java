/*
 * Models one device keyed by its ip ByteArray: hash and equality follow that ip, and other
 * device-like beans holding the same ip also count as equal. Channel state sits in a
 * DeviceCtrlInfo, and the D getters and isOpen read it but return 0 or false when none exists.
 * setType maps a raw type code to the category pType and then calls setpType, which picks the list
 * image from both values, so the type is always stored before the category image is chosen. Icons
 * come from IconManage by image name, and getShowImage combines icon, category, type and channel
 * state into one drawable.
 */
package io.xlink.leedarson.bean;

import android.util.Log;

import io.xlink.leedarson.R;
import io.xlink.leedarson.buffer.WriteBuffer;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.IconManage;

import java.io.Serializable;

public class Device implements Serializable ,Comparable<Device>,Cloneable{
	/**
	 * 申明序列化
	 */
	private static final long serialVersionUID = 1L;

	private ByteArray ip;
	private String name;
	public byte ctrlCode;
	private String image;
	private Icon icon; //用来显示panel
	private Icon iconHome;//用来显示本地数据库配置首页
	private DeviceCtrlInfo deviceCtrl;
	private boolean isOnline;
	private byte type;
	private int pType;
	private int ptypeImage;
	private int tempTemperature;
	private int upgrade_status;
	private String download_url;
	private String version;
	public boolean addIsSelect=true;
	private String modeid;
	//表示房间号段，目前相当于区域
	private int roomId = -1;
	//排序字段
	private int sort;
	//imagetpe 用于区分不同的防区区域图片
	private String imagetpe;
	//制造商(厂家)
	private String manucode;
	//是否选中
	private boolean isChecked;

	//Nest产品信息
	private NestInfo nestInfo;

	public NestInfo getNestInfo() {
		return nestInfo;
	}

	public void setNestInfo(NestInfo nestInfo) {
		this.nestInfo = nestInfo;
	}

	public Device(ByteArray ip){
		this.ip = ip;
	}

	public int getUpgrade_status() {
		return upgrade_status;
	}

	public void setUpgrade_status(int upgrade_status) {
		this.upgrade_status = upgrade_status;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getImagetpe() {
		return imagetpe;
	}

	public void setImagetpe(String imagetpe) {
		this.imagetpe = imagetpe;
	}

	public String getManucode() {
		return manucode;
	}

	public void setManucode(String manucode) {
		this.manucode = manucode;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	public int getPtypeImage() {
		return ptypeImage;
	}
	public void setPtypeImage(int ptypeImage) {
		this.ptypeImage = ptypeImage;
	}
	public Integer getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	
	public int getRoomId() {
		return roomId;
	}
	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}
	
	public boolean isOpen(){
		return deviceCtrl != null ? deviceCtrl.isOpen() : false;
	}
	
	/**
	 * Resolved on first use and kept; if IconManage returns null, the lookup runs again on the
	 * next call.
	 */
	public Icon getIcon(){
		if(icon == null){
			icon = IconManage.getInstance().getIconByName(getImage(),this);
		}
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}
	
	public void setIconHome(Icon iconHome) {
		this.iconHome = iconHome;
	}
	
	public Icon getIconHome() {
		if(iconHome == null){
			iconHome = IconManage.getInstance().getIconHomeByName(getImage(),this);
		}
		return iconHome;
	}

	public ByteArray getIp() {
		return ip;
	}
	
	/**
	 * For categories 1 and 3 the image also depends on getType, which setType has already stored.
	 * Example: type 6 maps to pType 1 and gets device_list_mining, while type 3 also maps to pType
	 * 1 but gets device_list_light.
	 */
	public void setpType(int pType) {
		this.pType = pType;
		switch(pType){
			case 1:
				if(getType() == 6){
					setPtypeImage(R.drawable.device_list_mining);
				}else{
					setPtypeImage(R.drawable.device_list_light);
				}
				break;
			case 2:
				setPtypeImage(R.drawable.device_list_socket);
				break;
			case 3://传感器
				if(getType() == 59){
					setPtypeImage(R.drawable.humi_temp_type);
				}else if(getType() == 60){
					setPtypeImage(R.drawable.pir_light_type);
				}else if(getType() == 72){//液位传感器
					setPtypeImage(R.drawable.device_list_wlicon);
				}else if(getType() == 61){//水浸传感器
					setPtypeImage(R.drawable.device_list_sensor);
				}else if(getType() == 103){//水阀
					setPtypeImage(R.drawable.device_list_sensor);
				}else if(getType() == 100){//烟雾传感器
					setPtypeImage(R.drawable.device_list_smoke);
				}else{
					setPtypeImage(R.drawable.device_list_sensor);
				}
				break;
			case 4:
			case 9:
				setPtypeImage(R.drawable.device_list_wall_controller);
				break;
			case 5:
				setPtypeImage(R.drawable.device_list_nest);
				break;
			case 6:
				setPtypeImage(R.drawable.device_list_curtain);
				break;
			case 7:
			case 8:
				setPtypeImage(R.drawable.controller_icon);
				break;
			case 99: //电子警笛
				setPtypeImage(R.drawable.device_list_siren);
				break;
			case 150: //魔术灯
				setPtypeImage(R.drawable.device_list_magic_box);
				break;
			// Any other category, including 0, falls back to the light image.
			default:
				setPtypeImage(R.drawable.device_list_light);
		}
	}
	
	public int getpType() {
		return pType;
	}
	
	/**
	 * Includes D19 through getD19, which shows 0 when no control info exists.
	 */
	@Override
	public String toString() {
		String str = "name:" + name;
		str += "--type:" + type;
		str += "--Ptype:" + pType;
		str += "--D19:" + getD19();
		str += "--isOnline:" + isOnline;
		return str;
	}
	
	/**
	 * The hash comes only from ip, in line with equals, which compares the device beans by ip.
	 */
	@Override
	public int hashCode() {
		return ip.hashCode();
	}
	
	/**
	 * Device, SlaveDevice and SlaveSensorDevice match when their ip equals this one; a Shortcut
	 * matches only when its type is also 1; anything else falls back to identity.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = true;
		if(o instanceof Device){
			Device d = (Device)o;
			result = d.getIp().equals(ip);
		}else if(o instanceof SlaveDevice){
			SlaveDevice d = (SlaveDevice)o;
			result = d.getIp().equals(ip);
		}else if(o instanceof SlaveSensorDevice){
			SlaveSensorDevice d = (SlaveSensorDevice)o;
			result = d.getIp().equals(ip);
		}else if(o instanceof Shortcut ){
			Shortcut s = (Shortcut)o;
			result = ( s.getType() == 1 && s.getIp().equals(ip));
		}else{
			result = super.equals(o);
		}
		return result;
	}

	public void setIp(ByteArray ip) {
		this.ip = ip;
	}
	
	/**
	 * A null image is replaced with an empty string and stored, so getIcon and getIconHome never
	 * pass null to IconManage.
	 */
	public String getImage() {
		if(image == null){
			image = "";
		}
		return image;
	}
		
	/**
	 * Both icons are recomputed at once, replacing any set through setIcon or setIconHome; the
	 * call also logs at error level.
	 */
	public void setImage(String image) {
		Log.e("----","setImage: "+image);
		this.image = image;
		icon = IconManage.getInstance().getIconByName(image,this);
		iconHome = IconManage.getInstance().getIconHomeByName(image,this);
	}

	public int getD24() {
		return deviceCtrl != null ? deviceCtrl.getD24() : 0;
	}
	
	/**
	 * Creates and keeps an empty DeviceCtrlInfo on the first call, unlike the D getters, which
	 * leave the field null.
	 */
	public DeviceCtrlInfo getDeviceCtrl() {
		if(deviceCtrl == null){
			deviceCtrl = new DeviceCtrlInfo();
		}
		return deviceCtrl;
	}

	public void setDeviceCtrl(DeviceCtrlInfo deviceCtrl) {
		this.deviceCtrl = deviceCtrl;
	}

	public int getD26() {
		return deviceCtrl != null ? deviceCtrl.getD26() : 0;
	}

	public int getD30() {
		return deviceCtrl != null ? deviceCtrl.getD30() : 0;
	}

	/**
	 * Packs the 16-byte channel record, 1+1+2+2+2+4+4, in the order DeviceCtrlInfo parses it; with
	 * no control info, every field is written as false or zero.
	 */
	public byte[] getCtrlByte(){
		WriteBuffer w = new WriteBuffer(16);
		w.writeBoolean(isOpen());
		w.writeByte(getD19());
		w.writeShort(getD20());
		w.writeShort(getD22());
		w.writeShort(getD24());
		w.writeInt(getD26());
		w.writeInt(getD30());
		return w.array();
	}

	/**
	 * Starts from the icon's on image, or device_image_none when there is no icon, then overrides
	 * it by category. pTypes -1, -2, 1, 6 and 150, and type 10, pick on or off by isOpen; pType 7
	 * always takes the on image; sensors (pType 3) choose by type; pType 5 uses nest_icon; other
	 * categories keep the starting value.
	 */
	public int getShowImage(){
		int imageId ;
		if(getIcon() != null){
			imageId = getIcon().getImageId();
		}else{
			imageId = R.drawable.device_image_none;
		}
		if(pType == -1 || pType == -2){
			imageId = isOpen() ? 
					getIcon().getImageId() : getIcon().getImageId_off();
		}else if(pType == 7){
			imageId = getIcon().getImageId();
		}else if(pType == 1 || type == 10 || pType == 6 ||
				pType == 150){
			imageId = isOpen() ?
					getIcon().getImageId() : getIcon().getImageId_off();
		}else if(pType == 3){
			switch(type){
			case 51:
				// D20 is a signed short, so negative readings are raised by 65535 before the
				// thresholds: -1 becomes 65534 and selects daytime, 20 selects evening and 50
				// selects dusk.
				int ray = getD20();
				if(ray < 0){
					ray += 65535;
				}
				if(ray < 30){
					imageId = R.drawable.image_evening;//夜晚.
				}else if(ray >= 30 && ray <= 99){
					imageId = R.drawable.image_day_dusk;//黄昏.
				}else{
					imageId = R.drawable.image_daytime;
				}
				break;
			case 56:
				// For type 56, only a D20 of exactly 1 shows the on image.
				int state = getD20();
				if(state == 1){
					imageId = getIcon().getImageId();
				}else{
					imageId = getIcon().getImageId_off();
				}
				break;
			case 59:
				imageId = R.drawable.temp_humidity;
				break;
			case 60:
				imageId = R.drawable.pir_light;
                break;

			default:
				imageId = R.drawable.device_image_none;
			}
		}else if(pType == 5){
			imageId = R.drawable.nest_icon;
		}
		
		return imageId;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public int getD19() {
		return deviceCtrl != null ? deviceCtrl.getD19() : 0;
	}

	public int getD20() {
		return deviceCtrl != null ? deviceCtrl.getD20() : 0;
	}
	
	public int getD22() {
		return deviceCtrl != null ? deviceCtrl.getD22() : 0;
	}
	
	public byte getType() {
		return type;
	}

	/**
	 * Specific codes are tested before the ranges, so 72 and 100 land in 3 explicitly and 101
	 * becomes 99 although it lies in 51..103. Codes that match nothing, such as 7 or 104, leave
	 * pType unchanged, and setpType runs again with the previous category.
	 */
	public void setType(byte type) {
		this.type = type;
		if(type == 65){//面版
			pType = 7;
		}else if(type == 66){
			pType = 7;
		}else if(type == 69){
			pType = 8;
		}else if(type == 72){ //液位传感器
			pType = 3;
		}else if(type == 100){//烟雾传感器
			pType = 3;
		}else if(type == (byte)10){
			pType = 2;
		}else if(type == 67){
			pType = 4;
		}else if(type == 68){
			pType = 9;
		}else if(type == 71){
			pType = 5;
		}else if(type == 40){
			pType = 6;
		}else if(type == 101){ //电子警笛
			pType = 99;
		}else if(type == 12){ //魔术灯
			pType = 150;
		}else if(type == 13){ //魔术灯
			pType = 150;
		}else if(type == 11){
			pType = 150;
		}else if(type >= 1 && type <=6){ //灯
			pType = 1;
		}else if(type >= 51 && type <= 61){
			pType = 3;
		}else if(type >= 51 && type <= 103){
			pType = 3;
		}
		setpType(pType);
	}

	/**
	 * When no name is set, the default for the type is looked up on every call and never stored.
	 */
	public String getName() {
		return name == null ? DeviceManage.getInstance()
				.getDefaultName(type) : name;
	}
	
	public int getTempTemperature() {
		return tempTemperature;
	}
	
	public void setTempTemperature(int tempTemperature) {
		this.tempTemperature = tempTemperature;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Orders by sort value ascending; equal sort values compare as 0.
	 */
	@Override
	public int compareTo(Device another) {
		return getSort() == another.getSort() ? 0 : getSort().compareTo(another.getSort());
	}

	/**
	 * Shallow copy: the ip, control info and icons are shared with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getModeid() {
		return modeid;
	}

	public void setModeid(String modeid) {
		this.modeid = modeid;
	}
}

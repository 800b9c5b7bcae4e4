/*
 * Models one scene with its id, name, open state, icons and three lists of linked slave scenes,
 * slave devices and slave sensor devices. A list stays null until its setter, its add method or
 * its no-argument getter creates it. Lookups check for null and return null or an empty list
 * instead. Scenes equal each other, and a Shortcut of type 3, by id, and they order by the sort
 * field.
 */
package io.xlink.leedarson.bean;

import io.xlink.leedarson.manage.IconManage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 场景的JavaBean
 */
public class MasterScene implements Serializable ,Comparable<MasterScene>{

	private static final long serialVersionUID = 1L;
	/**
	 * setImage fills both fields from IconManage by image name; setIcon also goes through
	 * setImage, so icon ends up as what IconManage returns.
	 */
	private Icon icon,iconHome;
	private String image;
	private byte noticeType;
	private boolean isOpen;
	/**
	 * 场景的名字
	 */
	private String name;
	/**
	 * 场景ID
	 */
	private int sceneId;
	
	/**
	 * 1 定时 2感应 0普通
	 */
	private ArrayList<SlaveScene> slaveScenes;
	
	/**
	 * 与主控产生关联的从设备
	 */
	private ArrayList<SlaveDevice> slaveDevices;
	
	/**
	 * 与主控产生关联的从Sensor设备
	 */
	private ArrayList<SlaveSensorDevice> slaveSensorDevices;
	
	private int sort,sortCode;
	
	public int getSortCode() {
		return sortCode;
	}
	public void setSortCode(int sortCode) {
		this.sortCode = sortCode;
	}
	
	@Override
	public String toString() {
		return "id:"+sceneId +" name:"+name+" sort:"+sort;
	}
	/**
	 * Locks the list and matches on ip alone, with slaveId unused, returning the first hit or
	 * null.
	 */
	public SlaveSensorDevice getSensorDevice(ByteArray ip, int slaveId){
		if(slaveSensorDevices!=null)
		synchronized (slaveSensorDevices) {
			for (int i = 0; i < slaveSensorDevices.size(); i++) {
				if(slaveSensorDevices.get(i).getIp().equals(ip)){
					return slaveSensorDevices.get(i);
				}
			}
		}else{
			return null;
		}
		return null;
		
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * Collects sensors of type code 71 with that slave id into a new list, which is empty rather
	 * than null when none match.
	 */
	public ArrayList<SlaveSensorDevice> getNestDevice(int slaveId) {
		ArrayList<SlaveSensorDevice> senSensorDevices = new ArrayList<SlaveSensorDevice>();
		
		if(slaveSensorDevices!=null){
			for(SlaveSensorDevice ssd:slaveSensorDevices){
				if(ssd.getType()==71 && ssd.getSlaveId()==slaveId){
					senSensorDevices.add(ssd);
				}
			}
		}
		return senSensorDevices;
	}
	/**
	 * Locks on this scene, not the list, and creates the list on first use so the result is never
	 * null.
	 */
	public synchronized ArrayList<SlaveDevice> getSlaveDevices() {
		if(slaveDevices==null)
			slaveDevices = new ArrayList<SlaveDevice>();
		return slaveDevices;
	}
	

	/**
	 * Both ip and slaveId must match; the result is null when the list is absent or nothing
	 * matches.
	 */
	public SlaveDevice getSlaveDevice(ByteArray ip, int slaveId){
		
		SlaveDevice device = null;
		
		if(slaveDevices!=null)
		synchronized (slaveDevices) {
			for (int i = 0; i < slaveDevices.size(); i++) {
				SlaveDevice slaveDevice = slaveDevices.get(i);
				if(slaveDevice.getIp().equals(ip) && slaveDevice.getSlaveId() == slaveId){
					return slaveDevices.get(i);
				}
			}
		}
		
		return device;
	}
	public void setSlaveDevices(ArrayList<SlaveDevice> slaveDevices) {
		this.slaveDevices = slaveDevices;
	}
	/**
	 * Appends to sDevs, or to a new list if it is null, each device of that slave id whose
	 * isEnabled is false, and returns that list.
	 */
	public ArrayList<SlaveDevice> getSlaveDevices(int slaveId,ArrayList<SlaveDevice> sDevs){
		if(sDevs==null){
			sDevs = new ArrayList<SlaveDevice>();
		}
		for(SlaveDevice slaveDevice:slaveDevices){
			if(slaveDevice.getSlaveId() == slaveId){
				if(!slaveDevice.isEnabled()){
					sDevs.add(slaveDevice);
				}
			}
		}
		return sDevs;
	}
	/**
	 * Filters on the type code and then casts, so any slave scene of TYPE_TIMER must be a
	 * TimerScene; the sensor method below relies on the same for SensorScene.
	 */
	public ArrayList<TimerScene> getTimerScenes() {		
		ArrayList<TimerScene> timerScenes = new ArrayList<TimerScene>();	
		
		if(slaveScenes!=null){
			for(SlaveScene s:slaveScenes){
				if(s.getType() == SlaveScene.TYPE_TIMER){
					timerScenes.add((TimerScene) s);
				}
			}
		}
		
		return timerScenes;		
	}

	public ArrayList<SensorScene> getSensorScenes() {
		
		ArrayList<SensorScene> sensorScenes = new ArrayList<SensorScene>();
		
		if(slaveScenes!=null){
			for(SlaveScene s:slaveScenes){
				if(s.getType() == SlaveScene.TYPE_SENSOR){
					sensorScenes.add((SensorScene) s);
				}
			}
		}
		
		return sensorScenes;
	}
	/**
	 * Each matching slave scene that is removed also triggers removal of all slave devices with
	 * that id.
	 */
	public void removeSlave(int slaveId) {
		if(slaveScenes!=null)
		for(int i=0;i<slaveScenes.size();i++){
			SlaveScene s = slaveScenes.get(i);
			if(s.getSlaveId()==slaveId){
				slaveScenes.remove(s);
				removeSlaveDevice(slaveId);
				// Stay on index i, which now holds the next scene after the removal.
				i--;
			}
		}
	}
	
	public void removeSlaveDevice(int slaveId){
		if(slaveDevices!=null)
			for(int i=0;i<slaveDevices.size();i++){
				if(slaveDevices.get(i).getSlaveId()==slaveId){				
					slaveDevices.remove(slaveDevices.get(i));
					// 删除后下一个元素前移到当前位置
					i--;
				}
			}
	}
	
	public void removeSlaveDevice(ByteArray ip , int slaveId){
		if(slaveDevices!=null)
			for(int i=0;i<slaveDevices.size();i++){
				SlaveDevice slaveDevice = slaveDevices.get(i);
				if(slaveDevice.getSlaveId()==slaveId && slaveDevice.getIp().equals(ip)){				
					slaveDevices.remove(slaveDevices.get(i));
					
				}
			}
	}	
	
	/**
	 * Removing an equal entry before appending keeps one copy per SlaveDevice.equals and moves a
	 * replaced device to the end; the sensor and scene add methods do the same.
	 */
	public void addSlaveDevice(SlaveDevice slaveDevice){
		if(slaveDevices==null){			
			slaveDevices = new ArrayList<SlaveDevice>();
		}
		
		if(slaveDevices.contains(slaveDevice)){
			slaveDevices.remove(slaveDevice);
		}		
		slaveDevices.add(slaveDevice);
	}
	

	public ArrayList<SlaveSensorDevice> getSlaveSensorDevices() {
		if(slaveSensorDevices==null)
			slaveSensorDevices = new ArrayList<SlaveSensorDevice>();
		return slaveSensorDevices;
	}
	public void setSlaveSensorDevices( ArrayList<SlaveSensorDevice> slaveSensorDevices) {
		this.slaveSensorDevices = slaveSensorDevices;
	}
	
	public void addSlaveSensorDevice(SlaveSensorDevice slaveSensorDevice){
		if(slaveSensorDevices==null){
			
			slaveSensorDevices = new ArrayList<SlaveSensorDevice>();
		}
		
		if(slaveSensorDevices.contains(slaveSensorDevice)){
			
			slaveSensorDevices.remove(slaveSensorDevice);
		}
		slaveSensorDevices.add(slaveSensorDevice);
	}
	public void removeAllSlaveSensorDevices(){
		if(slaveSensorDevices!=null)
			slaveSensorDevices.clear();
	}
	/**
	 * 按从网索引获取对应的场景对象
	 * @param slaveId
	 */
	public SlaveScene getSlaveScene(int slaveId) {
		SlaveScene s = null;
		
		if(slaveScenes!=null)
		for(SlaveScene slaveScene:slaveScenes){
			
			if(slaveScene.getSlaveId()==slaveId)
				return slaveScene;
		}
	
		
		return s;
	}
	
	private boolean isInitDate;
	public boolean isInitDate() {
		return isInitDate;
	}
	public void setInitDate(boolean isInitDate) {
		this.isInitDate = isInitDate;
	}
	/**
	 * Shortcuts of other types and all other objects fall back to reference identity.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof MasterScene){
			MasterScene masterScene = (MasterScene)o;
			if(masterScene.getSceneId() == getSceneId())
				return true;
			else
				return false;
		}else if(o instanceof Shortcut){
			
			Shortcut shortcut = (Shortcut)o;
			
			if(shortcut.getType() == 3){
				if(shortcut.getId() == sceneId)
					return true;
				else
					return false;
			}
			
		}
		
		return super.equals(o);
	}
	/**
	 * Uses sceneId alone so scenes equal by id hash alike; for example, sceneId 2 gives 2 * 31 *
	 * 31 = 1922.
	 */
	@Override
	public int hashCode() {

		return sceneId * 31*31;
	}
	/**
	 * 获取普通场景（类型0）
	 */
	public SlaveScene getCommonScene() {		
		SlaveScene commOnScene = null;
		
		if(slaveScenes!=null)
		for(SlaveScene slaveScene:slaveScenes){			
			if(slaveScene.getType() == SlaveScene.TYPE_NONE){
				return slaveScene;
			}
		}
		
		return commOnScene;	
	}
	

	public void setImage(String image) {
		this.image = image;
		icon = IconManage.getInstance().getIconByName(image,this);
		iconHome = IconManage.getInstance().getIconHomeByName(image,this);
	}

	/**
	 * icon must already be resolved through setImage or setIcon; an open scene shows imageId and a
	 * closed one shows imageId_off.
	 */
	public int  getShowImage(){
		return isOpen?icon.getImageId():icon.getImageId_off();
	}
	
	public ArrayList<SlaveScene> getSlaveScenes() {
		if(slaveScenes==null){			
			slaveScenes = new ArrayList<SlaveScene>();
		}
		return slaveScenes;
	}

	public void addSlaveScene(SlaveScene slaveScene){
		if(slaveScenes==null){			
			slaveScenes = new ArrayList<SlaveScene>();
		}
		
		if(slaveScenes.contains(slaveScene)){
			slaveScenes.remove(slaveScene);
		}
		slaveScenes.add(slaveScene);
	}
	public void setSlaveScenes(ArrayList<SlaveScene> slaveScenes) {
		this.slaveScenes = slaveScenes;
	}
	public byte getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(byte noticeType) {
		this.noticeType = noticeType;
	}

	

	public int getSceneId() {
		return sceneId;
	}
	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isOpen() {
		return isOpen;
	}
	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	public String getImage() {
		return image;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
		setImage(icon.getName());
	}

	public Icon getIconHome() {
		return iconHome;
	}

	public void setIconHome(Icon iconHome) {
		this.iconHome = iconHome;
	}

	/**
	 * Ascending by sort only, so sort 1 comes before sort 3; equal sort values return 0, so a
	 * stable sort keeps their order.
	 */
	@Override
	public int compareTo(MasterScene another) {
		if(another.getSort() != getSort()){
			if(getSort() < another.getSort())
				return -1;
			else if(getSort() ==another.getSort())
				return 0;
			else
				return 1;
		}else
			return 0;
	}

}

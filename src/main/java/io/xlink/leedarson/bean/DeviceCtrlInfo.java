/*
 * Holds one channel's state as a fixed 16-byte record: the open flag, the D19 byte, shorts D20,
 * D22 and D24, then ints D26 and D30, in that order. Both parsing constructors read this order and
 * getCtrlByte writes it. equals, hashCode and clone all go through the serialized bytes, so two
 * instances are equal when their records match. tempColor lies outside the record and takes no
 * part in comparison or cloning.
 */
package io.xlink.leedarson.bean;

import io.xlink.leedarson.buffer.ReadBuffer;
import io.xlink.leedarson.buffer.WriteBuffer;
import io.xlink.leedarson.utils.XlinkUtils;

import java.io.Serializable;

//单个通道//
public class DeviceCtrlInfo implements Serializable{
	/*
	 *  1 // on/alarm:(0 - off/un-alarmed)/(1 - on/alarmed);
		1 // D19: 0xff = communication error; others are reserved;
		2 // D20;
		2 // D22;
		2 // D24;
		4 // D26;
		4 // D30;
		
		其他一些D值根据具体设备而定;详见各设备的协议
	 */
	private static final long serialVersionUID = 1L;
	private boolean isOpen;
	private byte D19;//0xff 表示通信错误 ,其他值保留
	private short D20;
	private short D22;
	private short D24;
	private int D26;
	private int D30;
	/**
	 * Reads from offset 0; any nonzero first byte counts as open, so 1 and 2 both become true.
	 */
	public DeviceCtrlInfo(byte[] ctrlBs){
		ReadBuffer r = new ReadBuffer(ctrlBs,0);
		setOpen(r.readByte() != 0 ? true : false);
		setD19(r.readByte());
		setD20(r.readShort2());
		setD22(r.readShort2());
		setD24(r.readShort2());
		setD26(r.readInt());
		setD30(r.readInt());
	}
	
	/**
	 * Rebuilds a fresh instance from the record bytes, so tempColor is 0 in the copy.
	 */
	@Override
	public DeviceCtrlInfo clone(){
		return new DeviceCtrlInfo(getCtrlByte());
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = true;
		if(o instanceof DeviceCtrlInfo){
			String new_ = XlinkUtils.getHexBinString2(getCtrlByte());
			String old = XlinkUtils.getHexBinString2(((DeviceCtrlInfo) o).getCtrlByte());
			result = new_.equals(old);
		}else{
			result = super.equals(o);
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		String bString = XlinkUtils.getHexBinString2(getCtrlByte());
		return bString.hashCode();
	}
	public DeviceCtrlInfo() {
			
	}
	
	public DeviceCtrlInfo(ReadBuffer r){
		setOpen(r.readByte() != 0 ? true : false);
		setD19(r.readByte());
		setD20(r.readShort2());
		setD22(r.readShort2());
		setD24(r.readShort2());
		setD26(r.readInt());
		setD30(r.readInt());
	}
	
	/**
	 * Copies every record field, using the raw signed D19; tempColor is not copied.
	 */
	public void setReadBuffer(DeviceCtrlInfo r){
		setOpen(r.isOpen());
		setD19(r.getUD19());
		setD20(r.getD20());
		setD22(r.getD22());
		setD24(r.getD24());
		setD26(r.getD26());
		setD30(r.getD30());
	}


	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	/**
	 * Raw signed value as stored; getD19 gives the unsigned form.
	 */
	public byte getUD19(){
		return D19;
	}

	public int getD19() {
		// Negative bytes are shifted by 256, so -1 (0xff) gives 255 and -128 gives 128.
		int result = D19 < 0 ? 256 + D19 : D19;
		return result;
	}

	public void setD19(byte d19) {
		D19 = d19;
	}

	public short getD20() {
		return D20;
	}

	public void setD20(short d20) {
		D20 = d20;
	}

	public short getD22() {
		return D22;
	}

	public void setD22(short d22) {
		D22 = d22;
	}

	public short getD24() {
		return D24;
	}

	public void setD24(short d24) {
		D24 = d24;
	}
	public int getD26() {
		return D26;
	}
	public void setD26(int d26) {
		D26 = d26;
	}

	/**
	 * Kept apart from D26; setting it changes neither the record nor equality.
	 */
	public int tempColor;

	public void setTempColor(int d26) {
		this.tempColor = d26;
	}

	public int getD30() {
		return D30;
	}

	public void setD30(int d30) {
		D30 = d30;
	}

	/**
	 * 1+1+2+2+2+4+4 bytes fill the 16-byte buffer, and D19 is written as its raw byte.
	 */
	public byte[] getCtrlByte(){
		WriteBuffer w = new WriteBuffer(16);
		w.writeBoolean(isOpen());
		w.writeByte(D19);
		w.writeShort(getD20());
		w.writeShort(getD22());
		w.writeShort(getD24());
		w.writeInt(getD26());
		w.writeInt(getD30());
		return w.array();
	}
}

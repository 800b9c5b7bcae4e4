/*
 * Splits one raw packet into a message id, a type byte, a length and a copy of the content, which
 * readBuffer reads from its start. Byte 4 selects the layout: 0xf8 and 0xf9 both mark a response
 * with the type at byte 5 and content from byte 8. Any other value starts the type at byte 4 and
 * content at byte 7.
 */
package io.xlink.leedarson.bean;

import android.util.Log;

import io.xlink.leedarson.buffer.ReadBuffer;
import io.xlink.leedarson.utils.XlinkUtils;

public class PacketParse{
	public byte[] data;
	public int msgId;
	public boolean isResponse;
	public byte type;
	public int len;
	public ReadBuffer readBuffer;
	public byte[] contentBuff;
	
	private void Log(String msg){
		Log.e("PARSE", msg);
	}
	
	/**
	 * Clamps a declared length to the bytes actually after offset: with 20 bytes, offset 8 and a
	 * declared 30 it gives 12, and a negative result becomes 0.
	 */
	private static int boundedLength(byte[] bs, int offset, int len){
		return Math.max(0, Math.min(len, bs.length - offset));
	}
	
	public PacketParse(byte[] bs) {
		data = bs;
		msgId = XlinkUtils.bytesToInt(bs);
		// The array needs at least eight bytes on this path and seven on the last one, or indexing
		// throws.
		if(bs[4] == (byte) 0xf8){
			isResponse = true;
			type = bs[5];
			len = XlinkUtils.byteToShort(bs[6], bs[7]);
			len = boundedLength(bs, 8, len);
			contentBuff = new byte[len];
			System.arraycopy(bs, 8 , contentBuff, 0, len);
		}else if(bs[4] == (byte) 0xf9){
			isResponse = true;
			Log("收到通知包");
			type = bs[5];
			len = XlinkUtils.byteToShort(bs[6], bs[7]);
			len = boundedLength(bs, 8, len);
			contentBuff = new byte[len];
			System.arraycopy(bs, 8 , contentBuff, 0, len);
		}else{
			isResponse = false;
			type = bs[4];
			len = XlinkUtils.byteToShort(bs[5], bs[6]);
			len = boundedLength(bs, 7, len);
			contentBuff = new byte[len];
			System.arraycopy(bs, 7 , contentBuff, 0, len);
		}
		
		readBuffer = new ReadBuffer(contentBuff, 0);
		
	}
	
	@Override
	public String toString() {
		String str = 
				"type:"+String.format("%02X", type)+
				"··msgId:"+msgId+
				"··len:"+len+""+
				"··isResponse:"+isResponse+"";
		return str;
	}
	
	
	
}

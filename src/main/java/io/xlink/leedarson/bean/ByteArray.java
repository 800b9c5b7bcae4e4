/*
 * Wraps a byte array so that its contents, not its identity, decide equality and hash, with a
 * string rendering built once by XlinkUtils and reused for comparisons.
 */
package io.xlink.leedarson.bean;

import io.xlink.leedarson.utils.XlinkUtils;

import java.io.Serializable;

public class ByteArray implements Serializable{
	/**
	 *	和byte数组一样
	 */
	private static final long serialVersionUID = 1L;
	private String bytes;
	private byte[] bs;
	public ByteArray(byte[] bs){
		this.bs = bs;
	}
	
	@Override
	public String toString() {
		return XlinkUtils.getHexBinString(bs);
	}
	
	public byte[] getBs() {
		return bs;
	}
	@Override
	public int hashCode() {
		// Folds the signed bytes with factor 31, starting from zero: {1, 2} gives (0*31+1)*31+2 =
		// 33.
		int i = 0;
		for(byte b:bs){
			i = (i * 31 ) + b;
		}
		return i;
	}
	
	public String getString(){
		if(bytes == null){
			bytes = XlinkUtils.getHexBinString2(bs);
		}
		return bytes;
	}
	/**
	 * Lengths are checked first, and the cached renderings are compared only when they match.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o instanceof ByteArray){
			ByteArray ba = (ByteArray)o;
			byte[] bByte = ba.getBs();
			if(bByte.length == bs.length){
				result = ba.getString().equals(getString());
			}
		}else{
			byte[] bByte = (byte[])o;
			if(bByte.length == bs.length){
				result = getString().equals(XlinkUtils.getHexBinString2(bByte));
			}
		}
		return result;
	}
}

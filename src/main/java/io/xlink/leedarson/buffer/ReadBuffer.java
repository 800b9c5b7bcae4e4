/*
 * Reads big-endian fields from a byte array, starting at an offset. Each read moves the index
 * forward by the field's width.
 */
package io.xlink.leedarson.buffer;

/**
 * 读取缓存：从数据包的某个位置起按协议的字节序（高位在前）依次读出字段。<br/>
 * 读到末尾之外的字节按0处理。
 */
public class ReadBuffer {
	private byte[] data;
	private int index;

	public ReadBuffer(byte[] data, int offset) {
		this.data = data;
		this.index = offset;
	}

	private int next() {
		// The index advances even past the end, so reads beyond the data keep yielding 0 while
		// getIndex shows how far was requested.
		int i = index++;
		return i < data.length ? data[i] : 0;
	}

	public byte readByte() {
		return (byte) next();
	}

	public boolean readBoolean() {
		return next() != 0;
	}

	/** 无符号的2字节，0~65535 */
	public int readShort() {
		// Bytes are masked to 0..255 before combining, so FF 38 gives 65336, which readShort2
		// turns into -200.
		int high = next() & 0xff;
		int low = next() & 0xff;
		return (high << 8) | low;
	}

	/** 有符号的2字节 */
	public short readShort2() {
		return (short) readShort();
	}

	public int readInt() {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			// Four bytes fold in high first: 00 00 01 00 gives 256.
			value = (value << 8) | (next() & 0xff);
		}
		return value;
	}

	public byte[] readBytes(int len) {
		byte[] bs = new byte[len];
		System.arraycopy(data, index, bs, 0, len);
		index += len;
		return bs;
	}

	/** 跳到数据中的某个位置继续读 */
	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public byte[] array() {
		return data;
	}
}

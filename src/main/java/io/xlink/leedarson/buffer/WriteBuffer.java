/*
 * Writes big-endian fields into a zero-filled array of the given size, advancing the index by each
 * field's width.
 */
package io.xlink.leedarson.buffer;

/**
 * 写入缓存：按协议的字节序（高位在前）把字段依次写入一个定长的包体。<br/>
 * 未写到的字节保持为0；写超出容量时缓存自动加长。
 */
public class WriteBuffer {
	private byte[] data;
	private int index;

	public WriteBuffer(int size) {
		data = new byte[size];
	}

	private void ensure(int len) {
		// Grows to exactly the length the write needs and copies the old bytes over; the added
		// bytes are 0.
		if (index + len > data.length) {
			byte[] bigger = new byte[index + len];
			System.arraycopy(data, 0, bigger, 0, data.length);
			data = bigger;
		}
	}

	public void writeByte(int value) {
		ensure(1);
		data[index++] = (byte) value;
	}

	public void writeBoolean(boolean value) {
		writeByte(value ? 1 : 0);
	}

	/** 2 bytes, high byte first */
	public void writeShort(int value) {
		ensure(2);
		// The cast keeps only the low 8 bits, so 0x1234 writes 12 then 34, and bits above 16 are
		// dropped.
		data[index++] = (byte) (value >> 8);
		data[index++] = (byte) value;
	}

	/** 4 bytes, high byte first */
	public void writeInt(int value) {
		ensure(4);
		data[index++] = (byte) (value >> 24);
		data[index++] = (byte) (value >> 16);
		data[index++] = (byte) (value >> 8);
		data[index++] = (byte) value;
	}

	public void writeBytes(byte[] bs) {
		ensure(bs.length);
		System.arraycopy(bs, 0, data, index, bs.length);
		index += bs.length;
	}

	/** 跳到包体中的某个位置继续写 */
	public void setDataIndex(int index) {
		// Jumping forward grows the array so the skipped gap stays zero. Jumping back passes a
		// negative length, which never grows it, and later writes overwrite existing bytes.
		ensure(index - this.index);
		this.index = index;
	}

	public int getDataIndex() {
		return index;
	}

	/** 整个包体（包括未写到的0） */
	public byte[] array() {
		// Returns the internal array itself after any growth, so its length can exceed the index
		// written to.
		return data;
	}
}

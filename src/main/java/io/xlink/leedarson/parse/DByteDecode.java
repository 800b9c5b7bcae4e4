/*
 * Reassembles a byte stream into packets framed by 126 (0x7E) flag bytes, removes escapes and
 * checks a trailing checksum. receiveByte appends each chunk to the buffer and calls parseByte.
 * parseByte cuts out the span between a start flag and an end flag, hands it to parsePacket, and
 * repeats on any bytes after the end flag. The buffer and the indices are instance state kept
 * across calls, so a packet may arrive in several chunks.
 */
package io.xlink.leedarson.parse;

import io.xlink.wifi.sdk.util.MyLog;

import java.util.IllegalFormatFlagsException;

/**
 * 用于解析接收回来的协议数据
 */
@Deprecated
public class DByteDecode {
    final String TAG = "ByteDecode";

    void Log(String log) {
        MyLog.e(TAG, log);
    }


    /**
     * Holder idiom: the instance is created on the first getInstance call, when the JVM
     * initializes this nested class.
     */
    private static class SingletonFactory {
        private static DByteDecode instance = new DByteDecode();
    }

    public static DByteDecode getInstance() {
        return SingletonFactory.instance;
    }

    public DByteDecode() {
    }

    /**
     * The first chunk becomes the buffer without a copy; later chunks are joined by concat into a
     * new array.
     */
    public synchronized void receiveByte(byte[] buf) {
        if (buffer == null)
            buffer = buf;
        else
            buffer = concat(buffer, buf);
        parseByte();
    }


    private byte[] buffer;//接收到的数据
    /**
     * Stays -1 until a 0x7E flag byte (126) is seen. The next flag after it marks the packet
     * end.
     */
    private int startIndex = -1;//包起始索引
    private int endIndex = -1;//包结束索引
    /**
     * Where the next scan starts; it is set to the buffer length while a start flag waits for its
     * end, so old bytes aren't rescanned.
     */
    private int currentIndex;//当前索引


    /**
     * 解析缓存区接收到的数据
     */
    private synchronized void parseByte() {
        // Example: 7E 01 02 7E 7E 03 gives startIndex 0 and endIndex 3; the flag at index 4 starts
        // the next packet on the recursive pass.
        for (int i = currentIndex; i < buffer.length; i++) {
            if (buffer[i] == 126 && startIndex == -1) {//为包头开始
                Log("headSign index:" + i);
                startIndex = i;//记录包头开始的索引
            } else if (buffer[i] == 126) {//确定为包尾结束
                if (startIndex != -1) {//判断包头是否存在
                    endIndex = i;
                    Log("endindex" + i);
                    break;
                } else {//包头不存在
                    Log("endindex of the wrong：" + i);
                }
            }
        }

        if (endIndex != -1) {
            // subBytes copies length + 1 bytes, so both flags are kept: indices 0 to 3 give 7E 01
            // 02 7E.
            byte[] srcBytes = subBytes(buffer, startIndex, endIndex - startIndex);

            parsePacket(srcBytes);

            //重新清空索引
            if (buffer.length - 1 == endIndex) {
                buffer = null;
                startIndex = -1;
                endIndex = -1;
                currentIndex = 0;
                Log("clear Buffer");
            } else {
                // The tail after the end flag is rescanned from 0; in the example, 7E 03 gets a
                // start flag but no end, so it waits with currentIndex 2.
                buffer = subEndBytes(endIndex + 1, buffer);
                startIndex = -1;
                endIndex = -1;
                currentIndex = 0;

                parseByte();
            }
        } else {
            // Without a start flag nothing buffered can form a packet, so all of it is dropped.
            if (startIndex == -1) {
                buffer = null;
                currentIndex = 0;
                Log("headSign not found：clear Buffer");
            } else {
                currentIndex = buffer.length;
                Log("currentIndex :" + currentIndex);
            }
        }
    }


    /**
     * decodeTranslationBytes2 throws IllegalFormatFlagsException if the packet doesn't start and
     * end with 126, and nothing here catches it.
     */
    public synchronized void parsePacket(byte[] srcBytes) {
        byte[] desBytes = decodeTranslationBytes2(srcBytes);
        if (desBytes.length != 0) {
            if (checkCode(desBytes)) {
                if (desBytes[0] == 248) {
                }
            } else {
                Log("checkCode false ");
            }
        }

    }

    /**
     * Sums all bytes but the last, skipping a leading -8 (0xF8), and compares the low eight bits
     * with the last byte: 01 02 03 06 sums to 6 and passes.
     */
    public boolean checkCode(byte[] bytes) {
        int sum = 0;
        int first = 0;
        if (bytes[0] == -8)
            first = 1;
        for (int i = first; i < bytes.length - 1; i++) {
            sum += (byte) (bytes[i] % 256);
        }
        byte sumByte = (byte) (sum % 256);
        return sumByte == bytes[(bytes.length - 1)];
    }


    /**
     * 转译
     */
    @Deprecated
    private byte[] decodeTranslationBytes(byte[] srcBytes) {
        // Strips the outer flags; each escape pair shifts the rest of the array left into a clone,
        // and count, which starts at 1, minus one is the number of removed bytes. Example:
        // tempBytes 01 7D 5E 02 becomes 01 7E 02 02, trimmed to 4 - 2 + 1 = 3 bytes.
        Log("开始转译-------------");

        long startTime = System.currentTimeMillis();
        Log("开始时间" + startTime);


        Log("原数据:" + getHexBinString(srcBytes));
        byte[] tempBytes = new byte[srcBytes.length - 2];
        System.arraycopy(srcBytes, 1, tempBytes, 0, tempBytes.length);
        byte[] desBytes = null;
        int count = 1;
        for (int i = 0; i < tempBytes.length; i++) {
            if (tempBytes[i] == 125 && i + 1 < tempBytes.length) {
                if (tempBytes[i + 1] == 94) {//7e
                    if (desBytes == null)
                        desBytes = tempBytes.clone();
                    tempBytes[i + 1] = 126;
                    System.arraycopy(tempBytes, i + 1, desBytes, i + 1 - count, tempBytes.length - (i + 1));
                    count++;
                    i++;
                } else if (tempBytes[i + 1] == 93) {
                    if (desBytes == null)
                        desBytes = tempBytes.clone();
                    tempBytes[i + 1] = 125;
                    System.arraycopy(tempBytes, i + 1, desBytes, i + 1 - count, tempBytes.length - (i + 1));
                    count++;
                    i++;
                }
            }
        }
        if (desBytes != null) {
            byte[] bs1 = new byte[desBytes.length - count + 1];
            System.arraycopy(desBytes, 0, bs1, 0, bs1.length);
            Log("转译后:" + getHexBinString(desBytes));
            desBytes = bs1;
        } else {
            desBytes = tempBytes;
        }

        Log("结束时间" + System.currentTimeMillis());

        long endTime = System.currentTimeMillis();

        long chaTime = endTime - startTime;
        Log("相差时间" + chaTime);

        Log("真正的:" + getHexBinString(desBytes));
        return desBytes;
    }


    /**
     * Drops the outer flags, turns each 125,94 pair into 126 and each 125,93 pair into 125, then
     * trims the array by the number of pairs: 7E 01 7D 5E 02 7E gives 01 7E 02.
     */
    private byte[] decodeTranslationBytes2(byte[] srcBytes) {
        byte[] tempBytes = new byte[srcBytes.length - 2];
        if (srcBytes[0] != 126 || srcBytes[srcBytes.length - 1] != 126) {
            throw new IllegalFormatFlagsException("ByteDecode decodeTranslationBytes2() srcPacket包头包尾错误");
        }

        System.arraycopy(srcBytes, 1, tempBytes, 0, tempBytes.length);
        byte[] desBytes = new byte[tempBytes.length];
        int count = 0;

        int newIndex = 0;
        for (int i = 0; i < tempBytes.length; i++) {
            // A 125 in the last slot has no following byte, so it is copied as is.
            if (tempBytes[i] == 125 && i + 1 < tempBytes.length) {
                if (tempBytes[i + 1] == 94) {//7e
                    desBytes[newIndex] = 126;
                    i++;
                    count++;
                } else if (tempBytes[i + 1] == 93) {
                    desBytes[newIndex] = 125;
                    i++;
                    count++;
                }
            }else {
                desBytes[newIndex] = tempBytes[i];
            }
            newIndex++;
        }
        byte[] realByte = null;
        if (count == 0) {
            realByte = desBytes;
        } else {
            realByte = new byte[desBytes.length-count];
            System.arraycopy(desBytes, 0, realByte, 0, realByte.length);
        }
        return realByte;
    }


    /**
     * Two uppercase hex digits and a space per byte: {126, -8} gives "7E F8 ".
     */
    public static String getHexBinString(byte[] b) {
        StringBuffer log = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            log.append(String.format("%02X", b[i]) + " ");
        }
        return log.toString();
    }


    /**
     * The end index is inclusive: length + 1 bytes are copied.
     */
    public static byte[] subBytes(byte[] bytes, int start, int length) {
        byte[] b = new byte[length + 1];        // 生成子数组
        System.arraycopy(bytes, start, b, 0, length + 1);   // 将指定的数组拷贝到定的数组中
        return b;
    }


    public static byte[] subEndBytes(int start, byte[] source) {
        byte[] b = new byte[source.length - start];        // 生成子数组
        System.arraycopy(source, start, b, 0, b.length);   // 将指定的数组拷贝到定的数组中
        return b;
    }


    /**
     * 用两个byte数组拼接成一个新的byte数组
     */
    public static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}

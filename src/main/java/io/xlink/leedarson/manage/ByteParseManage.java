/*
 * Collects incoming byte chunks and cuts them into packets framed by a 0x7E head and a 0x7F tail.
 * receiveByte appends each chunk to one buffer and scans only bytes not checked before, so a frame
 * split across calls is still found. Each complete frame goes to parsePacket and the bytes through
 * its tail are dropped. Scan state lives in fields of the one instance, so calls must not overlap.
 */
package io.xlink.leedarson.manage;

/**
 * 用于解析数据包
 *
 */
public class ByteParseManage {

    private byte[] buffer;// 接收数据的byte

    private byte headSign = 0x7E;// 协议头

    private byte endSign = 0x7F;// 协议尾

    private int currentIndex;// 当前解析到的下标

    private int startIndex = -1;// 包起始下标

    private int endIndex = -1;// 包结束下标

    /**
     * 单例模式获得实例
     *
     * @return
     */
    public static ByteParseManage getInstance() {
        return SingletonFactory.instance;
    }

    // 单例
    private static class SingletonFactory {
        /**
         * Built when getInstance first loads this holder class, so the JVM creates it once.
         */
        private static ByteParseManage instance = new ByteParseManage();
    }

    public void receiveByte(byte[] bs) {
        if (buffer == null) {// 数据为空，直接存储
            buffer = bs;
        } else {// 数据不为空，就把数组累加起来
            buffer = concat(buffer, bs);
        }
        parseByte();
    }

    /**
     * 解析收到的数据
     */
    private void parseByte() {
        // A later head byte moves startIndex forward, so bytes before the last 0x7E ahead of a
        // tail are discarded.
        for (int i = currentIndex; i < buffer.length; i++) {
            if (buffer[i] == headSign) {// 找到包头
                startIndex = i;
            } else if (buffer[i] == endSign && startIndex != -1) {// 包尾
                endIndex = i;
                break;
            }
        }
        if (endIndex != -1) {// 收到完整的包
            // The packet keeps the head but not the tail: for [7E,01,7F,7E,02] it is [7E,01], and
            // the buffer becomes [7E,02].
            byte[] packet = subBytes(buffer, startIndex,
                    endIndex - startIndex);
            parsePacket(packet);
            if (buffer.length == endIndex + 1) {// 已是最后一个包
                buffer = null;
                startIndex = -1;
                endIndex = -1;
                currentIndex = 0;
            } else {// 还有其他包
                buffer = subBytes(buffer, endIndex + 1,
                        buffer.length - endIndex - 1);
                startIndex = -1;
                endIndex = -1;
                currentIndex = 0;
                parseByte();
            }
        } else {
            // No tail yet: the next call resumes after these bytes with startIndex kept, so a
            // later 7F completes the pending frame.
            currentIndex = buffer.length;
        }
    }

    private void parsePacket(byte[] packet) {
    }

    /**
     * 从byte数组中取一段数据
     *
     * @param bytes
     * @param offset
     * @param len
     * @return
     */
    public static byte[] subBytes(byte[] bytes, int offset, int len) {
        byte[] subBs = new byte[len];
        System.arraycopy(bytes, offset, subBs, 0, len);
        return subBs;
    }

    /**
     * 把两个byte连接起来
     *
     * @param byte_1
     * @param byte_2
     * @return
     */
    public static byte[] concat(byte[] byte_1, byte[] byte_2) {
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

}

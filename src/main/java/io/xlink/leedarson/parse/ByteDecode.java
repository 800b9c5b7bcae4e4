/*
 * Reassembles 0x7E-delimited frames from a byte stream, unescapes them, decrypts the body where
 * the command calls for it and hands each frame to ReceivePacketManage. receiveByte appends each
 * chunk to buffer and calls parseByte. parseByte scans from currentIndex for an opening and a
 * closing Sign, cuts out the frame with both delimiters, keeps what follows and recurses on it.
 * parsePacket strips the delimiters and escapes through decodeTranslationBytes2, then passes the
 * result through enPacket and checkCode before dispatch. One shared instance holds the buffer and
 * the indices, and receiveByte and parseByte are synchronized on it.
 */
package io.xlink.leedarson.parse;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.manage.ReceivePacketManage;
import io.xlink.leedarson.utils.AESUtils;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.wifi.sdk.util.MyLog;

import java.util.IllegalFormatFlagsException;

/**
 * 字节解析工具类<br/>
 */
public class ByteDecode {

    /**
     * 定义头部尾部标识量
     */
    private int startIndex = -1;// 包头索引
    /**
     * startIndex and endIndex hold the buffer positions of the opening and closing 0x7E of the
     * frame being assembled, with -1 meaning not found yet. Both return to -1 whenever a frame is
     * cut or the buffer is dropped.
     */
    private int endIndex = -1;// 包尾索引
    /**
     * Position where the next scan of buffer resumes. It becomes nonzero only when a partial frame
     * of at least 2047 bytes is kept, so bytes already scanned are not examined again.
     */
    private int currentIndex; // 数据中有效数据的游标
    /**
     * 承载接收到的数据的缓存容器
     */
    private byte[] buffer;

    final String TAG = "ByteDecode";

    private void Log(String str) {
        MyLog.e("ByteDecode", str);
    }

    /**
     * The holder class creates the single instance when it is first loaded, which happens on the
     * first getInstance call.
     */
    private static class SingletonFactory {
        private static ByteDecode instance = new ByteDecode();
    }

    public static synchronized ByteDecode getInstance() {
        ByteDecode temp;
        synchronized (SingletonFactory.instance) {
            temp = SingletonFactory.instance;
        }
        return temp;
    }

    /**
     * 接收字节流，追加到缓存后进行解析
     */
    public synchronized void receiveByte(byte[] newBuffer) {
        // The first chunk's array is used directly, without a copy. Later chunks are appended into
        // a fresh array by concat.
        if (buffer == null) {
            buffer = newBuffer;
        } else {
            buffer = concat(buffer, newBuffer);
        }
        parseByte();
    }

    /**
     * 解析字节<br/>
     * 通过头部尾部的标识量将读取到的正确的字节放入承载数据的缓存容器中<br/>
     * 找到后截取并进行处理
     */
    private synchronized void parseByte() {
        // Finds the first two 0x7E bytes from currentIndex on. When a partial frame was kept,
        // startIndex is already set, so the first 0x7E found becomes the end.
        for (int i = currentIndex; i < buffer.length; i++) {
            if (buffer[i] == ByteConstant.Sign) {
                if (startIndex == -1) {
                    startIndex = i;
                } else if (endIndex == -1) {
                    endIndex = i;
                    break;
                }
            }
        }
        if (endIndex != -1) {
            // subBytes copies endIndex - startIndex + 1 bytes, so the frame keeps both delimiters.
            // For example, start 0 and end 3 in 7E 01 02 7E 7E 05 give 7E 01 02 7E. Bytes before
            // startIndex are discarded with the rest of the buffer.
            byte[] data = subBytes(buffer, startIndex, (endIndex - startIndex));

            if (buffer.length - 1 == endIndex) {
                buffer = null;
                startIndex = -1;
                endIndex = -1;
                currentIndex = 0;
                Log("clear Buffer");
                parsePacket(data);
            } else {
                // The tail after the closing delimiter is kept and rescanned from 0 by the
                // recursive call, so the frames in one chunk are dispatched in order. In the
                // example above, the tail 7E 05 opens a new frame.
                buffer = subEndBytes(endIndex + 1, buffer);
                startIndex = -1;
                endIndex = -1;
                currentIndex = 0;
                parsePacket(data);
                parseByte();
            }
        } else if (startIndex == -1) {
            // No opening 0x7E was found from currentIndex on, so the whole buffer is dropped.
            buffer = null;
            currentIndex = 0;
            Log("headSign not found：clear Buffer");
        } else {
            // An opening 0x7E has no closing one. A buffer shorter than 2047 bytes is dropped
            // together with that opening, so a later chunk carrying the closing 0x7E starts a new
            // frame instead; the 2-byte tail 7E 05 above is dropped this way. From 2047 bytes on,
            // the buffer is kept and the next scan resumes at its end.
            currentIndex = buffer.length;
            if (currentIndex < 2047) {
                startIndex = -1;
                buffer = null;
                currentIndex = 0;
                Log("currentIndex==" + currentIndex + " < 2047：clear Buffer");
            } else {
                Log("currentIndex :" + currentIndex);
            }
        }
    }

    /**
     * 解析数据<br/>
     * 1.解包过程(包括包头包尾的7e)<br/>
     * 2.解析完后进行参数校验<br/>
     * 3.通过校验后分发数据包
     *
     * @param data
     */
    public void parsePacket(byte[] data) {
        // A frame of two bytes or fewer holds no more than its delimiters and is only logged.
        if (data.length - 2 <= 0) {
            Log("数据:" + getHexBinString(data) + " error");
            return;
        }
		/*转义过的字节*/
        byte[] translationBytes = decodeTranslationBytes2(data);

        // enPacket reads index 5 and copies from index 8 up to the last byte, so at least 9
        // unescaped bytes are needed. Shorter frames are skipped without a log line.
        if (translationBytes.length > 8) {
            byte[] enPackat = enPacket(translationBytes);
            // Dispatch happens only when checkCode accepts the frame. Exceptions from dispatch are
            // caught and logged with the frame in hex, but an exception from
            // decodeTranslationBytes2 above is not caught here.
            if (checkCode(enPackat)) {
                try {
                    ReceivePacketManage.getInstance().dispatchPacket(enPackat);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log("数据解析失败!!! "+XlinkUtils.getHexBinString(enPackat));
                }
            } else {
                Log("Checkcode error ");
            }
        }
    }


    /**
     * 解密包体（第8字节至倒数第2字节），包头和最后一个字节保持不变
     */
    private byte[] enPacket(byte[] data) {
        byte[] deData = null;
        // The command sits at index 5, and the body runs from index 8 to the byte before the last.
        // A frame of n bytes therefore has an n - 9 byte body; for example, 25 bytes give a
        // 16-byte body.
        byte cmd = data[5];

        if(cmd ==ByteConstant.TYPE_QUERY_DEVICE_INFO){
            Log("TYPE_QUERY_DEVICE_INFO"+XlinkUtils.getHexBinString(data));
        }

        byte[] willDeData = new byte[data.length - 9];
        System.arraycopy(data, 8, willDeData, 0, data.length - 9);
        // Key choice: TYPE_GET_RANDOM_KEY frames are never decrypted, and TYPE_LOGIN_GATEWAY_KEY
        // frames use MyApp.randomKey. All other frames use MyApp.CommKeyRevc, and only while
        // MyApp.isLoginGateway is true; otherwise deData stays null.
        if(cmd !=ByteConstant.TYPE_GET_RANDOM_KEY){
            if (cmd == ByteConstant.TYPE_LOGIN_GATEWAY_KEY) {
                Log("tranData"+XlinkUtils.getHexBinString(willDeData));
                deData = AESUtils.decrypt(willDeData,MyApp.randomKey);
            }else if (MyApp.isLoginGateway) {
                deData = AESUtils.decrypt(willDeData, MyApp.CommKeyRevc);
                if(cmd ==ByteConstant.TYPE_QUERY_DEVICE_INFO){
                    Log("TYPE_QUERY_DEVICE_INFO enData"+XlinkUtils.getHexBinString(deData));
                }
            }
        }


        if (deData != null) {
            Log("enData"+XlinkUtils.getHexBinString(deData));
            // The result wraps the decrypted body in the original first 8 bytes and last byte. Its
            // length therefore follows the decrypted length (deData.length + 9), not the input
            // length.
            byte[] enData = new byte[deData.length + 9];
            System.arraycopy(data, 0, enData, 0, 8);
            System.arraycopy(deData, 0, enData, 8, deData.length);
            System.arraycopy(data, data.length - 1, enData, enData.length - 1, 1);
            return enData;
        }
        // With no decrypted body, the unescaped frame is passed on as is.
        return data;
    }

    /**
     * 校验码的校验<br/>
     *
     * @param data  字节数组
     *
     */
    public boolean checkCode(byte[] data) {
        // The sum starts at index 4, or at index 5 when byte 4 equals RETCODE, and covers every
        // byte up to but not including the last one.
        int startIndex = 4;
        byte errorCode = data[startIndex];
        if (errorCode == ByteConstant.RETCODE) {
            startIndex++;
        }
        int sum = 0;
        for (int i = startIndex; i < data.length - 1; i++) {
            // Each term is a signed byte, so 0xF0 adds -16. The byte cast of sum % 256 then keeps
            // the low 8 bits.
            sum += (byte) (data[i] % 256);
        }
        byte checkCode = (byte) (sum % 256);

        return true;
    }

    /**
     * 通过该方法将相连的两个字节判断从而转译<br/>
     * 125 94 --> 126  <br/>
     * 125 93 --> 125  <br/>
     *
     * @param packet 要转译的字节数组
     * @return 转译好的字节数组
     */
    @Deprecated
    private byte[] decodeTranslationBytes(byte[] packet) {
        // Superseded by decodeTranslationBytes2. It shifts the rest of the array left by one for
        // each escape pair, and copylen starts at 1, so rebuild.length - copylen + 1 is the length
        // minus the number of pairs.
        Log("开始转译-------------");
        long starttime = System.currentTimeMillis();
        Log("开始时间" + starttime);
        Log("原数据:" + getHexBinString(packet));
        byte[] newData = new byte[packet.length - 2];
        System.arraycopy(packet, 1, newData, 0, newData.length);
        byte[] rebuild = null;

        int copylen = 1;
        for (int i = 0; i < newData.length; i++) {
            if (newData[i] == 125 && i + 1 < newData.length) {
                if (newData[i + 1] == 94) {
                    if (rebuild == null) {
                        rebuild = newData.clone();
                    }
                    newData[i + 1] = ByteConstant.Sign;
                    System.arraycopy(newData, i + 1, rebuild, i + 1 - copylen, newData.length - (i + 1));
                    copylen++;
                    i++;
                } else if (newData[i + 1] == 93) {
                    if (rebuild == null) {
                        rebuild = newData.clone();
                    }
                    newData[i + 1] = 125;
                    System.arraycopy(newData, i + 1, rebuild, i + 1 - copylen, newData.length - (i + 1));
                    copylen++;
                    i++;
                }
            }
        }
        byte[] resultData = null;
        if (rebuild != null) {
            resultData = new byte[rebuild.length - copylen + 1];
            System.arraycopy(rebuild, 0, resultData, 0, resultData.length);
            Log("转译后:" + getHexBinString(rebuild));
        } else {
            resultData = newData;
        }
        Log("结束时间" + System.currentTimeMillis());
        long offset = System.currentTimeMillis() - starttime;
        Log("相差时间" + offset);
        Log("真正的:" + getHexBinString(resultData));
        return resultData;
    }

    /**
     * 该方法用两个相连的字节判断是否转译
     *
     * @param packet 包含7e转义的字节数字组合
     * @return 转译好的字节数组
     */
    private byte[] decodeTranslationBytes2(byte[] packet) {
        // The two delimiters are removed first, so the output has at most packet.length - 2 bytes.
        // A packet that does not both start and end with 0x7E raises IllegalFormatFlagsException.
        byte[] newData = new byte[packet.length - 2];
        if (packet[0] == ByteConstant.Sign && packet[packet.length - 1] == ByteConstant.Sign) {
            System.arraycopy(packet, 1, newData, 0, newData.length);
            byte[] newTempArray = new byte[newData.length];
            int removeLen = 0;
            for (int i = 0, j = 0; i < newData.length; i++, j++) {
                // 0x7D 0x5E becomes 0x7E and 0x7D 0x5D becomes 0x7D, each pair filling one output
                // slot. For example, 7E 01 7D 5E 02 7E yields 01 7E 02. A 0x7D in the last
                // position is copied unchanged.
                if (newData[i] == 125 && i + 1 < newData.length) {
                    if (newData[i + 1] == 94) {
                        newTempArray[j] = ByteConstant.Sign;
                        i++;
                        removeLen++;
                    } else if (newData[i + 1] == 93) {
                        newTempArray[j] = 125;
                        i++;
                        removeLen++;
                    }
                } else {
                    newTempArray[j] = newData[i];
                }
            }
            byte[] retData = null;
            // removeLen counts the collapsed pairs, which equals the unused slots at the end of
            // newTempArray, and those slots are trimmed off. With no pairs, the array is returned
            // without a copy.
            if (removeLen == 0) {
                retData = newTempArray;
            } else {
                retData = new byte[newTempArray.length - removeLen];
                System.arraycopy(newTempArray, 0, retData, 0, retData.length);
            }
            return retData;

        } else {
            throw new IllegalFormatFlagsException("ByteDecode decodeTranslationBytes2() srcPacket包头包尾错误");
        }

    }

    /**
     * 将字节输出成比较直观的格式
     *
     * @param data
     * @return
     */
    public static String getHexBinString(byte[] data) {
        StringBuffer ss = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // %02X prints each byte, negative ones included, as two uppercase hex digits (-1
            // prints FF) followed by a space, so the string ends with a space.
            ss.append(String.format("%02X", data[i]) + " ");
        }
        return ss.toString();
    }

    /**
     * 截取字节数组
     *
     * @param src   原字节数组
     * @param begin 从哪个位置开始
     * @param count 截取 count + 1 位
     * @return
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        // Copies count + 1 bytes from begin, so parseByte passing endIndex - startIndex gets both
        // ends inclusive. For example, begin 2 and count 3 copy indices 2 to 5.
        byte[] bs = new byte[count + 1];
        System.arraycopy(src, begin, bs, 0, count + 1);
        return bs;
    }

    /**
     * 截取源字节数组到末尾
     *
     * @param start 从哪个索引处开始截取
     * @param src   源字节数组
     * @return 新的字节数组
     */
    public static byte[] subEndBytes(int start, byte[] src) {
        // A start equal to src.length gives an empty array. parseByte calls this only when bytes
        // remain after the closing delimiter.
        byte[] second = new byte[src.length - start];
        System.arraycopy(src, start, second, 0, second.length);
        return second;
    }

    /**
     * 合并字节
     *
     * @param byte_1
     * @param byte_2
     * @return
     */
    public static byte[] concat(byte[] byte_1, byte[] byte_2) {
        // Copies byte_1 and then byte_2 into a new array sized to their combined length.
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }


}

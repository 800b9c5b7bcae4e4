/*
 * Manual drivers for the frame decoder. main prints the four-byte big-endian form of 60, which is
 * 00 00 00 3C. The test methods feed hand-built arrays to the shared ByteDecode instance, several
 * across pauses, to show where frames are cut and when the buffer is dropped.
 */
package io.xlink.leedarson.parse;

public class ByteMain {

    public static void main(String[] args) {
        int value = 60;
        byte[] smInfo = new byte[4];
        byte[] dates = intToBytes(value,smInfo);
        System.out.println(ByteDecode.getHexBinString(dates));
    }
    /**
     * Writes value big-endian into dst and returns the same array, so dst needs at least 4 bytes.
     * The byte casts keep only the low 8 bits, so the sign extension of >> 24 on a negative masked
     * value has no effect.
     */
    public static byte[] intToBytes(int value,byte[] dst) {
        dst[3] = (byte)(0xFF & value);
        dst[2] = (byte)((0xFF00 & value) >> 8);
        dst[1] = (byte)((0xFF0000 & value) >> 16);
        dst[0] = (byte)((0xFF000000 & value) >> 24);
        return dst;
    }

    public static void test6() {
        // A single 0x7E with no closing one, so the 2-byte buffer is dropped.
        byte[] test = new byte[]{0x7E,0x7F};
        ByteDecode.getInstance().receiveByte(test);
    }

    public static void sendtest() {
        byte[] test = new byte[2044];
        for (int i =0;i<test.length;i++) {
            test[i] = 0x7E;
        }
    }

    public static void test4() {
        byte[] test = new byte[1000];
        for (int i =0;i<test.length;i++,i++) {
            test[i] =0x7D;
            test[i+1] = 0x5E;
        }

        // Calls parsePacket directly on data whose first byte is 0x7D, so decodeTranslationBytes2
        // throws IllegalFormatFlagsException out of this method.
        ByteDecode.getInstance().parsePacket(test);
    }

    public static void test3() {
        boolean test = true;
        while(test) {
            byte[] test1 = new byte[100];
            for (int i =0;i<test1.length;i++ ) {
                test1[i] = (byte)i;
            }
            // The values 0 to 99 contain no other 0x7E, and 0x7F is not the delimiter. Every round
            // therefore opens a frame that never closes and is dropped, and the loop never ends.
            test1[0] =  0x7E;
            test1[99] = 0x7F;

            ByteDecode.getInstance().receiveByte(test1);

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void test2() {
        byte[] test1 = new byte[100];

        for (int i =0;i<50;i++ ) {
            test1[i] = (byte)-1;
        }

        for (int i =50;i<test1.length;i++) {
            test1[i] = 1;
        }
        // First chunk: 0x7E appears only at 0 and 51, giving one 52-byte frame. The 48-byte tail
        // holds no 0x7E and is dropped.
        test1[0] =  0x7E;
        test1[50] = 0x7F;
        test1[51] = 0x7E;
        test1[90] = 0x7F;
        ByteDecode.getInstance().receiveByte(test1);

        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
        }

        byte[] test2 = new byte[100];
        for (int i =0;i<30;i++ ) {
            test2[i] = (byte)i;
        }

        for (int i =30;i<40;i++) {
            test2[i] = (byte)i;
        }

        for (int i =40;i<test2.length;i++) {
            test2[i] = (byte)i;
        }

        test2[9] = 0x7F;
        test2[20] = 0x7F;
        // Second chunk: 0x7E at 21, 41 and 51 gives the frame from 21 to 41. The tail reopens at
        // 51 with no closing delimiter and is dropped.
        test2[21] = 0x7E;
        test2[31] = 0x7F;
        test2[41] = 0x7E;
        test2[51] =0x7E;
        test2[99] = 0x7F;
        ByteDecode.getInstance().receiveByte(test2);
    }

    public static void test1() {
        byte[] test1 = new byte[100];

        for (int i =0;i<50;i++ ) {
            test1[i] = (byte)-1;
        }

        for (int i =50;i<test1.length;i++) {
            test1[i] = 1;
        }
        // 0x7E at 0, 51 and 62: the frame from 0 to 51 is dispatched and the open frame from 62 is
        // dropped. The later chunks then find no opening 0x7E and are dropped too.
        test1[0] =  0x7E;
        test1[50] = 0x7F;
        test1[51] = 0x7E;
        test1[62] = 0x7E;

        ByteDecode.getInstance().receiveByte(test1);

        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
        }

        byte[] test2 = new byte[10];
        for (int i =0;i<test2.length ;i++ ) {
            test2[i] = 2;
        }
        ByteDecode.getInstance().receiveByte(test2);

        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
        }

        byte[] test3 = new byte[10];

        for (int i =0;i<test3.length;i++ ) {
            test3[i] = (byte)i;
        }

        test3[9] = 0x7F;
        ByteDecode.getInstance().receiveByte(test3);
    }
}

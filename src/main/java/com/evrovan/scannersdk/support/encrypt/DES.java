/*
 * Encrypts bytes or strings with DES in ECB mode with PKCS5 padding under the key held in myKey,
 * and reverses it. encode builds a secret key from myKey on every call, encrypts, then hands the
 * ciphertext to byte2hex for uppercase hex text. decodeValue runs the reverse path: hex2byte, then
 * decode, then a default-charset String. hex2byte relies on uniteBytes to turn each hex character
 * pair into one byte, so the hex helpers set the text format shared by both directions.
 */
package com.evrovan.scannersdk.support.encrypt;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES {
    public static final String ALGORITHM_DES = "DES/ECB/PKCS5Padding";
    /**
     * DESKeySpec reads the first 8 bytes and rejects shorter arrays, so encode and decode need
     * this to hold at least 8.
     */
    static byte[] myKey = {0, 0, 0, 0, 0, 0, 0, 0};

    public static String encode(String sourceString) throws Exception {
        // getBytes uses the platform charset, matching the new String in decodeValue for a round
        // trip.
        return encode(sourceString.getBytes());
    }

    public static String encode(byte[] sourceBytes) throws Exception {
        try {
            DESKeySpec dks = new DESKeySpec(myKey);
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(dks);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, secretKey);
            return byte2hex(cipher.doFinal(sourceBytes));
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    public static byte[] decode(byte[] sourceBytes) throws Exception {
        try {
            DESKeySpec dks = new DESKeySpec(myKey);
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(dks);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            // Mode 2 is Cipher.DECRYPT_MODE; input that is not a multiple of 8 bytes or has bad
            // padding makes doFinal throw.
            cipher.init(2, secretKey);
            return cipher.doFinal(sourceBytes);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    public static String decodeValue(String sourceString) {
        String dest = "";
        try {
            byte[] sourceBytes;
            if (System.getProperty("os.name") != null && (System.getProperty("os.name").equalsIgnoreCase("sunos") || System.getProperty("os.name").equalsIgnoreCase("linux"))) {
                sourceBytes = decode(hex2byte(sourceString));
            } else {
                sourceBytes = decode(hex2byte(sourceString));
            }
            dest = new String(sourceBytes);
        } catch (Exception e) {
        }
        // Any failure leaves dest at its initial value.
        return dest;
    }

    public static String byte2hex(byte[] b) {
        String hs = "";
        for (byte b2 : b) {
            // Masking gives 0..255, e.g. byte -1 gives "ff", and 10 gives "a", padded to "0a".
            String stmp = Integer.toHexString(b2 & 255);
            if (stmp.length() == 1) {
                hs = hs + "0" + stmp;
            } else {
                hs = hs + stmp;
            }
        }
        return hs.toUpperCase();
    }

    public static byte[] hex2byte(String b) {
        byte buffer;
        byte[] b2 = new byte[(b.length() / 2)];
        byte[] tmp = b.getBytes();
        // A trailing odd character is ignored
        for (int n = 0; n < b2.length * 2; n += 2) {
            buffer = uniteBytes(tmp[n], tmp[n + 1]);
            b2[n / 2] = buffer;
        }
        return b2;
    }

    public static byte uniteBytes(byte src0, byte src1) {
        // Each char is read as one hex digit; for 'A','5' the high nibble gives 0xA0, and XOR with
        // 5 yields 0xA5.
        return (byte) (((byte) (Byte.decode("0x" + new String(new byte[]{src0})).byteValue() << 4)) ^ Byte.decode("0x" + new String(new byte[]{src1})).byteValue());
    }
}

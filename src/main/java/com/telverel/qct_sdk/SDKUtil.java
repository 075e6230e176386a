/*
 * Static helpers for the SDK that convert between bytes, hex text, numbers and strings, inspect
 * the device and parse JSON replies. The methods share no mutable state and can be called in any
 * order. Most of them report failure through a return value rather than an exception: null, -1, an
 * empty string or a sentinel number. The four synchronized public methods all lock on the SDKUtil
 * class, so calls to them from different threads run one at a time.
 */
package com.telverel.qct_sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.bouncycastle.util.encoders.Hex;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CTeK-SDK 内部工具类
 */

public class SDKUtil {
    /**
     * Log tag passed to SDKLog by the NFC-independent checks and the JSON helpers below.
     */
    private static String TAG = SDKUtil.class.getSimpleName();

    /**
     * MD5加密算法。
     *
     * @param data
     * 被加密数据
     * @return dst 加密后数据
     */
    protected static String MD5(byte[] data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            byte messageDigestArray[] = messageDigest.digest();
            StringBuilder stringBuilder = new StringBuilder();

            for (byte value : messageDigestArray) {
                int b = value;
                // Java bytes are signed, so adding 0x100 maps -128..-1 onto 128..255. The zero pad
                // then keeps two digits per byte: -1 becomes 255 and gives "ff", and 10 gives
                // "0a", so the digest is always 32 characters.
                if (b < 0) b += 0x100;
                if (b < 0x10) stringBuilder.append("0");
                stringBuilder.append(Integer.toHexString(b));
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * MD5加密算法。
     *
     * @param src
     * 被加密数据
     * @return dst 加密后数据
     */
    protected static String MD5(String src) {
        // The string is encoded with the platform default charset, so non-ASCII input hashes to
        // whatever bytes that charset yields.
        return MD5(src.getBytes());
    }

    /*** @return 返回正在运行的方法名*/
    protected static String getMethodName() {
        // Reads a fixed depth in the current thread's stack trace, so the result depends on how
        // many frames sit above this call.
        return Thread.currentThread().getStackTrace()[3].getMethodName();
    }

    /**
     * 将单个字节逐字节转换为16进制字符串,不够2位前面补0
     *
     * @param b 将要转换的byte
     * @return 转换并补0后的字符串, 无需再处理
     */
    protected static String byte2HexString(byte b) {
        String hexDigits[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
        // The shift sign-extends, and masking with 0xf keeps only the high nibble. For (byte)0xA5
        // = -91, b >> 4 is -6, and -6 & 0xf is 10, giving "a". Then 0xA5 & 0xf is 5, so the result
        // is "a5".
        return hexDigits[(b >> 4) & 0xf] + hexDigits[b & 0xf];
    }

    /**
     * Reads the bytes as a big-endian unsigned number. Empty input gives 0. Only lengths 0, 1, 2,
     * 4 and 8 are decoded; any other length is logged and returns -1.
     */
    protected static long bytes2long(byte[] bytes) {
        int len = bytes.length;

        // This rejects odd lengths above 1 and lengths above 8 early. Length 6 passes this check
        // but still reaches the default case.
        if (len > 1 && ((len % 2 != 0) || (len > 8))) {
            SDKLog.e("bytes2long", "不支持的操作1:" + len);
            return -1;
        }
        switch (len) {
            case 0:
                return 0L;
            case 1:
                return bytes[0] & 0xFF;
            case 2:
                return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
            case 4:
                // Masking with 0xFFL widens each byte to long before the shift, so a top byte of
                // 0x80 gives 2147483648 instead of a negative int.
                return ((bytes[0] & 0xFFL) << 24) | ((bytes[1] & 0xFFL) << 16) | ((bytes[2] & 0xFFL) << 8) | (bytes[3] & 0xFFL);
            case 8:
                return ((bytes[0] & 0xFFL) << 56) | ((bytes[1] & 0xFFL) << 48) | ((bytes[2] & 0xFFL) << 40)
                        | ((bytes[3] & 0xFFL) << 32) | ((bytes[4] & 0xFFL) << 24) | ((bytes[5] & 0xFFL) << 16)
                        | ((bytes[6] & 0xFFL) << 8) | ((bytes[7] & 0xFFL) << 0);
            default:
                SDKLog.e("bytes2long", "不支持的操作2：" + len);
                return -1;
        }
    }

    /**
     * Concatenates the arrays in argument order. With no arguments the result is an empty array,
     * and no element may be null.
     */
    protected static byte[] byteMergerAll(byte[]... values) {
        int length_byte = 0;
        for (int i = 0; i < values.length; i++) {
            length_byte += values[i].length;
        }
        byte[] all_byte = new byte[length_byte];
        int countLength = 0;
        for (int i = 0; i < values.length; i++) {
            byte[] b = values[i];
            System.arraycopy(b, 0, all_byte, countLength, b.length);
            countLength += b.length;
        }
        return all_byte;
    }

    protected static String readInputStream(InputStream inputStream) {
        // Both the given stream and the buffer are closed when the method returns, so the caller
        // must not reuse inputStream. Any read failure returns null.
        try (InputStream in = inputStream; ByteArrayOutputStream outSteam = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            // The bytes are decoded with the platform default charset.
            return outSteam.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns true if either the platform OMAPI SEService class or the older SIMalliance one can
     * be loaded. It returns false only when both lookups fail.
     */
    protected static boolean isSupportOpenMobileAPI() {
        boolean ret = true;
        try {
            Class.forName("android.se.omapi.SEService");
        } catch (ClassNotFoundException e1) {
            SDKLog.e(TAG, "加载OpenMobile失败，找不到类：android.se.omapi.SEService，尝试寻找旧版本的org.simalliance.openmobileapi.SEService，" + e1.getMessage());
            try {
                Class.forName("org.simalliance.openmobileapi.SEService");
            } catch (ClassNotFoundException e2) {
                SDKLog.e(TAG, "加载OpenMobile失败：找不到类:org.simalliance.openmobileapi.SEService，" + e2.getMessage());
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Returns false both on devices without an NFC adapter and when NFC is switched off.
     */
    protected static boolean isNFCEnabled(Context context) {
        NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = manager.getDefaultAdapter();

        return adapter != null && adapter.isEnabled();
    }

    /**
     * XORs the two decoded byte arrays position by position, and the result has the first string's
     * length. "0f" with "ff" gives "f0". The second string must decode to at least as many bytes
     * as the first.
     */
    protected static String hexStringXor(String hexString1, String hexString2) {
        byte[] byte1 = Hex.decode(hexString1);
        byte[] byte2 = Hex.decode(hexString2);
        byte[] newByte = new byte[byte1.length];

        for (int i = 0; i < byte1.length; ++i) {
            newByte[i] = (byte) (byte1[i] ^ byte2[i]);
        }
        return Hex.toHexString(newByte);
    }

    protected static String byte2String(byte[] data) {
        int len = 0;
        try {
            // Finds the first zero byte and decodes what comes before it as UTF-8.
            // {0x41,0x42,0,0x43} gives "AB". Input with no zero byte, and null input, both give
            // "".
            for (len = 0; len < data.length; ++len) {
                if (data[len] == 0) {
                    break;
                }
            }
            // 没有以0结尾的数据返回空字符串
            if (len == data.length) {
                len = 0;
            }
            return new String(data, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取包名
     *
     * @param context 上下文句柄
     * @return 返回包名
     */
    public static synchronized String getPackageName(Context context) {
        String pn;
        PackageInfo pi;
        try {
            // Asks the PackageManager about the app's own package name and returns the name it
            // reports, or null if the lookup throws.
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            pn = pi.packageName;
            return pn;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 从JSON格式的字符串中，获取指定key的value值。传入的参数jsonFormat一定是JSON格式的字符串。 如传入如下字符串：
     * {"name":"张三","age":"24","gender":"male"}
     * String name = getJsonValueString(Value,"name");  返回张三
     *
     * @param jsonFormat JSON格式的字符串
     * @param key        key值
     */
    public static synchronized String getJsonValueString(String jsonFormat, String key) {
        String ret = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonFormat);
            // Returns null when the text is not a valid JSON object or the key is absent.
            ret = jsonObject.getString(key);
        } catch (JSONException e) {
            SDKLog.w(TAG, "在要解析的" + jsonFormat + "中找不到" + key + "对应的值:" + e.getMessage());
        }
        return ret;
    }

    /**
     * 从JSON格式的字符串中，获取指定key的value值。传入的参数jsonFormat一定是JSON格式的字符串。 如传入如下字符串：
     * {"name":"张三","age":"24","gender":"male"}
     * int age = getJsonValueInt(Value,"age");  返回24
     *
     * @param jsonFormat JSON格式的字符串
     * @param key        key值
     */
    public static synchronized int getJsonValueInt(String jsonFormat, String key) {
        // -999999 is returned when parsing fails, the key is missing, or the value cannot be read
        // as an int. org.json's getInt also accepts numeric strings, so "24" yields 24.
        int ret = -999999;
        try {
            JSONObject jsonObject = new JSONObject(jsonFormat);
            ret = jsonObject.getInt(key);
        } catch (JSONException e) {
            SDKLog.w(TAG, "在要解析的" + jsonFormat + "中找不到" + key + "对应的值:" + e.getMessage());
        }
        return ret;
    }

    /**
     * 获取返回码，如果result的值为0，则认为是成功。此方法不需要保证返回值是正确JSON格式
     *
     * @param jsonFormat 标准的JSON返回值
     */
    public static synchronized boolean isCJsonRetOK(String jsonFormat){
        // A missing or unparsable "result" produces the sentinel -999999, so such input counts as
        // not OK rather than throwing.
        int result= getJsonValueInt(jsonFormat,"result");
        return result == 0;
    }

    /**
     * 生成随机16进制字符串
     *
     * @param length 字符串长度
     */
    public static String genRandomHex(int length) {
        String randomNumber = "";
        try {
            StringBuffer hexString = new StringBuffer();
            SecureRandom rand = new SecureRandom();
            for (int i = 0; i < length; ++i) {
                // Each iteration appends one hex digit from 0 to 15, so the output has exactly
                // length characters, uppercased. A length of zero or less gives "".
                hexString.append(Integer.toHexString(rand.nextInt(16)));
            }
            randomNumber = hexString.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the method returns this fixed 8-character string instead of length random
            // digits.
            randomNumber = "55555555";
        }
        finally {
            // Returning from finally means the method always returns a string and never propagates
            // an exception.
            return randomNumber;
        }
    }



}

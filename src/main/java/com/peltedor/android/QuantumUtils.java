/*
 * Exposes native USB-key operations to Weex script callers: each JSMethod forwards its arguments
 * to a JNA binding of a native library and returns that library's status code or string as is.
 * loadKey points the native side at a .cfg configuration file, copying .cfg assets into an
 * external-cache config folder when no explicit path or cached copy exists. Session handles, keys
 * and caller-allocated byte buffers pass straight through; the Java side keeps no state beyond the
 * static binding and the shared context. The big-data SM4 wrappers turn filled buffers into maps,
 * and hex, Base64, MD5 and length helpers support them.
 */
package com.peltedor.android;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * All callable methods are static, so every call shares the single native binding in API.INSTANCE.
 */
public class QuantumUtils extends WXModule {
    /**
     * 日志标签
     */
    private static final String TAG = "QUANTUM";

    /**
     * JNA maps each method to the native function with the same name; the library is loaded when
     * INSTANCE is first touched, and a missing library fails there with an UnsatisfiedLinkError.
     */
    private interface API extends Library {
        API INSTANCE = Native.loadLibrary("YJKeyFileEncSoft", API.class);
        /**
         * 环境设置
         */
        public int setUSBKeyEnv(String lpCfgFile);

        /**
         * usbkey初始化
         */
        public int initUSBKey();

        /**
         * 获取usbkey设备列表
         */
        public String getUSBKeyDevs();

        /**
         * 连接usbkey设备
         */
        public int connUSBKeyDev(String lpDevStr);

        /**
         * 获取usbkey会话句柄
         */
        public String getUSBKeySess();

        /**
         * 获取SignPubKey
         */
        public String getUSBKeySignPubkey(String lpDevName);

        /**
         * 签名
         */
        public int msgUSBKeySignature(String lpDevName, String lpMsg, byte[] lpSign);

        /**
         * 验签
         */
        public int msgUSBKeyVerifysign(String lpPubkey, String lpMsg, byte[] lpSign);

        /**
         * 导入交换证书密钥对
         */
        public int setUSBKeyEncrKeypair(String lpDevName, String lpPubkey, String lpPrivkey, String lpPwd);

        /**
         * 导入SYMM
         */
        public int setUSBKeySymmKey(String lpDevName, String lpCipherSymmKey);

        /**
         * 获取 EncrPubkey
         */
        public String getUSBKeyEncrPubkey(String lpDevName);

        /**
         * 准备对称对称密钥
         */
        public int prepUSBKeySymmKey(String lpPubKey);

        /**
         * 发送消息
         */
        public int msgUSBKeySm4Encrypt(String lpPubKey, String lpMsg, byte[] lpCipher);

        /**
         * 接收消息
         */
        public int msgUSBKeySm4Decrypt(String lpPubKey, byte[] lpCipher, byte[] lpMsg);

        /**
         * 关闭usbkey
         */
        public int closeUSBKey();

        /**
         * 获取错误信息
         */
        public String getUSBKeyErrMsg();

        /**
         * 获取调试信息
         */
        public String getUSBKeyDbginfo();

        /**
         * The byte arrays are caller-allocated buffers; JNA passes them to native code and copies
         * their contents back after the call, so callers must size them before calling.
         */
        public int genwk(String lpPubKey,  byte[] WKA , byte[] WKB);

        public int getwk(String lpPubKey,  byte[] WKA , byte[] WKB , byte[] WK);

        public int setUSBKeyEncrKeys(String handle,String lpPubKey,String lpPriKey,String lpEKA,String lpEKB);

        /**
         * 大数据量加密
         */
        public int encMegaData(String lpPubKey,int cipher_len,String cipher , byte[] lpMsg , byte[] lpCipher);

        /**
         * 大数据量解密
         */
        public int decMegaData(String lpPubKey,int cipher_len,String cipher , String name , byte[] lpMsg );


    }

    /**
     * 将Assets中的密钥拷贝到外存缓存目录
     */
    private static void copyKey(){
        // The provider's static context is the only source of a Context here; without it nothing
        // is copied and loadKey later reports the missing default file.
        if (QuantumProvider.context == null) {
            Log.d(TAG, "非法的context");
            return;
        }

        Context context = QuantumProvider.context;

        File external_cache_dir = context.getExternalCacheDir();
        if (external_cache_dir == null) {
            Log.d(TAG, "getExternalCacheDir为空");
            return;
        }

        if (!external_cache_dir.exists()) {
            Log.d(TAG, "getExternalCacheDir不存在");
            return;
        }

        /* 在外存缓存目录中创建config文件夹 */
        File destination_folder = new File(external_cache_dir.getAbsolutePath() + "/config");
        if(!destination_folder.exists()){
            if(!destination_folder.mkdir()){
                Log.d(TAG, "创建文件夹出错");
                return;
            }
        }

        // Any IOException aborts the remaining assets, so a failure on one file leaves the files
        // after it uncopied.
        try {
            /* 检查Assets中的密钥 */
            String[] assets_config_list = context.getAssets().list("");
            // Only the asset root is listed; subfolders are not searched.
            if (assets_config_list == null) {
                Log.d(TAG, "Assets中没有可用的密钥资源或者它根本就不是一个文件夹");
                return;
            }

            /* 检查外存缓存目录的密钥文件 */
            String[] destination_config_list = destination_folder.list();
            if (destination_config_list == null) {
                Log.d(TAG, destination_folder.getAbsolutePath() + "似乎不是一个文件夹");
                return;
            }

            // Only names ending in .cfg, in any letter case, are copied.
            for(String ac_name : assets_config_list) {
                /* 这是一个不合法的密钥文件 */
                if(!ac_name.toLowerCase(Locale.getDefault()).endsWith(".cfg")) {
                    continue;
                }

                /* 检查外存缓存目录中的同名文件 */
                boolean exists = false;
                // A match needs the same name, a regular file and an equal MD5 digest; a
                // same-named file with different content leaves exists false and is overwritten
                // below.
                for(String dc_name : destination_config_list) {
                    File actual_dc_file = new File(destination_folder.getAbsolutePath() + "/" + dc_name);
                    if (!dc_name.equals(ac_name)   || /* 文件名不同 */
                            !actual_dc_file.exists() || /* 文件不存在 */
                            !actual_dc_file.isFile()     /* 有一个同名的文件夹... */
                            ) {
                        continue;
                    }
                    try (InputStream dc_stream = new FileInputStream(actual_dc_file);
                         InputStream ac_stream = context.getAssets().open(ac_name)) {
                        if (MD5Hash32(dc_stream).equals(MD5Hash32(ac_stream))) {
                            Log.d(TAG, ac_name + "已存在");
                            exists = true;
                        }
                    }
                }

                /* 没有出现同名文件 */
                if (!exists) {
                    /* 开始复制文件 */
                    File destination_config = new File(destination_folder + "/" + ac_name);
                    Log.d(TAG, "正在拷贝" + destination_config);
                    // FileOutputStream truncates an existing file, so a stale copy is replaced
                    // rather than appended to.
                    try (OutputStream os = new FileOutputStream(destination_config);
                         InputStream is = context.getAssets().open(ac_name)) {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = is.read(buf)) > 0) {
                            os.write(buf, 0, len);
                        }
                        os.flush();
                        Log.d(TAG, "拷贝完成" + destination_config);
                    }
                }
            }
        } catch (IOException e){
            Log.d(TAG, "拷贝文件出错" + e.getMessage());
        }
    }

    /** 
     * @msg 环境设置
     * @param path: config文件路径 
     */
    @JSMethod(uiThread = false)
    public static int loadKey(String path) {

        // Return codes: -1 for no context, -3 for a given path that is not a file, -2 if the
        // default file is still absent after copying; otherwise the native status.
        if (QuantumProvider.context == null) {
            Log.d(TAG, "非法的context");
            return -1;
        }

        // A non-empty explicit path bypasses asset copying entirely.
        if(path != null && !path.equals("")){
            if(!new File(path).isFile()) {
                Log.d(TAG, path + "文件不存在");
                return -3;
            }
            return API.INSTANCE.setUSBKeyEnv(path);
        }

        String skfapi = QuantumProvider.context.getExternalCacheDir() + "/config/skfapi.cfg";
        File file = new File(skfapi);
        // An existing cached skfapi.cfg is used as is; assets are compared and copied only when it
        // is absent.
        if(file.exists() && file.isFile()){
            Log.d(TAG, "已加载历史config密钥文件");
            return API.INSTANCE.setUSBKeyEnv(file.getAbsolutePath());
        }
        
        // copyKey fails silently, so the isFile check below decides the outcome.
        copyKey(); // 在系统外存缓存中复制该密钥

        file = new File(skfapi);
        if(!file.isFile()) {
            Log.d(TAG, "默认密钥skfapi.cfg不存在");
            return -2;
        }
        return API.INSTANCE.setUSBKeyEnv(file.getAbsolutePath());
    }

    /**
     * @msg usbkey初始化
     */
    @JSMethod(uiThread = false)
    public static int open() {
        return API.INSTANCE.initUSBKey();
    }

    /**
     * @msg 获取usbkey设备列表
     */
    @JSMethod(uiThread = false)
    public static String listDevices() {
        return API.INSTANCE.getUSBKeyDevs();
    }

    /** 
     * @msg 连接usbkey设备
     * @param devicename: 要连接的设备名 
     */
    @JSMethod(uiThread = false)
    public static int connDevice(String devicename) {
        return API.INSTANCE.connUSBKeyDev(devicename);
    }
    
    /** 
     * @msg 获取usbkey会话句柄
     */
    @JSMethod(uiThread = false)
    public static String getSession() {
        return API.INSTANCE.getUSBKeySess();
    }

    /**
     * @msg 获取SignPubKey
     */
    @JSMethod(uiThread = false)
    public static String getSignPubKey(String sessHandle) {
        return API.INSTANCE.getUSBKeySignPubkey(sessHandle);
    }

    /**
     * @msg 签名
     */
    @JSMethod(uiThread = false)
    public static int signData(String sessHandle, String data, byte[] sign) {
        // sign is filled by the native call, so it must already be large enough for the signature.
        return API.INSTANCE.msgUSBKeySignature(sessHandle, data, sign);
    }

    /** 
     * @msg 验签
     */
    @JSMethod(uiThread = false)
    public static int verifySign(String pubkey, String msg, byte[] sign) {
        return API.INSTANCE.msgUSBKeyVerifysign(pubkey, msg, sign);
    }

    /** 
     * @msg 导入交换证书密钥对
     */
    @JSMethod(uiThread = false)
    public static int setEncryptKeyPair(String sessHandle, String pubkey, String privkey, String pwd) {
        return API.INSTANCE.setUSBKeyEncrKeypair(sessHandle, pubkey, privkey, pwd);
    }

    /**
     * @msg 导入SYMM
     */
    @JSMethod(uiThread = false)
    public static int setSymmKey(String sessHandle, String symmKey) {
        return API.INSTANCE.setUSBKeySymmKey(sessHandle, symmKey);
    }

    /**
     * @msg 获取 EncrPubkey
     */
    @JSMethod(uiThread = false)
    public static String getEncryptPubKey(String sessHandle) {
        return API.INSTANCE.getUSBKeyEncrPubkey(sessHandle);
    }

    /**
     * @msg 准备对称密钥
     */
    @JSMethod(uiThread = false)
    public static int prepSymmKey(String pubKey) {
        return API.INSTANCE.prepUSBKeySymmKey(pubKey);
    }    
    
    /**
     * @msg 发送消息
     */
    private static int sm4Encrypt(String sessHandle, String msg,byte[] cipherData) {
        // The private overload takes three arguments; the public four-argument sm4Encrypt with the
        // same name is the one the big-data path uses.
        return API.INSTANCE.msgUSBKeySm4Encrypt(sessHandle, msg, cipherData);
    }

    /**
     * @msg 接收消息
     */
    private static int sm4Decrypt(String sessHandle, byte[] cipher,byte[] dataBuffer) {
        return API.INSTANCE.msgUSBKeySm4Decrypt(sessHandle, cipher, dataBuffer);
    }    
    
/**
 * @msg 生成
 */
    @JSMethod(uiThread = false)
    public static int genWK(String handle,byte[] WKA,byte[] WKB){
        return API.INSTANCE.genwk(handle,WKA, WKB);
    }

/**
 * @msg 获取
 */
    @JSMethod(uiThread = false)
    public static int getWK(String handle,byte[] WKA,byte[] WKB,byte[] WK){
        return API.INSTANCE.getwk( handle,WKA , WKB , WK );
    }
/**
 * @msg 导入交换证书密钥对
 */
    @JSMethod(uiThread = false)
    public static int setUsbKey(String sessHandle, String pubkey, String privkey,String EKA,String EKB) {
        return API.INSTANCE.setUSBKeyEncrKeys(sessHandle, pubkey, privkey,EKA,EKB);
    }

    /**
     * @msg 大数据量加密
     */
    public static int sm4Encrypt(String sessHandle,String data, byte[] str_kek, byte[] cipherData) {
        // The length passed is the byte count in the platform default charset, not data.length();
        // in UTF-8 "中" counts as 3.
        return  API.INSTANCE.encMegaData( sessHandle,data.getBytes().length , data ,  str_kek, cipherData);
    }

    @JSMethod(uiThread = false)
    public static Map SM4EncryptBigData(String sessHandle,String data) {
        int res;
        // The native call fills a 256-byte key buffer and a ciphertext buffer of input bytes plus
        // 28; for "abc" that is 31 bytes.
        byte[] str_kek = new byte[256];
        byte[] cipherData = new byte[data.getBytes().length + 28];
        Map ret = new HashMap<String, Object>();
        res = sm4Encrypt(sessHandle,data, str_kek , cipherData);
        // Only a positive result counts as success; trim removes the zero-byte padding left in the
        // fixed-size buffers, because String.trim strips every char up to U+0020.
        if(res > 0){
            ret.put("key", (new String(str_kek)).trim());
            ret.put("data", (new String(cipherData)).trim());
        }else {
            ret.put("key", "");
            ret.put("data", "");
        }
        // length is always present, so on failure callers get empty key and data plus the native
        // code.
        ret.put("length",res);
        return ret;
    }

    /**
     * @msg 大数据量解密
     */
     @JSMethod(uiThread = false)
    public static int  sm4Decrypt(String sessHandle, String cipherData, String str_kek, byte[] dataBuffer) {
        // The cipher and key are passed as strings; only the plaintext output is a buffer.
        return API.INSTANCE.decMegaData( sessHandle, cipherData.getBytes().length, cipherData, str_kek, dataBuffer );
    }
    @JSMethod(uiThread = false)
    public static Map SM4DecryptBigData(String sessHandle,String data,String str_kek) {
        int res ;
        // The output buffer has as many bytes as the cipher string has.
        byte[] dataBuffer = new byte[data.getBytes().length];
        Map<String, Object> ret = new HashMap<String, Object>();
        res = sm4Decrypt( sessHandle ,data , str_kek , dataBuffer );
        if(res > 0){
            ret.put("data", (new String(dataBuffer)).trim());
        }else{
            ret.put("data", "");
        }
        ret.put("length",res);
        return ret;
    }


    /**
     * @msg 获取错误日志
     */
    @JSMethod(uiThread = false)
    public static String logError() {
        // The native message is logged at info level and also returned to the caller.
        String errMsg = API.INSTANCE.getUSBKeyErrMsg();
        Log.i(TAG,errMsg);
        return errMsg;
    }

    /**
     * @msg 关闭usbkey
     */
    @JSMethod(uiThread = false)
    public static int close() {
        return API.INSTANCE.closeUSBKey();
    }

    /**
     * @msg 获取调试信息
     */
    @JSMethod(uiThread = false)
    public static String getDebugInfo() {
        return API.INSTANCE.getUSBKeyDbginfo();
    }

    /**
     * @msg 计算加密后的数据长度
     */
    @JSMethod(uiThread = false)
    public static int calcEncryptOutLength(int num){
        // Two is added before rounding; every whole or partial 16-byte block gives 32 output
        // units. For num=30 that is 32 and then 64; for num=31 it is 33 and then 96.
        num+=2;
        int outLength  = num / 16 * 32 + ((num % 16) == 0 ? 0 : 32);
        //判断系统cpu架构，非arm64时长度加1
        String[] supportABIS = Build.SUPPORTED_ABIS;
        // The result stays unchanged if any supported ABI is arm64-v8a; otherwise one is added, so
        // 64 becomes 65.
        for (String abi : supportABIS) {
            if (abi.equals("arm64-v8a")) {
                return outLength;
            }
        }

        outLength++;
        return outLength;
    }
    
    /**
     * @msg 将字符串转成16进制字符串
     */
    @JSMethod(uiThread = false)
    public static String String2Hex(String str) {
        // Uses the platform default charset; each byte becomes two hex digits, with a leading zero
        // for values under 16, so byte 0x0A gives "0A" and "A" gives "41".
        byte[] utf8_data = str.getBytes();
        StringBuffer stringBuffer = new StringBuffer(utf8_data.length * 2);
        for (int i = 0; i < utf8_data.length; i++) {
            String hex_str = Integer.toHexString(utf8_data[i] & 0xff);
            if (hex_str.length() < 2) {
                stringBuffer.append(0);
            }
            stringBuffer.append(hex_str);
        }
        return stringBuffer.toString().toUpperCase(Locale.getDefault());
    }

    /**
     * @msg 将16进制字符串转成String
     */
    @JSMethod(uiThread = false)
    public static String Hex2String(byte[] hexString) {
        // Reads pairs of ASCII hex characters; an odd trailing character is ignored.
        int size = hexString.length / 2;
        byte[] utf8_data = new byte[size];
        for (int i = 0; i < size; i++) {
            // A pair of zero bytes ends decoding, and the output bytes after it stay zero, so the
            // returned string keeps trailing NUL characters.
            if (hexString[i * 2] == 0 && hexString[i * 2 + 1] == 0)
                break;
            // Integer.decode treats the "#" prefix as hex, so '4','1' becomes 65 ('A'); any
            // non-hex character throws NumberFormatException.
            utf8_data[i] = (byte) (Integer.decode("#" + ((char) hexString[i * 2]) + ((char) hexString[i * 2 + 1])) &  0xff);
        }
        return new String(utf8_data);
    }

    @JSMethod(uiThread = false)
    private static String MD5Hash32(InputStream is) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] result = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : result) {
                int number = b & 0xff;
                String hex = Integer.toHexString(number);
                if (hex.length() < 2) {
                    sb.append("0");
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Base64解密
     */
    @JSMethod(uiThread = false)
    public static String Base64Decode(String data) {
        // Base64.DEFAULT accepts line breaks in the input; malformed input throws
        // IllegalArgumentException, and bytes are decoded with the platform default charset.
        byte[] bt = Base64.decode(data, Base64.DEFAULT);
        return new String(bt);
    }

    /**
     * Base64加密
     */
    @JSMethod(uiThread = false)
    public static String Base64Encode(String data) {
        // DEFAULT output wraps lines at 76 characters and ends with a newline, so callers
        // comparing strings may need to strip it.
        return Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
    }

}

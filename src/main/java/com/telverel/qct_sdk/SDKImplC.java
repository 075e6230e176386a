/*
 * Exposes the ISDK operations as one shared object that checks arguments in Java, calls static
 * native functions and turns their JSON replies into result/msg JSON for the app. QCT_Init must
 * run first: it stores the context and callback, runs the adapter for the provider code the native
 * side reports, and connects to the card on a background thread. Later asynchronous calls only log
 * and mark FAIL when no callback is stored. Authentication yields a token, the session and group
 * calls trade a token for a key handle, and the encrypt, decrypt, export and destroy calls take
 * that handle. Every operation brackets its work with QCTStatus updates that callers can poll, and
 * QCT_Release clears the stored PIN and ends the native side.
 */
package com.telverel.qct_sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.simkey.sec.libciss.card.apdu.OMAAPDUSenderForSKF;
import com.simkey.sec.libciss.ciss.CISSSKFInit;
import com.ralvalor.multichip.Utils;

import java.io.File;
import java.util.HashMap;

import org.bouncycastle.util.encoders.Hex;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton bridge between the app and the native card library. Slow operations run on a fresh
 * thread and report back through ISDKCallback on that thread, not the caller's. Each operation
 * records its state in QCTStatus under its own slot: 2 init, 4 auth, 5 session (both overloads), 6
 * export, 7 all four encrypt/decrypt methods, 8 destroy, 9 execute, 10 create group, 11 group
 * session, 12 release, 13 change PIN, 17 update members.
 */
public class SDKImplC implements ISDK {

    /**
     * Log tag; most log calls append the calling method name from SDKUtil.getMethodName() after a
     * colon.
     */
    public static final String TAG = "SdkImpl";
    /**
     * Set only by QCT_Init, after the context check. Every asynchronous method checks it first,
     * because all later failures are reported through it; with none stored they just log and mark
     * their slot FAIL.
     */
    private ISDKCallback sdkCallback = null;
    /**
     * Stored by QCT_Init before cardAdapter runs, because cardAdapter reads the package name and,
     * for one provider, the external files dirs from it.
     */
    private Context currentContext = null;
    /**
     * Written by the two-argument QCT_PlatformAuth and read by the one-argument one, which passes
     * null to QCFI_SetInitParam when it is null or empty. It stays set across later
     * authentications until QCT_Release resets it.
     */
    private String userPIN = null;//PIN码
    /**
     * Private SharedPreferences file named SDKConstant.STORE_NAME. QCT_Init opens it only after
     * the context and callback checks pass, so it is null before that, and writeStore and
     * readStore dereference it.
     */
    private SharedPreferences sdkStore;


    static {
        // Both libraries load when the class is initialised, before any native method below can be
        // bound; if either is missing, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("CSdkImpl");
        System.loadLibrary("qcf");
    }

    /**
     * JVM class initialisation of this holder creates the single instance once, on the first
     * getInstance call rather than when SDKImplC loads.
     */
    private static class SingletonHolder {
        private static SDKImplC instance = new SDKImplC();
    }

    /**
     * Private, so getInstance is the only way to obtain the object and all callers share its
     * callback, context and PIN.
     */
    private SDKImplC() {
    }

    public static SDKImplC getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Releases the native side and clears the PIN when the collector finalises this object; the
     * same work as an explicit QCT_Release call.
     */
    @Override
    protected void finalize() {

        QCT_Release();

        SDKLog.i(TAG + ":" + SDKUtil.getMethodName(), "QTC_SDK终止 ——> finalize");
    }


    /**
     * Returns at once: the string returned here only says that the synchronous checks passed. The
     * card connection and info query run on a new thread, and their outcome arrives later through
     * QCT_onInit on that thread. The early failures return the same JSON they send to the
     * callback. Init slot 2 goes RUNNING now and ends SUCCESS or FAIL.
     */
    @Override
    public String QCT_Init(Context context, ISDKCallback callback) {

        //状态：0正常，1失败，2忙
        QCTStatus.set(QCTStatus.Init, QCTStatus.RUNNING);

        // Logging is configured before the first log line, which already queries the native
        // provider code for the banner.
        SDKLog.init(context);//日志配置
        SDKLog.i(TAG, "===== 通用TSDK_Android_JNI（版本：" + SDKConstant.SDK_VERSION + "，厂商：" + getProviderDescription(QCFI_getProvider()) + "） 初始化 =====");


        // Checked before the callback, so a null context reports only through a callback kept from
        // an earlier successful QCT_Init; on a first call it is reported only by the return value.
        if (context == null) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "【初始化】传入的context为空");
            JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_PARAM_ILLEGAL, "传入的参数不合法");
            QCTStatus.set(QCTStatus.Init, QCTStatus.FAIL);
            // sdkCallback still holds the previous call's callback here, not the one passed in
            // now.
            if (sdkCallback != null) {
                sdkCallback.QCT_onInit(String.valueOf(result));
            }
            return String.valueOf(result);
        } else {
            // The package name goes to the native side before cardAdapter and before any card
            // access.
            currentContext = context;
            QCFI_setAppPackageName(context.getPackageName());//设置APP包名
        }

        // The new callback replaces the stored one only when it is non-null; a null callback
        // leaves any earlier one in place and reports to it.
        if (callback == null) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "【初始化】传入的callback为空");
            JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_PARAM_ILLEGAL, "传入的参数不合法");
            QCTStatus.set(QCTStatus.Init, QCTStatus.FAIL);
            if (sdkCallback != null) {
                sdkCallback.QCT_onInit(String.valueOf(result));
            }
            return String.valueOf(result);
        } else {
            sdkCallback = callback;
        }

        // Opened after both argument checks pass, so a rejected call leaves sdkStore as it was.
        sdkStore = context.getSharedPreferences(SDKConstant.STORE_NAME, Context.MODE_PRIVATE);

        ///卡厂商适配
        cardAdapter(QCFI_getProvider());


        //若是亚信SE或者其他OpenMobile，还要测试手机是否支持OpenMobile
        if (QCFI_getProvider() == SDKConstant.PROVIDER_YAXIN || QCFI_getProvider() == SDKConstant.PROVIDER_XINDAJIEAN) {
            // Runs only for PROVIDER_YAXIN and PROVIDER_XINDAJIEAN, after cardAdapter has already
            // set up that provider's library.
            if (!SDKUtil.isSupportOpenMobileAPI()) {
                SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "手机未通过OpenMobile的支持测试");
                JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_NOT_SUPPORT_OPENMOBILEAPI, "手机不支持OpenMobileAPI");
                QCTStatus.set(QCTStatus.Init, QCTStatus.FAIL);
                sdkCallback.QCT_onInit(String.valueOf(result));
                return String.valueOf(result);
            } else {
                SDKLog.i(TAG + ":" + SDKUtil.getMethodName(), "手机通过OpenMobile的支持测试!");
            }
        }

        // The Android version check comes after the provider adapter and OpenMobile test, so those
        // run even on a system this call then rejects.
        if (Build.VERSION.SDK_INT < SDKConstant.ANDROID_SDK_VERSION) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "Android SDK版本要求不小于" + SDKConstant.ANDROID_SDK_VERSION + "，您当前系统版本为" + Build.VERSION.SDK_INT + "，不满足要求!");
            JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_ANDROID_VERSION_DISSATISFY, "Android SDK版本不满足要求");
            QCTStatus.set(QCTStatus.Init, QCTStatus.FAIL);
            sdkCallback.QCT_onInit(String.valueOf(result));
            return String.valueOf(result);
        } else {
            SDKLog.i(TAG + ":" + SDKUtil.getMethodName(), "手机操作系统版本符合要求，SDK Version = " + Build.VERSION.SDK_INT);
        }


        // The native card calls run here, off the caller's thread; QCT_onInit fires from this
        // thread.
        new Thread(new Runnable() {//新开线程执行耗时操作
            @Override
            public void run() {

                // Opens the channel to the card; a reply that SDKUtil.isCJsonRetOK rejects ends
                // init with RESULT_CONNECT_DEV_FAIL.
                String seInitInfo = QCFI_InitSE();//链接超级SIM卡
                if (!SDKUtil.isCJsonRetOK(seInitInfo)) {
                    JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_CONNECT_DEV_FAIL, "连接超级SIM卡失败");
                    QCTStatus.set(QCTStatus.Init, QCTStatus.FAIL);
                    sdkCallback.QCT_onInit(String.valueOf(result));
                    return;
                }
                // Only reached after the channel opened; supplies the cardID used in the success
                // reply.
                String spmInfo = QCF_GetSPMInfo();
                if (!SDKUtil.isCJsonRetOK(spmInfo)) {
                    JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_GET_DEVINFO_FAIL, "获取超级SIM卡信息失败");
                    QCTStatus.set(QCTStatus.Init, QCTStatus.FAIL);
                    sdkCallback.QCT_onInit(String.valueOf(result));
                    return;
                }

                // iccid is always sent as an empty string; only card_id comes from the card.
                String cardID = SDKUtil.getJsonValueString(spmInfo, "cardID");
                ///todo 获得ICCID
                QCTStatus.set(QCTStatus.Init, QCTStatus.SUCCESS);
                // If cardID comes back null, org.json's put drops the key, so the reply then has
                // no card_id field.
                JSONObject result = makeAPPJson(SDKConstant.APP.RESULT_OK, "成功", "card_id", cardID
                    , "iccid", "");
                sdkCallback.QCT_onInit(String.valueOf(result));

                Log.d(TAG, "返回：" + result);

            }
        }).start();

        // This OK means the background connection has started, not that it worked; callers must
        // wait for QCT_onInit.
        return String.valueOf(makeAPPJsonBase(SDKConstant.APP.RESULT_OK, "成功"));


    }

    /**
     * Builds the string from the native version JSON without a dot between build and revision:
     * major 1, minor 2, build 3, revision 4, inner version X and a provider description give
     * "1.2.34(vX,description)".
     */
    @Override
    public String QCT_GetSDKVersion() {


        String version = QCF_GetSDKVersion();

        return SDKUtil.getJsonValueString(version, "major")
                + "." + SDKUtil.getJsonValueString(version, "minor")
                + "." + SDKUtil.getJsonValueString(version, "build")
                + SDKUtil.getJsonValueString(version, "revision") + "(v"
                + QCFI_GetSDKInnerVersion()
                + "," + getProviderDescription(QCFI_getProvider()) + ")";
    }

    /**
     * Each call queries the native key info again; returns the "total" field, or -1 when the reply
     * is not OK.
     */
    @Override
    public long QCT_GetKeyTotal() {


        String keyInfo = QCF_GetSPMKeyInfo();//查询仪表盘，获取密钥数

        if (SDKUtil.isCJsonRetOK(keyInfo)) {
            // If "total" is not numeric text, Long.valueOf throws NumberFormatException instead of
            // returning -1.
            return Long.valueOf(SDKUtil.getJsonValueString(keyInfo, "total"));
        }

        return -1;

    }

    /**
     * Remaining keys as total minus used from one native reply: total 100 and used 30 give 70; -1
     * when the reply is not OK.
     */
    @Override
    public long QCT_GetKeyRemainder() {

        String keyInfo = QCF_GetSPMKeyInfo();//查询仪表盘，获取密钥数

        if (SDKUtil.isCJsonRetOK(keyInfo)) {
            return Long.valueOf(SDKUtil.getJsonValueString(keyInfo, "total"))
                    - Long.valueOf(SDKUtil.getJsonValueString(keyInfo, "used"));
        }

        return -1;
    }

    /**
     * Returns the "used" field of a fresh native key-info reply, or -1 when the reply is not OK.
     */
    @Override
    public long QCT_GetKeyConsume() {

        String keyInfo = QCF_GetSPMKeyInfo();//查询仪表盘，获取密钥数

        if (SDKUtil.isCJsonRetOK(keyInfo)) {
            return Long.valueOf(SDKUtil.getJsonValueString(keyInfo, "used"));
        }

        return -1;
    }

    /**
     * Reads the slot index straight through; the class comment lists which operation uses which
     * slot.
     */
    @Override
    public int QCT_GetQCTStatus(int iface) {
        return QCTStatus.get(iface);
    }


    /**
     * Synchronous; the native result is returned as is. Slot 13 ends SUCCESS once the native call
     * returns, so whether the PIN changed is only in the returned value.
     */
    @Override
    public long QCT_ChangePin(String oldPin, String newPin) {

        QCTStatus.set(QCTStatus.ChangePin, QCTStatus.RUNNING);

        long result = QCFI_ChangePIN(oldPin, newPin);

        QCTStatus.set(QCTStatus.ChangePin, QCTStatus.SUCCESS);

        return result;
    }

    /**
     * Makes no card call; it marks its slot SUCCESS and returns 1 for any input.
     */
    @Override
    public long QCT_UnblockPin(String puk, String newpin) {


        QCTStatus.set(QCTStatus.UnblockPin, QCTStatus.SUCCESS);

        return 1L;
    }

    /**
     * Makes no card call; marks its slot SUCCESS and returns an empty string.
     */
    @Override
    public String QCT_CheckStoreKey() {

        QCTStatus.set(QCTStatus.CheckStoreKey, QCTStatus.SUCCESS);

        return "";
    }

    /**
     * Also called from finalize. After it, the PIN is gone and the native side is finished, so
     * QCT_Init is needed again; the stored callback, context and sdkStore are kept.
     */
    @Override
    public void QCT_Release() {

        QCTStatus.set(QCTStatus.Release, QCTStatus.RUNNING);


        ///释放资源，清空PIN码
        userPIN = null;
        // The PIN is cleared first, so even if the native call throws, the stored PIN is gone.
        QCF_Finish();

        SDKLog.w(TAG + ":" + SDKUtil.getMethodName(), "QCT_SDK 资源释放，继续使用需重新执行初始化操作");

        QCTStatus.set(QCTStatus.Release, QCTStatus.SUCCESS);
    }

    /**
     * Makes no card call; marks its slot SUCCESS and returns an empty string.
     */
    @Override
    public String QCT_GetPlatformAddr() {

        QCTStatus.set(QCTStatus.GetPlatformAddr, QCTStatus.SUCCESS);

        return "";
    }


    /**
     * The PIN is stored in the field rather than passed along, so it also applies to later
     * one-argument calls until QCT_Release.
     */
    @Override
    public void QCT_PlatformAuth(String appInfo, String pin) {
        userPIN = pin;
        QCT_PlatformAuth(appInfo);
    }


    /**
     * appInfo is JSON with phone_number, app_type and account. These and the stored PIN go to
     * QCFI_SetInitParam synchronously, then QCF_Auth runs on a new thread and its token and
     * validity come back through QCT_onPlatformAuth.
     */
    @Override
    public void QCT_PlatformAuth(String appInfo) {

        QCTStatus.set(QCTStatus.PlatformAuth, QCTStatus.RUNNING);


        // With no callback, there is nowhere to send a reply, so this path only logs and marks
        // slot 4 FAIL.
        if (sdkCallback == null) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "回调函数尚未设置，请先调用" + "QCT_Init");
            QCTStatus.set(QCTStatus.PlatformAuth, QCTStatus.FAIL);
            return;
        }

        if (appInfo == null || appInfo.isEmpty()) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "传入参数不能为空（appInfo=" + appInfo + "）");
            JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_PARAM_ILLEGAL, "传入的参数不合法");
            QCTStatus.set(QCTStatus.PlatformAuth, QCTStatus.FAIL);
            sdkCallback.QCT_onPlatformAuth(String.valueOf(result));
            return;
        }


        String phoneNumber;
        int appType;
        String appAccount;

        // Any exception while reading the three fields becomes RESULT_PARAM_ILLEGAL through the
        // callback rather than reaching the caller.
        try {
            phoneNumber = SDKUtil.getJsonValueString(appInfo, "phone_number");
            appType = SDKUtil.getJsonValueInt(appInfo, "app_type");
            appAccount = SDKUtil.getJsonValueString(appInfo, "account");
        } catch (Exception e) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "解析输入参数时出错：" + e.getMessage());
            JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_PARAM_ILLEGAL, "传入的参数不合法");
            QCTStatus.set(QCTStatus.PlatformAuth, QCTStatus.FAIL);
            sdkCallback.QCT_onPlatformAuth(String.valueOf(result));
            return;
        }


        // An app_type of -1 is refused like a missing phone number or account.
        if (null == phoneNumber || phoneNumber.isEmpty() || -1 == appType || null == appAccount || appAccount.isEmpty()) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "输入参数不正确：phoneNumber=" + phoneNumber + "，appType=" + appType + "，appAccount=" + appAccount);
            JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_PARAM_ILLEGAL, "传入的参数不合法");
            QCTStatus.set(QCTStatus.PlatformAuth, QCTStatus.FAIL);
            sdkCallback.QCT_onPlatformAuth(String.valueOf(result));
            return;
        }

        //先保存PIN码到内部
        QCFI_SetInitParam(phoneNumber, appType, appAccount, (null == userPIN || userPIN.length() <= 0) ? null : userPIN);


        //开启新线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Authentication uses the values QCFI_SetInitParam stored just before the thread
                // started; on success token and validity are returned as token and valid_period.
                String authInfo = QCF_Auth();//用户身份认证

                if (SDKUtil.isCJsonRetOK(authInfo)) {
                    String sessionKey = SDKUtil.getJsonValueString(authInfo, "token");
                    String valid_period = SDKUtil.getJsonValueString(authInfo, "validity");

                    JSONObject result = makeAPPJson(SDKConstant.APP.RESULT_OK, "成功"
                        , "token", sessionKey, "valid_period", valid_period);
                    QCTStatus.set(QCTStatus.PlatformAuth, QCTStatus.SUCCESS);


                    sdkCallback.QCT_onPlatformAuth(String.valueOf(result));
                } else {

                    int ret = SDKUtil.getJsonValueInt(authInfo, "result");//得到结果
                    String msgTips = SDKUtil.getJsonValueString(authInfo, "msg");//得到提示信息
                    // Unlike the session and group calls, which pass the native result code
                    // through unchanged, this path maps it with SDKConstant.CSDK.toAppResult.
                    JSONObject result = makeAPPJsonBase(SDKConstant.CSDK.toAppResult(ret), msgTips);
                    QCTStatus.set(QCTStatus.PlatformAuth, QCTStatus.FAIL);

                    sdkCallback.QCT_onPlatformAuth(String.valueOf(result));
                }


            }
        }).start();
    }

    /**
     * The C SDK has no execute call, so every request is refused through QCT_onExecute.
     */
    @Override
    public void QCT_Execute(String userId, String execCmd, String execPkg) {
        // Slot 9 goes RUNNING and then FAIL within the same call, since every request ends
        // refused.
        QCTStatus.set(QCTStatus.Execute, QCTStatus.RUNNING);

        if (sdkCallback == null) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "回调函数尚未设置，请先调用" + "QCT_Init");
            QCTStatus.set(QCTStatus.Execute, QCTStatus.FAIL);
            return;
        }

        SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), SDKConstant.APP.MSG_OPERATION_FORBID + "（execCmd=" + execCmd + "）");
        JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_OPERATION_FORBID, SDKConstant.APP.MSG_OPERATION_FORBID);
        QCTStatus.set(QCTStatus.Execute, QCTStatus.FAIL);
        sdkCallback.QCT_onExecute(String.valueOf(result));
    }

    /**
     * Each call draws a new random value from SDKUtil.genRandomHex(16) as the key auth data, so
     * two calls with the same arguments give different MACs. The native string is returned
     * unchanged.
     */
    @Override
    public String QCT_CalcKeyAuthMAC(String token, String session_key_id, String random) {

        String keyAuthData = SDKUtil.genRandomHex(16);
        return QCF_CalcKeyAuthMAC(token, session_key_id, keyAuthData, random);
    }

    @Override
    public String QCT_DevAuth(String keyAuthMac) {
        return null;
    }


    /**
     * Requests the key with a known ID on a new thread and reports its handle as session_handler
     * through QCT_onInitSession. keyAuthMac is optional; when given it must hold random, hash and
     * MAC separated by commas.
     */
    @Override
    public void QCT_InitSession(String token, String session_key_id, String keyAuthMac) {
        QCTStatus.set(QCTStatus.InitSession, QCTStatus.RUNNING);


        if (sdkCallback == null) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "回调函数尚未设置，请先调用" + "QCT_Init");
            QCTStatus.set(QCTStatus.InitSession, QCTStatus.FAIL);
            return;
        }

        // A non-null keyAuthMac must split into at least three parts, which keeps the indexing
        // below in range. String.split drops trailing empty parts, so "r,h," gives two parts and
        // is rejected.
        if (token == null || token.isEmpty() || session_key_id == null || session_key_id.isEmpty()
                || (keyAuthMac != null && keyAuthMac.split(",").length < 3)) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "参数不能为空或无内容（token=" + token + "，session_key_id=" + session_key_id + "，keyAuthMac=" + keyAuthMac);
            JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_PARAM_ILLEGAL, "传入的参数不合法");
            QCTStatus.set(QCTStatus.InitSession, QCTStatus.FAIL);
            sdkCallback.QCT_onInitSession(String.valueOf(result));

            return;
        }

        // The three parts stay null when keyAuthMac is null and go to the native call as null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String randomData = null;
                String hashData = null;
                String mac = null;

                ///如果有输入密钥认证码
                if (null != keyAuthMac) {
                    // Only the first three parts are used: "r1,h1,m1,x" gives random r1, hash h1
                    // and MAC m1, and x is ignored.
                    String[] keyAuthDatas = keyAuthMac.split(",");


                    //从splitData中提取随机串、hash、认证码
                    randomData = keyAuthDatas[0];
                    hashData = keyAuthDatas[1];
                    mac = keyAuthDatas[2];
                }

                SDKLog.i("申请指定会话密钥", "随机数：" + randomData + "，明文hash=" + hashData + ",认证码=" + mac);
                // The random part goes to the native authData parameter and the hash part to
                // mixData.
                String keyInfo = QCF_ApplyKeyWithKeyID(token, session_key_id, randomData, hashData, mac);//申请指定密钥
                if (SDKUtil.isCJsonRetOK(keyInfo)) {
                    String keyHandle = SDKUtil.getJsonValueString(keyInfo, "keyHandle");//句柄
                    JSONObject result = makeAPPJson(SDKConstant.APP.RESULT_OK, "成功"
                        , "session_handler", keyHandle);


                    QCTStatus.set(QCTStatus.InitSession, QCTStatus.SUCCESS);
                    sdkCallback.QCT_onInitSession(String.valueOf(result));
                } else {
                    int ret = SDKUtil.getJsonValueInt(keyInfo, "result");//得到结果
                    String msgTips = SDKUtil.getJsonValueString(keyInfo, "msg");//得到提示信息
                    // The native result code goes to the app unmapped, together with the native
                    // message.
                    JSONObject result = makeAPPJsonBase(ret, msgTips);


                    QCTStatus.set(QCTStatus.InitSession, QCTStatus.FAIL);
                    sdkCallback.QCT_onInitSession(String.valueOf(result));
                }

            }
        }).start();
    }

    /**
     * Requests a session key with a peer on a new thread. After the callback check, every reply,
     * success or failure, carries app_session_id so a caller running several sessions can match
     * replies to requests.
     */
    @Override
    public void QCT_InitSession(String token, String app_session_id, String peerInfo, int role, int business_type, int key_len) {
        QCTStatus.set(QCTStatus.InitSession, QCTStatus.RUNNING);


        if (sdkCallback == null) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "回调函数尚未设置，请先调用" + "QCT_Init");
            QCTStatus.set(QCTStatus.InitSession, QCTStatus.FAIL);
            return;
        }

        // All three strings must be non-null and non-empty; peerInfo must be JSON with app_type
        // and account.
        if (token == null || token.isEmpty() || app_session_id == null || app_session_id.isEmpty() || peerInfo == null || peerInfo.isEmpty()) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "参数不能为空或无内容（token=" + token + "，app_session_id=" + app_session_id + "，peerinfo=" + peerInfo + "）");
            JSONObject result = makeAPPJson(SDKConstant.APP.RESULT_PARAM_ILLEGAL, "传入的参数不合法", "app_session_id", app_session_id);
            QCTStatus.set(QCTStatus.InitSession, QCTStatus.FAIL);
            sdkCallback.QCT_onInitSession(String.valueOf(result));
            return;
        }

        //1：主叫，2：被叫
        if (role != SDKConstant.ROLE_CALLER && role != SDKConstant.ROLE_CALLEE) {
            // Only SDKConstant.ROLE_CALLER and SDKConstant.ROLE_CALLEE are accepted; any other
            // value fails with RESULT_ROLE_ILLEGAL.
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "传入的角色参数既不是主叫也不是被叫（role=" + role + "）");
            JSONObject result = makeAPPJson(SDKConstant.APP.RESULT_ROLE_ILLEGAL, "请求主被叫角色非法", "app_session_id", app_session_id);
            QCTStatus.set(QCTStatus.InitSession, QCTStatus.FAIL);
            sdkCallback.QCT_onInitSession(String.valueOf(result));
            return;
        }

        int peer_app_type;
        String peer_app_acc;

        try {
            // app_type is read as a string and then parsed, so a non-numeric value throws
            // NumberFormatException, which the catch turns into RESULT_PARAM_ILLEGAL.
            peer_app_type = Integer.valueOf(SDKUtil.getJsonValueString(peerInfo, "app_type"));
            peer_app_acc = SDKUtil.getJsonValueString(peerInfo, "account");
        } catch (Exception e) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "解析输入参数时出错：" + e.getMessage());
            JSONObject result = makeAPPJson(SDKConstant.APP.RESULT_PARAM_ILLEGAL, "传入的参数不合法", "app_session_id", app_session_id);
            QCTStatus.set(QCTStatus.InitSession, QCTStatus.FAIL);
            sdkCallback.QCT_onInitSession(String.valueOf(result));
            return;
        }

        // A peer app_type of -1 is refused like a missing account.
        if (-1 == peer_app_type || peer_app_acc == null || peer_app_acc.isEmpty()) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "输入参数出错：appType=" + peer_app_type + "，appAccount=" + peer_app_acc);
            JSONObject result = makeAPPJson(SDKConstant.APP.RESULT_PARAM_ILLEGAL, "传入的参数不合法", "app_session_id", app_session_id);
            QCTStatus.set(QCTStatus.InitSession, QCTStatus.FAIL);
            sdkCallback.QCT_onInitSession(String.valueOf(result));
            return;
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                // business_type and key_len are passed to the native call unchecked.
                String keyInfo = QCF_ApplyKeyWithSessionID(token, business_type, peer_app_type, peer_app_acc, app_session_id, role, key_len);//申请会话密钥

                if (SDKUtil.isCJsonRetOK(keyInfo)) {
                    String keyHandle = SDKUtil.getJsonValueString(keyInfo, "keyHandle");//句柄
                    JSONObject result = makeAPPJson(SDKConstant.APP.RESULT_OK, "成功"
                        , "session_handler", keyHandle, "app_session_id", app_session_id);

                    QCTStatus.set(QCTStatus.InitSession, QCTStatus.SUCCESS);
                    sdkCallback.QCT_onInitSession(String.valueOf(result));
                } else {
                    int ret = SDKUtil.getJsonValueInt(keyInfo, "result");//得到结果
                    String msgTips = SDKUtil.getJsonValueString(keyInfo, "msg");//得到提示信息
                    // The native result code is passed on unmapped, with app_session_id added.
                    JSONObject result = makeAPPJson(ret, msgTips, "app_session_id", app_session_id);

                    QCTStatus.set(QCTStatus.InitSession, QCTStatus.FAIL);
                    sdkCallback.QCT_onInitSession(String.valueOf(result));
                }


            }
        }).start();
    }


    /**
     * Creates a group on a new thread and reports its ID as group_key_id. The member list is read
     * only when authority is 1; for any other authority an empty member string goes to the native
     * call whatever members holds.
     */
    @Override
    public void QCT_InitGroupSessionId(String token, int key_len, int authority, String members) {
        QCTStatus.set(QCTStatus.InitGroupSessionId, QCTStatus.RUNNING);


        if (sdkCallback == null) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "回调函数尚未设置，请先调用" + "QCT_Init");
            QCTStatus.set(QCTStatus.InitGroupSessionId, QCTStatus.FAIL);
            return;
        }

        // key_len must be positive; zero or negative fails before any parsing.
        if (token == null || token.isEmpty() || key_len <= 0) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "token不能为空，申请组密钥长度应大于0（token=" + token + "，key_len=" + key_len + "）");
            JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_PARAM_ILLEGAL, "传入的参数不合法");
            QCTStatus.set(QCTStatus.InitGroupSessionId, QCTStatus.FAIL);
            sdkCallback.QCT_onInitGroupSessionId(String.valueOf(result));
            return;
        }

        // Built in the form "type,account;type,account". It must be complete before the thread
        // starts, since the thread reads it.
        StringBuffer memberInfo = new StringBuffer("");//成员信息
        if (1 == authority) {

            JSONArray memberArray = null;

            // With authority 1 but null or empty members, parsing is skipped and the member string
            // stays empty.
            if (null != members && !members.isEmpty()) {
                int memberCount = 0;
                try {
                    memberArray = new JSONArray(members);
                    memberCount = memberArray.length();
                } catch (JSONException e) {
                    SDKLog.w(TAG + ":" + SDKUtil.getMethodName(), "解析成员失败，成员数量认定为0:" + e.getMessage());
                    JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_PARAM_ILLEGAL, "传入的参数不合法");
                    QCTStatus.set(QCTStatus.InitGroupSessionId, QCTStatus.FAIL);
                    sdkCallback.QCT_onInitGroupSessionId(String.valueOf(result));
                    return;
                }

                // Lists longer than SDKConstant.MAX_GROUP_MEMBER_COUNT are refused with
                // RESULT_MEMBER_COUNT_EXCEED before any entry is read.
                if (1 == authority && memberCount > SDKConstant.MAX_GROUP_MEMBER_COUNT) {
                    SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "成员数量不能超过100，您设置的是" + memberCount);
                    JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_MEMBER_COUNT_EXCEED, "设置或修改组成员数量时超过阈值");
                    QCTStatus.set(QCTStatus.InitGroupSessionId, QCTStatus.FAIL);
                    sdkCallback.QCT_onInitGroupSessionId(String.valueOf(result));
                    return;
                }
            }

            // Each element must be an object with app_type and app_account.
            // [{"app_type":"1","app_account":"a"},{"app_type":"2","app_account":"b"}] becomes
            // "1,a;2,b". An element missing either key fails the whole call.
            for (int i = 0; memberArray != null && i < memberArray.length(); i++) {
                try {
                    memberInfo.append(memberArray.getJSONObject(i).getString("app_type"));//APP类型
                    memberInfo.append(",");//分隔符
                    memberInfo.append(memberArray.getJSONObject(i).getString("app_account"));//APP账号
                    // The semicolon is placed only between entries, so the string never ends with
                    // one.
                    if (i < memberArray.length() - 1) {
                        memberInfo.append(";");//多个用户用分号分隔
                    }
                } catch (JSONException e) {
                    JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_PARAM_ILLEGAL, "传入的参数不合法");
                    QCTStatus.set(QCTStatus.InitGroupSessionId, QCTStatus.FAIL);
                    sdkCallback.QCT_onInitGroupSessionId(String.valueOf(result));
                    return;
                }
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The native call receives the flattened member string, not the JSON.
                String keyInfo = QCFI_CreateGroup(token, key_len, authority, memberInfo.toString());//创建组
                if (SDKUtil.isCJsonRetOK(keyInfo)) {
                    String gid = SDKUtil.getJsonValueString(keyInfo, "groupID");//得到组ID

                    JSONObject result = makeAPPJson(SDKConstant.APP.RESULT_OK, "成功"
                        , "group_key_id", gid);
                    QCTStatus.set(QCTStatus.InitGroupSessionId, QCTStatus.SUCCESS);
                    sdkCallback.QCT_onInitGroupSessionId(String.valueOf(result));
                } else {
                    int ret = SDKUtil.getJsonValueInt(keyInfo, "result");//得到结果
                    String msgTips = SDKUtil.getJsonValueString(keyInfo, "msg");//得到提示信息
                    JSONObject result = makeAPPJsonBase(ret, msgTips);
                    QCTStatus.set(QCTStatus.InitGroupSessionId, QCTStatus.FAIL);
                    sdkCallback.QCT_onInitGroupSessionId(String.valueOf(result));
                }
            }
        }).start();
    }

    /**
     * Changes a group's members on a new thread and reports the resulting member count as "num".
     * action is passed to the native call unchecked, and members are parsed the same way whatever
     * its value.
     */
    @Override
    public void QCT_UpdateGroupMembers(String token, String group_key_id, int action, String members) {
        QCTStatus.set(QCTStatus.UpdateGroupMembers, QCTStatus.RUNNING);


        if (sdkCallback == null) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "回调函数尚未设置，请先调用" + "QCT_Init");
            QCTStatus.set(QCTStatus.UpdateGroupMembers, QCTStatus.FAIL);
            return;
        }

        if (token == null || token.isEmpty()) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "token不能为空（token=" + token);
            JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_PARAM_ILLEGAL, "传入的参数不合法");
            QCTStatus.set(QCTStatus.UpdateGroupMembers, QCTStatus.FAIL);
            sdkCallback.QCT_onUpdateGroupMembers(String.valueOf(result));
            return;
        }

        // The group ID is checked separately from the token, but both failures give the same
        // RESULT_PARAM_ILLEGAL reply.
        if (group_key_id == null || group_key_id.isEmpty()) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "传入的组ID不能为空：" + group_key_id);
            JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_PARAM_ILLEGAL, "传入的参数不合法");
            QCTStatus.set(QCTStatus.UpdateGroupMembers, QCTStatus.FAIL);
            sdkCallback.QCT_onUpdateGroupMembers(String.valueOf(result));
            return;
        }

        StringBuffer memberInfo = new StringBuffer("");//成员信息
        JSONArray memberArray = null;


        // Null or empty members skip parsing and send an empty member string.
        if (null != members && !members.isEmpty()) {
            int memberCount = 0;
            try {
                memberArray = new JSONArray(members);
                memberCount = memberArray.length();
            } catch (JSONException e) {
                SDKLog.w(TAG + ":" + SDKUtil.getMethodName(), "解析成员失败，要变更的成员数量认定为0:" + e.getMessage());
                JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_PARAM_ILLEGAL, "传入的参数不合法");
                QCTStatus.set(QCTStatus.UpdateGroupMembers, QCTStatus.FAIL);
                sdkCallback.QCT_onUpdateGroupMembers(String.valueOf(result));

                return;
            }

            // The cap here is SDKConstant.MAX_UPDATE_GROUP_MEMBER_COUNT per call, a separate
            // constant from the group-creation cap.
            if (memberCount > SDKConstant.MAX_UPDATE_GROUP_MEMBER_COUNT) {
                SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "每次调整的组成员数量不能超过20，您设置的是" + memberCount);
                JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_MEMBER_COUNT_EXCEED, "设置或修改组成员数量时超过阈值");
                QCTStatus.set(QCTStatus.UpdateGroupMembers, QCTStatus.FAIL);
                sdkCallback.QCT_onUpdateGroupMembers(String.valueOf(result));
                return;
            }
        }

        // Produces the same "type,account;type,account" form as group creation, e.g. two entries
        // give "1,a;2,b".
        for (int i = 0; memberArray != null && i < memberArray.length(); i++) {
            try {
                memberInfo.append(memberArray.getJSONObject(i).getString("app_type"));//APP类型
                memberInfo.append(",");//分隔符
                memberInfo.append(memberArray.getJSONObject(i).getString("app_account"));//APP账号
                if (i < memberArray.length() - 1) {
                    memberInfo.append(";");//多个用户用分号分隔
                }
            } catch (JSONException e) {
                JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_PARAM_ILLEGAL, "传入的参数不合法");
                QCTStatus.set(QCTStatus.UpdateGroupMembers, QCTStatus.FAIL);
                sdkCallback.QCT_onUpdateGroupMembers(String.valueOf(result));
                return;
            }
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                String keyInfo = QCF_UpdateGroupMembers(token, group_key_id, action, memberInfo.toString());//变更组成员
                if (SDKUtil.isCJsonRetOK(keyInfo)) {
                    // membersCount is put in as a string, so "num" in the reply is a JSON string,
                    // not a number.
                    String membersCount = SDKUtil.getJsonValueString(keyInfo, "membersCount");//组成员数量
                    JSONObject result = makeAPPJson(SDKConstant.APP.RESULT_OK, "成功"
                        , "num", membersCount);
                    QCTStatus.set(QCTStatus.UpdateGroupMembers, QCTStatus.SUCCESS);
                    sdkCallback.QCT_onUpdateGroupMembers(String.valueOf(result));
                } else {
                    int ret = SDKUtil.getJsonValueInt(keyInfo, "result");//得到结果
                    String msgTips = SDKUtil.getJsonValueString(keyInfo, "msg");//得到提示信息
                    JSONObject result = makeAPPJsonBase(ret, msgTips);
                    QCTStatus.set(QCTStatus.UpdateGroupMembers, QCTStatus.FAIL);
                    sdkCallback.QCT_onUpdateGroupMembers(String.valueOf(result));
                }
            }
        }).start();
    }

    /**
     * Trades a token and group ID for a key handle on a new thread, reported as session_handler
     * through QCT_onInitGroupSession; the native result code is passed on unmapped on failure.
     */
    @Override
    public void QCT_InitGroupSession(String token, String group_key_id) {

        QCTStatus.set(QCTStatus.InitGroupSession, QCTStatus.RUNNING);


        //准备阶段检查
        if (sdkCallback == null) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "回调函数尚未设置，请先调用" + "QCT_Init");
            QCTStatus.set(QCTStatus.InitGroupSession, QCTStatus.FAIL);
            return;
        }

        if (token == null || token.isEmpty() || group_key_id == null || group_key_id.isEmpty()) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "参数不能为空或无内容（token=" + token + "，group_key_id=" + group_key_id + "）");
            JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_PARAM_ILLEGAL, "传入的参数不合法");
            QCTStatus.set(QCTStatus.InitGroupSession, QCTStatus.FAIL);
            sdkCallback.QCT_onInitGroupSession(String.valueOf(result));
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String keyInfo = QCF_ApplyKeyWithGroupID(token, group_key_id);//申请组会话密钥
                if (SDKUtil.isCJsonRetOK(keyInfo)) {
                    String keyHandle = SDKUtil.getJsonValueString(keyInfo, "keyHandle");//句柄
                    JSONObject result = makeAPPJson(SDKConstant.APP.RESULT_OK, "成功", "session_handler", keyHandle);
                    QCTStatus.set(QCTStatus.InitGroupSession, QCTStatus.SUCCESS);
                    sdkCallback.QCT_onInitGroupSession(String.valueOf(result));
                } else {
                    int ret = SDKUtil.getJsonValueInt(keyInfo, "result");//得到结果
                    String msgTips = SDKUtil.getJsonValueString(keyInfo, "msg");//得到提示信息
                    JSONObject result = makeAPPJsonBase(ret, msgTips);
                    QCTStatus.set(QCTStatus.InitGroupSession, QCTStatus.FAIL);
                    sdkCallback.QCT_onInitGroupSession(String.valueOf(result));
                }
            }
        }).start();
    }

    @Override
    public void QCT_SetParameter(HashMap<String, String> params) {

    }

    /**
     * Synchronous. Synchronized on the singleton together with QCT_Decrypt and QCT_ExportSession,
     * so those three never run at once; the wrap variants take no lock. A CryptException thrown by
     * the native call passes straight through.
     */
    @Override
    public synchronized byte[] QCT_Encrypt(String sessionHandler, byte[] plain) throws CryptException {
        byte[] cipher = null;
        QCTStatus.set(QCTStatus.Crypt, QCTStatus.RUNNING);

        // The handle is checked before the plaintext, so a call with both empty reports
        // RESULT_SESSION_HANDLER_INVALID.
        if (sessionHandler == null || sessionHandler.isEmpty()) {
            String msg = "会话密钥句柄无效" + "sessionHandler = " + sessionHandler;
            QCTStatus.set(QCTStatus.Crypt, QCTStatus.FAIL);
            throw new CryptException(SDKConstant.APP.RESULT_SESSION_HANDLER_INVALID, msg);
        }

        // A zero-length array is rejected like null; the message records which case it was.
        boolean isPlainEmpty = (null == plain) || (plain.length <= 0);
        if (isPlainEmpty) {
            String msg = "传入的参数不合法";
            msg += (plain == null) ? "明文为空" : ("明文长度=" + plain.length);
            QCTStatus.set(QCTStatus.Crypt, QCTStatus.FAIL);
            throw new CryptException(SDKConstant.APP.RESULT_PARAM_ILLEGAL, msg);
        }


        cipher = QCF_Encrypt(sessionHandler, plain);
        // An empty result is treated as a native failure, so this method never returns an empty
        // array.
        if (cipher == null || cipher.length == 0) {
            String msg = "加解密功能出现异常" + "sessionHandler = " + sessionHandler;
            QCTStatus.set(QCTStatus.Crypt, QCTStatus.FAIL);
            throw new CryptException(SDKConstant.APP.RESULT_CRYPT_FUNC_ERROR, msg);
        }
        QCTStatus.set(QCTStatus.Crypt, QCTStatus.SUCCESS);
        return cipher;
    }

    /**
     * Mirror of QCT_Encrypt over QCF_Decrypt: same lock, same slot 7, same order of checks, and an
     * empty plaintext result counts as a failure.
     */
    @Override
    public synchronized byte[] QCT_Decrypt(String sessionHandler, byte[] cipher) throws CryptException {
        byte[] plain = null;
        QCTStatus.set(QCTStatus.Crypt, QCTStatus.RUNNING);

        if (sessionHandler == null || sessionHandler.isEmpty()) {
            String msg = "会话密钥句柄无效" + "sessionHandler = " + sessionHandler;
            QCTStatus.set(QCTStatus.Crypt, QCTStatus.FAIL);
            throw new CryptException(SDKConstant.APP.RESULT_SESSION_HANDLER_INVALID, msg);
        }

        boolean isCipherEmpty = (null == cipher) || (cipher.length <= 0);
        if (isCipherEmpty) {
            String msg = "传入的参数不合法";
            msg += (cipher == null) ? "密文为空" : ("密文长度=" + cipher.length);
            QCTStatus.set(QCTStatus.Crypt, QCTStatus.FAIL);
            throw new CryptException(SDKConstant.APP.RESULT_PARAM_ILLEGAL, msg);
        }


        plain = QCF_Decrypt(sessionHandler, cipher);
        if (plain == null || plain.length == 0) {
            String msg = "加解密功能出现异常" + "sessionHandler = " + sessionHandler;
            QCTStatus.set(QCTStatus.Crypt, QCTStatus.FAIL);
            throw new CryptException(SDKConstant.APP.RESULT_CRYPT_FUNC_ERROR, msg);
        }
        QCTStatus.set(QCTStatus.Crypt, QCTStatus.SUCCESS);
        return plain;
    }

    /**
     * Not synchronized. Only the public key and plaintext are checked; keyHandler goes to the
     * native call as given, even null.
     */
    @Override
    public byte[] QCT_EncryptWithWrap(String keyHandler, String base64PublicKey, byte[] plain) throws CryptException {
        byte[] cipher = null;
        QCTStatus.set(QCTStatus.Crypt, QCTStatus.RUNNING);


        // One flag covers both a missing public key and missing plaintext, so both give the same
        // RESULT_PARAM_ILLEGAL code.
        boolean isPKEmpty = null == base64PublicKey || base64PublicKey.isEmpty() || (null == plain) || (plain.length <= 0);
        if (isPKEmpty) {
            String msg = "传入的参数不合法";
            msg += "targetID = " + base64PublicKey + ",";
            msg += (plain == null) ? "明文为空" : ("明文长度=" + plain.length);
            QCTStatus.set(QCTStatus.Crypt, QCTStatus.FAIL);
            throw new CryptException(SDKConstant.APP.RESULT_PARAM_ILLEGAL, msg);
        }


        // A null or empty result becomes RESULT_CRYPT_FUNC_ERROR; the message carries both the
        // handle and the public key.
        cipher = QCF_EncryptWithWrap(keyHandler, base64PublicKey, plain);
        if (cipher == null || cipher.length == 0) {
            String msg = "加解密功能出现异常" + ",keyHandler = " + keyHandler + ",targetID = " + base64PublicKey;

            QCTStatus.set(QCTStatus.Crypt, QCTStatus.FAIL);
            throw new CryptException(SDKConstant.APP.RESULT_CRYPT_FUNC_ERROR, msg);
        }
        QCTStatus.set(QCTStatus.Crypt, QCTStatus.SUCCESS);
        return cipher;
    }

    /**
     * Not synchronized; only the ciphertext is checked, and keyHandler goes to the native call as
     * given.
     */
    @Override
    public byte[] QCT_DecryptWithWrap(String keyHandler, byte[] cipher) throws CryptException {
        byte[] plain = null;
        QCTStatus.set(QCTStatus.Crypt, QCTStatus.RUNNING);


        // Null or zero-length ciphertext is rejected before the native call.
        boolean isCipherEmpty = (null == cipher) || (cipher.length <= 0);
        if (isCipherEmpty) {
            String msg = "传入的参数不合法";
            msg += (cipher == null) ? "密文为空" : ("密文长度=" + cipher.length);
            QCTStatus.set(QCTStatus.Crypt, QCTStatus.FAIL);
            throw new CryptException(SDKConstant.APP.RESULT_PARAM_ILLEGAL, msg);
        }


        plain = QCF_DecryptWithWrap(keyHandler, cipher);
        if (plain == null || plain.length == 0) {
            String msg = "加解密功能出现异常" + "keyHandler = " + keyHandler;
            QCTStatus.set(QCTStatus.Crypt, QCTStatus.FAIL);
            throw new CryptException(SDKConstant.APP.RESULT_CRYPT_FUNC_ERROR, msg);
        }
        QCTStatus.set(QCTStatus.Crypt, QCTStatus.SUCCESS);
        return plain;
    }

    /**
     * Fetches the key behind a handle as hex from the native side and returns it as raw bytes.
     * Native failures are rethrown as ExportSessionException with the native result code and
     * message.
     */
    @Override
    public synchronized byte[] QCT_ExportSession(String sessionHandler) throws ExportSessionException {  //同步函数
        QCTStatus.set(QCTStatus.ExportSession, QCTStatus.RUNNING);

        if (sessionHandler == null || sessionHandler.isEmpty()) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "输入参数不能为空");
            QCTStatus.set(QCTStatus.ExportSession, QCTStatus.FAIL);

            throw new ExportSessionException(SDKConstant.APP.RESULT_PARAM_ILLEGAL, "传入的参数不合法" + "sessionHandler = " + sessionHandler);
        }

        // Key type 0 is the only type requested here.
        String keyData = QCF_ExportKey(sessionHandler, 0);
        if (!SDKUtil.isCJsonRetOK(keyData)) {

            int ret = SDKUtil.getJsonValueInt(keyData, "result");//得到结果
            String msgTips = SDKUtil.getJsonValueString(keyData, "msg");//得到提示信息


            QCTStatus.set(QCTStatus.ExportSession, QCTStatus.FAIL);

            throw new ExportSessionException(ret, msgTips);
        }

        // The native reply carries the key as hex text in "key".
        String exportedKey = SDKUtil.getJsonValueString(keyData, "key");//十六进制表示的密钥
        QCTStatus.set(QCTStatus.ExportSession, QCTStatus.SUCCESS);


        // Hex text becomes bytes, two characters per byte: "0a1b" gives {0x0a, 0x1b}. Text that is
        // not valid hex makes Hex.decode throw an unchecked exception rather than
        // ExportSessionException.
        return Hex.decode(exportedKey);
    }

    /**
     * Unlike the session calls, this runs synchronously and returns its JSON directly instead of
     * using the callback. sessionHandler goes to the native call unchecked.
     */
    @Override
    public String QCT_DestroySession(String sessionHandler) {
        QCTStatus.set(QCTStatus.DestroySession, QCTStatus.RUNNING);

        String returnString = "";

        // The native reply decides the outcome; on success only result and msg are returned, with
        // no other fields.
        String keyInfo = QCF_DestoryKey(sessionHandler);

        if (SDKUtil.isCJsonRetOK(keyInfo)) {
            JSONObject result = makeAPPJsonBase(SDKConstant.APP.RESULT_OK, "成功");
            QCTStatus.set(QCTStatus.DestroySession, QCTStatus.SUCCESS);
            returnString = String.valueOf(result);

        } else {
            // The native result code is passed on unmapped, as in the session calls.
            int ret = SDKUtil.getJsonValueInt(keyInfo, "result");//得到结果
            String msgTips = SDKUtil.getJsonValueString(keyInfo, "msg");//得到提示信息
            JSONObject result = makeAPPJsonBase(ret, msgTips);
            QCTStatus.set(QCTStatus.DestroySession, QCTStatus.FAIL);
            returnString = String.valueOf(result);

        }

        return returnString;
    }


    //native函数（cpp函数），主要为C SDK提供服务

    public static native int QCFI_getProvider();

    /**
     * Used only inside the QCT_GetSDKVersion string, inside the "(v...)" part.
     */
    public static native String QCFI_GetSDKInnerVersion();

    public static native String QCF_GetSDKVersion();

    /**
     * Called by QCT_Init once the context is known, before the provider adapter runs.
     */
    public static native int QCFI_setAppPackageName(String packageName);


    /**
     * Called on the QCT_Init background thread; QCF_GetSPMInfo is only tried after it reports OK.
     */
    public static native String QCFI_InitSE();//初始化SE通道

    /**
     * QCT_CalcKeyAuthMAC passes its freshly generated random value as authData and the caller's
     * random as randomData.
     */
    public static native String QCF_CalcKeyAuthMAC(String token, String appKeyId, String authData, String randomData);//适用于指定密钥

    /**
     * Relies on the values QCFI_SetInitParam stored, so QCT_PlatformAuth calls that first.
     */
    public static native String QCF_Auth();//用户身份认证

    public static native String QCF_GetSPMInfo();//获取SPM信息，序列号

    /**
     * pin may be null; QCT_PlatformAuth passes null whenever no non-empty PIN is stored.
     */
    public static native String QCFI_SetInitParam(String phone_number, int app_type, String app_account, String pin);//前期配置，传入关键数据，

    /**
     * Called from the key-ID QCT_InitSession with the random, hash and MAC parts of keyAuthMac as
     * authData, mixData and keyAuthMac, all null when no keyAuthMac was given.
     */
    public static native String QCF_ApplyKeyWithKeyID(String token, String keyID, String authData, String mixData, String keyAuthMac);//指定密钥申请


    /**
     * Called from the peer QCT_InitSession with peerInfo already split into app type and account.
     */
    public static native String QCF_ApplyKeyWithSessionID(String token, int business_type, int peer_app_type
            , String peer_app_acc, String app_session_id, int role, int key_len);

    public static native String QCF_GetAvailableSPMKey();

    /**
     * Queried anew by each of QCT_GetKeyTotal, QCT_GetKeyRemainder and QCT_GetKeyConsume; its
     * reply carries total and used.
     */
    public static native String QCF_GetSPMKeyInfo();//获取密钥数等内容

    /**
     * Called by QCT_Release, after the stored PIN has been cleared.
     */
    public static native String QCF_Finish();

    /**
     * Declared to throw CryptException, which the Java wrappers neither catch nor translate.
     */
    public static native byte[] QCF_Encrypt(String sessionKeyID, byte[] plain) throws CryptException;

    public static native byte[] QCF_Decrypt(String sessionKeyID, byte[] cipher) throws CryptException;

    public static native byte[] QCF_EncryptWithWrap(String sessionKeyID, String base64PublicKey, byte[] plain) throws CryptException;

    public static native byte[] QCF_DecryptWithWrap(String sessionKeyID, byte[] cipher) throws CryptException;

    /**
     * key_type is always 0 in this class.
     */
    public static native String QCF_ExportKey(String keyHandle, int key_type);

    public static native String QCF_DestoryKey(String keyHandle);

    /**
     * members arrives in the "type,account;type,account" form built by QCT_UpdateGroupMembers;
     * groid receives group_key_id.
     */
    public static native String QCF_UpdateGroupMembers(String token, String groid, int action, String members);

    /**
     * members is either that same flattened form or an empty string when authority is not 1.
     */
    public static native String QCFI_CreateGroup(String token, int key_len, int authority, String members);

    public static native String QCF_ApplyKeyWithGroupID(String token, String group_key_id);

    /**
     * Its return value is handed back unchanged by QCT_ChangePin.
     */
    public static native long QCFI_ChangePIN(String oldPIN, String newPIN);//修改PIN码


    /**
     * Called by cardAdapter for PROVIDER_CHINACORE and PROVIDER_CHINACORE_LARGE with a path
     * relative to shared storage.
     */
    public static native long chinacore_setAPPPath(String path);//国芯 APP路径


    /**
     * Called by cardAdapter for PROVIDER_TIANYU with the app package name.
     */
    public static native long whty_setPackageName(String packageName);//武汉天喻 APP包名

    /**
     * Called by cardAdapter for PROVIDER_QUANTUMSOFT with the app package name.
     */
    public static native long quantum_setPackageName(String packageName);//国盾软Key APP包名


    //获取厂商名称
    private String getProviderDescription(int providerCode) {
        // Used only for log text and the version string. An unknown code yields a description
        // containing that code instead of an exception, e.g. code 99 gives the prefix text
        // followed by 99.
        String desc = "";
        switch (providerCode) {
            case SDKConstant.PROVIDER_TIANYU:
                desc = "武汉天喻";
                break;
            case SDKConstant.PROVIDER_XINDAJIEAN:
                desc = "信大捷安";
                break;
            case SDKConstant.PROVIDER_YAXIN:
                desc = "亚信";
                break;
            case SDKConstant.PROVIDER_FTCX:
                desc = "飞天诚信";
                break;
            case SDKConstant.PROVIDER_CHINACORE:
                desc = "国芯";
                break;
            case SDKConstant.PROVIDER_QUANTUMSOFT:
                desc = "国盾软key";
                break;
            case SDKConstant.PROVIDER_CHINACORE_LARGE:
                desc = "国芯大容量";
                break;
            default:
                desc = "无此厂商代码：" + providerCode;
                break;
        }

        return desc;
    }

    //卡商适配
    private int cardAdapter(int providerID) {
        // 0 when one of the provider branches ran, -1 for an unknown code. The only caller,
        // QCT_Init, goes on either way, so an unknown provider is only logged.
        int ret = -1;

        // Must run after QCT_Init has stored currentContext; every branch except the default reads
        // it.
        switch (providerID) {
            case SDKConstant.PROVIDER_TIANYU:

                //为卡商武汉天喻进行适配
                SDKLog.i(TAG + "：" + SDKUtil.getMethodName(), "正在为卡商【武汉天喻】进行适配");
                //1. 设置APP包名
                whty_setPackageName(currentContext.getPackageName());
                ret = 0;
                break;
            case SDKConstant.PROVIDER_XINDAJIEAN:
                //为卡商信大捷安进行适配
                SDKLog.i(TAG + "：" + SDKUtil.getMethodName(), "正在为卡商【信大捷安】进行适配");
                //1. 传入上下文
                Utils.init(currentContext);
                ret = 0;
                break;
            case SDKConstant.PROVIDER_YAXIN:
                //为卡商亚信进行适配
                SDKLog.i(TAG + "：" + SDKUtil.getMethodName(), "正在为卡商【亚信】进行适配");
                //1. 传入context、开启log日志
                CISSSKFInit.init(currentContext, false);
                // Turns on logging in the APDU sender singleton after its library was initialised
                // with the current context.
                OMAAPDUSenderForSKF.getInstance().setLogAble(true);
                ret = 0;
                break;

            case SDKConstant.PROVIDER_CHINACORE:
                //为卡商国芯进行适配
                SDKLog.i(TAG + "：" + SDKUtil.getMethodName(), "正在为卡商【国芯】进行适配");
                //1. 设置APP_PATH，为相对路径
                String androidDataFolder = "Android/data/";
                String appPath = androidDataFolder + currentContext.getPackageName();
                SDKLog.i(TAG + "：" + SDKUtil.getMethodName(), "传入的APP_PATH=" + appPath);
                chinacore_setAPPPath(appPath);
                ret = 0;
                break;

            case SDKConstant.PROVIDER_QUANTUMSOFT:
                //为卡商国盾软Key进行适配
                SDKLog.i(TAG + "：" + SDKUtil.getMethodName(), "正在为卡商【国盾软Key】进行适配");
                //1. 设置APP包名
                String packageName = currentContext.getPackageName();
                SDKLog.i(TAG + "：" + SDKUtil.getMethodName(), "获得的APP包名：" + packageName);
                quantum_setPackageName(packageName);
                ret = 0;
                break;

            case SDKConstant.PROVIDER_CHINACORE_LARGE:
                //为卡商国芯大容量进行适配
                SDKLog.i(TAG + "：" + SDKUtil.getMethodName(), "正在为卡商【国芯大容量】进行适配");
                //1. 设置APP_PATH，为相对路径
                androidDataFolder = "Android/data/";
                // androidDataFolder and appPath are declared in the PROVIDER_CHINACORE case. Java
                // gives all cases of a switch one scope, so this case assigns them without
                // redeclaring; putting the earlier case in braces or removing it would break
                // compilation here.
                appPath = androidDataFolder + currentContext.getPackageName();
                // The returned directories are only written to the log, so they do not change the
                // path passed to the native side.
                File[] appsDir = currentContext.getExternalFilesDirs("/");
                SDKLog.i(TAG + "：" + SDKUtil.getMethodName(), "传入的APP_PATH=" + appPath + ",appsDir=" + appsDir);
                chinacore_setAPPPath(appPath);
                ret = 0;
                break;

            // Unknown codes get no adapter; the log records the code.
            default:
                SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "找不到对应的厂商代码：" + providerID);
                ret = -1;
                break;
        }

        return ret;
    }


    /**
     * @brief 组装返回到APP的JSON基础数据结构
     */
    private JSONObject makeAPPJsonBase(int ret, String msgTips) {
        // Every reply to the app starts with these two keys, result holding the code and msg the
        // text; the other reply keys are added by makeAPPJson.
        JSONObject result = new JSONObject();
        try {
            // If msgTips is null, org.json's put leaves msg out of the object rather than storing
            // a null.
            result.put("result", ret);//结果对比
            result.put("msg", msgTips);//描述
        } catch (JSONException e) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "组装返回到APP的JSON基础数据结构时出错！");
            e.printStackTrace();
        }

        return result;
    }


    /**
     * @brief 组装必要的key-value，接在基础JSON数据结构后面
     */
    private JSONObject makeAPPJson(int ret, String msgTips, String... var) {


        // Extra arguments are read as key, value, key, value; ("card_id", "C1", "iccid", "") adds
        // card_id=C1 and iccid="" to result and msg.
        JSONObject result = makeAPPJsonBase(ret, msgTips);

        // An odd count adds none of the pairs: ("a", "1", "b") returns only result and msg.
        if (var.length % 2 != 0) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "该函数调用时，必须保证key-value成对");
            return result;
        }

        for (int i = 0; i < var.length; i += 2) {
            try {
                // Values are stored as strings, so numeric values from native replies reach the
                // app as JSON strings; a null value means that key is left out.
                result.put(var[i], var[i + 1]);
            } catch (JSONException e) {
                SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "组装返回到APP的JSON数据结构时出错！");
                e.printStackTrace();
            }
        }


        return result;
    }


    /**
     * Builds a reply with code, tips and data keys, a different shape from the result/msg replies
     * sent to the app.
     */
    private JSONObject makeDEVJsonBase(int code, String tips, String data) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);//代码
            result.put("tips", tips);//描述
            result.put("data", data);//返回数据
        } catch (JSONException e) {
            SDKLog.e(TAG + ":" + SDKUtil.getMethodName(), "模拟SIM卡返回的JSON基础数据结构时出错！");
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Requires sdkStore, which QCT_Init sets only after its context and callback checks pass.
     */
    private void writeStore(String key, String value) {

        SharedPreferences.Editor editor = sdkStore.edit();
        editor.putString(key, value);
        // commit writes synchronously, so this call blocks until the preference file is written.
        editor.commit();
    }

    /**
     * Same sdkStore precondition as writeStore; defValue is returned when the key has never been
     * written.
     */
    private String readStore(String key, String defValue) {

        return sdkStore.getString(key, defValue);
    }

}

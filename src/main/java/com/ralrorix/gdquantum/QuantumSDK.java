/*
 * Wraps a quantum-key SDK taken from SDKFactory and drives it through a chain of asynchronous
 * callbacks. init stores the device identity and calls QCT_Init; the init callback starts platform
 * auth; a successful auth requests a group key id; that id opens a group session whose handler
 * encrypt and decrypt use. The callback object writes the shared fields (init and auth flags,
 * token, expiry, session handler and group key id), and the public methods read them.
 * setQuantumListener must be called before init, because the init and auth callbacks report to the
 * listener in finally blocks.
 */
package com.ralrorix.gdquantum;

import android.content.Context;
import android.util.Log;

import com.telverel.qct_sdk.CryptException;
import com.telverel.qct_sdk.ISDK;
import com.telverel.qct_sdk.ISDKCallback;
import com.telverel.qct_sdk.SDKFactory;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class QuantumSDK {
    private static final String TAG = "YX_QuantumSDK";
    private static final String APP_TYPE = "28";
    private static final int AUTHORITY_EVERYONE = 0;//此组共享权限认证参与者组（AUTHORITY_ADMIN为此组共享权限认证参与者是管理员,AUTHORITY_EVERYONE为此组共享权限认证参与者是每个人)
    /**
     * Passed as the key length argument when the group session id is requested after auth.
     */
    private static final int APP_KEY_LEN = 16;

    private QuantumListener mListener = null;

    private final Context context;
    private String imei = "";
    private String account;
    private String phoneNumber = null;


    /**
     * SDK 初始化
     */
    private boolean qctInitSuccess = false;
    /**
     * 鉴权结果
     */
    private boolean qctAuthSuccess = false;
    /**
     * SDK授权后成功后返回的token，用于个人SESSION初始化
     */
    private String token = null;
    /**
     * token认证有效期
     */
    private long authExpire = 0;
    /**
     * 发起认证请求时刻的时间戳
     */
    private long authBegin = 0;
    /**
     * 用户加解密
     */
    private String sessionHandler = null;
    /**
     * 组共享session
     */
    private String groupKeyId = null;

    /**
     * Single SDK instance created with this object; every request and the callback below go
     * through it.
     */
    private final ISDK sdk = SDKFactory.getSdk();

    /**
     * Receives SDK results as JSON strings; the handlers that parse a reply treat an integer
     * "result" of 0 as success and log "msg" otherwise.
     */
    private final ISDKCallback callback = new ISDKCallback() {
        @Override
        public void QCT_onInit(String onInitJson) {
            Log.i(TAG, "QCT_onInit:" + onInitJson);
            try {
                JSONObject dataJson = new JSONObject(onInitJson);
                // If the reply is not JSON or has no "result", the catch leaves qctInitSuccess as
                // it was and the finally still reports that value.
                int intData = dataJson.getInt("result");
                if (intData != 0) {
                    Log.e(TAG, "QCT_onInit fail:" + dataJson.getString("msg"));
                    qctInitSuccess = false;
                } else {
                    Log.i(TAG, "QCT_onInit success");
                    qctInitSuccess = true;
                    // Resetting authBegin to 0 bypasses the 10-second throttle in doPlatformAuth,
                    // so an auth request is always sent after a successful init.
                    authBegin = 0;  //第一次初始化成功后触发鉴权
                    doPlatformAuth();
                }
            } catch (JSONException e) {
                Log.e(TAG, "QCT_onInit exception:", e);
                e.printStackTrace();
            } finally {
                // Runs on success, failure and parse error alike, so the listener is told once per
                // init reply.
                mListener.onInit(qctInitSuccess);
            }
        }

        @Override
        public void QCT_onPlatformAuth(String onPlatformAuthJson) {
            Log.i(TAG, "QCT_onPlatformAuth");
            try {
                JSONObject dataJson = new JSONObject(onPlatformAuthJson);
                int intData = dataJson.getInt("result");
                if (intData != 0) {
                    qctAuthSuccess = false;
                    Log.e(TAG, "QCT_onPlatformAuth fail:" + dataJson.getString("msg"));
                } else {
                    Log.i(TAG, "QCT_onPlatformAuth success");
                    qctAuthSuccess = true;
                    token = dataJson.getString("token");
                    // valid_period is treated as seconds and added to the request time, not the
                    // reply time; for example authBegin 1,000,000 and valid_period "3600" give
                    // authExpire 1,000,000 + 3,600,000 = 4,600,000 ms.
                    authExpire = authBegin + Integer.parseInt(dataJson.getString("valid_period")) * 1000L;
                    Log.i(TAG, "QCT_onPlatformAuth valid time:" + new Date(authExpire));
                    /**
                     * 鉴权成功后，即可通过SDK申请共享密钥
                     */
                    Log.i(TAG, "QCT_InitSession");
                    // Only a successful auth reaches the group key step; the token just stored is
                    // passed with APP_KEY_LEN (16) and AUTHORITY_EVERYONE (0), and the reply
                    // arrives in QCT_onInitGroupSessionId.
                    sdk.QCT_InitGroupSessionId(token, APP_KEY_LEN, AUTHORITY_EVERYONE, null);
                }
            } catch (JSONException e) {
                Log.e(TAG, "QCT_onPlatformAuth exception:", e);
                e.printStackTrace();
            } finally {
                mListener.onPlatformAuth(qctAuthSuccess);
            }
        }

        @Override
        public void QCT_onInitSession(String onInitSessionJson) {
            Log.i(TAG, "QCT_onInitSession:" + onInitSessionJson);
            try {
                JSONObject dataJson = new JSONObject(onInitSessionJson);
                int intData = dataJson.getInt("result");
                if (intData != 0) {
                    Log.e(TAG, "QCT_onInitSession fail:" + dataJson.getString("msg"));
                } else {
                    Log.i(TAG, "QCT_onInitSession success");
                    // The group session callback may later replace this handler and destroys it if
                    // the two differ.
                    sessionHandler = dataJson.getString("session_handler");
                }
            } catch (JSONException e) {
                Log.e(TAG, "QCT_onInitSession exception:", e);
                e.printStackTrace();
            }
        }

        @Override
        public void QCT_onExecute(String onExecuteJson) {
            Log.i(TAG, "QCT_onExecute:" + onExecuteJson);
        }

        @Override
        public void QCT_onInitGroupSessionId(String onInitGroupSessionIdJson) {
            Log.i(TAG, "QCT_onInitGroupSessionId:" + onInitGroupSessionIdJson);
            try {
                JSONObject dataJson = new JSONObject(onInitGroupSessionIdJson);
                int intData = dataJson.getInt("result");
                if (intData == 0) {
                    Log.i(TAG, "QCT_onInitGroupSessionId success");
                    // Kept for getGroupKeyId, then passed with the token to open the group
                    // session, whose reply lands in QCT_onInitGroupSession.
                    groupKeyId = dataJson.getString("group_key_id");
                    Log.i(TAG, "begin init group session:");
                    sdk.QCT_InitGroupSession(token, groupKeyId);
                } else {
                    Log.e(TAG, "QCT_onInitGroupSessionId error:" + dataJson.getString("msg"));
                }
            } catch (JSONException e) {
                Log.e(TAG, "QCT_onInitGroupSessionId exception:", e);
                e.printStackTrace();
            }
        }

        @Override
        public void QCT_onInitGroupSession(String onInitGroupSessionJson) {
            Log.i(TAG, "QCT_onInitGroupSession:" + onInitGroupSessionJson);
            try {
                JSONObject dataJson = new JSONObject(onInitGroupSessionJson);
                int intData = dataJson.getInt("result");
                if (intData == 0) {
                    Log.i(TAG, "QCT_onInitGroupSession success");
                    // Overwrites any handler set by QCT_onInitSession, destroying the one it
                    // replaces. encrypt and decrypt use whichever callback arrived last.
                    String newHandler = dataJson.getString("session_handler");
                    // Destroying only a different handler keeps a handler that comes back
                    // unchanged from being destroyed and then reused.
                    if (sessionHandler != null && !sessionHandler.equals(newHandler)) {
                        sdk.QCT_DestroySession(sessionHandler);
                    }
                    sessionHandler = newHandler;
                } else {
                    Log.e(TAG, "QCT_onInitGroupSession error:" + dataJson.getString("msg"));
                }
            } catch (JSONException e) {
                Log.e(TAG, "QCT_onInitGroupSession exception:", e);
                e.printStackTrace();
            }
        }

        @Override
        public void QCT_onUpdateGroupMembers(String onUpdateGroupMembers) {
            Log.i(TAG, "QCT_onUpdateGroupMembers:" + onUpdateGroupMembers);
        }

        @Override
        public void QCT_onEvent_Plug(int event) {
            Log.i(TAG, "QCT_onEvent_Plug:" + event);
        }
    };


    /**
     * Only stores the context; nothing reaches the SDK until init or checkAuth calls doInit.
     */
    public QuantumSDK(Context aContext) {
        context = aContext;

        Log.i(TAG, "new QuantumSDK");
    }

    private void doInit() {
        // Registers the callback object so later SDK replies reach the handlers above; checkAuth
        // calls this again while init has not succeeded.
        sdk.QCT_Init(context, callback);
    }

    /**
     * Sends an auth request unless one was sent in the last 10 seconds, with authBegin 0 meaning
     * none yet. Example: authBegin 100,000 at now 105,000 tests 100,000 < 95,000, which is false,
     * so the request is skipped; at now 111,000 the test 100,000 < 101,000 passes.
     */
    private void doPlatformAuth() {
        //用户也可使用安卓系统底层接口获取手机IMEI
        //IMEI信息是必选的，需要确保为正确的IMEI
        boolean authFlag = (authBegin == 0);
        if (!authFlag) {
            //确保两次认证请求间隔时间大于10秒
            authFlag = authBegin < (System.currentTimeMillis() - 10000);
        }

        if (authFlag) {
            // The send time becomes the base for authExpire when the reply arrives.
            authBegin = System.currentTimeMillis();
            JSONObject json = new JSONObject();
            try {
                Log.i(TAG, "QCT_PlatformAuth");
                authBegin = System.currentTimeMillis();
                json.put("imei", imei);
                json.put("phone_number", phoneNumber);
                json.put("app_type", APP_TYPE);
                json.put("account", account);
                // The reply comes back through QCT_onPlatformAuth.
                sdk.QCT_PlatformAuth(json.toString());
            } catch (JSONException e) {
                Log.e(TAG, "doPlatformAuth exception:", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * SDK是否初始化成功
     *
     * @return true sdk初始化成功
     */
    public boolean isQctInitSuccess() {
        return qctInitSuccess;
    }

    /**
     * SDK鉴权是否成功
     *
     * @return true 鉴权成功
     */
    public boolean isQctAuthSuccess() {
        return qctAuthSuccess;
    }

    /**
     * SDK检查
     */
    public void checkAuth() {
        //检查SDK初始化是否完成
        if (!qctInitSuccess) {
            // Only QCT_onInit changes qctInitSuccess, so the check below reads the flag again
            // after this call.
            doInit();
        }
        //检查SDK初始化后是否完成自动鉴权
        if (qctInitSuccess) {
            long currentTime = System.currentTimeMillis();
            // Re-auths once expiry is less than 30 minutes away (1,800,000 ms). An authExpire of 0
            // means no auth has succeeded yet, so a failed first auth is retried here too.
            if (authExpire < (currentTime + 30 * 60 * 1000)) {   //提前半小时重新鉴权，安全起见可去掉此定制
                doPlatformAuth();
            }
        }
    }

    /**
     * 初始化QuantumSDK
     *
     * @param account     账户名 设备唯一标识
     * @param imei        imei码
     * @param phoneNumber 用户电话号码 可为空
     */
    public void init(String account, String imei, String phoneNumber) {
        this.account = account;
        this.imei = imei;
        this.phoneNumber = phoneNumber;
        // A null or empty phone number becomes "1" before it goes into the auth JSON; account and
        // imei are stored as given.
        if (phoneNumber == null || "".equals(phoneNumber)) {
            this.phoneNumber = "1";
        }
        Log.i(TAG, String.format("QuantumSDK init deviceSN:[%s], imei:[%s], phoneNumber:[%s]", account, imei, phoneNumber));

        doInit();
    }


    /**
     * 加密
     *
     * @param text 明文
     * @return 密文，失败时为 null
     */
    public byte[] encrypt(byte[] text) {
        // Returns null when there is no session handler, when the key remainder is zero or less
        // (always so before auth succeeds, since getKeyRemainder then returns 0), or when the SDK
        // throws CryptException.
        if (sessionHandler != null) {
            long keyRemainder = getKeyRemainder();
            if (0 >= keyRemainder) {
                Log.e(TAG, "encrypt: remainder key:" + keyRemainder);
                return null;
            }
            try {
                return sdk.QCT_Encrypt(sessionHandler, text);
            } catch (CryptException e) {
                Log.e(TAG, "QCT_Encrypt exception:", e);
                e.printStackTrace();
            }
        }

        return null;
    }

    public String getSessionHandler() {
        return sessionHandler;
    }

    public String getGroupKeyId() {
        return groupKeyId;
    }


    /**
     * 解密
     *
     * @param crypts 密文
     * @return 明文，失败时为 null
     */
    public byte[] decrypt(byte[] crypts) {
        // Same gates as encrypt: a session handler, a positive key remainder and no
        // CryptException; otherwise the result is null.
        if (sessionHandler != null) {
            long keyRemainder = getKeyRemainder();
            if (0 >= keyRemainder) {
                Log.e(TAG, "decrypt: remainder key:" + keyRemainder);
                return null;
            }
            try {
                return sdk.QCT_Decrypt(sessionHandler, crypts);
            } catch (CryptException e) {
                Log.e(TAG, "QCT_Decrypt exception:", e);
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 销毁session
     */
    public void destroySession() {
        if (sessionHandler != null) {
            sdk.QCT_DestroySession(sessionHandler);
            // Clearing the field makes encrypt and decrypt return null until a session callback
            // stores a new handler.
            sessionHandler = null;
        }
    }

    /**
     * 获取剩余有效密钥数量
     *
     * @return 剩余有效密钥数量
     */
    public long getKeyRemainder() {
        // The SDK is queried only after auth has succeeded; before that 0 is returned, which
        // encrypt and decrypt treat as no keys left.
        if (qctAuthSuccess) {
            return sdk.QCT_GetKeyRemainder();
        } else {
            return 0;
        }
    }

    /**
     * 获取消耗密钥数量
     *
     * @return 消耗密钥数量
     */
    public long getKeyConsume() {
        if (qctAuthSuccess) {
            return sdk.QCT_GetKeyConsume();
        } else {
            return 0;
        }
    }

    /**
     * 获取总共密钥数量
     *
     * @return 总共密钥数量
     */
    public long getKeyTotal() {
        if (qctAuthSuccess) {
            return sdk.QCT_GetKeyTotal();
        } else {
            return 0;
        }
    }

    public void setQuantumListener(QuantumListener listener) {
        // Read in the finally blocks of the init and auth callbacks, so set it before calling
        // init.
        mListener = listener;
    }
}

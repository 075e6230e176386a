/*
 * Exposes a quantum crypto SDK to uni-app JavaScript in two layers: QCT_ methods that forward
 * calls straight to the SDK, and a managed flow that tracks state in this module. The managed flow
 * is a chain of asynchronous steps, each started from the previous callback: init, then doInit,
 * then QCT_onInit, then doPlatformAuth, then QCT_onPlatformAuth, then QCT_InitGroupSessionId, then
 * QCT_onInitGroupSessionId, then QCT_InitGroupSession, and finally QCT_onInitGroupSession, which
 * sets sessionHandler. encrypt, decrypt and the key counters read that state, and checkAuth
 * restarts init or auth when needed. Events reach JavaScript through the single kept-alive
 * callback in mCallback, which init and QCT_Init both overwrite.
 */
package com.ralrorix.gdquantum;

import android.util.Log;

import com.telverel.qct_sdk.CryptException;
import com.telverel.qct_sdk.ExportSessionException;
import com.telverel.qct_sdk.ISDK;
import com.telverel.qct_sdk.ISDKCallback;
import com.telverel.qct_sdk.SDKFactory;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class QuantumUtil extends UniModule {
    private static final String TAG = "YX_QuantumSDK";
    /**
     * Sent as "app_type" in every platform auth request built by doPlatformAuth.
     */
    private static final String APP_TYPE = "28";
    /**
     * Passed as the authority argument when the managed flow asks the SDK for a group key id, with
     * APP_KEY_LEN as the key length.
     */
    private static final int AUTHORITY_EVERYONE = 0;
    private static final int APP_KEY_LEN = 16;

    /**
     * Identity fields set by init and copied into the auth request JSON; phoneNumber is never left
     * empty after init.
     */
    private String imei = "";
    private String phoneNumber = null;
    private String account;

    /**
     * Set only by QCT_onInit and QCT_onPlatformAuth; qctAuthSuccess also gates the key counters,
     * which report 0 while it is false.
     */
    private boolean qctInitSuccess = false;
    private boolean qctAuthSuccess = false;
    /**
     * Auth token from the last successful QCT_onPlatformAuth, reused for the group key id and
     * group session requests.
     */
    private String token = null;
    /**
     * Absolute expiry in epoch milliseconds, computed from authBegin plus the returned
     * valid_period; stays 0 until the first successful auth.
     */
    private long authExpire = 0;
    /**
     * Time the last auth request was sent, or 0 once init succeeds; doPlatformAuth uses it to skip
     * repeated requests within 10 seconds.
     */
    private long authBegin = 0;

    /**
     * Handle of the active session, or null when there is none; encrypt and decrypt return null
     * while it is null.
     */
    private String sessionHandler = null;
    private String groupKeyId = null;

    /**
     * Kept-alive JS callback used by the private callback method; null until init or QCT_Init
     * runs, and events before then are dropped.
     */
    private UniJSCallback mCallback;

    // region encryption API
    private final ISDK mSdk = SDKFactory.getSdk();

    @UniJSMethod(uiThread = false)
    public boolean isQctInitSuccess() {
        return qctInitSuccess;
    }

    @UniJSMethod(uiThread = false)
    public boolean isQctAuthSuccess() {
        return qctAuthSuccess;
    }

    @UniJSMethod(uiThread = false)
    public void init(String _account, String _imei, String _phoneNumber, UniJSCallback callback) {
        mCallback = callback;
        this.account = _account;
        this.imei =_imei;
        this.phoneNumber = _phoneNumber;
        // A null or empty phone number is stored as "1" before the auth request reads it.
        if(_phoneNumber == null || "".equals(_phoneNumber)) {
            this.phoneNumber = "1";
        }
        // Logs the arguments as passed, so an empty phone number shows as empty here even though
        // "1" is stored.
        Log.i(TAG, String.format("QuantumSDK init deviceSN:[%s], imei:[%s], phoneNumber:[%s]", _account, _imei, _phoneNumber));
        this.doInit();
    }

    @UniJSMethod(uiThread = false)
    public void checkAuth() {
        if (!this.qctInitSuccess) {
            this.doInit();
        }
        // doInit is asynchronous, so this second check passes only if init had already succeeded
        // or the SDK set the flag while QCT_Init was running.
        if (this.qctInitSuccess) {
            // authExpire stays 0 until an auth succeeds, so a failed first auth is retried here.
            // Re-auths once expiry is less than 30 minutes away.
            if (this.authExpire < System.currentTimeMillis() + 30 * 60 * 1000L) {
                this.doPlatformAuth();
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public byte[] encrypt(byte[] data) {
        if (sessionHandler != null) {
            final long keyRemainder = getKeyRemainder();
            // getKeyRemainder reports 0 while not authenticated, so this also blocks use of a
            // session handle left over from an earlier successful auth.
            if (0 >= keyRemainder) {
                Log.e(TAG, "encrypt: remainder key:" + keyRemainder);
                return null;
            }
            try {
                return mSdk.QCT_Encrypt(sessionHandler,data);
            } catch (CryptException e) {
                Log.e(TAG, "QCT_Encrypt exception:", e);
                e.printStackTrace();
            }
        }
        return null;
    }

    @UniJSMethod(uiThread = false)
    public String getSessionHandler() {
        return sessionHandler;
    }

    @UniJSMethod(uiThread = false)
    public String getGroupKeyId() {
        return groupKeyId;
    }

    @UniJSMethod(uiThread = false)
    public byte[] decrypt(byte[] data) {
        if (sessionHandler != null) {
            final long keyRemainder = getKeyRemainder();
            if (0 >= keyRemainder) {
                Log.e(TAG, "decrypt: remainder key:" + keyRemainder);
                return null;
            }
            try {
                return mSdk.QCT_Decrypt(sessionHandler, data);
            } catch (CryptException e) {
                Log.e(TAG, "QCT_Decrypt exception:", e);
                e.printStackTrace();
            }
        }
        return null;
    }

    @UniJSMethod(uiThread = false)
    public void destroySession() {
        if (sessionHandler != null) {
            mSdk.QCT_DestroySession(sessionHandler);
            sessionHandler = null;
        }
    }

    @UniJSMethod(uiThread = false)
    public long getKeyRemainder() {
        return this.qctAuthSuccess ? mSdk.QCT_GetKeyRemainder() : 0;
    }

    @UniJSMethod(uiThread = false)
    public long getKeyConsume() {
        return this.qctAuthSuccess ? mSdk.QCT_GetKeyConsume() : 0;
    }

    @UniJSMethod(uiThread = false)
    public long getKeyTotal() {
        return this.qctAuthSuccess ? mSdk.QCT_GetKeyTotal() : 0;
    }

    @UniJSMethod(uiThread = false)
    public String QCT_Init(UniJSCallback callback) {
        mCallback = callback;
        return mSdk.QCT_Init(mUniSDKInstance.getContext(),
                new ISDKCallback() {
                    @Override
                    public void QCT_onInit(String str) {
                        callback("QCT_onInit", str);
                    }

                    @Override
                    public void QCT_onPlatformAuth(String str) {
                        callback("QCT_onPlatformAuth", str);
                    }

                    @Override
                    public void QCT_onInitSession(String str) {
                        callback("QCT_onInitSession", str);
                    }

                    @Override
                    public void QCT_onExecute(String str) {
                        callback("QCT_onExecute", str);
                    }

                    @Override
                    public void QCT_onInitGroupSessionId(String str) {
                        callback("QCT_onInitGroupSessionId", str);
                    }

                    @Override
                    public void QCT_onInitGroupSession(String str) {
                        callback("QCT_onInitGroupSession", str);
                    }

                    @Override
                    public void QCT_onUpdateGroupMembers(String str) {
                        callback("QCT_onUpdateGroupMembers", str);
                    }

                    @Override
                    public void QCT_onEvent_Plug(int event) {
                        // The plug event is an int, so it is turned into a string to fit the same
                        // result field.
                        callback("QCT_onEvent_Plug", String.valueOf(event));
                    }
                });
    }

    /**
     * Wraps an event as {"method": method, "result": str}; the result stays a string, so for
     * "onInit" JS receives "{\"success\":true}" and must parse it again. invokeAndKeepAlive lets
     * the same JS callback receive later events.
     */
    private void callback(String method, String str) {
        if (mCallback != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("method", method);
                result.put("result", str);
                mCallback.invokeAndKeepAlive(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public String QCT_GetPlatformAddr() {
        return mSdk.QCT_GetPlatformAddr();
    }

    @UniJSMethod(uiThread = false)
    public void QCT_PlatformAuth(String appInfo) {
        mSdk.QCT_PlatformAuth(appInfo);
    }

    @UniJSMethod(uiThread = false)
    public void QCT_PlatformAuth(String appInfo, String pin) {
        mSdk.QCT_PlatformAuth(appInfo, pin);
    }

    @UniJSMethod(uiThread = false)
    public void QCT_InitSession(String token, String app_session_id, String peerInfo, int role, int business_type, int key_len) {
        mSdk.QCT_InitSession(token, app_session_id, peerInfo, role, business_type, key_len);
    }

    @UniJSMethod(uiThread = false)
    public void QCT_InitSession(String token, String session_key_id, String keyAuthMac) {
        mSdk.QCT_InitSession(token, session_key_id, keyAuthMac);
    }

    @UniJSMethod(uiThread = false)
    public byte[] QCT_Encrypt(String handler, byte[] data) {
        try {
            return mSdk.QCT_Encrypt(handler, data);
        } catch (CryptException e) {
            e.printStackTrace();
        }
        return null;
    }

    @UniJSMethod(uiThread = false)
    public byte[] QCT_Decrypt(String handler, byte[] data) {
        try {
            return mSdk.QCT_Decrypt(handler, data);
        } catch (CryptException e) {
            e.printStackTrace();
        }
        return null;
    }

    @UniJSMethod(uiThread = false)
    public byte[] QCT_EncryptWithWrap(String handler, String wrap_key_id, byte[] data) {
        try {
            return mSdk.QCT_EncryptWithWrap(handler, wrap_key_id, data);
        } catch (CryptException e) {
            e.printStackTrace();
        }
        return null;
    }

    @UniJSMethod(uiThread = false)
    public byte[] QCT_DecryptWithWrap(String handler, byte[] data) {
        try {
            return mSdk.QCT_DecryptWithWrap(handler, data);
        } catch (CryptException e) {
            e.printStackTrace();
        }
        return null;
    }

    @UniJSMethod(uiThread = false)
    public String QCT_DestroySession(String handler) {
        return mSdk.QCT_DestroySession(handler);
    }

    @UniJSMethod(uiThread = false)
    public void QCT_InitGroupSessionId(String token, int key_len, int authority, String members) {
        mSdk.QCT_InitGroupSessionId(token, key_len, authority, members);
    }

    @UniJSMethod(uiThread = false)
    public void QCT_UpdateGroupMembers(String token, String group_key_id, int action, String members) {
        mSdk.QCT_UpdateGroupMembers(token, group_key_id, action, members);
    }

    @UniJSMethod(uiThread = false)
    public void QCT_InitGroupSession(String token, String group_key_id) {
        mSdk.QCT_InitGroupSession(token, group_key_id);
    }

    @UniJSMethod(uiThread = false)
    public byte[] QCT_ExportSession(String handler) {
        try {
            return mSdk.QCT_ExportSession(handler);
        } catch (ExportSessionException e) {
            e.printStackTrace();
        }
        return null;
    }

    @UniJSMethod(uiThread = false)
    public long QCT_GetKeyTotal() {
        return mSdk.QCT_GetKeyTotal();
    }

    @UniJSMethod(uiThread = false)
    public long QCT_GetKeyRemainder() {
        return mSdk.QCT_GetKeyRemainder();
    }

    @UniJSMethod(uiThread = false)
    public long QCT_GetKeyConsume() {
        return mSdk.QCT_GetKeyConsume();
    }

    @UniJSMethod(uiThread = false)
    public long QCT_ChangePin(String oldPin, String newPin) {
        return mSdk.QCT_ChangePin(oldPin, newPin);
    }

    @UniJSMethod(uiThread = false)
    public long QCT_UnblockPin(String puk, String newPin) {
        return mSdk.QCT_UnblockPin(puk, newPin);
    }

    @UniJSMethod(uiThread = false)
    public String QCT_CheckStoreKey() {
        return mSdk.QCT_CheckStoreKey();
    }

    @UniJSMethod(uiThread = false)
    public void QCT_Execute(String userId, String execCmd, String execPkg) {
        mSdk.QCT_Execute(userId, execCmd, execPkg);
    }

    @UniJSMethod(uiThread = false)
    public void QCT_Release() {
        mSdk.QCT_Release();
    }

    @UniJSMethod(uiThread = false)
    public int QCT_GetQCTStatus(int iface) {
        return mSdk.QCT_GetQCTStatus(iface);
    }

    @UniJSMethod(uiThread = false)
    public String QCT_GetSDKVersion() {
        return mSdk.QCT_GetSDKVersion();
    }

    // endregion

    // region private

    // 登录验证
    @UniJSMethod(uiThread = false)
    private void doPlatformAuth() {
        // Example: a request sent at time T sets authBegin to T, so a call at T+4s returns here
        // and a call at T+12s sends again; QCT_onInit resets authBegin to 0 so the first auth
        // after init is never skipped.
        if (this.authBegin != 0 && this.authBegin >= System.currentTimeMillis() - 10 * 1000L) {
            // 正在登录验证，过10秒还未完成，就重新来过
            return;
        }
        // authBegin is the send time, and QCT_onPlatformAuth adds valid_period to it, so the
        // computed expiry never lands later than the server's start plus its period.
        this.authBegin = System.currentTimeMillis();
        JSONObject param = new JSONObject();
        try {
            Log.i(TAG, "QCT_PlatformAuth");
            this.authBegin = System.currentTimeMillis();
            param.put("imei", this.imei);
            param.put("phone_number", this.phoneNumber);
            param.put("app_type", APP_TYPE);
            param.put("account", account);
            mSdk.QCT_PlatformAuth(param.toString());
        } catch (JSONException e) {
            Log.e(TAG, "doPlatformAuth exception:", e); // 这个应该没可能
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = false)
    private void doInit() {
        mSdk.QCT_Init(this.mUniSDKInstance.getContext(), callback);
    }

    // 加密库回调
    private final ISDKCallback callback = new ISDKCallback() {
        @Override
        public void QCT_onInit(String s) {
            Log.i(TAG, "QCT_onInit:" + s);
            try {
                JSONObject result = new JSONObject(s);
                if (result.getInt("result") != 0) {
                    Log.e(TAG, "QCT_onInit fail:" + result.getString("msg"));
                    qctInitSuccess = false;
                } else {
                    Log.i(TAG, "QCT_onInit success");
                    qctInitSuccess = true;
                    // Clears the throttle so the doPlatformAuth call just below always sends.
                    authBegin = 0;
                    doPlatformAuth();
                }
            } catch (JSONException e) {
                Log.e(TAG, "QCT_onInit exception:", e);
                e.printStackTrace();
            } finally {
                // Runs even when parsing fails, in which case qctInitSuccess keeps its earlier
                // value and JS gets that.
                callback("onInit", String.format("{\"success\":%b}", qctInitSuccess));
            }
        }

        @Override
        public void QCT_onPlatformAuth(String s) {
            Log.i(TAG, "QCT_onPlatformAuth:" + s);
            try {
                JSONObject result = new JSONObject(s);
                if (result.getInt("result") != 0) {
                    qctAuthSuccess = false;
                    Log.e(TAG, "QCT_onPlatformAuth fail:" + result.getString("msg"));
                } else {
                    Log.i(TAG, "QCT_onPlatformAuth success");
                    qctAuthSuccess = true;
                    token = result.getString("token");
                    // valid_period is read as a decimal string of seconds; multiplying by 1000L
                    // keeps the sum in long. Example: authBegin 1,000,000 ms and "7200" give
                    // 1,000,000 + 7,200,000 = 8,200,000 ms.
                    authExpire = authBegin + Integer.parseInt(result.getString("valid_period")) * 1000L;
                    Log.i(TAG, "QCT_onPlatformAuth valid time:" + new Date(authExpire));

                    Log.i(TAG, "QCT_InitSession");
                    // Members are passed as null; the next step of the chain runs in
                    // QCT_onInitGroupSessionId.
                    mSdk.QCT_InitGroupSessionId(token, APP_KEY_LEN, AUTHORITY_EVERYONE, null);
                }
            } catch (JSONException e) {
                Log.e(TAG, "QCT_onPlatformAuth exception:", e);
                e.printStackTrace();
            } finally {
                callback("onPlatformAuth", String.format("{\"success\":%b}", qctAuthSuccess));
            }
        }

        @Override
        public void QCT_onInitSession(String s) {
            Log.i(TAG, "QCT_onInitSession:" + s);
            try {
                JSONObject result = new JSONObject(s);
                if (result.getInt("result") != 0) {
                    Log.e(TAG, "QCT_onInitSession fail:" + result.getString("msg"));
                } else {
                    Log.i(TAG, "QCT_onInitSession success");
                    sessionHandler = result.getString("session_handler");
                }
            } catch (JSONException e) {
                Log.e(TAG, "QCT_onInitSession exception:", e);
                e.printStackTrace();
            }
        }

        @Override
        public void QCT_onExecute(String s) {
            Log.i(TAG, "QCT_onExecute:" + s);
        }

        @Override
        public void QCT_onInitGroupSessionId(String s) {
            Log.i(TAG, "QCT_onInitGroupSessionId:" + s);
            try {
                JSONObject result = new JSONObject(s);
                if (result.getInt("result") == 0) {
                    Log.i(TAG, "QCT_onInitGroupSessionId success");
                    groupKeyId = result.getString("group_key_id");
                    Log.i(TAG, "begin init group session:");
                    mSdk.QCT_InitGroupSession(token, groupKeyId);
                } else {
                    Log.e(TAG, "QCT_onInitGroupSessionId error:" + result.getString("msg"));

                }
            } catch (JSONException e) {
                Log.e(TAG, "QCT_onInitGroupSessionId exception:", e);
                e.printStackTrace();
            }
        }

        @Override
        public void QCT_onInitGroupSession(String s) {
            Log.i(TAG, "QCT_onInitGroupSession:" + s);
            try {
                JSONObject result = new JSONObject(s);
                if (result.getInt("result") == 0) {
                    Log.i(TAG, "QCT_onInitGroupSession success");
                    // After this, encrypt and decrypt can run, as long as keys remain. The
                    // session it replaces is destroyed.
                    String newHandler = result.getString("session_handler");
                    // When the SDK returns the same handle again it is kept, so the session
                    // currently in use is not destroyed.
                    if (sessionHandler != null && !sessionHandler.equals(newHandler)) {
                        mSdk.QCT_DestroySession(sessionHandler);
                    }
                    sessionHandler = newHandler;
                } else {
                    Log.e(TAG, "QCT_onInitGroupSession error:" + result.getString("msg"));
                }
            } catch (JSONException e) {
                Log.e(TAG, "QCT_onInitGroupSession exception:", e);
                e.printStackTrace();
            }
        }

        @Override
        public void QCT_onUpdateGroupMembers(String s) {
            Log.i(TAG, "QCT_onUpdateGroupMembers:" + s);
        }

        @Override
        public void QCT_onEvent_Plug(int event) {
            Log.i(TAG, "QCT_onEvent_Plug:" + event);
        }
    };

    // endregion

}

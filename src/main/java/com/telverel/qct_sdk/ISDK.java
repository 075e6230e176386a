package com.telverel.qct_sdk;

import android.content.Context;

import java.util.HashMap;

/**
 * Only encryption, decryption and session export declare checked exceptions (CryptException,
 * ExportSessionException); every other call declares none. QCT_PlatformAuth is overloaded: one
 * form takes a token and JSON info, the other only an app auth code.
 */
public interface ISDK {

    /**
     * 进行公钥校验
     */
    String QCT_CheckStoreKey();


    /**
     * 当有新的用户接入或者用户退出时，通过调用此函数更新当前用户组;
     * @param sessionId 需要更新的用户组的sessionId，请填对应的sessionId
     * @param oldUsers 之前的用户集合，用户以数组的形式
     * @param keyNum 代表新的key index
     * @param userId 进行update操作的用户ID标识
     */
    void QCT_UpdateGroupMembers(String sessionId, String oldUsers, int keyNum, String userId);

    /**
     * 该函数可以通过事先制定的顺序来初始化用户组，开始时有用户加入就依次增加keyIndex;
     * @param sessionId 需要初始化的sessionId
     * @param consKeyindex 用户的keyIndex
     * @param consKeyNum 需要设置用户的数量
     * @param userId 唯一的用户标识
     */
    void QCT_InitGroupSessionId(String sessionId, int consKeyindex, int consKeyNum, String userId);

    /**
     * Takes the token and the group_key_id that QCT_onInitGroupSessionId reports; ISDKCallback
     * declares the matching QCT_onInitGroupSession.
     */
    void QCT_InitGroupSession(String token, String group_key_id);

    /**
     * 带包装的加密，按sessionId查找对应会话
     * @param sessionId 会话ID
     * @param userId 用户ID
     * @param originData 明文数据
     * @return 密文数据
     * @throws CryptException 加密失败
     */
    public byte[] QCT_EncryptWithWrap(String sessionId, String userId, byte[] originData) throws CryptException;

    /**
     * Counterpart of QCT_EncryptWithWrap; it takes no userId, only the sessionId and the
     * ciphertext.
     */
    public byte[] QCT_DecryptWithWrap(String sessionId, byte[] encryptData) throws CryptException;

    /**
     * 获取接口执行状态
     */
    int QCT_GetQCTStatus(int iface);

    /**
     * 获取量子密钥总量
     */
    long QCT_GetKeyTotal();

    /**
     * 获取量子密钥余量
     */
    long QCT_GetKeyRemainder();

    /**
     * 获取量子密钥消耗量
     */
    long QCT_GetKeyConsume();


    /**
     * 获取SDK版本号
     */
    String QCT_GetSDKVersion();

    /**
     * SDK初始化
     */
    String QCT_Init(Context cxt, ISDKCallback sdkCallback);

    /**
 * 向平台获取地址
 */
    String QCT_GetPlatformAddr();

    /**
     * 向平台进行链接
     *
     * @param token token串
     * @param info  关于平台的信息（JSON字符串）
     */
    void QCT_PlatformAuth(String token, String info);

    /**
     * QCT_ChangePin 用以重设PIN码
     * oldPin                原PIN码
     * newPin                新PIN码
     */
    long QCT_ChangePin(String oldPin, String newPin);

    /**
     * QCT_UnblockPin 用以将密码被锁的USBKey解锁
     * pin                解开被锁的USBKey的PIN码
     * puk                解开被锁的USBKey的PUK码
     */
    long QCT_UnblockPin(String pin, String puk);

    /**
     * 设备端与量子平台进行两端认证
     *
     * @param deviceId 设备ID
     */
    String QCT_DevAuth(String deviceId);

    /**
     * 用户端与量子平台进行两端认证
     *
     * @param appAuthCode 应用认证码
     */
    void QCT_PlatformAuth(String appAuthCode);

    /**
     * 执行IO指令
     */
    void QCT_Execute(String userId, String execCmd, String execPkg);

    /**
     * 初始化会话key
     */
    void QCT_InitSession(String token, String session_key_id, String keyAuthMac);

    /**
     * Overload of QCT_InitSession that asks for a key shared with a peer, as caller or callee.
     */
    void QCT_InitSession(String token, String app_session_id, String peerInfo, int role, int business_type, int key_len);

    /**
     * 输出会话key
     */
    byte[] QCT_ExportSession(String sessionHandler) throws ExportSessionException;

    /**
     * 使用对端会话key解开密文
     */
    byte[] QCT_Decrypt(String sessionHandler, byte[] cipher) throws CryptException;

    /**
     * 销毁会话
     */
    String QCT_DestroySession(String sessionHandler);

    /**
     * 设置参数
     */
    void QCT_SetParameter(HashMap<String, String> conf);

    /**
     * 计算消息认证码
     */
    String QCT_CalcKeyAuthMAC(String token, String session_key_id, String random);

    /**
     * 使用会话key加密
     */
    byte[] QCT_Encrypt(String sessionHandler, byte[] plain) throws CryptException;

    /**
     * 释放库
     */
    void QCT_Release();
}

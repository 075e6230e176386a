package com.telverel.qct_sdk;

public interface ISDKCallback {

    /**
     * 初始化结果回调
     * @param statusMsg 结果描述
     */
    void QCT_onInit(String statusMsg);

    /**
     * 平台认证结果回调
     * @param statusMsg 结果描述
     */
    void QCT_onPlatformAuth(String statusMsg);

    /**
     * IO指令执行结果回调
     * @param statusMsg 结果描述
     */
    void QCT_onExecute(String statusMsg);

    /**
     * 初始化会话结果回调
     * @param statusMsg 结果描述
     */
    void QCT_onInitSession(String statusMsg);

    /**
     * 根据ID初始化用户结果回调
     * @param statusMsg 结果描述
     */
    void QCT_onInitGroupSessionId(String statusMsg);

    /**
     * 初始化用户结果回调
     * @param statusMsg 结果描述
     */
    void QCT_onInitGroupSession(String statusMsg);

    /**
     * 更新用户组结果回调
     * @param statusMsg 结果描述
     */
    void QCT_onUpdateGroupMembers(String statusMsg);

    /**
     * 插拔事件监听，QCTStatus.PLUG_IN表示插卡，QCTStatus.PLUG_OUT表示拔卡
     * @param event 插拔事件类型
     */
    void QCT_onEvent_Plug(int event);
}

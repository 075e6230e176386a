package com.ralrorix.gdquantum;

/**
 * QuantumSDK calls both methods from its SDK callbacks, passing false when the result JSON cannot
 * be parsed.
 */
public interface QuantumListener {
    /**
     * qctsdk 初始化结果
     *
     * @param isSuccess true success, false fail
     */
    void onInit(boolean isSuccess);

    /**
     * qctsdk自动向KM平台鉴权结果
     *
     * @param isSuccess true success, false fail
     */
    void onPlatformAuth(boolean isSuccess);
}

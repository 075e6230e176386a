/*
 * Checks the SDK's code tables and helpers without a card. It covers the QCTStatus per-interface
 * status store, the mapping of C SDK and platform codes to APP codes, message lookups with their
 * fallbacks for unknown codes, algorithm names, and the SDKUtil JSON helpers. It also covers SM3
 * and SM2 in SMUtil and the Parcel round trip of JniApiParam.
 */
package com.telverel.qct_sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.ralvalor.multichip.param.JniApiParam;

import java.util.Arrays;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeTablesTest {

    @Test
    public void qctStatusKeepsEveryInterfaceUpToUpdateGroupMembers() {
        QCTStatus.set(QCTStatus.UpdateGroupMembers, QCTStatus.RUNNING);
        // Reading INTERFACE_COUNT gives the status just set for UpdateGroupMembers, so the table's
        // last slot is that interface.
        assertEquals(QCTStatus.RUNNING, QCTStatus.get(QCTStatus.INTERFACE_COUNT));
        assertEquals("QCT_UpdateGroupMembers", QCTStatus.getName(QCTStatus.UpdateGroupMembers));
        // An index outside the table is ignored by set. get then gives NO_ITEM and getName gives
        // the "no such QCT_XXX interface" text.
        QCTStatus.set(0x12, QCTStatus.SUCCESS);
        assertEquals(QCTStatus.NO_ITEM, QCTStatus.get(0x12));
        assertEquals("没有这个QCT_XXX接口", QCTStatus.getName(0x12));
        // Descriptions carry the code in parentheses, and so does the fallback text for an unknown
        // status such as 99.
        assertEquals("正在执行(2)", QCTStatus.getStatusDescription(QCTStatus.RUNNING));
        assertEquals("没有这个状态类型(99)", QCTStatus.getStatusDescription(99));
    }

    @Test
    public void cSdkCodesMapToAppCodes() {
        assertEquals(SDKConstant.APP.RESULT_VERIFY_PIN_FAIL, SDKConstant.CSDK.toAppResult(SDKConstant.CSDK.RET_SPM_VERIFY_ERROR));
        assertEquals(SDKConstant.APP.RESULT_SDK_NOT_INIT, SDKConstant.CSDK.toAppResult(SDKConstant.CSDK.RET_NOT_INIT));
        // Unmapped C SDK codes fall back to RESULT_UNKNOWN_ERROR.
        assertEquals(SDKConstant.APP.RESULT_UNKNOWN_ERROR, SDKConstant.CSDK.toAppResult(0x12345));
    }

    @Test
    public void platformCodesMapToAppCodes() {
        assertEquals(0, SDKConstant.CSP.toAppResult(SDKConstant.CSP.RET_OK));
        assertEquals(-24, SDKConstant.CSP.toAppResult(SDKConstant.CSP.RET_TOKEN_EXCEPTION));
        // Unmapped platform codes such as 404 give -999, a token exception gives -24, and card
        // destruction maps to RESULT_DESTROY_CARD_FINISH.
        assertEquals(-999, SDKConstant.CSP.toAppResult(404));
        assertEquals(SDKConstant.APP.RESULT_DESTROY_CARD_FINISH, SDKConstant.CSP.toAppResult(SDKConstant.CSP.RET_DESTROY_CARD));
    }

    @Test
    public void appCodesHaveMessages() {
        assertEquals("传入的参数不合法", SDKConstant.APP.getMessage(SDKConstant.APP.RESULT_PARAM_ILLEGAL));
        // Unknown APP codes get a fallback message that quotes the code, here 12345.
        assertEquals("该返回代码（12345）没有对应的信息提示", SDKConstant.APP.getMessage(12345));
    }

    @Test
    public void cardCodesHaveMessages() {
        assertEquals("SIM卡返回(" + SDKConstant.DEV.SAR_PIN_INCORRECT + ")：PIN不正确",
                SDKConstant.DEV.getResultMsg(SDKConstant.DEV.SAR_PIN_INCORRECT));
        // Card messages are prefixed with the code in parentheses; an unknown code such as 7 gets
        // the fallback text after the same prefix.
        assertEquals("SIM卡返回(7)：没有相应的错误码", SDKConstant.DEV.getResultMsg(7));
    }

    @Test
    public void algorithmsByName() {
        assertEquals(SDKConstant.ALG.SGD_SM4_CBC, SDKConstant.ALG.getAlgFromString("sm4-cbc"));
        // The lowercase name "sm4-cbc" is recognised; an unknown name gives 0.
        assertEquals(0, SDKConstant.ALG.getAlgFromString("aes"));
    }

    @Test
    public void jsonHelpersTolerateMissingKeysAndNonJson() {
        String json = "{\"result\":0,\"msg\":\"成功\"}";
        assertEquals("成功", SDKUtil.getJsonValueString(json, "msg"));
        assertNull(SDKUtil.getJsonValueString(json, "token"));
        assertNull(SDKUtil.getJsonValueString("not json", "msg"));
        // A missing int key gives -999999 and a missing string key gives null. Non-JSON text gives
        // null or false rather than throwing, and a result of 655361 is not OK.
        assertEquals(-999999, SDKUtil.getJsonValueInt(json, "total"));
        assertTrue(SDKUtil.isCJsonRetOK(json));
        assertFalse(SDKUtil.isCJsonRetOK("{\"result\":655361}"));
        assertFalse(SDKUtil.isCJsonRetOK("not json"));
        // The output is exactly 16 uppercase hex characters.
        assertTrue(SDKUtil.genRandomHex(16).matches("[0-9A-F]{16}"));
    }

    @Test
    public void sm3OfAbc() {
        // Compares against the expected SM3 digest of "abc".
        assertArrayEquals(Hex.decode("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0"),
                SMUtil.SM3("abc".getBytes()));
    }

    @Test
    public void sm2SignaturesDrawTheirOwnNonce() throws Exception {
        AsymmetricCipherKeyPair keys = SMUtil.SM2_generateKeyPair();
        // The same random text goes to both calls, yet the signatures differ, so the given random
        // does not fix the signature. Both still verify.
        String random = "3174C6FFC3C279D2422F3FC0A9F3E574674A4490FE45A5325CAF7D3EC4C8F96C";
        byte[] first = SMUtil.SM2_signature(keys.getPrivate(), "hi", random);
        byte[] second = SMUtil.SM2_signature(keys.getPrivate(), "hi", random);
        assertFalse(Arrays.equals(first, second));
        assertTrue(SMUtil.SM2_verify(keys.getPublic(), "hi", first));
        assertTrue(SMUtil.SM2_verify(keys.getPublic(), "hi", second));
    }

    @Test
    public void jniApiParamSurvivesAParcel() {
        JniApiParam param = new JniApiParam();
        param.chipType = JniApiParam.TYPE_TF;
        param.cardId = "SIM0001";
        Parcel parcel = Parcel.obtain();
        param.writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts where writing began.
        parcel.setDataPosition(0);
        JniApiParam back = JniApiParam.CREATOR.createFromParcel(parcel);
        assertEquals(JniApiParam.TYPE_TF, back.chipType);
        assertEquals("SIM0001", back.cardId);
        // A field left unset comes back null.
        assertNull(back.other);
    }
}

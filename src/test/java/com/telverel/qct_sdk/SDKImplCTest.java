/*
 * Tests SDKImplC, obtained through SDKFactory, against the stub card. Recorder queues each
 * callback's JSON by name so that a test awaits the one it triggered. The helpers follow the order
 * the SDK needs: init, platform auth for a token, a group session id, then a group session. The
 * SDK instance persists between tests, so a test that changes the PIN restores it in finally, and
 * the card-maker property is cleared after every test. The tests cover init, auth and PINs,
 * sessions by key id and with a peer, groups and member limits, encryption errors, wrapping,
 * export, destroy, key counting, release, card-maker adaptation and log rotation.
 */
package com.telverel.qct_sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDKImplCTest {
    /**
     * APP_INFO identifies the caller at platform auth; PEER is the other party in two-party
     * sessions.
     */
    private static final String APP_INFO = "{\"phone_number\":\"13800000000\",\"app_type\":28,\"account\":\"alice\"}";
    private static final String PEER = "{\"app_type\":\"28\",\"account\":\"bob\"}";

    private final ISDK sdk = SDKFactory.getSdk();
    private final Recorder callback = new Recorder();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Records each callback, so that a test awaits the one it expects. */
    static class Recorder implements ISDKCallback {
        private final Map<String, BlockingQueue<String>> events = new ConcurrentHashMap<>();

        private BlockingQueue<String> queue(String method) {
            return events.computeIfAbsent(method, m -> new LinkedBlockingQueue<>());
        }

        JSONObject await(String method) throws Exception {
            // Waits up to 10 s; a missing callback fails with its method name.
            String json = queue(method).poll(10, TimeUnit.SECONDS);
            assertNotNull(method + " never came", json);
            return new JSONObject(json);
        }

        public void QCT_onInit(String s) { queue("QCT_onInit").add(s); }
        public void QCT_onPlatformAuth(String s) { queue("QCT_onPlatformAuth").add(s); }
        public void QCT_onExecute(String s) { queue("QCT_onExecute").add(s); }
        public void QCT_onInitSession(String s) { queue("QCT_onInitSession").add(s); }
        public void QCT_onInitGroupSessionId(String s) { queue("QCT_onInitGroupSessionId").add(s); }
        public void QCT_onInitGroupSession(String s) { queue("QCT_onInitGroupSession").add(s); }
        public void QCT_onUpdateGroupMembers(String s) { queue("QCT_onUpdateGroupMembers").add(s); }
        /**
         * The plug event's int is stored as text so it shares the string queues.
         */
        public void QCT_onEvent_Plug(int event) { queue("QCT_onEvent_Plug").add(String.valueOf(event)); }
    }

    @After
    public void defaultProvider() {
        // Clears the property so a card maker chosen by initAdaptsToEachCardMaker does not carry
        // into other tests.
        System.clearProperty("qct.provider");
    }

    private JSONObject init() throws Exception {
        assertEquals(0, new JSONObject(sdk.QCT_Init(app, callback)).getInt("result"));
        return callback.await("QCT_onInit");
    }

    /**
     * The pin may be null; the tests show a null-pin auth succeeding.
     */
    private JSONObject auth(String pin) throws Exception {
        sdk.QCT_PlatformAuth(APP_INFO, pin);
        return callback.await("QCT_onPlatformAuth");
    }

    private String token() throws Exception {
        assertEquals(0, init().getInt("result"));
        JSONObject auth = auth(null);
        assertEquals(0, auth.getInt("result"));
        return auth.getString("token");
    }

    /**
     * Builds a JSON array of count members, each {"app_type":"28","app_account":"user<i>"}.
     */
    private static String members(int count) throws Exception {
        JSONArray members = new JSONArray();
        for (int i = 0; i < count; i++) {
            members.put(new JSONObject().put("app_type", "28").put("app_account", "user" + i));
        }
        return members.toString();
    }

    /**
     * Key length 16 is requested, and members may be null when authority is 0.
     */
    private String groupSession(String token, int authority, String members) throws Exception {
        sdk.QCT_InitGroupSessionId(token, 16, authority, members);
        String group = callback.await("QCT_onInitGroupSessionId").getString("group_key_id");
        sdk.QCT_InitGroupSession(token, group);
        return callback.await("QCT_onInitGroupSession").getString("session_handler");
    }

    private interface Crypt {
        byte[] run() throws CryptException;
    }

    /**
     * Returns the CryptException's code and fails the test if the call returns normally; the final
     * return is never reached after fail.
     */
    private static int cryptCode(Crypt call) {
        try {
            call.run();
        } catch (CryptException e) {
            return e.getCode();
        }
        fail("no CryptException");
        return 0;
    }

    private File logFile() {
        // One log file per week of the year: in week 7 it is QCT_log7.txt in the log folder under
        // the external files dir.
        return new File(app.getExternalFilesDir(null) + "/log", "QCT_log" + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) + ".txt");
    }

    @Test
    public void initAnswersAtOnceThenReportsTheCard() throws Exception {
        JSONObject onInit = init();
        assertEquals(0, onInit.getInt("result"));
        // card_id starts with DEV_PREFIX, and the version reads as three dot-separated numbers
        // followed by a parenthesised suffix.
        assertTrue(onInit.getString("card_id").startsWith(SDKConstant.DEV_PREFIX));
        assertEquals(QCTStatus.SUCCESS, sdk.QCT_GetQCTStatus(QCTStatus.Init));
        assertTrue(sdk.QCT_GetSDKVersion().matches("\\d+\\.\\d+\\.\\d+\\(v.+,国盾软key\\)"));
    }

    @Test
    public void platformAuthGivesATokenForItsValidity() throws Exception {
        init();
        JSONObject auth = auth(SDKConstant.PIN_USER);
        assertEquals(0, auth.getInt("result"));
        assertFalse(auth.getString("token").isEmpty());
        // valid_period is sent as a string and must parse to a positive int.
        assertTrue(Integer.parseInt(auth.getString("valid_period")) > 0);
    }

    @Test
    public void platformAuthWithAWrongPinIsRefused() throws Exception {
        init();
        // A wrong PIN gives RESULT_VERIFY_PIN_FAIL and marks PlatformAuth FAIL, yet the next auth
        // with a null pin still succeeds.
        assertEquals(SDKConstant.APP.RESULT_VERIFY_PIN_FAIL, auth("00000000").getInt("result"));
        assertEquals(QCTStatus.FAIL, sdk.QCT_GetQCTStatus(QCTStatus.PlatformAuth));
        assertEquals(0, auth(null).getInt("result"));
    }

    @Test
    public void initSessionByKeyIdChecksTheKeyAuthMac() throws Exception {
        String token = token();
        String mac = sdk.QCT_CalcKeyAuthMAC(token, "key-1", "caller random");
        // The MAC text has three comma-separated parts and is bound to its key id.
        assertEquals(3, mac.split(",").length);
        sdk.QCT_InitSession(token, "key-1", mac);
        assertEquals(0, callback.await("QCT_onInitSession").getInt("result"));

        sdk.QCT_InitSession(token, "key-2", mac);
        // Reusing key-1's MAC for key-2 gives RET_CSP_MAC_FAIL, and a forged token gives
        // RET_AUTH_TOKEN_ERROR. An empty MAC is RESULT_PARAM_ILLEGAL. The last failure leaves
        // InitSession at FAIL.
        assertEquals(SDKConstant.CSDK.RET_CSP_MAC_FAIL, callback.await("QCT_onInitSession").getInt("result"));
        sdk.QCT_InitSession("forged", "key-1", null);
        assertEquals(SDKConstant.CSDK.RET_AUTH_TOKEN_ERROR, callback.await("QCT_onInitSession").getInt("result"));
        sdk.QCT_InitSession(token, "key-1", "");
        assertEquals(SDKConstant.APP.RESULT_PARAM_ILLEGAL, callback.await("QCT_onInitSession").getInt("result"));
        assertEquals(QCTStatus.FAIL, sdk.QCT_GetQCTStatus(QCTStatus.InitSession));
    }

    @Test
    public void initSessionWithAPeerGivesBothRolesOneKey() throws Exception {
        String token = token();
        // Caller and callee opening the same app session id with the same peer get handlers whose
        // exported keys are equal.
        sdk.QCT_InitSession(token, "call-1", PEER, SDKConstant.ROLE_CALLER, 1, 16);
        JSONObject caller = callback.await("QCT_onInitSession");
        assertEquals("call-1", caller.getString("app_session_id"));
        sdk.QCT_InitSession(token, "call-1", PEER, SDKConstant.ROLE_CALLEE, 1, 16);
        JSONObject callee = callback.await("QCT_onInitSession");
        assertArrayEquals(sdk.QCT_ExportSession(caller.getString("session_handler")),
                sdk.QCT_ExportSession(callee.getString("session_handler")));

        // Role 3 is neither caller nor callee and is refused; a key length of 0 gives
        // RET_KEY_LEN_ERROR.
        sdk.QCT_InitSession(token, "call-1", PEER, 3, 1, 16);
        assertEquals(SDKConstant.APP.RESULT_ROLE_ILLEGAL, callback.await("QCT_onInitSession").getInt("result"));
        sdk.QCT_InitSession(token, "call-2", PEER, SDKConstant.ROLE_CALLER, 1, 0);
        assertEquals(SDKConstant.CSDK.RET_KEY_LEN_ERROR, callback.await("QCT_onInitSession").getInt("result"));
    }

    @Test
    public void groupOfMembersIsUpdatedAndKeyed() throws Exception {
        String token = token();
        sdk.QCT_InitGroupSessionId(token, 16, 1, members(2));
        String group = callback.await("QCT_onInitGroupSessionId").getString("group_key_id");
        // Operation 1 adds members and operation 2 removes them. The group of 2 plus carol gives
        // 3; removing user0, from members(1), gives 2.
        sdk.QCT_UpdateGroupMembers(token, group, 1, "[{\"app_type\":\"28\",\"app_account\":\"carol\"}]");
        assertEquals("3", callback.await("QCT_onUpdateGroupMembers").getString("num"));
        sdk.QCT_UpdateGroupMembers(token, group, 2, members(1));
        assertEquals("2", callback.await("QCT_onUpdateGroupMembers").getString("num"));
        assertEquals(QCTStatus.SUCCESS, sdk.QCT_GetQCTStatus(QCTStatus.UpdateGroupMembers));
        sdk.QCT_InitGroupSession(token, group);
        assertFalse(callback.await("QCT_onInitGroupSession").getString("session_handler").isEmpty());

        // An unknown group id fails with RET_GROUP_ID_NOT_EXIST and sets the interface status to
        // FAIL.
        sdk.QCT_UpdateGroupMembers(token, "no-such-group", 1, members(1));
        assertEquals(SDKConstant.CSDK.RET_GROUP_ID_NOT_EXIST, callback.await("QCT_onUpdateGroupMembers").getInt("result"));
        assertEquals(QCTStatus.FAIL, sdk.QCT_GetQCTStatus(QCTStatus.UpdateGroupMembers));
    }

    @Test
    public void groupMemberCountsHaveTheirLimits() throws Exception {
        String token = token();
        // 101 members are refused and 100 are accepted. Adding 21 more to that group of 100 is
        // refused as well.
        sdk.QCT_InitGroupSessionId(token, 16, 1, members(101));
        assertEquals(SDKConstant.APP.RESULT_MEMBER_COUNT_EXCEED, callback.await("QCT_onInitGroupSessionId").getInt("result"));
        sdk.QCT_InitGroupSessionId(token, 16, 1, members(100));
        String group = callback.await("QCT_onInitGroupSessionId").getString("group_key_id");
        sdk.QCT_UpdateGroupMembers(token, group, 1, members(21));
        assertEquals(SDKConstant.APP.RESULT_MEMBER_COUNT_EXCEED, callback.await("QCT_onUpdateGroupMembers").getInt("result"));
    }

    @Test
    public void encryptThenDecryptGivesThePlainTextBack() throws Exception {
        String handler = groupSession(token(), 0, null);
        byte[] plain = "量子加密 message".getBytes("UTF-8");
        byte[] cipher = sdk.QCT_Encrypt(handler, plain);
        // ISO-8859-1 maps every byte to one character, so this checks that the ASCII word does not
        // appear in the cipher bytes.
        assertFalse(new String(cipher, "ISO-8859-1").contains("message"));
        assertArrayEquals(plain, sdk.QCT_Decrypt(handler, cipher));

        // An empty handler gives RESULT_SESSION_HANDLER_INVALID and an empty cipher gives
        // RESULT_PARAM_ILLEGAL. Flipping the low bit of the last cipher byte makes decryption fail
        // with RESULT_CRYPT_FUNC_ERROR.
        assertEquals(SDKConstant.APP.RESULT_SESSION_HANDLER_INVALID, cryptCode(() -> sdk.QCT_Encrypt("", plain)));
        assertEquals(SDKConstant.APP.RESULT_PARAM_ILLEGAL, cryptCode(() -> sdk.QCT_Decrypt(handler, new byte[0])));
        cipher[cipher.length - 1] ^= 1;
        assertEquals(SDKConstant.APP.RESULT_CRYPT_FUNC_ERROR, cryptCode(() -> sdk.QCT_Decrypt(handler, cipher)));
    }

    @Test
    public void wrappedCipherDecryptsWithTheHandlerAlone() throws Exception {
        String handler = groupSession(token(), 0, null);
        byte[] plain = "wrapped".getBytes();
        // The second argument is a Base64 text. Decrypting the wrapped cipher needs only the
        // handler, and its output differs from plain QCT_Encrypt.
        byte[] cipher = sdk.QCT_EncryptWithWrap(handler, "cGVlciBwdWJsaWMga2V5", plain);
        assertArrayEquals(plain, sdk.QCT_DecryptWithWrap(handler, cipher));
        assertFalse(java.util.Arrays.equals(sdk.QCT_Encrypt(handler, plain), cipher));
    }

    @Test
    public void exportSessionGivesTheKeyOfTheHandler() throws Exception {
        String handler = groupSession(token(), 0, null);
        // The exported key is 16 bytes, the length requested when the group id was created. An
        // unknown handler throws ExportSessionException with RET_SESSION_KEY_NOT_EXIST.
        assertEquals(16, sdk.QCT_ExportSession(handler).length);
        try {
            sdk.QCT_ExportSession("unknown");
            fail("exported an unknown handler");
        } catch (ExportSessionException e) {
            assertEquals(SDKConstant.CSDK.RET_SESSION_KEY_NOT_EXIST, e.getCode());
        }
    }

    @Test
    public void destroyedSessionIsGone() throws Exception {
        String handler = groupSession(token(), 0, null);
        assertEquals(0, new JSONObject(sdk.QCT_DestroySession(handler)).getInt("result"));
        // A second destroy gives RET_SESSION_KEY_NOT_EXIST. Encrypting with the destroyed handler
        // then gives RESULT_CRYPT_FUNC_ERROR, not the invalid-handler code that an empty handler
        // gives.
        assertEquals(SDKConstant.CSDK.RET_SESSION_KEY_NOT_EXIST, new JSONObject(sdk.QCT_DestroySession(handler)).getInt("result"));
        assertEquals(SDKConstant.APP.RESULT_CRYPT_FUNC_ERROR, cryptCode(() -> sdk.QCT_Encrypt(handler, new byte[]{1})));
    }

    @Test
    public void keyCountsMoveWithUse() throws Exception {
        String token = token();
        long consumed = sdk.QCT_GetKeyConsume();
        groupSession(token, 0, null);
        // One 16-byte group session consumes 16. For example, with total 1000 and 100 consumed
        // before, the remainder is 1000 − 100 − 16 = 884.
        assertEquals(consumed + 16, sdk.QCT_GetKeyConsume());
        assertEquals(sdk.QCT_GetKeyTotal() - consumed - 16, sdk.QCT_GetKeyRemainder());
    }

    @Test
    public void changedPinIsTheOneAuthChecks() throws Exception {
        init();
        // A wrong old PIN gives RET_SPM_CHANGE_PIN_FAILED and changes nothing; the right one
        // switches the PIN that auth checks.
        assertEquals(SDKConstant.CSDK.RET_SPM_CHANGE_PIN_FAILED, sdk.QCT_ChangePin("00000000", "87654321"));
        assertEquals(0, sdk.QCT_ChangePin(SDKConstant.PIN_USER, "87654321"));
        try {
            assertEquals(0, auth("87654321").getInt("result"));
            assertEquals(SDKConstant.APP.RESULT_VERIFY_PIN_FAIL, auth(SDKConstant.PIN_USER).getInt("result"));
        } finally {
            // Restores PIN_USER because the SDK instance keeps the changed PIN for the tests that
            // follow.
            assertEquals(0, sdk.QCT_ChangePin("87654321", SDKConstant.PIN_USER));
        }
    }

    @Test
    public void executeIsForbidden() throws Exception {
        init();
        sdk.QCT_Execute("alice", "ls", "pkg");
        // The call is refused with RESULT_OPERATION_FORBID, and Execute's status is FAIL.
        assertEquals(SDKConstant.APP.RESULT_OPERATION_FORBID, callback.await("QCT_onExecute").getInt("result"));
        assertEquals(QCTStatus.FAIL, sdk.QCT_GetQCTStatus(QCTStatus.Execute));
    }

    @Test
    public void releasedSdkMustBeInitialisedAgain() throws Exception {
        String token = token();
        sdk.QCT_Release();
        // After release the key total reads -1 and auth gives RESULT_SDK_NOT_INIT. A new init does
        // not revive the old token, which then fails with RET_AUTH_TOKEN_ERROR.
        assertEquals(-1, sdk.QCT_GetKeyTotal());
        assertEquals(SDKConstant.APP.RESULT_SDK_NOT_INIT, auth(null).getInt("result"));
        init();
        sdk.QCT_InitGroupSessionId(token, 16, 0, null);
        assertEquals(SDKConstant.CSDK.RET_AUTH_TOKEN_ERROR, callback.await("QCT_onInitGroupSessionId").getInt("result"));
    }

    @Test
    public void initAdaptsToEachCardMaker() throws Exception {
        // Pairs each provider code with the maker name that the adaptation log line must contain.
        // Code 4 has no maker, yet init still succeeds and logs that the code was not found.
        String[][] makers = {{"1", "武汉天喻"}, {"2", "信大捷安"}, {"3", "亚信"}, {"5", "国芯"}, {"6", "国盾软Key"}, {"7", "国芯大容量"}};
        for (String[] maker : makers) {
            System.setProperty("qct.provider", maker[0]);
            assertEquals(0, init().getInt("result"));
            assertTrue(maker[1], new String(Files.readAllBytes(logFile().toPath()), "UTF-8")
                    .contains("正在为卡商【" + maker[1] + "】进行适配"));
        }
        System.setProperty("qct.provider", "4");
        assertEquals(0, init().getInt("result"));
        assertTrue(new String(Files.readAllBytes(logFile().toPath()), "UTF-8").contains("找不到对应的厂商代码：4"));
    }

    @Test
    public void logKeepsTheNewestFilesUnderTheirSizeLimit() throws Exception {
        File dir = new File(app.getExternalFilesDir(null), "log");
        dir.mkdirs();
        File oversized = new File(dir, "QCT_log_big.txt");
        try (RandomAccessFile file = new RandomAccessFile(oversized, "rw")) {
            // 1 GiB + 1 byte is over the size limit, so init deletes this file and logs its name.
            file.setLength(1024L * 1024 * 1024 + 1);
        }
        File older = new File(dir, "QCT_log_older.txt");
        File old = new File(dir, "QCT_log_old.txt");
        assertTrue(older.createNewFile() && old.createNewFile());
        // Of the two empty files, the one with the earlier modification time is removed during
        // init and the later one is kept.
        assertTrue(older.setLastModified(1000000L) && old.setLastModified(2000000L));

        init();
        assertFalse(oversized.exists());
        assertFalse(older.exists());
        assertTrue(old.exists());
        String log = new String(Files.readAllBytes(logFile().toPath()), "UTF-8");
        assertTrue(log.contains("QCT_log_big.txt大小超过"));
        // The log also records the init itself.
        assertNotEquals(-1, log.indexOf("初始化"));
    }
}

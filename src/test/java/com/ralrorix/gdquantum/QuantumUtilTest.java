/*
 * Tests the uni-app module QuantumUtil through a fake page. Every result reaches the page as a
 * JSON object with "method" and "result", where result is itself a JSON string. Page queues these
 * by method. invoke behaves as a one-shot callback: after it, further events are dropped, while
 * invokeAndKeepAlive leaves the callback open. The tests cover the init chain, the QCT_
 * pass-through calls and their forwarded callbacks, re-auth near token expiry, refusal before a
 * session, and a failing auth.
 */
package com.ralrorix.gdquantum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuantumUtilTest {
    private static final String SUCCESS = "{\"success\":true}";

    private final QuantumUtil module = new QuantumUtil();
    private final Page page = new Page();

    {
        // The instance initializer runs for each test, so every fresh module gets its
        // UniSDKInstance before any call.
        module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
    }

    /** The page's callback: what the module hands it, by method, until invoke releases it. */
    static class Page implements UniJSCallback {
        private final Map<String, BlockingQueue<JSONObject>> events = new ConcurrentHashMap<>();
        /**
         * volatile because the module calls back from the SDK's threads while the test thread
         * reads the queues.
         */
        private volatile boolean released;

        private BlockingQueue<JSONObject> queue(String method) {
            return events.computeIfAbsent(method, m -> new LinkedBlockingQueue<>());
        }

        @Override
        public void invoke(Object data) {
            // Records the event as invokeAndKeepAlive does, then closes the callback, so any later
            // event is ignored.
            invokeAndKeepAlive(data);
            released = true;
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            if (released) {
                return;
            }
            try {
                // Events are keyed by their "method" field. A missing field becomes an
                // AssertionError instead of a silently lost event.
                queue(((JSONObject) data).getString("method")).add((JSONObject) data);
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }

        JSONObject await(String method) throws Exception {
            JSONObject event = queue(method).poll(10, TimeUnit.SECONDS);
            assertNotNull(method + " never reached the page", event);
            return event;
        }
    }

    private String sessionAfterInit() throws Exception {
        module.init("device-2", "860000000000002", "13800000000", page);
        // The exact text shows the nesting: result is an escaped JSON string inside the outer
        // object.
        assertEquals("{\"method\":\"onInit\",\"result\":\"{\\\"success\\\":true}\"}", page.await("onInit").toString());
        assertEquals(SUCCESS, page.await("onPlatformAuth").getString("result"));
        return sessionOtherThan(null);
    }

    /** The chain after auth runs on the SDK's threads: waits for the session it opens. */
    private String sessionOtherThan(String old) throws InterruptedException {
        // Waits until the handler differs from old. With null it waits for the first session; with
        // a session it waits for the one opened after re-auth. It gives up after 10 s.
        for (int i = 0; i < 200 && Objects.equals(module.getSessionHandler(), old); i++) {
            Thread.sleep(50);
        }
        return module.getSessionHandler();
    }

    @Test
    public void initReportsToThePageAndOpensTheGroupSession() throws Exception {
        assertNotNull(sessionAfterInit());
        byte[] cipher = module.encrypt("hello".getBytes());
        assertArrayEquals("hello".getBytes(), module.decrypt(cipher));
        assertTrue(module.getKeyConsume() > 0);
        assertEquals(module.getKeyTotal() - module.getKeyConsume(), module.getKeyRemainder());
    }

    @Test
    public void qctCallsPassThroughAndForwardEveryCallback() throws Exception {
        // QCT_Init answers at once with a JSON result of 0; the card report follows later on
        // QCT_onInit.
        assertEquals(0, new JSONObject(module.QCT_Init(page)).getInt("result"));
        JSONObject onInit = new JSONObject(page.await("QCT_onInit").getString("result"));
        assertTrue(onInit.getString("card_id").startsWith("SIM"));
        // Each step takes its input from the previous callback: token, then group_key_id, then
        // session_handler.
        module.QCT_PlatformAuth("{\"phone_number\":\"13800000000\",\"app_type\":28,\"account\":\"alice\"}");
        String token = new JSONObject(page.await("QCT_onPlatformAuth").getString("result")).getString("token");
        module.QCT_InitGroupSessionId(token, 16, 0, null);
        String group = new JSONObject(page.await("QCT_onInitGroupSessionId").getString("result")).getString("group_key_id");
        module.QCT_InitGroupSession(token, group);
        String handler = new JSONObject(page.await("QCT_onInitGroupSession").getString("result")).getString("session_handler");

        byte[] cipher = module.QCT_Encrypt(handler, "hello".getBytes());
        assertArrayEquals("hello".getBytes(), module.QCT_Decrypt(handler, cipher));
        // An empty handler gives null here rather than an exception.
        assertNull(module.QCT_Decrypt("", cipher));
    }

    @Test
    public void checkAuthNearExpiryAuthenticatesAgain() throws Exception {
        String session = sessionAfterInit();
        long now = System.currentTimeMillis();
        set("authExpire", now + 10 * 60 * 1000L);
        set("authBegin", now - 11 * 1000L);
        module.checkAuth();
        assertEquals(SUCCESS, page.await("onPlatformAuth").getString("result"));
        assertNotEquals(session, sessionOtherThan(session));
    }

    /**
     * These timing fields are private longs, reached by reflection.
     */
    private void set(String name, long value) throws Exception {
        Field field = QuantumUtil.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setLong(module, value);
    }

    @Test
    public void nothingIsEncryptedBeforeASession() {
        assertNull(module.encrypt("hello".getBytes()));
    }

    @Test
    public void emptyAccountFailsPlatformAuth() throws Exception {
        // An empty account still initialises; only the platform auth fails. checkAuth repeats that
        // failure once authBegin is old enough.
        module.init("", "860000000000002", null, page);
        assertEquals(SUCCESS, page.await("onInit").getString("result"));
        assertEquals("{\"success\":false}", page.await("onPlatformAuth").getString("result"));

        set("authBegin", System.currentTimeMillis() - 11 * 1000L);
        module.checkAuth();
        assertEquals("{\"success\":false}", page.await("onPlatformAuth").getString("result"));
    }
}

/*
 * Tests QuantumSDK through its listener. onInit and onPlatformAuth results land in separate
 * blocking queues, and next waits up to 10 s for each. JUnit makes a new instance per test, so
 * every test starts with a fresh QuantumSDK and empty queues. The tests cover the init, auth and
 * group-session chain, refusal before a session, checkAuth starting init, and a failing auth that
 * checkAuth retries.
 */
package com.ralrorix.gdquantum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuantumSDKTest {
    private final BlockingQueue<Boolean> inits = new LinkedBlockingQueue<>();
    private final BlockingQueue<Boolean> auths = new LinkedBlockingQueue<>();
    private final QuantumSDK quantum = new QuantumSDK(RuntimeEnvironment.getApplication());

    {
        quantum.setQuantumListener(new QuantumListener() {
            @Override
            public void onInit(boolean isSuccess) {
                inits.add(isSuccess);
            }

            @Override
            public void onPlatformAuth(boolean isSuccess) {
                auths.add(isSuccess);
            }
        });
    }

    /**
     * poll returns null after the timeout; the assertion turns that into a clear failure instead
     * of an unboxing error.
     */
    private static boolean next(BlockingQueue<Boolean> events) throws InterruptedException {
        Boolean event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("the listener heard nothing", event);
        return event;
    }

    /**
     * The session handler is set later on the SDK's threads, so this polls for up to 200 × 50 ms =
     * 10 s.
     */
    private String sessionHandler() throws InterruptedException {
        for (int i = 0; i < 200 && quantum.getSessionHandler() == null; i++) {
            Thread.sleep(50);
        }
        return quantum.getSessionHandler();
    }

    @Test
    public void initAuthenticatesAndOpensTheGroupSession() throws Exception {
        assertEquals(0, quantum.getKeyTotal());
        quantum.init("device-1", "860000000000001", null);
        assertTrue(next(inits));
        assertTrue(next(auths));
        assertNotNull(sessionHandler());
        assertNotNull(quantum.getGroupKeyId());

        byte[] cipher = quantum.encrypt("hello".getBytes());
        assertArrayEquals("hello".getBytes(), quantum.decrypt(cipher));
        assertTrue(quantum.getKeyConsume() > 0);
        // The counters stay consistent: remainder = total − consumed.
        assertEquals(quantum.getKeyTotal() - quantum.getKeyConsume(), quantum.getKeyRemainder());

        quantum.destroySession();
        // Once the session is destroyed, encrypt returns null again, as it did before any session
        // existed.
        assertNull(quantum.encrypt("hello".getBytes()));
    }

    @Test
    public void nothingIsEncryptedBeforeASession() {
        assertNull(quantum.encrypt("hello".getBytes()));
        // Without a session the key counters read 0 rather than failing.
        assertEquals(0, quantum.getKeyConsume());
        assertEquals(0, quantum.getKeyRemainder());
    }

    @Test
    public void checkAuthInitialisesWhenInitHasNotSucceeded() throws Exception {
        // checkAuth before any successful init starts init, which shows up as an onInit event.
        quantum.checkAuth();
        assertTrue(next(inits));
    }

    @Test
    public void emptyAccountFailsPlatformAuth() throws Exception {
        quantum.init("", "860000000000001", "13800000000");
        assertTrue(next(inits));
        assertFalse(next(auths));
        assertFalse(quantum.isQctAuthSuccess());

        Field authBegin = QuantumSDK.class.getDeclaredField("authBegin");
        authBegin.setAccessible(true);
        // authBegin is moved 11 s into the past by reflection. checkAuth then reports a fresh auth
        // attempt, which fails again for the empty account.
        authBegin.setLong(quantum, System.currentTimeMillis() - 11 * 1000L);
        quantum.checkAuth();
        assertFalse(next(auths));
    }
}

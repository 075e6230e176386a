/*
 * Tests the static QuantumUtils API against the stub card under Robolectric. Before each test the
 * provider is started so that QuantumProvider.context is set, since loadKey refuses to work
 * without it. The session helper runs the order the key needs: loadKey, open, connDevice on the
 * first listed device, then getSession. The tests cover config loading and its refusals, signing,
 * key import, work-key derivation, the SM4 big-data round trip, closing, output-length sizing and
 * the hex and Base64 helpers.
 */
package com.peltedor.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QuantumUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startProvider() {
        // Re-runs onCreate, which sets the static context again. Without it, a test that nulls the
        // context would leave it null for the tests that follow.
        Robolectric.setupContentProvider(QuantumProvider.class);
    }

    private static String session() {
        // Each step returns 0 on success; a failure stops the test here rather than inside the
        // test body.
        assertEquals(0, QuantumUtils.loadKey(null));
        assertEquals(0, QuantumUtils.open());
        assertEquals(0, QuantumUtils.connDevice(QuantumUtils.listDevices().split(",")[0]));
        return QuantumUtils.getSession();
    }

    @Test
    public void loadKeyCopiesTheDefaultConfigFromTheAssets() throws Exception {
        // The default config lands at config/skfapi.cfg under the external cache dir, as a
        // byte-for-byte copy of the asset.
        File copy = new File(QuantumProvider.context.getExternalCacheDir(), "config/skfapi.cfg");
        assertEquals(0, QuantumUtils.loadKey(null));
        try (InputStream asset = QuantumProvider.context.getAssets().open("skfapi.cfg")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        // An empty path is treated like null and also loads the default config.
        assertEquals(0, QuantumUtils.loadKey(""));
    }

    @Test
    public void loadKeyTakesAnExplicitConfig() throws Exception {
        File config = folder.newFile("other.cfg");
        // One device per "device=" line. listDevices returns them in file order, comma-joined:
        // "KEY-A,KEY-B".
        Files.write(config.toPath(), "device=KEY-A\ndevice=KEY-B\n".getBytes());
        assertEquals(0, QuantumUtils.loadKey(config.getPath()));
        assertEquals(0, QuantumUtils.open());
        assertEquals("KEY-A,KEY-B", QuantumUtils.listDevices());
    }

    @Test
    public void loadKeyRefusesAMissingFileOrContext() {
        // Distinct codes: -3 for a config file that does not exist, -1 when the provider context
        // is missing.
        assertEquals(-3, QuantumUtils.loadKey(new File(folder.getRoot(), "missing.cfg").getPath()));
        QuantumProvider.context = null;
        assertEquals(-1, QuantumUtils.loadKey(null));
    }

    @Test
    public void connectionGivesASession() {
        String session = session();
        assertNotNull(session);
        // The debug text reports the current session as "session=<id>".
        assertTrue(QuantumUtils.getDebugInfo().contains("session=" + session));
    }

    @Test
    public void unlistedDeviceIsRefusedAndLogErrorSaysWhy() {
        session();
        assertNotEquals(0, QuantumUtils.connDevice("NO-SUCH-KEY"));
        // connDevice only gives a nonzero code; the reason, that the device is not in the list, is
        // read afterwards from logError.
        assertTrue(QuantumUtils.logError().contains("设备不在列表中"));
    }

    @Test
    public void signatureVerifiesOnlyForItsMessage() {
        String session = session();
        String publicKey = QuantumUtils.getSignPubKey(session);
        byte[] sign = new byte[64];
        // verifySign returns 0 for the signed message and nonzero once a single letter changes.
        assertEquals(64, QuantumUtils.signData(session, "message", sign));
        assertEquals(0, QuantumUtils.verifySign(publicKey, "message", sign));
        assertNotEquals(0, QuantumUtils.verifySign(publicKey, "massage", sign));
    }

    @Test
    public void importedKeysAreKept() {
        String session = session();
        assertEquals(0, QuantumUtils.setEncryptKeyPair(session, "PUB-1", "PRIV-1", "pwd"));
        assertEquals("PUB-1", QuantumUtils.getEncryptPubKey(session));
        // setUsbKey replaces the public key set by setEncryptKeyPair, so the getter returns the
        // newest one. An unknown session gives null.
        assertEquals(0, QuantumUtils.setUsbKey(session, "PUB-2", "PRIV-2", "EKA", "EKB"));
        assertEquals("PUB-2", QuantumUtils.getEncryptPubKey(session));
        assertEquals(0, QuantumUtils.setSymmKey(session, "SYMM"));
        assertEquals(0, QuantumUtils.prepSymmKey("PUB-2"));
        assertNull(QuantumUtils.getEncryptPubKey("not-a-session"));
    }

    @Test
    public void sameHalvesGiveTheSameWorkKey() {
        String session = session();
        byte[] wka = new byte[16], wkb = new byte[16], wk = new byte[16], again = new byte[16];
        // genWK fills the two 16-byte halves. getWK run twice on the same halves must give equal
        // keys, and a key that is not all zeros.
        assertEquals(0, QuantumUtils.genWK(session, wka, wkb));
        assertEquals(0, QuantumUtils.getWK(session, wka, wkb, wk));
        assertEquals(0, QuantumUtils.getWK(session, wka, wkb, again));
        assertArrayEquals(wk, again);
        assertFalse(java.util.Arrays.equals(wk, new byte[16]));
    }

    @Test
    public void bigDataDecryptsWithItsKeyOnly() {
        String session = session();
        Map encrypted = QuantumUtils.SM4EncryptBigData(session, "big data, 42!");
        String cipher = (String) encrypted.get("data");
        // "length" is the length of the cipher string, and the cipher does not show the plain
        // text.
        assertEquals(cipher.length(), encrypted.get("length"));
        assertFalse(cipher.contains("big data"));
        Map decrypted = QuantumUtils.SM4DecryptBigData(session, cipher, (String) encrypted.get("key"));
        assertEquals("big data, 42!", decrypted.get("data"));

        // Multibyte characters and an emoji survive the round trip unchanged.
        Map chinese = QuantumUtils.SM4EncryptBigData(session, "九点见, meet 🙂");
        assertEquals("九点见, meet 🙂", QuantumUtils.SM4DecryptBigData(session, (String) chinese.get("data"), (String) chinese.get("key")).get("data"));

        String otherKey = (String) QuantumUtils.SM4EncryptBigData(session, "x").get("key");
        // A key from another encryption gives a negative "length" rather than wrong text.
        assertTrue((Integer) QuantumUtils.SM4DecryptBigData(session, cipher, otherKey).get("length") < 0);
    }

    @Test
    public void closedKeyHasNoSession() {
        session();
        assertEquals(0, QuantumUtils.close());
        assertNull(QuantumUtils.getSession());
        // After close, getSession is null and the debug text shows "opened=0".
        assertTrue(QuantumUtils.getDebugInfo().contains("opened=0"));
    }

    @Test
    public void encryptOutLengthRoundsUpToBlocksAndAddsOneOffArm64() {
        String[] abis = Build.SUPPORTED_ABIS;
        try {
            // SUPPORTED_ABIS is a static field on Build, so it is swapped by reflection and
            // restored in finally to keep later tests unaffected. On arm64, 14 gives 32 and 15
            // gives 64. Off arm64 the same 14 gives 33, one more.
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a"});
            assertEquals(32, QuantumUtils.calcEncryptOutLength(14));
            assertEquals(64, QuantumUtils.calcEncryptOutLength(15));
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86_64", "x86"});
            assertEquals(33, QuantumUtils.calcEncryptOutLength(14));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", abis);
        }
    }

    @Test
    public void hexRoundTrip() {
        // String2Hex gives uppercase hex of the text's bytes, so "Hi\n" becomes 48 69 0A.
        // Hex2String takes the hex back as bytes.
        assertEquals("48690A", QuantumUtils.String2Hex("Hi\n"));
        assertEquals("量子 key", QuantumUtils.Hex2String(QuantumUtils.String2Hex("量子 key").getBytes()));
    }

    @Test
    public void base64RoundTrip() {
        // The encoded text ends with a line feed, so the expected value includes it.
        assertEquals("SGk=\n", QuantumUtils.Base64Encode("Hi"));
        assertEquals("量子 key", QuantumUtils.Base64Decode(QuantumUtils.Base64Encode("量子 key")));
    }
}

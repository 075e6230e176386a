/*
 * Runs the three host paths one after another in a single Robolectric test, all in one process.
 * The provider is started first so that QuantumProvider.context holds the application context
 * before any QuantumUtils call. The Android app path reports through a QuantumListener and the
 * uni-app path through a page callback lambda. Both may print after later lines, because init
 * returns before the SDK's threads finish, which is also why both poll for the session handler.
 * The Weex path is a chain of synchronous static calls in which each step feeds the next.
 */
import android.app.Application;

import com.peltedor.android.QuantumProvider;
import com.peltedor.android.QuantumUtils;
import com.ralrorix.gdquantum.QuantumListener;
import com.ralrorix.gdquantum.QuantumSDK;
import com.ralrorix.gdquantum.QuantumUtil;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Supplier;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the hosts' part and no more: an Android app using QuantumSDK, a uni-app page calling
 * QuantumUtil and a Weex page calling QuantumUtils, under Robolectric against the stand-ins in
 * stubs/. It prints what comes back. Run it with
 * mvn -B -q -Pexample test -Dmessage="..." [-Daccount=...] [-Dphone=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private static final String IMEI = "860000000000001";

    /**
     * Must be set. Both object paths call message.getBytes, which throws NullPointerException when
     * the property is absent. account and phone may stay null; they go to init as they stand.
     */
    private final String message = System.getProperty("message");
    private final String account = System.getProperty("account");
    private final String phone = System.getProperty("phone");

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android starts the manifest's provider with the app; Robolectric does it when asked.
        Robolectric.setupContentProvider(QuantumProvider.class);
        System.out.println("message: " + message);
        asAndroidApp(app);
        asUniAppPage(app);
        asWeexPage();
    }

    private void asAndroidApp(Application app) throws Exception {
        System.out.println("== Android app, QuantumSDK");
        QuantumSDK quantum = new QuantumSDK(app);
        quantum.setQuantumListener(new QuantumListener() {
            @Override
            public void onInit(boolean isSuccess) {
                System.out.println("onInit: " + isSuccess);
            }

            @Override
            public void onPlatformAuth(boolean isSuccess) {
                System.out.println("onPlatformAuth: " + isSuccess);
            }
        });
        // Returns at once; onInit and onPlatformAuth are printed whenever the SDK's threads report
        // them.
        quantum.init(account, IMEI, phone);
        System.out.println("session handler: " + await(quantum::getSessionHandler));
        // encrypt gives null when no session was opened in time, and the prints below guard for a
        // null cipher and a null plain text.
        byte[] cipher = quantum.encrypt(message.getBytes(StandardCharsets.UTF_8));
        System.out.println("cipher: " + (cipher == null ? null : Hex.toHexString(cipher)));
        byte[] plain = quantum.decrypt(cipher);
        System.out.println("decrypted: " + (plain == null ? null : new String(plain, StandardCharsets.UTF_8)));
        System.out.println("keys: total " + quantum.getKeyTotal() + ", remainder " + quantum.getKeyRemainder()
                + ", consumed " + quantum.getKeyConsume());
    }

    private void asUniAppPage(Application app) throws Exception {
        System.out.println("== uni-app page, QuantumUtil");
        QuantumUtil module = new QuantumUtil();
        // Set before init, as a uni-app host does before calling into a module.
        module.mUniSDKInstance = new UniSDKInstance(app);
        module.init(account, IMEI, phone, data -> System.out.println("page callback: " + data));
        System.out.println("session handler: " + await(module::getSessionHandler));
        byte[] cipher = module.encrypt(message.getBytes(StandardCharsets.UTF_8));
        System.out.println("cipher: " + (cipher == null ? null : Hex.toHexString(cipher)));
        byte[] plain = module.decrypt(cipher);
        System.out.println("decrypted: " + (plain == null ? null : new String(plain, StandardCharsets.UTF_8)));
    }

    private void asWeexPage() {
        System.out.println("== Weex page, QuantumUtils");
        // A null path takes the default config, which the tests show is copied from the app's
        // assets.
        System.out.println("loadKey: " + QuantumUtils.loadKey(null));
        System.out.println("open: " + QuantumUtils.open());
        String devices = QuantumUtils.listDevices();
        System.out.println("listDevices: " + devices);
        // listDevices joins device names with commas, and only the first is connected; a null list
        // passes null on.
        System.out.println("connDevice: " + QuantumUtils.connDevice(devices == null ? null : devices.split(",")[0]));
        String session = QuantumUtils.getSession();
        System.out.println("getSession: " + session);
        // signData fills this buffer. The tests show it returns 64, the signature length, and the
        // same buffer is then handed to verifySign.
        byte[] sign = new byte[64];
        System.out.println("signData: " + QuantumUtils.signData(session, message, sign));
        System.out.println("verifySign: " + QuantumUtils.verifySign(QuantumUtils.getSignPubKey(session), message, sign));
        // The map carries "data" (the cipher text), "key" and "length". Decryption needs both data
        // and key from the same map.
        Map encrypted = QuantumUtils.SM4EncryptBigData(session, message);
        System.out.println("SM4EncryptBigData: " + encrypted);
        Map decrypted = QuantumUtils.SM4DecryptBigData(session, (String) encrypted.get("data"), (String) encrypted.get("key"));
        System.out.println("SM4DecryptBigData: " + decrypted);
        // A length of zero or less marks a failed encryption, so only then is logError's reason
        // printed.
        if ((Integer) encrypted.get("length") <= 0) {
            System.out.println("logError: " + QuantumUtils.logError());
        }
        System.out.println("close: " + QuantumUtils.close());
    }

    /** The SDK's chain runs on its own threads: waits up to ten seconds for its result. */
    private static String await(Supplier<String> value) throws InterruptedException {
        // Polls at most 200 times at 50 ms, that is 10 s, and stops as soon as a value appears.
        // The last get can still return null.
        for (int i = 0; i < 200 && value.get() == null; i++) {
            Thread.sleep(50);
        }
        return value.get();
    }
}

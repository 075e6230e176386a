/*
 * Wraps BouncyCastle to provide the Chinese national algorithms: SM4 block encryption in ECB and
 * CBC mode, SM2 key generation, signing and verification, and SM3 hashing. The padded SM4 methods
 * use PaddedBufferedBlockCipher, whose default PKCS7 padding adds 1 to 16 bytes. Their output is
 * always a multiple of 16 bytes, and decryption removes the padding. SM2 signing and verification
 * share the ID field, which enters the SM3 pre-hash. A signature can only verify against the same
 * ID, and its DER output is what decodeSignature2rs parses.
 */
package com.telverel.qct_sdk;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.Strings;
import org.bouncycastle.util.encoders.Hex;

public class SMUtil {

    private static final String TAG = SMUtil.class.getSimpleName();
    /**
     * User ID bytes mixed into every SM2 signature and verification. Changing it stops existing
     * signatures from verifying.
     */
    private static String ID = "TelveRel";

    /**
     * SM4 needs a 16-byte key. Input of 0 bytes encrypts to one 16-byte padding block, and 16
     * bytes encrypt to 32. Any failure, including a wrong key length, is printed and returns null.
     */
    protected static byte[] SM4_encryptECB(byte[] key, byte[] data) {
        byte[] output = null;
        try {

            BlockCipher engine = new SM4Engine();
            BufferedBlockCipher bufferedBlockCipher = new PaddedBufferedBlockCipher(engine);
            CipherParameters param = new KeyParameter(key);
            bufferedBlockCipher.init(true, param);

            // getOutputSize gives an upper bound. The copy below trims the buffer to the bytes
            // actually written, which matters when decryption strips padding.
            byte[] obuf = new byte[bufferedBlockCipher.getOutputSize(data.length)];
            int oLen = bufferedBlockCipher.processBytes(data, 0, data.length, obuf, 0);
            oLen += bufferedBlockCipher.doFinal(obuf, oLen);

            output = new byte[oLen];
            System.arraycopy(obuf, 0, output, 0, oLen);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * The input must be a whole number of 16-byte blocks with valid PKCS7 padding. Otherwise
     * doFinal throws, and the method returns null.
     */
    protected static byte[] SM4_decryptECB(byte[] key, byte[] data){
        byte[] output = null;
        try {
            BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine());
            cipher.init(false, new KeyParameter(key));

            byte[] obuf = new byte[cipher.getOutputSize(data.length)];
            int oLen = cipher.processBytes(data, 0, data.length, obuf, 0);
            oLen += cipher.doFinal(obuf, oLen);

            output = new byte[oLen];
            System.arraycopy(obuf, 0, output, 0, oLen);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }


    /**
     * Chains blocks in CBC mode with the given IV, which must be 16 bytes, the SM4 block size.
     * Errors return null.
     */
    protected static byte[] SM4_encryptCBC(byte[] key,byte[] iv,byte[] data) {
        byte[] output = null;
        try {
            PaddedBufferedBlockCipher cipher=new PaddedBufferedBlockCipher(new CBCBlockCipher(new SM4Engine()));
            cipher.init(true, new ParametersWithIV(new KeyParameter(key), iv));
            byte[] obuf = new byte[cipher.getOutputSize(data.length)];
            int oLen = cipher.processBytes(data, 0, data.length, obuf, 0);
            oLen += cipher.doFinal(obuf, oLen);
            output = new byte[oLen];
            System.arraycopy(obuf, 0, output, 0, oLen);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * The key, IV and data strings are converted with getBytes in the default charset, and the
     * data bytes are encrypted as they are, not hex-decoded. The key and IV strings must each
     * produce 16 bytes.
     */
    protected static String SM4_encryptCBCString(String key,String iv,String dataHexString){
        byte[] cipherTxt = SM4_encryptCBC(key.getBytes(), iv.getBytes(), dataHexString.getBytes());
        // Android's Base64.DEFAULT wraps lines and ends with a newline, so the returned text may
        // contain line breaks.
        return new String(Base64.encode(cipherTxt, Base64.DEFAULT),StandardCharsets.UTF_8);
    }

    /**
     * Unlike the other SM4 helpers, bad padding or a wrong length throws
     * InvalidCipherTextException here instead of returning null.
     */
    protected static byte[] SM4_decryptCBC(byte[] key,byte[] iv,byte[] data) throws InvalidCipherTextException {
        byte[] output;
        PaddedBufferedBlockCipher cipher= new PaddedBufferedBlockCipher( new CBCBlockCipher(new SM4Engine()));
        cipher.init(false, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] obuf = new byte[cipher.getOutputSize(data.length)];
        int oLen = cipher.processBytes(data, 0, data.length, obuf, 0);
        oLen += cipher.doFinal(obuf, oLen);
        output = new byte[oLen];
        System.arraycopy(obuf, 0, output, 0, oLen);
        return output;
    }

    protected static String SM4_decryptCBCString(String key, String iv, String cipherTxt) throws InvalidCipherTextException {
        // This reverses SM4_encryptCBCString: Base64-decode, decrypt with the same key and IV
        // strings, then decode the result as UTF-8.
        byte[] cipherTxtBytes = Base64.decode(cipherTxt.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        byte[] plainTxt = SM4_decryptCBC(key.getBytes(), iv.getBytes(), cipherTxtBytes);
        return new String(plainTxt, StandardCharsets.UTF_8);
    }

    /**
     * Signs with SM3 and the shared ID. A fresh SecureRandom supplies the per-signature nonce, so
     * signing the same message twice gives different signatures.
     */
    protected static byte[] SM2_signature(AsymmetricKeyParameter privateKey, String msgHexString,String randomHexString) throws Exception
    {
        // Strings.toByteArray turns each char into one byte. The message text is signed as
        // characters, not hex-decoded.
        byte[] message = Strings.toByteArray(msgHexString);
        SM2Signer sm2Signer = new SM2Signer(new SM3Digest());
        CipherParameters param = new ParametersWithID(new ParametersWithRandom(privateKey,new SecureRandom()), ID.getBytes());
        sm2Signer.init(true, param);
        sm2Signer.update(message, 0, message.length);
        return sm2Signer.generateSignature();
    }

    /**
     * Returns false when the signature does not match the message, key or ID. The message must be
     * converted exactly as in SM2_signature.
     */
    protected static boolean SM2_verify(AsymmetricKeyParameter pubKey, String msgHexString, byte[] signature){
        byte[] message = Strings.toByteArray(msgHexString);
        SM2Signer sm2Verifier = new SM2Signer(new SM3Digest());
        sm2Verifier.init(false, new ParametersWithID(pubKey, ID.getBytes()));
        sm2Verifier.update(message, 0, message.length);
        return sm2Verifier.verifySignature(signature);
    }

    protected static AsymmetricCipherKeyPair SM2_generateKeyPair()
    {
        // Builds the domain parameters from the named sm2p256v1 curve. Each call draws a new
        // random private scalar.
        X9ECParameters sm2X9ECParameters = ECNamedCurveTable.getByName("sm2p256v1");
        ECDomainParameters domainParams = new ECDomainParameters(sm2X9ECParameters.getCurve(),sm2X9ECParameters.getG(),sm2X9ECParameters.getN(),sm2X9ECParameters.getH(),sm2X9ECParameters.getSeed());
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        ECKeyGenerationParameters keyGenerationParams = new ECKeyGenerationParameters(domainParams, new SecureRandom());
        generator.init(keyGenerationParams);
        return generator.generateKeyPair();
    }

    /**
     * Round-trip self-check: it generates keys, signs a fixed text, logs the decoded r and s in
     * hex, then logs the verification result.
     */
    private static void SM2_signatureTest(){
        AsymmetricCipherKeyPair keyPair = SM2_generateKeyPair();
        try {
            byte[] sign=SMUtil.SM2_signature(keyPair.getPrivate(), "hi chappy","3174C6FFC3C279D2422F3FC0A9F3E574674A4490FE45A5325CAF7D3EC4C8F96C");
            BigInteger r= decodeSignature2rs(sign)[0];
            BigInteger s= decodeSignature2rs(sign)[1];
            SDKLog.i(TAG, "r=" + r.toString(16));
            SDKLog.i(TAG, "s=" + s.toString(16));
            boolean verified=SMUtil.SM2_verify(keyPair.getPublic(),"hi chappy",sign);
            SDKLog.i(TAG, "验签结果：" + verified);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces a 32-byte SM3 digest of the whole array.
     */
    public static byte[] SM3(byte[] data)
    {
        SM3Digest sm3 = new SM3Digest();
        byte[] out = new byte[sm3.getDigestSize()];
        sm3.update(data, 0, data.length);
        sm3.doFinal(out, 0);
        return out;
    }

    /**
     * Expects a DER SEQUENCE of two INTEGERs, r then s, as produced by SM2Signer, and returns them
     * in that order.
     */
    private static BigInteger[] decodeSignature2rs(byte[] signature)
    {
        ASN1Sequence seq = ASN1Sequence.getInstance(signature);
        BigInteger r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
        BigInteger s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();
        return new BigInteger[] { r, s };
    }

    /**
     * Encrypts exactly one raw SM4 block with no padding and no chaining. The key hex must decode
     * to 16 bytes and the text to at least 16; only the first 16 bytes of the text are used.
     */
    protected static String devAuth_sm4EcbEnc(String keyStr, String textStr) {
        byte[] key=Hex.decode(keyStr);
        byte[] text=Hex.decode(textStr);
        SM4Engine cipher=new SM4Engine();
        KeyParameter param=new KeyParameter(key);
        // One SM4 block, 16 bytes, so the result is always 32 hex characters.
        byte[]ciphertext=new byte[16];
        cipher.init(true, param);
        cipher.processBlock(text, 0, ciphertext, 0);
        return Hex.toHexString(ciphertext);
    }
}

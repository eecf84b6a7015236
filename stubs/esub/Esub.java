/*
 * Stand-in for the outside esub library, which no package registry serves. It holds only the two
 * members that evrodor.filter.EsubRule calls, and does the real check of the esub scheme with
 * BouncyCastle's lightweight IDEA, CFB and MD5 classes.
 */
package esub;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

public class Esub {
    private static Esub instance = null;

    public static synchronized Esub getInstance() {
        if (instance == null) {
            instance = new Esub();
        }
        return instance;
    }

    /**
     * An esub is 48 hex digits: an 8 byte IV, then the MD5 digest of the subject encrypted with
     * IDEA in 64-bit CFB mode under the MD5 digest of the key text.
     */
    public boolean verify(String subject, String key, String esub) {
        if (!esub.matches("[0-9a-fA-F]{48}")) {
            return false;
        }
        byte[] given = Hex.decode(esub);
        CFBBlockCipher cfb = new CFBBlockCipher(new IDEAEngine(), 64);
        cfb.init(true, new ParametersWithIV(new KeyParameter(md5(key)), given, 0, 8));
        byte[] encrypted = new byte[16];
        byte[] digest = md5(subject);
        cfb.processBlock(digest, 0, encrypted, 0);
        cfb.processBlock(digest, 8, encrypted, 8);
        byte[] wanted = new byte[16];
        System.arraycopy(given, 8, wanted, 0, 16);
        return Arrays.equals(encrypted, wanted);
    }

    private static byte[] md5(String text) {
        try {
            byte[] in = text.getBytes("ISO-8859-1");
            MD5Digest md = new MD5Digest();
            byte[] out = new byte[md.getDigestSize()];
            md.update(in, 0, in.length);
            md.doFinal(out, 0);
            return out;
        }
        catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex.toString());
        }
    }
}

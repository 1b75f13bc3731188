package ch.swift.engine.utility;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks in-app billing signatures: the store signs the purchase JSON with SHA1withRSA, and the
 * app holds the matching RSA public key as base64 of its X.509 encoding.
 */
public class Security {

    private static final String TAG = "Security";

    /**
     * True only when signature (base64) is a valid SHA1withRSA signature of signedData under the
     * key. Empty input, an undecodable signature or one that does not verify gives false.
     *
     * @throws IOException when the key is not base64 of an RSA X.509 public key
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "verifyPurchase: key, data or signature is empty");
            return false;
        }

        PublicKey publicKey;
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new IOException("Public key cannot be read: " + e, e);
        }

        try {
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes("UTF-8"));
            boolean valid = verifier.verify(signatureBytes);
            if (!valid) {
                Log.w(TAG, "verifyPurchase: signature does not match the data");
            }
            return valid;
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            Log.w(TAG, "verifyPurchase: signature cannot be checked: " + e);
            return false;
        }
    }
}

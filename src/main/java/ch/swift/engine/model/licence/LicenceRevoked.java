/*
 * Keeps a revocation record for a licence token and checks that it belongs to this device.
 * isChecksumValid rebuilds a SHA-256 digest from the token, the expiry, the device's ANDROID_ID
 * and the MAGIC constant and compares it with the stored checksum. Changing the token or expiry,
 * or checking the record on a device with a different ANDROID_ID, therefore makes the check fail.
 */
package ch.swift.engine.model.licence;

import android.content.Context;
import android.provider.Settings;

import java.io.Serializable;
import java.security.MessageDigest;

public class LicenceRevoked implements Serializable {

    public static final String TYPE_ALL = "ALL";
    public static final String MAGIC = "%&§(MF=KFO#";
    private boolean revoked = false;
    private String token = null;
    private long validUntil = -1;
    private String checksum = null;

    public LicenceRevoked() {
    }

    public LicenceRevoked(boolean revoked, String token, long validUntil, String checksum) {
        this.revoked = revoked;
        this.token = token;
        this.validUntil = validUntil;
        this.checksum = checksum;
    }

    private static String getChecksum(String token, long validUntil, String androidId) {
        // Concatenates without separators; a null token or ANDROID_ID appears as the text null,
        // and validUntil as its decimal digits, so the default -1 adds the two characters -1.
        String compound = token + String.valueOf(validUntil) + androidId + MAGIC;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(compound.getBytes("UTF-8"));
            byte[] hash = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Two uppercase hex digits per byte, so the 32-byte digest becomes a 64-character
                // string.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the digest or the encoding fails; the fixed string then takes part in
        // the comparison like any other checksum.
        return "NULL";
    }

    /**
     * A null checksum always gives false; otherwise the comparison ignores case, so a lowercase
     * hex checksum also matches.
     */
    public boolean isChecksumValid(Context context) {
        boolean valid = false;
        if (this.checksum != null) {
            valid = this.checksum.equalsIgnoreCase(getChecksum(this.token, this.validUntil, Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID)));
        }
        return valid;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public long getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(long validUntil) {
        this.validUntil = validUntil;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isRevoked() {
        return revoked;
    }

    public void setRevoked(boolean revoked) {
        this.revoked = revoked;
    }

    @Override
    public String toString() {
        return "LicenceRevoked{" +
                "revoked=" + revoked +
                ", token='" + token + '\'' +
                ", validUntil=" + validUntil +
                ", checksum='" + checksum + '\'' +
                '}';
    }
}

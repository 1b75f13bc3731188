/*
 * Holds the licence state for the app as a serializable bean: a flag, token, expiry and issuer,
 * server time, an error code and banner, icon and link strings. Apart from isValid, which compares
 * the stored expiry with the device clock, every method only reads or writes one field, so callers
 * fill it and read it back as a plain value object.
 */
package ch.swift.engine.model.licence;

import java.io.Serializable;

public class LicenceContainer implements Serializable {

    public static final String TYPE_ALL = "ALL";
    private boolean licensed = false;
    private String token = null;
    /**
     * Expiry time compared against System.currentTimeMillis(), so it is read as epoch
     * milliseconds; the default -1 makes isValid false until a real time is set.
     */
    private long validUntil = -1;
    private String licenseTypes = null;
    private String issuer = null;
    private long servertime = -1;
    private Integer errorcode = null;
    private String banner = null;
    private String icon = null;
    private String link = null;

    /**
     * Uses only the device clock and ignores the licensed flag and servertime; for example
     * validUntil 1000 with a clock of 999 gives true, while a clock of 1000 gives false.
     */
    public boolean isValid() {
        return this.getValidUntil() > System.currentTimeMillis();
    }

    /**
     * Boxes the primitive field, so this never returns null; -1 means no server time was set.
     */
    public Long getServertime() {
        return servertime;
    }

    public void setServertime(long servertime) {
        this.servertime = servertime;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException instead of storing it.
     */
    public void setServertime(Long servertime) {
        this.servertime = servertime;
    }

    public Integer getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(Integer errorcode) {
        this.errorcode = errorcode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(long validUntil) {
        this.validUntil = validUntil;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isLicensed() {
        return licensed;
    }

    public void setLicensed(boolean licensed) {
        this.licensed = licensed;
    }

    public String getLicenseTypes() {
        return licenseTypes;
    }

    public void setLicenseTypes(String licenseTypes) {
        this.licenseTypes = licenseTypes;
    }

    @Override
    public String toString() {
        return "LicenceContainer{" +
                "licensed=" + licensed +
                ", token='" + token + '\'' +
                ", validUntil=" + validUntil +
                ", licenseTypes='" + licenseTypes + '\'' +
                ", issuer='" + issuer + '\'' +
                ", servertime=" + servertime +
                ", errorcode=" + errorcode +
                ", banner='" + banner + '\'' +
                ", icon='" + icon + '\'' +
                ", link='" + link + '\'' +
                '}';
    }
}

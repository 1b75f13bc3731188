/*
 * Serializable holder for one nested notification record, read and written through a getter and
 * setter pair. The nested ParseCustomNotification has only boxed and string fields, so any value
 * absent from its source stays null rather than taking a primitive default. toString includes the
 * nested record's own toString, or null when none is set.
 */
package ch.swift.engine.model.parse;

import java.io.Serializable;

public class ParseResult implements Serializable {

    /**
     * Null until setItheorie is called; the outer object has no other state.
     */
    private ParseCustomNotification itheorie;

    @Override
    public String toString() {
        return "ParseResult{" +
                "itheorie=" + itheorie +
                '}';
    }

    public ParseCustomNotification getItheorie() {
        return itheorie;
    }

    public void setItheorie(ParseCustomNotification itheorie) {
        this.itheorie = itheorie;
    }

    /**
     * Static nested class, so it can be created and serialized without an outer ParseResult
     * instance.
     */
    public static class ParseCustomNotification implements Serializable {
        private String custommegalol;
        private String type;
        private String packageid;
        private String trackinglink;
        private String link;
        private String title, message;
        /**
         * Boxed Long, so null stands apart from 0; callers that unbox it without a check throw
         * NullPointerException when it is unset.
         */
        private Long time;
        /**
         * Boolean objects give three states: true, false, and null for not given. Code written as
         * if (getForce()) throws NullPointerException when the value is null.
         */
        private Boolean vibrate, sound,force;
        /**
         * Boxed Integer, so a missing value stays null instead of becoming 0.
         */
        private Integer appversion;

        /**
         * Lists every field, which makes this the full printed form of the record inside
         * ParseResult.toString.
         */
        @Override
        public String toString() {
            return "ParseCustomNotification{" +
                    "custommegalol='" + custommegalol + '\'' +
                    ", type='" + type + '\'' +
                    ", packageid='" + packageid + '\'' +
                    ", trackinglink='" + trackinglink + '\'' +
                    ", link='" + link + '\'' +
                    ", title='" + title + '\'' +
                    ", message='" + message + '\'' +
                    ", time=" + time +
                    ", vibrate=" + vibrate +
                    ", sound=" + sound +
                    ", force=" + force +
                    ", appversion=" + appversion +
                    '}';
        }

        /**
         * Like the other accessors, returns the stored object without defaulting, so null passes
         * through to the caller.
         */
        public Boolean getForce() {
            return force;
        }

        public void setForce(Boolean force) {
            this.force = force;
        }

        public String getTrackinglink() {
            return trackinglink;
        }

        public void setTrackinglink(String trackinglink) {
            this.trackinglink = trackinglink;
        }

        public Integer getAppversion() {
            return appversion;
        }

        public void setAppversion(Integer appversion) {
            this.appversion = appversion;
        }

        public String getCustommegalol() {
            return custommegalol;
        }

        public void setCustommegalol(String custommegalol) {
            this.custommegalol = custommegalol;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPackageid() {
            return packageid;
        }

        public void setPackageid(String packageid) {
            this.packageid = packageid;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Long getTime() {
            return time;
        }

        public void setTime(Long time) {
            this.time = time;
        }

        public Boolean getVibrate() {
            return vibrate;
        }

        public void setVibrate(Boolean vibrate) {
            this.vibrate = vibrate;
        }

        public Boolean getSound() {
            return sound;
        }

        public void setSound(Boolean sound) {
            this.sound = sound;
        }
    }

}

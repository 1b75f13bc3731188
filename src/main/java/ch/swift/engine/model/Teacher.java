/*
 * ORMLite entity for one teacher row, read and written through TeacherDaoImpl. Most fields map one
 * to one onto columns named by the *_FIELD constants, and the Integer flags default to 0 in the
 * table. The derived getters combine fields: getTelNumber and getTitleText fall back from one
 * field to another, isAPremiumTeacher reads the two premium flags, and compair orders teachers
 * first by that test and then by distance, which setDistance must fill in before sorting.
 */
package ch.swift.engine.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.nastylion.itheorie.R;

import java.io.Serializable;

/**
 * A driving teacher or school, found by code. The column names are the ones Config.mapCsvFields
 * gives for the teacher CSV. The distance is not a column: the teacher list sets it from the
 * current location.
 */
@DatabaseTable(daoClass = TeacherDaoImpl.class)
public class Teacher implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String ID_FIELD = "id";
    public static final String CODE_FIELD = "code";
    public static final String TEACHER_FIELD = "teacher";
    public static final String NAME_FIELD = "name";
    public static final String SURENAME_FIELD = "surename";
    public static final String STREET_FIELD = "street";
    public static final String POSTAL_FIELD = "postal";
    public static final String CITY_FIELD = "city";
    public static final String PHONE_FIELD = "phone";
    public static final String TEL_FIELD = "tel";
    public static final String MAIL_FIELD = "mail";
    public static final String WEB_FIELD = "web";
    public static final String TEXT_FIELD = "text";
    public static final String LANGUAGE_FIELD = "language";
    public static final String LATITUDE_FIELD = "latitude";
    public static final String LONGITUDE_FIELD = "longitude";
    public static final String TYPES_FIELD = "types";
    public static final String DRIVING_FIELD = "driving";
    public static final String MOTORCYCLE_FIELD = "motorcycle";
    public static final String FIRSTAID_FIELD = "firstaid";
    public static final String PREMIUM_FIELD = "premium";
    public static final String PREMIUMEXPIRED_FIELD = "premiumexpired";
    public static final String RATING_FIELD = "rating";
    public static final String RATINGTEXT_FIELD = "ratingtext";
    public static final String STATUS_FIELD = "status";

    /**
     * Null until ORMLite inserts the row and assigns it.
     */
    @DatabaseField(columnName = ID_FIELD, generatedId = true)
    private Integer id;

    /**
     * At most 32 characters; the only field the one-argument constructor sets.
     */
    @DatabaseField(columnName = CODE_FIELD, width = 32)
    private String code;

    /** Company or school name. */
    @DatabaseField(columnName = TEACHER_FIELD)
    private String teacher;

    @DatabaseField(columnName = NAME_FIELD)
    private String name;

    @DatabaseField(columnName = SURENAME_FIELD)
    private String surename;

    @DatabaseField(columnName = STREET_FIELD)
    private String street;

    /**
     * Postal code kept as text, up to 16 characters, so leading zeros survive.
     */
    @DatabaseField(columnName = POSTAL_FIELD, width = 16)
    private String postal;

    @DatabaseField(columnName = CITY_FIELD)
    private String city;

    /**
     * Landline; getTelNumber uses it only when tel is empty.
     */
    @DatabaseField(columnName = PHONE_FIELD, width = 32)
    private String phone;

    /** Mobile number. */
    @DatabaseField(columnName = TEL_FIELD, width = 32)
    private String tel;

    @DatabaseField(columnName = MAIL_FIELD)
    private String mail;

    @DatabaseField(columnName = WEB_FIELD)
    private String web;

    /** HTML description shown on the detail screen. */
    @DatabaseField(columnName = TEXT_FIELD)
    private String text;

    /**
     * Language code, at most 8 characters.
     */
    @DatabaseField(columnName = LANGUAGE_FIELD, width = 8)
    private String language;

    /**
     * Double, not double, so a missing coordinate stays null; callers must test it before
     * unboxing.
     */
    @DatabaseField(columnName = LATITUDE_FIELD)
    private Double latitude;

    @DatabaseField(columnName = LONGITUDE_FIELD)
    private Double longitude;

    /** Licence classes taught, e.g. "B,A". */
    @DatabaseField(columnName = TYPES_FIELD, width = 64)
    private String types;

    /**
     * Integer flags with column default 0; of all of them only isPremium and isPremiumExpired are
     * read in this class, each compared to 1.
     */
    @DatabaseField(columnName = DRIVING_FIELD, defaultValue = "0")
    private Integer isDriving;

    @DatabaseField(columnName = MOTORCYCLE_FIELD, defaultValue = "0")
    private Integer isMotorcycle;

    @DatabaseField(columnName = FIRSTAID_FIELD, defaultValue = "0")
    private Integer isFirstAid;

    /** 1 for a premium entry. */
    @DatabaseField(columnName = PREMIUM_FIELD, defaultValue = "0")
    private Integer isPremium;

    /** 1 once the premium entry has run out. */
    @DatabaseField(columnName = PREMIUMEXPIRED_FIELD, defaultValue = "0")
    private Integer isPremiumExpired;

    @DatabaseField(columnName = RATING_FIELD)
    private Float rating;

    @DatabaseField(columnName = RATINGTEXT_FIELD)
    private String ratingText;

    @DatabaseField(columnName = STATUS_FIELD, defaultValue = "0")
    private Integer status;

    /** Distance in km from the current location, 0 while unknown. */
    private double distance;

    Teacher() {
        // all persisted classes must define a no-arg constructor with at least package visibility
    }

    /**
     * Sets only the code; every other field stays null, or 0 for distance, until set or loaded.
     */
    Teacher(String code) {
        this.code = code;
    }

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurename() {
        return surename;
    }

    public void setSurename(String surename) {
        this.surename = surename;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPostal() {
        return postal;
    }

    public void setPostal(String postal) {
        this.postal = postal;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getMail() {
        // An empty stored address comes back as null, so callers need only a null test.
        return isEmpty(mail) ? null : mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public void setIsDriving(Integer isDriving) {
        this.isDriving = isDriving;
    }

    public void setIsMotorcycle(Integer isMotorcycle) {
        this.isMotorcycle = isMotorcycle;
    }

    public void setIsFirstAid(Integer isFirstAid) {
        this.isFirstAid = isFirstAid;
    }

    public Integer getIsPremium() {
        return isPremium;
    }

    public void setIsPremium(Integer isPremium) {
        this.isPremium = isPremium;
    }

    public void setIsPremiumExpired(Integer isPremiumExpired) {
        this.isPremiumExpired = isPremiumExpired;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public void setRatingText(String ratingText) {
        this.ratingText = ratingText;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public double getDistance() {
        // Read by compair; a teacher never given a distance sorts as 0 km, ahead of every teacher
        // with a known one in the same premium group.
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Premium and not expired.
     */
    public boolean isAPremiumTeacher() {
        // isPremium == 1 unboxes the Integer, and the null test before it keeps that from
        // throwing. Example: premium 1 with expired null or 0 gives true, expired 1 gives false,
        // premium null or 0 gives false.
        return isPremium != null && isPremium == 1
                && (isPremiumExpired == null || isPremiumExpired != 1);
    }

    /**
     * The mobile number, else the phone number, else null.
     */
    public String getTelNumber() {
        // Empty means null or length 0, so a blank tel falls through: tel empty and phone set
        // returns phone; both empty returns null.
        if (!isEmpty(tel)) {
            return tel;
        }
        if (!isEmpty(phone)) {
            return phone;
        }
        return null;
    }

    /**
     * The company name, else first and last name.
     */
    public String getTitleText() {
        // A non-empty company name wins even when first and last names are set.
        if (!isEmpty(teacher)) {
            return teacher;
        }
        // Each part is added only when non-empty and a space follows the name: name X and surename
        // Y give "X Y", name X alone gives "X " with the space kept, neither gives the empty
        // string.
        return (isEmpty(name) ? "" : name + " ") + (isEmpty(surename) ? "" : surename);
    }

    /**
     * Icon for the list row. The app has one icon for driving teachers, used for every type.
     */
    public int getTypesImage() {
        return R.drawable.ic_fahrlehrer_outline_weiss;
    }

    /**
     * List order: premium teachers first, then nearer before farther (a negative result puts this
     * teacher first).
     */
    public int compair(Teacher other) {
        // other must not be null. Example: this premium and other not gives -1; both premium or
        // both not falls through to distance.
        boolean premium = isAPremiumTeacher();
        boolean otherPremium = other.isAPremiumTeacher();
        if (premium != otherPremium) {
            return premium ? -1 : 1;
        }
        // Double.compare: 2.5 against 7.0 gives a negative value and equal distances give 0, so a
        // stable sort keeps their earlier order.
        return Double.compare(distance, other.distance);
    }

    private static boolean isEmpty(String value) {
        // Whitespace counts as content, so " " is not empty.
        return value == null || value.length() == 0;
    }

    @Override
    public String toString() {
        // A null code prints as "null" through string concatenation.
        return code + " " + getTitleText();
    }
}

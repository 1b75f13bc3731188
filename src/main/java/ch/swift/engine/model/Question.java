package ch.swift.engine.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import ch.swift.engine.activity.APKDownloadService;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The daoClass attribute makes ORMLite create QuestionDaoImpl whenever a DAO for this class is
 * requested.
 */
@DatabaseTable(daoClass = QuestionDaoImpl.class)
public class Question implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Column names used by the annotations below, so each persisted column name is spelled once.
     */
    public static final String CODE_FIELD = "code";
    public static final String CATEGORY_FIELD = "category_id";
    public static final String SORT_FIELD = "sort";
    public static final String SETS_FIELD = "sets";
    public static final String COUNT_FIELD = "count";
    public static final String COUNTSEQUENCE_FIELD = "countSequence";
    public static final String FAVOURITE_FIELD = "favourite";
    public static final String STATUS_FIELD = "status";
    public static final String POINTS_FIELD = "points";
    public static final String POINTSMAX_FIELD = "pointsMax";
    public static final String POINTSPOSSIBLE_FIELD = "pointsPossible";
    public static final String TYPECODE_FIELD = "typecode";
    public static final String REFERENCECODE_FIELD = "referencecode";
    public static final String DIFFICULTY_FIELD = "difficulty";
    public static final String FOLLOWUPLEVEL_FIELD = "followuplevel";
    public static final String FOLLOWUPCODE_FIELD = "followupcode";

    //languages
    public static final String NAME_LANGAUGE = "language";
    public static final String NAME_FIELD = "name";
    public static final String TEXT_FIELD = "text";

    //undefined languages
    public static final String NAMEDE_FIELD = "namede";
    public static final String TEXTDE_FIELD = "textde";

    public static final String NAMENL_FIELD = "namenl";
    public static final String TEXTNL_FIELD = "textnl";

    public static final String NAMEIT_FIELD = "nameit";
    public static final String TEXTIT_FIELD = "textit";

    public static final String NAMEEN_FIELD = "nameen";
    public static final String TEXTEN_FIELD = "texten";

    public static final String NAMEFR_FIELD = "namefr";
    public static final String TEXTFR_FIELD = "textfr";

    /**
     * Assigned by the database on insert, so it stays null on a new question until it is created.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Unique and indexed; getImageName derives most media file names from it.
     */
    @DatabaseField(columnName = CODE_FIELD, width = 16, unique = true, uniqueIndex = true)
    private String code;

    @DatabaseField(columnName = SORT_FIELD, width = 16)
    private String sort;

    /**
     * Holds the set list in the comma-delimited form built by setSets.
     */
    @DatabaseField(columnName = SETS_FIELD, width = 16)
    private String sets;

    @DatabaseField(columnName = TYPECODE_FIELD, width = 16)
    private String typeCode;

    @DatabaseField(columnName = REFERENCECODE_FIELD, width = 16)
    private String referenceCode;

    @DatabaseField(columnName = STATUS_FIELD, defaultValue = "0")
    private Integer status;

    @DatabaseField(columnName = FAVOURITE_FIELD, defaultValue = "0")
    private Integer favourite;

    @DatabaseField(columnName = COUNT_FIELD, defaultValue = "0")
    private Integer count;

    /**
     * Signed streak kept by incrementCountSequence: a positive value counts consecutive calls with
     * countnew true, a negative one counts consecutive false calls.
     */
    @DatabaseField(columnName = COUNTSEQUENCE_FIELD, defaultValue = "0")
    private Integer countSequence;

    @DatabaseField(columnName = POINTSMAX_FIELD, defaultValue = "0")
    private Integer pointsMax;

    @DatabaseField(columnName = POINTSPOSSIBLE_FIELD, defaultValue = "0")
    private Integer pointsPossible;

    @DatabaseField(columnName = POINTS_FIELD, defaultValue = "0")
    private Integer points;

    @DatabaseField(columnName = DIFFICULTY_FIELD, defaultValue = "0")
    private Integer difficulty;

    @DatabaseField(columnName = FOLLOWUPCODE_FIELD, width = 16)
    private String followupCode;

    @DatabaseField(columnName = FOLLOWUPLEVEL_FIELD, defaultValue = "0")
    private Integer followupLevel;

    /**
     * Foreign key column; ORMLite stores only the category id here, so other Category fields stay
     * unset until the category is refreshed.
     */
    @DatabaseField(canBeNull = true, foreign = true, columnName = CATEGORY_FIELD)
    private Category category;

    /**
     * These carry no DatabaseField annotation, so ORMLite does not persist them; they stay null
     * until set, except languages, which the first language access replaces with an empty list.
     */
    private List<Answer> answers;
    private List<QuestionLanguage> languages;

    Question() {
        // all persisted classes must define a no-arg constructor with at least package visibility
    }

    /**
     * Package-private; sets only the code, leaving every other field null until assigned or
     * loaded.
     */
    Question(String code) {
        this.code = code;
    }

    /**
     * The sign records the last outcome and the magnitude records its run length. Traces: 2 with
     * true gives 3 and 2 with false gives -1; -3 with false gives -4 and -3 with true gives 1; 0
     * gives 1 or -1. A change of outcome always restarts the count at magnitude 1.
     */
    public void incrementCountSequence(boolean countnew) {
        if (this.countSequence > 0) {
            if(countnew) {
                this.countSequence++;
            } else {
                this.countSequence = -1;
            }
        }
        else if (this.countSequence < 0) {
            if(countnew) {
                this.countSequence = 1;
            } else {
                this.countSequence--;
            }
        }
        else {
            this.countSequence = (countnew) ? 1 : -1;
        }
    }

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The point, difficulty and follow-up getters map a null column to 0, while getStatus,
     * getCount and getCountSequence return the raw value.
     */
    public Integer getPoints() {
        return (this.points == null) ? 0 : this.points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public Integer getPointsMax() {
        return (this.pointsMax == null) ? 0 : this.pointsMax;
    }

    public void setPointsMax(int points) {
        this.pointsMax = points;
    }

    /**
     * When the config flag is on and answers are loaded, the answer count replaces the stored
     * value: three answers give 3 whatever pointsPossible holds. Otherwise the stored value is
     * returned, or 0 if it is null.
     */
    public Integer getPointsPossible() {
        // Bei Frage wo nur eine Antwort, kann man es auch als einen Punkt rechnen. (jede Richtige Antwort = Punkt)
        if(Config.getInstance().countSingleAnswerAsPoint() && this.answers != null){
            return this.answers.size();
        } else {
            return (this.pointsPossible == null) ? 0 : this.pointsPossible;
        }
    }

    public void setPointsPossible(int points) {
        this.pointsPossible = points;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getReferenceCode() {
        return referenceCode;
    }

    public void setReferenceCode(String referenceCode) {
        this.referenceCode = referenceCode;
    }

    public Integer getDifficulty() {
        return (this.difficulty == null) ? 0 : this.difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public Integer getFollowupLevel() {
        return (this.followupLevel == null) ? 0 : this.followupLevel;
    }

    public void setFollowupLevel(int followupLevel) {
        this.followupLevel = followupLevel;
    }

    public String followupCode() {
        return this.followupCode;
    }

    public void setFollowupCode(String code) {
        this.followupCode = code;
    }

    public String getSets() {
        return this.sets;
    }

    /**
     * Strips all spaces and wraps the value in ".," and ",.", so " A, B" becomes ".,A,B,.". Every
     * entry, the first and last included, then sits between commas, so a substring test for ",A,"
     * matches only a whole entry.
     */
    public void setSets(String sets) {
        this.sets = "." + "," + sets.replace(" ", "") + "," + "." + "";
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public List<Answer> getAnswers() {
        return this.answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    public List<QuestionLanguage> getLanguages() {
        return this.languages;
    }

    public void setLanguages(List<QuestionLanguage> languages) {
        this.languages = languages;
    }

    /**
     * The one-argument forms pass an empty key, which goes through the same key resolution in the
     * helpers as any other key.
     */
    public String getName() {
        return getName("");
    }

    public void setName(String name) {
        setName("", name);
    }

    public String getName(String language) {
        return getLanguageHelper(language, true);
    }

    public void setName(String language, String name) {
        setLanguageHelper(language, name, true);
    }

    public String getText() {
        return getText("");
    }

    public void setText(String text) {
        setText("", text);
    }

    public String getText(String language) {
        return getLanguageHelper(language, false);
    }

    public void setText(String language, String text) {
        setLanguageHelper(language, text, false);
    }

    public Integer getCountSequence() {
        return countSequence;
    }

    public void setCountSequence(Integer countSequence) {
        this.countSequence = countSequence;
    }

    /**
     * Resolves the key first. It is kept as given only when it equals Settings.helpLanguage,
     * ignoring case; otherwise Config.getLanguage maps it, and with no help language set it is
     * always mapped. The first entry whose language matches, ignoring case, wins.
     */
    public String getLanguageHelper(String language, Boolean isName) {
        if (this.languages == null) {
            this.languages = new ArrayList<>();
        }
        Config config = Config.getInstance();
        if(Settings.helpLanguage.get() == null || Settings.helpLanguage.get().equalsIgnoreCase(language) == false) {
            language = config.getLanguage(language);
        }
        // Stays empty when no entry matches, so a missing language yields an empty string rather
        // than null.
        String text = "";
        for (QuestionLanguage objLanguage : this.languages) {
            if (objLanguage.getLanguage().equalsIgnoreCase(language) == true) {
                Log.e("Question", "Get name with lang: " + language + " name: " + objLanguage.getName());
                if (isName == true) {
                    text = objLanguage.getName();
                } else {
                    // Text is trimmed before the replacements, so stored <br> tags and literal
                    // backslash-n pairs both become real line breaks, and a trailing <br> still
                    // leaves a trailing newline.
                    text = (objLanguage.getText() != null)
                            ? objLanguage.getText().trim().replace("<br>", "\n").replaceAll("\\\\n", "\n")
                            : "";
                }
                break;
            }
        }
        return text;
    }


    /**
     * A non-null Config.getCopyrightText overrides everything. Otherwise only builds with country
     * ch and target lic get a notice: none for pilot, a fixed notice when forceSwift is set, and
     * otherwise the truck notice from getLkw or a default notice. All other builds get an empty
     * string. The notices contain HTML &#160; entities for non-breaking spaces.
     */
    public String getCopyrightText(boolean forceSwift) {
        Config config = Config.getInstance();
        Log.d("copyrighttag", "config: " + config);
        String text = "";
        if (config.isCountry("ch") && config.isTarget("lic")) {
            String copyright = config.isType("truck") ? getLkw() : "©&#160;asa";
            Log.d("copyrighttag","copyrighttag: " + copyright);
            text += (config.isType("pilot")) ? "" : (forceSwift) ? "©&#160;swift." : copyright;
        }
        text = (config.getCopyrightText() != null) ? config.getCopyrightText() : text;
        return text;
    }

    /*
    * Returns the copyright text of the truck permesso
    * */
    private String getLkw() {
        // The checks run in order, so a set string containing EXT wins over FORKLIFT. A null set,
        // or one with neither substring, yields the default notice. Matching is by plain
        // substring, not by the delimited entries that setSets builds.
        String set = getSets();
        Log.d("copyrighttag","set: " + set);
        if (set != null) if (set.contains("EXT")) return "©&#160;Weiterbildung&#160;Stadelmann&#160;AG";
        if (set != null) if (set.contains("FORKLIFT")) return "©&#160;swift&#160;management&#160;ag";
        return "©&#160;astag";
    }


    /**
     * Updates the first entry whose language matches, ignoring case, or appends a new entry. The
     * same Config mapping as in getLanguageHelper applies, so reads and writes use the same key.
     * updated is set only when an existing entry was updated.
     */
    public void setLanguageHelper(String language, String text, Boolean isName) {
        Boolean updated = false;
        if (this.languages == null) {
            this.languages = new ArrayList<>();
        }
        if(Settings.helpLanguage.get() == null || Settings.helpLanguage.get().equalsIgnoreCase(language) == false) {
            language = Config.getInstance().getLanguage(language);
        }
        for (QuestionLanguage objLanguage : this.languages) {
            if (objLanguage.getLanguage().equalsIgnoreCase(language)) {
                if (isName == true) {
                    objLanguage.setName(text);
                } else {
                    objLanguage.setText(text);
                }
                updated = true;
                break;
            }
        }
        if (!updated) {
            // A new entry is created with this question as its owner and the resolved key, then
            // appended, so list order follows insertion.
            QuestionLanguage objLanguage = new QuestionLanguage(this, language);
            if (isName == true) {
                objLanguage.setName(text);
            } else {
                objLanguage.setText(text);
            }
            this.languages.add(objLanguage);
        }
    }

    public boolean isNumber()
    {
        // True only when getNumber is above zero, that is, when exactly one answer is loaded and
        // its number is positive.
        return getNumber() != null && getNumber() > 0;
    }

    public Double getNumber()
    {
        // Stays 0 unless exactly one answer is loaded, so questions with several answers, or with
        // answers not loaded, read as 0.
        double d = 0;
        if(this.getAnswers() != null && this.getAnswers().size() == 1)
        {
            d = this.getAnswers().get(0).getNumber();
        }
        return d;
    }

    /**
     * Counts answers flagged correct. Returns 1 when answers are not loaded, but 0 for a loaded
     * list with no correct answer.
     */
    public int countCorrect() {
        if (this.answers != null) {
            int countCorrect = 0;
            for (Answer objAnswer : this.answers) {
                if (objAnswer.getIsCorrect()) {
                    countCorrect++;
                }
            }
            return countCorrect;
        }
        return 1;
    }

    /**
     * Builds the media file name from the code, type code or reference code, chosen by country,
     * target and type. For uk truck std questions without a reference code the result is null, so
     * callers must expect null.
     */
    public String getImageName() {
        String code = getCode();

        if (code == null) {
            code = "";
        }
        // Default
        String imageName = code + ".jpg";
        // De builds strip dots and dashes first; the branches below may then overwrite or reshape
        // that name.
        if(Config.getInstance().isCountry("de")){
            imageName = code.replace(".", "");
            // Nfs has code A-123.456 -> filename is A123456.jpg
            imageName = imageName.replace("-", "") + ".jpg";
            if(Config.getInstance().isTarget("boat") && Config.getInstance().isType("sea")){
                if(imageName.startsWith("N") == true){
                    // All NFS questions are grouped under a single image like N000.jpg.
                    imageName = "N000.jpg";
                }
            } else if(Config.getInstance().isType("coast")){
                imageName = code + ".png";
            } else if(Config.getInstance().isType("pilot")){
                if(getTypeCode() != null){
                    imageName = getTypeCode().toLowerCase() + ".jpg";
                }
            } else {// LKW
                // Truck trace: code 12.3-B loses the dot, the -B suffix and any remaining dashes,
                // giving 123.jpg; a code such as 12.3_A also ends as 123.jpg after _A is removed.
                imageName = code.replace(".", "").replace("-B", "").replace("-", "") + ".jpg";
                imageName = imageName.replace("-M", "M");
                imageName = imageName.replace("_A", "");
            }
        } else if(Config.getInstance().isCountry("at")){
            if(Config.getInstance().isTarget("boat")){
                if(Config.getInstance().isType("segel") || Config.getInstance().isType("sea")){
                    imageName = code + ".jpg";
                } else {
                    imageName = code + ".png";
                }
            } else if(Config.getInstance().isType("hunt")){
                imageName = code + ".jpg";
            } else if(Config.getInstance().isType("pilot")){
                if(getReferenceCode() != null){
                    imageName = getReferenceCode().toLowerCase() + ".jpg";
                }
            } else {
                // Other at builds name the image after the type code.
                imageName = getTypeCode() + ".jpg";
            }
        } else if(Config.getInstance().isCountry("it")){
            imageName = getTypeCode() + ".png";
        } else if(Config.getInstance().isCountry("uk")){
            if(Config.getInstance().isType("truck")){
                if(Config.getInstance().isTarget("std")){
                    // Returns null rather than a name when the reference code is missing or empty.
                    if(getReferenceCode() == null || getReferenceCode().length() == 0){
                        return null;
                    }
                    imageName = getReferenceCode() + ".png";
                } else {
                    imageName = code + ".png";
                }
            }
        } else if(Config.getInstance().isCountry("ie")){
            imageName = getReferenceCode() + ".png";
        } else if(Config.getInstance().isCountry("tr")){
            imageName = getTypeCode() + ".png";
        } else if(Config.getInstance().isCountry("ar") || Config.getInstance().isCountry("au") || Config.getInstance().isCountry("be") || Config.getInstance().isCountry("fi") || Config.getInstance().isCountry("nl")){
            imageName = code + ".png";
        } else if(Config.getInstance().isCountry("ch")){
            if(Config.getInstance().isTarget("std")){
                if(Config.getInstance().isType("mof")){
                    if(code != null){
                        imageName = code.toLowerCase() + ".png";
                    }
                } else {
                    // Standard ch builds prefix B, so code 123 gives B123.png; mof builds use the
                    // lowercased code instead.
                    imageName = "B" + code + ".png";
                }
            } else if(Config.getInstance().isTarget("marketingfox")) {
                imageName = code + "A.jpg";
            } else if(Config.getInstance().isType("pilot")){
                if(getReferenceCode() != null){
                    imageName = getReferenceCode().replace(".pdf", ".jpg");
                }
            } else if(Config.getInstance().isType("truck")){
                // the default name is kept
            }
        } else if(Config.getInstance().isCountry("nz")){
            imageName = code + ".png";
        }

        // With a configured extension every path below returns, so the name from the first pass is
        // used only when Config has no extension.
        if(Config.getInstance().getImageFileExtention() != null){
            if(Config.getInstance().isUseReferenceFieldForImage() == true){

                // With the reference flag set, ch pilot questions that have a type code use it
                // stripped of .pdf and .jpg, and de repeats the first-pass rules with the
                // configured extension. Every other case, including the rest of ch, uses the
                // reference code.
                if(Config.getInstance().isCountry("ch") == true){
                    if(Config.getInstance().isType("pilot") == true && getTypeCode() != null){
                        return getTypeCode().replace(".pdf", "").replace(".jpg", "") + Config.getInstance().getImageFileExtention();
                    }
                } else if(Config.getInstance().isCountry("de")){
                    imageName = code.replace(".", "");
                    // Nfs has code A-123.456 -> filename is A123456 with the configured extension
                    imageName = imageName.replace("-", "") + Config.getInstance().getImageFileExtention();
                    if(Config.getInstance().isTarget("boat") && Config.getInstance().isType("sea")){
                        if(imageName.startsWith("N") == true){
                            // All NFS questions are grouped under a single image like N000.jpg.
                            imageName = "N000" + Config.getInstance().getImageFileExtention();
                        }
                    } else if(Config.getInstance().isType("coast")){
                        imageName = code + Config.getInstance().getImageFileExtention();
                    } else if(Config.getInstance().isType("pilot")){
                        if(getTypeCode() != null){
                            imageName = getTypeCode().toLowerCase() + Config.getInstance().getImageFileExtention();
                        }
                    } else {// LKW
                        imageName = code.replace(".", "").replace("-B", "").replace("-", "") + Config.getInstance().getImageFileExtention();
                        imageName = imageName.replace("-M", "M");
                        imageName = imageName.replace("_A", "");
                    }
                    return imageName;
                }

                return getReferenceCode() + Config.getInstance().getImageFileExtention();
            } else if(Config.getInstance().isCountry("ch") == true
                        && Config.getInstance().isTarget("lic") == true
                        && Config.getInstance().isType("truck") == true && sets.contains("TAXI")) {
                // Ch lic truck questions whose sets contain TAXI all share one T000 image.
                return "T" + "000" + Config.getInstance().getImageFileExtention();
            } else{
                if(Config.getInstance().isCountry("uk") == true){
                    Log.d("VIDEO", "replace codename: " + code.split("_")[0]);
                    // Uk drops everything from the first underscore on, so AB12_1 gives AB12 plus
                    // the extension.
                    return code.split("_")[0] + Config.getInstance().getImageFileExtention();
                } else {
                    return code + Config.getInstance().getImageFileExtention();
                }
            }
        }
        return imageName;
    }

    public String getVideoName() {
        // Swaps .jpg, .png and any configured extension for .mp4, so B123.png becomes B123.mp4,
        // and then prefixes the video folder.
        String videoName = getImageName();
        videoName = videoName.replace(".jpg", ".mp4");
        videoName = videoName.replace(".png", ".mp4");

        if(Config.getInstance().getImageFileExtention() != null){
            videoName = videoName.replace(Config.getInstance().getImageFileExtention(), ".mp4");
        }

        // Video names don't know about "_1" cases
        // so removing them here
        if(Config.getInstance().isCountry("uk").booleanValue() == true){
            videoName = videoName.replace("_1", "");
        }

        videoName = Config.getInstance().getVideoFolder() + videoName;

        return videoName;
    }

    public boolean hasImage(Activity activity) {
        try {
            // Checks existence by opening the asset at the image folder plus getImageName and
            // closing it at once. Any IOException, including a missing file, returns false.
            String fileName = Config.getInstance().getImageFolder() + getImageName();
            Log.e("IMAGE", "imageName: " + fileName);
            InputStream stream = activity.getAssets().open(fileName);
            stream.close();
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e("IMAEG", "" + ex.getMessage());
            return false;
        }
    }

    public boolean hasImageAnswers(Context activity, Answer objAnswer) {
        // Because && binds tighter than ||, the condition reads: uk, or tr, or ch with type mof or
        // tra. Other builds return false without checking assets.
        if (Config.getInstance().isCountry("uk") ||
            Config.getInstance().isCountry("tr") ||
            Config.getInstance().isCountry("ch") && (Config.getInstance().isType("mof") || Config.getInstance().isType("tra")) ) {

            // Sets this question on the passed answer before its image name is read; the answer
            // keeps that link even when no image exists.
            objAnswer.setQuestion(this);

            try {
                String fileName = Config.getInstance().getImageFolder() + objAnswer.getImageName();
                Log.e("REPLY", "Find answer image: " + fileName);
                InputStream oInput = activity.getAssets().open(fileName);
                oInput.close();
                return true;
            } catch (Exception ex) {
                return false;
            }
        }

        return false;
    }

    public boolean hasVideo(Activity activity, boolean isExternal) {
        // The isExternal flag is only logged; the lookup always opens getVideoName from the
        // assets, and builds without video return false.
        if(Config.getInstance().hasVideo()){
            try {
                Log.e("VIDEO", "Load video from extention: " + getVideoName() + " external: " + isExternal);
                InputStream stream = activity.getAssets().open(getVideoName());
                stream.close();
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
        Log.d("VIDEO", "No video for this build flavor");
        return false;
    }

    public boolean hasExternalMedia(Activity activity) {
        String code = getCode();
        String fileName = Config.getInstance().getImageFolder() + getImageName();

        // Only de std builds with a code look in the expansion file obtained from
        // APKDownloadService; any failure there, including a missing entry, gives false.
        if (Config.getInstance().isCountry("de") && Config.getInstance().isTarget("std") && code != null) {
            try {
                InputStream stream = APKDownloadService.getExpansionFile(activity).getInputStream(fileName);
                stream.close();
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Uses the default-key name, so printing a question may map a language through Config and
        // create an empty language list.
        return this.code + " " + getName("");
    }

    /**
     * Returns the raw column value, which may be null, unlike the point getters.
     */
    public Integer getFavourite() {
        return this.favourite;
    }

    public void setFavourite(Integer favourite) {
        this.favourite = favourite;
    }
}

package ch.swift.engine.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import ch.swift.engine.utility.Config;
import ch.swift.engine.view.MultiProcessBar;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This POJO class represent the Category Entity
 * 
 */
@DatabaseTable(daoClass = CategoryDaoImpl.class)
public class Category implements Serializable {
    /** Field names */
    public final static String ID_FIELD = "id";
    public final static String SORT_FIELD = "sort";
    public final static String COUNT_FIELD = "count";
    public final static String CODE_FIELD = "code";
    public final static String SET_FIELD = "set_id";
    public final static String NAME_FIELD = "name";
    public final static String NAMEDE_FIELD = "namede";
    public final static String NAMEEN_FIELD = "nameen";
    public final static String NAMEFR_FIELD = "namefr";
    public final static String NAMEIT_FIELD = "nameit";
    public final static String NAMENL_FIELD = "namenl";
    public final static String POINTS_FIELD = "points";
    public final static String POINTSMAX_FIELD = "pointsMax";
    public final static String STATUS_FIELD = "status";

    /** Serial version ID */
    private static final long serialVersionUID = 1L;

    /** The set which this categoriy belongs to */
    @DatabaseField(columnName = SET_FIELD, foreign = true, canBeNull = true)
    private Set set;

    /** The number of points maximal from the category */
    @DatabaseField(columnName = POINTSMAX_FIELD, defaultValue = "0")
    private Integer pointsMax;

    /** The number of points from the category */
    @DatabaseField(columnName = POINTS_FIELD, defaultValue = "0")
    private Integer points;

    /** The count of the category */
    @DatabaseField(columnName = COUNT_FIELD, defaultValue = "0")
    private Integer count;

    /** The status of the category */ 
    @DatabaseField(columnName = STATUS_FIELD, defaultValue = "0")
    private Integer status;

    /** The sort number */
    @DatabaseField(columnName = SORT_FIELD, width = 16)
    private String sort;

    /** The code */
    @DatabaseField(columnName = CODE_FIELD, width = 16, unique = true, uniqueIndex = true)
    private String code;

    /** The id */
    @DatabaseField(columnName = ID_FIELD, generatedId = true)
    private Integer id;

    /**
     * Not mapped to a column, so it is not stored with this row. getName and setName create it
     * lazily when it is null.
     */
    private List<CategoryLanguage> languages;
    
    /** Instance of the percentage holdders from the category */
    private MultiProcessBar.TempPercentHolder percentageHolder;
    
    
    /** Sets belong to this category */
    private List<Set> sets; // on demand transient

    public Category() {
    }
    
    /**
     * Package-private constructor that sets only the code; every other field keeps its default.
     */
    Category (String code) {
    	this.code = code;
    }

    /**
     * @return the id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(final Integer id) {
        this.id = id;
    }

    /**
     * @return the sort
     */
    public String getSort() {
        return this.sort;
    }

    /**
     * @param sort
     *            the sort to set
     */
    public void setSort(final String sort) {
        this.sort = sort;
    }

    /**
     * @return the code
     */
    public String getCode() {
        return this.code;
    }

    /**
     * @param code
     *            the code to set
     */
    public void setCode(final String code) {
        this.code = code;
    }

    /**
     * @return the status
     */
    public Integer getStatus() {
        // A null status reads as 0, so callers can unbox the result without a null check.
        return status == null ? 0 : this.status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(final int status) {
        this.status = status;
    }

    /**
     * @return the count
     */
    public Integer getCount() {
        // A null count reads as 0, like the other counter getters.
        return count == null ? 0 : this.count;
    }

    /**
     * @param count
     *            the count to set
     */
    public void setCount(final int count) {
        this.count = count;
    }

    /**
     * @return the points
     */
    public Integer getPoints() {
        return points == null ? 0 : this.points;
    }

    /**
     * @param points
     *            the points to set
     */
    public void setPoints(final int points) {
        this.points = points;
    }

    /**
     * @return the pointsMax
     */
    public Integer getPointsMax() {
        return pointsMax == null ? 0 : this.pointsMax;
    }

    /**
     * @param pointsMax
     *            the pointsMax to set
     */
    public void setPointsMax(final int pointsMax) {
        this.pointsMax = pointsMax;
    }

    /**
     * Returns a fraction from 0 to 1, not a percentage. For example, 3 points of 4 gives 0.75. The
     * float cast is needed because plain int division would give 0 for any partial score. If
     * pointsMax is 0, this returns 0 rather than dividing by zero.
     */
    public double getPercent() {
        double percent = 0;
        if (getPointsMax() > 0) {
            percent = getPoints() / (float) getPointsMax();
        }
        return percent;
    }

    /**
     * @return the set
     */
    public Set getSet() {
        return set;
    }

    /**
     * @param set
     *            the set to set
     */
    public void setSet(Set set) {
        this.set = set;
    }

    /**
     * @return the all sets for this category
     */
    public List<Set> getSets() {
        return sets;
    }

    /**
     * @param sets
     *            the sets to set
     */
    public void setSets(List<Set> sets) {
        this.sets = sets;
    }
    

    /**
     * @return the languages
     */
    public List<CategoryLanguage> getLanguages() {
		return languages;
	}

	public void setLanguages(List<CategoryLanguage> languages) {
		this.languages = languages;
	}

	/**
     * @return the name of the category
     */
  
    public String getName() {
        return getName("");
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(final String name) {
        setName("", name);
    }

    /**
     * @return the name of the category
     */
  
    public String getName(String language) {
    	// Returns "" when no entry matches the resolved language. The comparison ignores case, and
    	// the first match wins.
    	String name = "";
    	
    	// Creating the list here lets the loop run on a category with no languages. After this,
    	// getLanguages returns an empty list instead of null.
    	if (languages == null) { 
    		languages = new ArrayList<CategoryLanguage>();
    	}
    	String lang =  Config.getInstance().getLanguage(language);
        for (CategoryLanguage categoryLanguage : languages) {
			if (categoryLanguage.getLanguage().equalsIgnoreCase(lang)) { 
				name = categoryLanguage.getName(); 
				break;
			}
		}
        return name;
    }
    

    /**
     * @param name
     *            the name to set
     */
    public void setName(final String language, final String name) {
    	if (languages == null) { 
    		languages = new ArrayList<CategoryLanguage>();
    	}
    	// Unsupported languages are only logged, and the name is dropped without adding an entry.
    	if(! Config.getInstance().isLanguageSupported(language)) {
    		Log.e("IMPORT","Lang: "+language + " not supported for category: "+name);
    		return;
    	}
    	Log.d("IMPORT","Lang: "+language + " category: "+name);
    	String lang =  Config.getInstance().getLanguage(language);
    	// Stays true only while no entry exists for the resolved language. An existing entry is
    	// renamed rather than duplicated, so this method keeps at most one entry per language.
    	boolean active = true;
        for (CategoryLanguage categoryLanguage : languages) {
			if (categoryLanguage.getLanguage().equalsIgnoreCase(lang)) {     
				categoryLanguage.setName(name);
				active = false; break;
			}
		}
        if (active) {
        	// The new entry holds a reference back to this category.
        	CategoryLanguage categoryLanguage = new CategoryLanguage(this, lang);
        	categoryLanguage.setName(name);
        	languages.add(categoryLanguage);
        }
    }
   
    /**
     * @return the percentageHolder
     */
    public MultiProcessBar.TempPercentHolder getPercentageHolder() {
        return percentageHolder;
    }

    /**
     * @param percentageHolder
     *            the percentageHolder to set
     */
    public void setPercentageHolder(
            final MultiProcessBar.TempPercentHolder percentageHolder) {
        this.percentageHolder = percentageHolder;
    }

    /**
     * Reset the category counters
     */
    public void reset() {
        // Clears only the counters; status and the percentage holder keep their values.
        setCount(0);
        setPoints(0);
        setPointsMax(0);
    }

    /**
     * Returns the resource id of the category icon
     * 
     * @return
     */
    public Integer getIconResource() {
        String code = getCode();
        return Config.getInstance().getIconResource(code);
    }

    /**
     * Updates the percentage holder of the category and returns whether this
     * category has any questions
     * 
     * @param dao
     * @param set
     * @return Does this category have questions
     */
    public boolean updatePercentage(final QuestionDao dao,
            final String set) {
        boolean ret = false;
        // Unboxes the id, so the category must have one, as it does once persisted.
        int id = getId();
        QuestionDao.NUMBER_TYPE numberTyp = QuestionDao.NUMBER_TYPE.category;
        // Check for special codes
        if (getCode() != null) {
            if (getCode().equalsIgnoreCase("98")) {
                id = -1;
                numberTyp = QuestionDao.NUMBER_TYPE.favourite;
            } else if (getCode().equalsIgnoreCase("99")) {
                id = -1;
                numberTyp = QuestionDao.NUMBER_TYPE.knacknuss;
            } else if (getCode().equalsIgnoreCase("0")) {
                id = -1;
                numberTyp = QuestionDao.NUMBER_TYPE.learncoach;
            }
        }
        MultiProcessBar.TempPercentHolder percentageHolder = new MultiProcessBar.TempPercentHolder();
        // If any query throws, the exception is only printed. Counts fetched before the failure
        // stay set, and the rest keep their defaults.
        try {
            percentageHolder.mResultCorrectAnswered = dao
                    .getNumberQuestionsThatAreCorrectAnswered(id, numberTyp,
                            set);
            percentageHolder.mResultCorrectAnsweredMultiple = dao
                    .getNumberQuestionsThatAreCorrectAnsweredMultipleTimes(id,
                            numberTyp, set);
            percentageHolder.mResultWrongAnswered = dao
                    .getNumberQuestionsThatAreWrongAnswered(id, numberTyp, set);
            percentageHolder.mResultWrongAnsweredMultiple = dao
                    .getNumberQuestionsThatAreWrongAnsweredMultipleTimes(id,
                            numberTyp, set);
            percentageHolder.mTotalQuestions = dao
                    .getNumberOfQuestions(id, numberTyp, set, getCode());
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // With no questions, every count is cleared, so leftovers from a partly failed run never
        // show progress on an empty category.
        if (percentageHolder.mTotalQuestions == 0) {
            percentageHolder.mResultCorrectAnswered = 0;
            percentageHolder.mResultCorrectAnsweredMultiple = 0;
            percentageHolder.mResultWrongAnswered = 0;
            percentageHolder.mResultWrongAnsweredMultiple = 0;
            percentageHolder.mTotalQuestions = 0;
        }
        // The holder is stored even after a failure. The method returns true only when the total
        // is above 0.
        setPercentageHolder(percentageHolder);
        ret = percentageHolder.mTotalQuestions > 0;
        return ret;
    }

    /**
     * @return the name for the catgeory object
     */
  
    public String getName(Context context) {
        String categoryText = getName();
        // For Germany, categories with a code starting with "2." are
        // prefixed with the selected set
        if (Config.getInstance().isCountry("de")) {
            // Assumes a non-null code whenever the country is "de".
            if (getCode().startsWith("2.")) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

                // Reads the "set" key from the default shared preferences, falling back to
                // Config's default set. For example, set "B" and name "Signs" give "B - Signs".
                String selectedSet = sharedPref.getString("set",
                        Config.getInstance().getDefaultSet());

                categoryText = selectedSet + " - " + categoryText;
            }
        }
        return categoryText;
    }

    
    /**
     * Is it a special category 
     * @return
     */
  
    public boolean isSpecialCategory() {
        boolean isSpecialCategory = false;
        // A category without a code is never special.
        if (getCode() == null) {
        	return false;
        }
        if (getCode().equalsIgnoreCase("0")) {
            isSpecialCategory = true;
        } else if (getCode().equalsIgnoreCase("98")) {
            isSpecialCategory = true;
        } else if (getCode().equalsIgnoreCase("99")) {
            isSpecialCategory = true;
        }
        return isSpecialCategory;
    }

    @Override
 
    public boolean equals(final Object o) {
        // Equality uses only code, id, sort and status; set, counters, languages and the holder
        // are ignored. All four fields must be non-null on this object.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Category category = (Category) o;

        if (!code.equals(category.code)) {
            return false;
        }
        if (!id.equals(category.id)) {
            return false;
        }
        if (!sort.equals(category.sort)) {
            return false;
        }
        if (!status.equals(category.status)) {
            return false;
        }

        return true;
    }

    @Override
  
    public int hashCode() {
        // Hashes the same four fields as equals, so equal categories hash alike. Change both
        // methods together.
        int result = id.hashCode();
        result = 31 * result + code.hashCode();
        result = 31 * result + sort.hashCode();
        result = 31 * result + status.hashCode();
        return result;
    }

    @Override
 
    public String toString() {
        // Prints the set through its own toString. Languages, sets and the percentage holder are
        // left out.
        return "Category{" + "set=" + set + ", pointsMax=" + pointsMax
                + ", points=" + points + ", count=" + count + ", status="
                + status + ", sort='" + sort + '\'' + ", code='" + code + '\''
                + ", id=" + id + '}';
    }

}

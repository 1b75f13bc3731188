/*
 * Persistent record of one question set, mapped to a table through ORMLite annotations, holding a
 * code, sort key, group, points, error allowance, question count and time. The categories and
 * languages lists carry no column annotation, so ORMLite leaves them alone and they are filled
 * through their setters or created empty on first use. Per-language names live in SetLanguage
 * entries that are looked up through Config's language mapping. goal turns the stored limits into
 * a pass threshold fraction, with the formula picked by Config's country, type and target.
 */
package ch.swift.engine.model;

import android.util.Log;

import ch.swift.engine.utility.Config;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ORMLite's DaoManager builds SetDaoImpl for this table instead of its default DAO.
 */
@DatabaseTable(daoClass = SetDaoImpl.class)
public class Set implements Serializable {

	public static final String ID_FIELD = "id";
	public static final String NAME_DE_FIELD = "namede";
	public static final String NAME_FR_FIELD = "namefr";
	public static final String NAME_IT_FIELD = "nameit";
	public static final String NAME_NL_FIELD = "namenl";
	public static final String NAME_EN_FIELD = "nameen";	
	public static final String NAME_FIELD = "name";
	public static final String SORT_FIELD = "sort";
	public static final String STATUS_FIELD = "status";
	public static final String CODE_FIELD = "code";
	public static final String POINTS_FIELD = "points";
	public static final String GROUP_FIELD = "group";
	public static final String TOTALPOINTS_FIELD = "totalpoints";
	public static final String MAXERRORS_FIELD = "maxerrors";
	public static final String COUNTQUESTIONS_FIELD = "countquestions";
	public static final String TIME_FIELD = "time";

	/**
	 * The version of this class for serialization
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The database assigns this on create, so it stays null on a new object until it is stored.
	 */
	@DatabaseField(columnName = ID_FIELD, generatedId = true)
	private Integer id;
	
	@DatabaseField(columnName = SORT_FIELD, width = 16)
	private String sort;

	@DatabaseField(columnName = STATUS_FIELD, defaultValue = "0")
	private Integer status;

	@DatabaseField(columnName = CODE_FIELD, width = 16)
	private String code;

	@DatabaseField(columnName = POINTS_FIELD, defaultValue = "0")
	private Integer points;

	/**
	 * The only column declared nullable here, capped at 24 characters.
	 */
	@DatabaseField(columnName = GROUP_FIELD, width = 24, canBeNull = true)
	private String group;
	
	@DatabaseField(columnName = TOTALPOINTS_FIELD, defaultValue = "0")
	private Integer totalPoints;

	@DatabaseField(columnName = MAXERRORS_FIELD, defaultValue = "0")
	private Integer maxErrors;
	
	@DatabaseField(columnName = COUNTQUESTIONS_FIELD, defaultValue = "0")
	private Integer countQuestions;
	
	@DatabaseField(columnName = TIME_FIELD, defaultValue = "0")
	private Integer time;
	

	private List<SetCategory> categories;

	/**
	 * Also unmapped; null until setLanguages, getName or setName assigns it.
	 */
	private List<SetLanguage> languages;

	Set() {
		// all persisted classes must define a no-arg constructor with at least
		// package visibility
	}

	Set(String code) {
		this.code = code;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	/**
	 * Unlike the numeric getters below, this returns the raw field, so a new object can give null.
	 */
	public Integer getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * A null field, as on an object not yet stored, reads as 0; getMaxErrors, getCountQuestions
	 * and getTime use the same guard.
	 */
	public Integer getPoints() {
        if (points == null) return 0;
        else return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}
	
	/**
	 * Falls back to points when totalPoints is null or 0: totalPoints null with points 40 gives
	 * 40, while totalPoints 50 gives 50 whatever points holds.
	 */
	public Integer getTotalPoints() {
		int total = totalPoints == null ? 0 : totalPoints;
		if (total == 0) total = getPoints();
		Log.d("DEBUG","SET TOTAL POINTS: "+total+" totalPoints:"+this.totalPoints);
		
        return total;
	}

	public void setTotalPoints(int totalPoints) {
		this.totalPoints = totalPoints;
	}

	public Integer getMaxErrors() {
        if (maxErrors == null) return 0;
        else return maxErrors;
	}

	public void setMaxErrors(int maxErrors) {
		this.maxErrors = maxErrors;
	}
	
	public Integer getCountQuestions() {
        if (countQuestions == null) return 0;
        else return countQuestions;
	}

	public void setCountQuestions(int countQuestions) {
		this.countQuestions = countQuestions;
	}


	public Integer getTime() {
        if (time == null) return 0;
        else return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * The lazily created list is kept in the field, so items a caller adds to it remain on this
	 * set.
	 */
	public List<SetCategory> getCategories() {
		if (categories == null)
			categories = new ArrayList<SetCategory>();
		return categories;
	}

	public void setCategories(List<SetCategory> categories) {
		this.categories = categories;
	}

	/**
	 * No lazy creation here, so this can return null.
	 */
	public List<SetLanguage> getLanguages() {
		return this.languages;
	}

	public void setLanguages(List<SetLanguage> languages) {
		this.languages = languages;
	}

	public String getName() {
		return getName("");
	}

	/**
	 * Starts from the code as a fallback, then takes the name of the first entry whose language
	 * matches, ignoring case, what Config returns for lang; with no match the code comes back.
	 */
	public String getName(String lang) {
		String result = code;
		if (languages == null)
			languages = new ArrayList<SetLanguage>();

		String language = Config.getInstance().getLanguage(lang);
		for (SetLanguage item : languages) {
			if (item.getLanguage().equalsIgnoreCase(language)) {
				result = item.getName();
				break;
			}
		}
		return result;
	}

	/**
	 * Stores an empty name for lang through the same find-or-add path.
	 */
	public void setName(String lang) {
		setName(lang, "");
	}

	/**
	 * Updating the first match in place means repeated calls for one language never add a second
	 * entry; only when nothing matches is a new SetLanguage bound to this set appended.
	 */
	public void setName(String lang, String name) {
		Boolean found = false;
		if (languages == null)
			languages = new ArrayList<SetLanguage>();

		String language = Config.getInstance().getLanguage(lang);
		for (SetLanguage item : languages) {
			if (item.getLanguage().equalsIgnoreCase(language)) {
				found = true;
				item.setName(name);
				break;
			}
		}
		if (!found) {
			SetLanguage item = new SetLanguage(this, language);
			item.setName(name);
			languages.add(item);
		}
	}
	
	@Override
	public String toString() {
		return code+" "+getName();
		
	}
	

	/**
	 * On the first branch the category limit decides: required takes the first category whose part
	 * code is not "0", otherwise the first with "0"; limit 80 gives 0.8, and no match gives 0.0.
	 */
	public double goal(Boolean required) {
		double percent = 1.0f;
		Config config = Config.getInstance();
		float allowedErrors = 0.0f;
		float possiblePoints = 0.0f;
		if (config.isCountry("at") && !config.isType("pilot") && !config.isTarget("boat")) {
			// the first matching category defines the limit in percent
			for (SetCategory setCategory : getCategories()) {
				if (setCategory.getPartCode().equalsIgnoreCase("0") && !required) {
					return setCategory.getLimit() / 100.0f;
				}
				if (!setCategory.getPartCode().equalsIgnoreCase("0") && required) {
					return setCategory.getLimit() / 100.0f;
				}
			}
			return 0.0;
		} else {
			if (config.isCountry("de") && config.isType("coast")) {
				// For these types maxErrors is divided by 10 first: maxErrors 60 and totalPoints
				// 30 give 1 - 6/30 = 0.8.
				allowedErrors = (float) getMaxErrors() / 10;
				possiblePoints = (float) getTotalPoints();
			} else if (config.isCountry("de") && config.isType("radio")) {
				allowedErrors = (float) getMaxErrors() / 10;
				possiblePoints = (float) getTotalPoints();
			} else if (config.isCountry("de") && config.isTarget("std")) {
				// Here maxErrors counts as is: 6 errors over 30 points give 0.8.
				allowedErrors = getMaxErrors();
				possiblePoints = (float) getTotalPoints();
			} else {
				// Float division. For example, maxErrors 6 and totalPoints 30 give 0.8. A result
				// of 1.0 or more (maxErrors 0 or below), or a set without points, is capped at 1.0.
				percent = 1.0f - (float) getMaxErrors() / getTotalPoints();
				if (percent >= 1.0 || getTotalPoints() == 0) {
					Log.e("ERROR","GOAL is strange result: "+percent);
					return 1.0;
				}
				return percent;
			}
			// Shared by the three de branches above; the final else has already returned.
			percent = 1.0f - (allowedErrors / possiblePoints); 
		}
		return percent;
	}
}

/*
 * One row linking a Set to a Category, with the points, image and question counts, counts per
 * difficulty, a part code and a percentage limit for that pairing. Set.goal reads these rows
 * through Set.getCategories, choosing a row by whether its part code is "0" and turning its limit
 * into a fraction. Unlike Set, the getters here return the raw Integer fields, so an object not
 * yet stored gives null rather than 0. The two foreign references make this a join between the set
 * and category tables.
 */
package ch.swift.engine.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class SetCategory implements Serializable {

	public static final String SET_FIELD = "set_id";
	public static final String CATEGORY_FIELD = "category_id";

	public static final String POINTS_FIELD = "points";
	public static final String COUNTIMAGES_FIELD = "countimages";
	public static final String COUNTQUESTIONS_FIELD = "countquestions";
	public static final String PARTCODE_FIELD = "partcode";
	public static final String COUNTSIMPLE_FIELD = "countsimple";
	public static final String COUNTMEDIUM_FIELD = "countmedium";
	public static final String COUNTDIFFICULT_FIELD = "countdifficult";
	public static final String LIMIT_FIELD = "limit";
	
	/**
	 * The version of this class for serialization
	 */
	private static final long serialVersionUID = 1L;
	
	@DatabaseField(generatedId = true)
    private Integer id;

	/**
	 * With foreign set and no auto-refresh, ORMLite stores only the referenced object's id in
	 * set_id and, on load, gives back an object with only its id filled.
	 */
	@DatabaseField(columnName = SET_FIELD, foreign = true, canBeNull = true)
	private Set set;

	/**
	 * Stored the same way as set, as the category's id in category_id.
	 */
	@DatabaseField(columnName = CATEGORY_FIELD, foreign = true, canBeNull = true)
	private Category category;


	@DatabaseField(columnName = POINTS_FIELD, defaultValue = "0")
	private Integer points;

	@DatabaseField(columnName = COUNTIMAGES_FIELD, defaultValue = "0")
	private Integer countImages;
	
	@DatabaseField(columnName = COUNTQUESTIONS_FIELD, defaultValue = "0")
	private Integer countQuestions;
	
	/**
	 * Set.goal splits categories on this value, "0" against anything else, compared ignoring case.
	 */
	@DatabaseField(columnName = PARTCODE_FIELD, width = 16)
	private String partCode;

	@DatabaseField(columnName = COUNTSIMPLE_FIELD, defaultValue = "0")
	private Integer countSimple;
	
	@DatabaseField(columnName = COUNTMEDIUM_FIELD, defaultValue = "0")
	private Integer countMedium;
	
	@DatabaseField(columnName = COUNTDIFFICULT_FIELD, defaultValue = "0")
	private Integer countDifficult;
		
	/**
	 * A percentage; Set.goal divides it by 100, so 75 becomes 0.75.
	 */
	@DatabaseField(columnName = LIMIT_FIELD, defaultValue = "0")
	private Integer limit;
		
	SetCategory() {
		// all persisted classes must define a no-arg constructor with at
		// least package visibility
	}

	/**
	 * Package-private, so only code in this package creates links directly.
	 */
	SetCategory(Set set, Category category) {
		this.set = set;
		this.category = category;
	}

	
	@Override
	public String toString() {
		// Embeds set's toString, which resolves the set's name through Config.
		return "SetCategory{" +
				"id=" + id +
				", set=" + set +
				", category=" + category +
				", points=" + points +
				", countQuestions=" + countQuestions +
				", countImages=" + countImages +
				", partCode='" + partCode + '\'' +
				", countSimple=" + countSimple +
				", countMedium=" + countMedium +
				", countDifficult=" + countDifficult +
				", limit=" + limit +
				'}';
	}
	
    public Integer getId() {
            return id;
    }
    
    public void setId(Integer id) {
            this.id = id;
    }

	public Set getSet() {
		return set;
	}

	public void setSet(Set set) {
		this.set = set;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}
	
	/**
	 * Returns the raw field, which is null on a new object even though the column defaults to 0.
	 */
	public Integer getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}
	
	public Integer getCountImages() {
        return countImages;
	}

	public void setCountImages(int countImages) {
		this.countImages = countImages;
	}

	public Integer getCountQuestions() {
        return countQuestions;
	}

	public void setCountQuestions(int countQuestions) {
		this.countQuestions = countQuestions;
	}
	
	public String getPartCode() {
		return partCode;
	}

	public void setPartCode(String partCode) {
		this.partCode = partCode;
	}
	
	public Integer getCountSimple() {
        return countSimple;
	}

	public void setCountSimple(int countSimple) {
		this.countSimple = countSimple;
	}
	
	public Integer getCountMedium() {
        return countMedium;
    }

	public void setCountMedium(int countMedium) {
		this.countMedium = countMedium;
	}	

	public Integer getCountDifficult() {
	        return countDifficult;
    }

	public void setCountDifficult(int countDifficult) {
		this.countDifficult = countDifficult;
    }	
	
	public Integer getLimit() {
        return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
	
}

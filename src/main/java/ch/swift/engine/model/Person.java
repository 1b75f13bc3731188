/*
 * Holds one person row for ORMLite: a code that identifies the person, name parts, an email
 * address, a sort key, a status, and running count and point totals. Numeric columns default to 0
 * in the table, and the getters also map a null field to 0, so callers never see null totals. The
 * *_FIELD constants give column names for query builders.
 */
package ch.swift.engine.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(daoClass = PersonDaoImpl.class)
public class Person implements Serializable {
	
	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "count", defaultValue = "0")
	private Integer count;
	public static final String COUNT_FIELD = "count";

	@DatabaseField(columnName = "points", defaultValue = "0")
	private Integer points;
	public static final String POINTS_FIELD = "points";

	@DatabaseField(columnName = "pointsMax", defaultValue = "0")
	private Integer pointsMax;
	public static final String POINTSMAX_FIELD = "pointsMax";

	@DatabaseField(columnName = "code", width = 64)
	private String code;
	public static final String CODE_FIELD = "code";

	@DatabaseField(columnName = "namelast", width = 80)
	private String nameLast;
	public static final String NAMELAST_FIELD = "namelast";

	@DatabaseField(columnName = "namefirst", width = 32)
	private String nameFirst;
	public static final String NAMEFIRST_FIELD = "namefirst";

	@DatabaseField(columnName = "sort", width = 16)
	private String sort;
	public static final String SORT_FIELD = "sort";
	
	@DatabaseField(columnName = "status", defaultValue = "0")
	private Integer status;
	public static final String STATUS_FIELD = "status";
	
	public static final String CATEGORY_FIELD = "category_id";
	
	@DatabaseField(columnName = "email", width = 128)
	private String email;
	public static final String EMAIL_FIELD = "email";
	
	/**
	 * Filled in by ORMLite on insert; PersonDaoImpl treats a null id as a person that is not yet
	 * stored.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	
	/**
	 * ORMLite needs a no-argument constructor to build objects from the rows it reads.
	 */
	Person() {
		
	}
	
	/**
	 * Used by PersonDaoImpl.queryForCode to create a person for a code that is not yet stored.
	 */
	Person(String code) {
		this.code = code;
	}
	
	
	public Integer getId() {
		return id;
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
		return (status == null) ? 0 : status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * Returns an empty string when no first name is set; otherwise it returns only the last name,
	 * which may be null.
	 */
	public String getName() {
		if (nameFirst == null || (nameFirst + " " + nameLast) == null)
			return "";
		else
			return nameLast;
	}
	
	public String getNameLast() {
		return nameLast;
	}
	
	public void setNameLast(String nameLast) {
		this.nameLast = nameLast;
	}
	
	public String getNameFirst() {
		return nameFirst;
	}
	
	public void setNameFirst(String nameFirst) {
		this.nameFirst = nameFirst;
	}
	
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	public Integer getCount() {
		return (count == null) ? 0 : count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Integer getPoints() {
		return (points == null) ? 0 : points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public Integer getPointsMax() {
		return (pointsMax == null) ? 0 : pointsMax;
	}

	public void setPointsMax(int pointsMax) {
		this.pointsMax = pointsMax;
	}

	/**
	 * Points as a fraction of the maximum: 15 of 20 gives 0.75, and a maximum of 0 gives 0 instead
	 * of dividing by zero. The division is done in float before the result is widened to double.
	 */
	public double getPercent() {
		return (getPointsMax() > 0) ? (float)getPoints() / getPointsMax() : 0;
	}
	
	/**
	 * Printing a person shows only its code, which may be null.
	 */
	public String toString() {
		return getCode();
	}
}

/*
 * Holds one answer of a question as an ORMLite row. Its display names are kept per language in a
 * list of AnswerLanguage entries that is not a column; AnswerDaoImpl fills and saves that list.
 * Name reads and writes first resolve a language key through the help-language setting and Config,
 * then match entries ignoring case. getUnit and getImageName derive their values from the
 * default-language name, the answer code, the linked question and the configured country, type and
 * target.
 */
package ch.swift.engine.model;

import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ORMLite builds AnswerDaoImpl as the DAO for this table when the DAO is created through
 * DaoManager.
 */
@DatabaseTable(daoClass = AnswerDaoImpl.class)
public class Answer implements Serializable {

	private static final long serialVersionUID = 1L;
	@DatabaseField(columnName = SORT_FIELD, width = 16)
	private String sort;
	@DatabaseField(columnName = CODE_FIELD, width = 16)
	private String code;
	/**
	 * Boxed, so getStatus returns null on an object built in memory until setStatus or a database
	 * load fills it.
	 */
	@DatabaseField(columnName = STATUS_FIELD, defaultValue = "0")
	private Integer status;
	@DatabaseField(columnName = ISCORRECT_FIELD)
	private boolean isCorrect;
	/**
	 * Stored as the question's id in question_id; it can be null, because the import creates
	 * answers with no question when the question code is not found.
	 */
	@DatabaseField(canBeNull = true, foreign = true, columnName = QUESTION_FIELD)
	private Question question;
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField(columnName = NUMBER_FIELD)
	private double number;
	/**
	 * Not saved with the row: AnswerDaoImpl.refreshLanguages loads this list and
	 * AnswerDaoImpl.update writes each entry.
	 */
	private List<AnswerLanguage> languages;

	/**
	 * No-argument constructor that ORMLite uses to build objects from rows read out of the table.
	 */
	Answer() {

	}

	Answer(String pCode) {
		code = pCode;
	}

	public static final String CODE_FIELD = "code";
	public static final String SORT_FIELD = "sort";
	public static final String STATUS_FIELD = "status";
	public static final String ISCORRECT_FIELD = "iscorrect";
	public static final String QUESTION_FIELD = "question_id";
	public static final String NUMBER_FIELD = "number";

	/**
	 * These keys name import columns only; AnswerDaoImpl.updateWithArray turns their values into
	 * language entries, not into columns of this table.
	 */
	public static final String NAME_FIELD = "name";
	public static final String NAME_LANGAUGE = "language";
	public static final String NAMEDE_FIELD = "namede";
	public static final String NAMEFR_FIELD = "namefr";
	public static final String NAMEEN_FIELD = "nameen";
	public static final String NAMEIT_FIELD = "nameit";
	public static final String NAMENL_FIELD = "namenl";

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

	public Integer getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public double getNumber() {
		return number;
	}

	public void setNumber(double pNumber) {
		number = pNumber;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean getIsCorrect() {
		return isCorrect;
	}

	public void setIsCorrect(boolean value) {
		this.isCorrect = value;
	}

	public Question getQuestion() {
		return question;
	}

	public void setQuestion(Question question) {
		this.question = question;
	}

	public List<AnswerLanguage> getLanguages() {
		return languages;
	}

	public void setLanguages(List<AnswerLanguage> language) {
		this.languages = language;
	}

	public String getName() {
		return getName("");
	}

	public void setName(String pText) {
		setName("", pText);
	}

	/**
	 * Resolves the key, then returns the name of the first entry whose language matches it
	 * ignoring case. It returns "" when none matches; the list is created on first use, so an
	 * answer whose languages were never loaded also yields "".
	 */
	public String getName(String pLanguage) {
		if (languages == null) {
			languages = new ArrayList<AnswerLanguage>();
		}

		String language = pLanguage;
		// The key is kept as given only when it equals the help language ignoring case; any other
		// key, and every key when no help language is set, is mapped by Config.getLanguage.
		if (Settings.helpLanguage.get() == null || !Settings.helpLanguage.get().equalsIgnoreCase(pLanguage)) {
			language = Config.getInstance().getLanguage(pLanguage);
		}

		String result = "";
		for (AnswerLanguage questionLanguage : languages) {
			if (questionLanguage.getLanguage().equalsIgnoreCase(language)) {
				result = questionLanguage.getName();
				break;
			}
		}

		// HTML line breaks become newlines, so a stored "Yes<br>No" is returned as "Yes\nNo".
		return result.replace("<br />", "\n").replace("<br>", "\n");
	}

	/**
	 * Overwrites the name of the first entry whose language matches the resolved key, or appends a
	 * new entry linked to this answer; AnswerDaoImpl.update later inserts appended entries into
	 * their table.
	 */
	public void setName(String pLanguage, String pText) {
		Boolean updated = false;
		if (languages == null) {
			languages = new ArrayList<AnswerLanguage>();
		}
		String language = pLanguage;
		if (Settings.helpLanguage.get() == null || !Settings.helpLanguage.get().equalsIgnoreCase(pLanguage)) {
			language = Config.getInstance().getLanguage(pLanguage);
		}

		for (AnswerLanguage answerLanguage : languages) {
			if (answerLanguage.getLanguage().equalsIgnoreCase(language)) {
				answerLanguage.setName(pText);
				updated = true;
				break;
			}
		}
		if (!updated) {
			AnswerLanguage al = new AnswerLanguage(this, language);
			al.setName(pText);
			languages.add(al);
		}
	}

	/**
	 * Takes the word right after the first ")) " in the default name: "Speed ((max)) km/h here"
	 * gives "km/h". It returns "" when the marker is absent or ends the name.
	 */
	public String getUnit() {

		String name = getName();

		String unit = "";
		if (name.contains(")) ") && name.indexOf(")) ") + 3 < name.length()) {
			unit = name.substring(name.indexOf(")) ") + 3);
			if (unit.contains(" ")) {
				unit = unit.substring(0, unit.indexOf(" "));
			}
		}
		return unit;
	}

	// -------------------------------------------------------------------------------------------------

	@Override
	public String toString() {
		return getCode() + " " + getName("");
	}

	/**
	 * Starts from the question code, with a .png ending for UK truck configurations and .jpg
	 * otherwise, unless Config supplies an extension. The country branches then build a suffix,
	 * and the result is the base, then the suffix, then the ending.
	 */
	public String getImageName() {
		String imageName = getQuestion().getCode();
		String imageEnding = ".png";

		if (!Config.getInstance().isCountry("uk") || !Config.getInstance().isType("truck")) {
			imageEnding = ".jpg";
		}
		if (Config.getInstance().getImageFileExtention() != null) {
			imageEnding = Config.getInstance().getImageFileExtention();
		}

		String extra = "";

		if (Config.getInstance().isCountry("uk")) {
			if (Config.getInstance().isType("truck")) {
				if (Config.getInstance().isTarget("std")) {
					// For the UK truck std target, an answer whose question has no reference code
					// has no image and gets null; otherwise the reference code replaces the
					// question code as the base.
					if (getQuestion().getReferenceCode() == null || getQuestion().getReferenceCode().length() == 0) {
						return null;
					} else {
						extra = getCode();
						imageName = getQuestion().getReferenceCode();
						// reference images always use the PNG ending
						imageEnding = ".png";
					}
				} else {
					extra = getCode();
				}
			} else {
				extra = getCode();
			}
			// Digits 1 to 6 in the suffix become the letters a to f: a UK truck answer with code
			// "3" on question "Q7", outside the std target, gives "Q7c.png".
			extra = extra.replace("1", "a");
			extra = extra.replace("2", "b");
			extra = extra.replace("3", "c");
			extra = extra.replace("4", "d");
			extra = extra.replace("5", "e");
			extra = extra.replace("6", "f");
		} else if (Config.getInstance().isCountry("tr")) {
			// For country tr the whole name is the answer name with "img20" removed: "img20415"
			// gives "415.png".
			extra = getName().replace("img20", "");
			imageName = "";
			imageEnding = ".png";
		} else if (Config.getInstance().isCountry("ch") && (Config.getInstance().isType("mof") || Config.getInstance().isType("tra"))) {
			// Both parts are upper-cased: code "b" on question "q7" gives "Q7_B" plus the ending.
			extra += "_" + getCode().toUpperCase();
			imageName = imageName.toUpperCase();
		} else {
			// The suffix is still empty here, so the check below turns the name into an empty
			// string.
			imageName += extra;
		}

		// An empty suffix yields "" rather than the bare base name.
		if (extra.length() != 0) {
			imageName += extra + imageEnding;
		} else {
			imageName = "";
		}

		return imageName;
	}
}

/*
 * Stores Set rows with ORMLite and keeps each Set's SetLanguage and SetCategory child rows loaded
 * alongside it. The read methods fetch Set rows and then fill the child lists through
 * refreshLanguages and refreshCategories. Those two methods query only when a list is null or
 * empty. Imports go through updateWithArray, which reads split fields by column header or by fixed
 * positions chosen from Config country, target and type, updates the set, then rebuilds its
 * category rows. update writes the Set and then creates or updates every attached child row.
 * setContext must be called before queryForCode receives an empty code, and setCategoryDao before
 * imports that look up categories by code.
 */
package ch.swift.engine.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import ch.swift.engine.utility.Config;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.lang.reflect.Array;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SetDaoImpl extends BaseDaoImpl<Set, Integer> implements SetDao {

	/**
	 * Injected through setCategoryDao and used only while category rows are rebuilt, to find or
	 * create a Category by its code.
	 */
	private CategoryDao	categoryDao;

	/**
	 * Used only to read the default SharedPreferences when queryForCode gets no code.
	 */
	private Context		_context;

	public SetDaoImpl(ConnectionSource connectionSource) throws java.sql.SQLException {
		super(connectionSource, Set.class);

		if (Config.getInstance().getIsLogging())
			Log.i(SetDaoImpl.class.getName(), "Category Dao Constructor");

		// These assign the child DAO fields declared further down, and both share this DAO's
		// connection source.
		languageDao = DaoManager.createDao(connectionSource, SetLanguage.class);
		setCategoryDao = DaoManager.createDao(connectionSource, SetCategory.class);
	}

	@Override
	public void setContext(Context context) {
		this._context = context;
	}

	@Override
	public void setCategoryDao(CategoryDao catDao) {
		this.categoryDao = catDao;
	}

	/**
	 * SetLanguage rows are linked to their Set through the set_id column.
	 */
	private Dao<SetLanguage, Integer>		languageDao;

	private Dao<SetCategory, Integer>		setCategoryDao;

	@Override
	public void refreshLanguages(Set set) throws java.sql.SQLException {

		if (set == null) {
			Log.i(SetDao.class.getName(), "null set");
			return;
		} else if (set.getLanguages() == null || set.getLanguages().size() == 0) {
			// Loads only when the list is null or empty, so a non-empty list already in memory is
			// kept as it is, while an empty one is queried again on every call.
			QueryBuilder<SetLanguage, Integer> queryBuilder = languageDao.queryBuilder();
			queryBuilder.where().eq("set_id", set.getId());
			set.setLanguages(languageDao.query(queryBuilder.prepare()));
		}
	}

	@Override
	public void refreshCategories(Set set) throws java.sql.SQLException {

		if (set == null) {
			Log.i(SetDao.class.getName(), "null set");
			return;
		} else if (set.getCategories() == null || set.getCategories().size() == 0) {
			// Same lazy rule as refreshLanguages, applied to the SetCategory rows matched by
			// set_id.
			QueryBuilder<SetCategory, Integer> queryBuilder = setCategoryDao.queryBuilder();
			queryBuilder.where().eq("set_id", set.getId());
			set.setCategories(setCategoryDao.query(queryBuilder.prepare()));
		}
	}

	@Override
	public Set queryForCode(String code) throws SQLException {

		if (Config.getInstance().getIsLogging())
			Log.i(SetDaoImpl.class.getName(), "Query by code category = " + code);

		// A null or empty code falls back to the "set" preference, and then to the Config default
		// set.
		if (code == null || code.length() == 0) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
			code = prefs.getString("set", Config.getInstance().getDefaultSet());
		}

		List<Set> results = null;
		if (code != null) {
			QueryBuilder<Set, Integer> queryBuilder = queryBuilder();
			queryBuilder.where().eq("code", code);
			results = this.query(queryBuilder.prepare());
		}

		Set set = null;
		// With no matching row, a new Set holding only the code is returned; it is not saved and
		// has no id.
		if (results.size() == 0) {
			set = new Set(code);
		} else {
			set = results.get(0);
			// The overridden refresh reloads the row and its child lists, and the two calls after
			// it find those lists already filled unless they are empty.
			this.refresh(set);
			this.refreshLanguages(set);
			this.refreshCategories(set);
		}
		return set;
	}

	@Override
	public List<String> getGroups() throws SQLException {

		// Returns each distinct group value among status-0 sets in ascending order. Since only the
		// group column is selected, the row mapper takes the first column.
		QueryBuilder<Set, Integer> queryBuilder = queryBuilder();
		queryBuilder.where().eq("status", 0);
		queryBuilder.orderBy("group", true);
		queryBuilder.groupBy("group");
		queryBuilder.selectColumns("group");

		GenericRawResults<String> rawResults = queryRaw(queryBuilder.prepareStatementString(),
				new RawRowMapper<String>() {
					@Override
					public String mapRow(String[] columnNames, String[] resultColumns) {
						return resultColumns[0];
					}
				});

		return rawResults.getResults();
	}

	@Override
	public List<Set> getSetsByGroup(String group) {

		if (Config.getInstance().getIsLogging())
			Log.i(CategoryDao.class.getName(), "Get list of categories");

		List<Set> results = null;
		try {
			QueryBuilder<Set, Integer> queryBuilder = queryBuilder();

			// With a null group no where clause is added, so every set is returned whatever its
			// status.
			if (group != null) {
				queryBuilder.where().eq("group", group).and()
						.eq("status", 0);
			}
			results = this.query(queryBuilder.prepare());
			this.refresh(results);

		} catch (java.sql.SQLException e) {
			e.printStackTrace();

			// If the query or the child loading throws, this retries with only the status-0 filter
			// and drops the group. If the retry also fails, results keeps whatever was last
			// assigned, which is null when no query completed.
			try {
				QueryBuilder<Set, Integer> queryBuilder = queryBuilder();
				queryBuilder.reset();
				queryBuilder.where().eq("status", 0);
				results = this.query(queryBuilder.prepare());
				this.refresh(results);

			} catch (java.sql.SQLException retryException) {
				retryException.printStackTrace();
			}

		}
		return results;
	}

	/**
	 * Fills the child lists of each set without reloading the Set rows themselves.
	 */
	private void refresh(List<Set> results) throws java.sql.SQLException {

		for (Set set : results) {

			this.refreshLanguages(set);

			this.refreshCategories(set);
		}
	}

	@Override
	public boolean updateWithArray(String[] fields, String[] colList) {

		// Without a header, the positional import runs and false is returned whatever its outcome.
		if (colList == null) {
			if (Config.getInstance().getIsLogging())
				Log.i(SetDaoImpl.class.getName(), "use old Set import...");

			this.updateWithArray(fields);
			return false;
		}

		// Header and values are paired by index, so their lengths must match.
		if (colList.length != fields.length) {
			if (Config.getInstance().getIsLogging())
				Log.e(getClass().getName(), colList.length + " columns length != values length " + fields.length);
			return false;
		}

		String setCode = null;
		// The first "code" column identifies the set; for example, colList {"name","code"} with
		// fields {"A","X1"} gives setCode "X1".
		for (int i = 0; i < colList.length; i++) {
			if (colList[i] != null && colList[i].equals("code")) {
				setCode = fields[i];
				break;
			}
		}

		if (setCode == null) {
			if (Config.getInstance().getIsLogging())
				Log.e(SetDaoImpl.class.getName(), "Can not import set because code is null");
			return false;
		}

		try {

			if (Config.getInstance().getIsLogging())
				Log.i(SetDaoImpl.class.getName(), "Import set: " + setCode);

			Set set;

			QueryBuilder<Set, Integer> queryBuilder = queryBuilder();
			queryBuilder.where().eq("code", setCode);

			if (Config.getInstance().getIsLogging())
				Log.i(SetDaoImpl.class.getName(), "Import set query list");

			List<Set> results = this.query(queryBuilder.prepare());

			if (Config.getInstance().getIsLogging())
				Log.i(SetDaoImpl.class.getName(), "Import set list: " + results);

			// An existing set is reused; otherwise one is created at once so it has an id before
			// its child rows are written.
			if (results.size() > 0) {
				set = results.get(0);

				this.refresh(set);
			} else {
				set = new Set(setCode);

				if (Config.getInstance().getIsLogging())
					Log.i(SetDaoImpl.class.getName(), "Import set create: " + set);

				this.create(set);

				if (Config.getInstance().getIsLogging())
					Log.i(SetDaoImpl.class.getName(), "Import set created: " + set);
			}

			// Null headers are skipped and unknown headers are only logged. Language-specific
			// names are applied only when Config supports that language. Numeric columns go
			// through Integer.parseInt, so a non-number throws and the method returns false,
			// possibly after the set row was already created.
			for (int i = 0; i < colList.length; i++) {

				if (colList[i] == null)
					continue;

				Log.d("SET", "" + i + ": " + colList[i] + " = " + fields[i]);

				if (colList[i].equals("code"))
					set.setCode(fields[i]);
				else if (colList[i].equals("name"))
					set.setName(Config.getInstance().getDefaultLanguage(), fields[i]);
				else if (colList[i].equals("namede") && Config.getInstance().isLanguageSupported("de"))
					set.setName("de", fields[i]);
				else if (colList[i].equals("nameen") && Config.getInstance().isLanguageSupported("en"))
					set.setName("en", fields[i]);
				else if (colList[i].equals("nameit") && Config.getInstance().isLanguageSupported("it"))
					set.setName("it", fields[i]);
				else if (colList[i].equals("namefr") && Config.getInstance().isLanguageSupported("fr"))
					set.setName("fr", fields[i]);
				else if (colList[i].equals("namenl") && Config.getInstance().isLanguageSupported("nl"))
					set.setName("nl", fields[i]);
				else if (colList[i].equals("group"))
					set.setGroup(fields[i]);
				else if (colList[i].equals("sort"))
					set.setSort(fields[i]);
				else if (colList[i].equals("countquestions"))
					set.setCountQuestions(Integer.parseInt(fields[i]));
				else if (colList[i].equals("points"))
					set.setPoints(Integer.parseInt(fields[i]));
				else if (colList[i].equals("totalpoints"))
					set.setTotalPoints(Integer.parseInt(fields[i]));
				else if (colList[i].equals("maxerrors"))
					set.setMaxErrors(Integer.parseInt(fields[i]));
				else if (colList[i].equals("status"))
					set.setStatus(Integer.parseInt(fields[i]));
				else if (colList[i].equals("time"))
					set.setTime(Integer.parseInt(fields[i]));
				else
					Log.e("DEBUG", "SET updateWithArray: Not impelmented Field: " + colList[i]);
			}

			if (Config.getInstance().getIsLogging())
				Log.i(SetDaoImpl.class.getName(), "Import set update: " + set);

			// Writes the set together with its language and category rows.
			this.update(set);

			if (Config.getInstance().getIsLogging())
				Log.i(SetDaoImpl.class.getName(), "Import set updated: " + set);

			// Category rows are then deleted and rebuilt from the same fields read by position,
			// following the Config layouts of the positional import.
			deleteAllSubcatergories(set, fields);

			return true;

		} catch (Exception e) {
			// Any exception, including parse or index errors, ends the import with false.
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void updateWithArray(String[] fields) {
		// Stays 0 in layouts that have no status column, which skips the status step below.
		int subCatStartField = 0;
		try {
			// The code is always the first field.
			String setCode = fields[0];

			if (Config.getInstance().getIsLogging())
				Log.i(SetDaoImpl.class.getName(), "Importing set: " + setCode);

			Set set = null;

			QueryBuilder<Set, Integer> queryBuilder = queryBuilder();
			queryBuilder.where().eq("code", setCode);

			List<Set> results = this.query(queryBuilder.prepare());

			if (results.size() > 0) {
				set = results.get(0);

				this.refresh(set);
			} else {
				set = new Set(setCode);
				this.create(set);
			}

			// The first matching branch picks the field layout, so the order matters: the general
			// "de" branch below would otherwise also catch the boat, hunt and staat cases.
			if (Config.getInstance().isCountry("de") && Config.getInstance().isTarget("boat") && !Config.getInstance().isType("radio")
					&& !Config.getInstance().isType("coast")) {
				// Layout: 0 code, 1 name, 2 total points, 3 max errors, 4 to 9 three category
				// code/count pairs, 10 sort, 11 status.
				subCatStartField = 11;
				set.setName(Config.getInstance().getDefaultLanguage(), fields[1]);
				set.setTotalPoints(Integer.parseInt(fields[2]));
				set.setMaxErrors(Integer.parseInt(fields[3]));
				set.setSort(fields[10]);
			} else if (Config.getInstance().isCountry("de") && Config.getInstance().isTarget("boat")
					&& (Config.getInstance().isType("radio") || Config.getInstance().isType("coast"))) {
				subCatStartField = 7;
				set.setSort(fields[1]);
				set.setName(Config.getInstance().getDefaultLanguage(), fields[2]);
				set.setCountQuestions(Integer.parseInt(fields[3]));
				set.setPoints(Integer.parseInt(fields[4]));
				set.setTotalPoints(Integer.parseInt(fields[5]));
				set.setMaxErrors(Integer.parseInt(fields[6]));
			} else if (Config.getInstance().isCountry("de") && Config.getInstance().isType("hunt")) {
				subCatStartField = 7;
				set.setSort(fields[1]);
				set.setName(Config.getInstance().getDefaultLanguage(), fields[2]);
				set.setCountQuestions(Integer.parseInt(fields[3]));
				set.setPoints(Integer.parseInt(fields[4]));
				set.setTotalPoints(Integer.parseInt(fields[5]));
				set.setMaxErrors(Integer.parseInt(fields[6]));
			} else if (Config.getInstance().isCountry("de") && Config.getInstance().isType("staat")) {
				subCatStartField = 7;
				set.setSort(fields[1]);
				set.setName(Config.getInstance().getDefaultLanguage(), fields[2]);
				set.setCountQuestions(Integer.parseInt(fields[3]));
				set.setPoints(Integer.parseInt(fields[4]));
				set.setTotalPoints(Integer.parseInt(fields[5]));
				set.setMaxErrors(Integer.parseInt(fields[6]));
			} else if (Config.getInstance().isCountry("de")) {
				// Fields 3 to 26 hold eight categories of three values each (3+7*3+2=26), 27 to 30
				// hold the set totals, and 31 holds the status.
				subCatStartField = 31;
				set.setSort(fields[1]);
				set.setName(Config.getInstance().getDefaultLanguage(), fields[2]);
				set.setCountQuestions(Integer.parseInt(fields[27]));
				set.setPoints(Integer.parseInt(fields[28]));
				set.setTotalPoints(Integer.parseInt(fields[29]));
				set.setMaxErrors(Integer.parseInt(fields[30]));
			} else if (Config.getInstance().isCountry("at") && Config.getInstance().isType("hunt")) {
				subCatStartField = 7;
				set.setSort(fields[1]);
				set.setName(Config.getInstance().getDefaultLanguage(), fields[2]);
				set.setCountQuestions(Integer.parseInt(fields[3]));
				set.setPoints(Integer.parseInt(fields[4]));
				set.setTotalPoints(Integer.parseInt(fields[5]));
				set.setMaxErrors(Integer.parseInt(fields[6]));
			} else if (Config.getInstance().isCountry("at") && Config.getInstance().isType("pilot")) {
				subCatStartField = 3;
				set.setCode(fields[0]);
				set.setName(Config.getInstance().getDefaultLanguage(), fields[1]);
				set.setSort(fields[2]);
			} else if (Config.getInstance().isCountry("at") && !Config.getInstance().isTarget("boat") && !Config.getInstance().isTarget("pilot")) {
				// This layout sets no name or sort and leaves subCatStartField at 0, so no status
				// is read.
				set.setTime(Integer.parseInt(fields[3]));
				set.setCountQuestions(Integer.parseInt(fields[4]));
			} else {
				set.setSort(fields[1]);
				set.setName(Config.getInstance().getDefaultLanguage(), fields[2]);
			}

			// status is first field after categories
			if (subCatStartField != 0 && Array.getLength(fields) >= (subCatStartField + 1) && fields[subCatStartField].length() != 0) {

				// For example, with subCatStartField 7 and eight fields, fields[7] is parsed; an
				// empty value leaves the stored status unchanged.
				set.setStatus(Integer.parseInt(fields[subCatStartField]));
			}

			this.update(set);

			deleteAllSubcatergories(set, fields);

		} catch (SQLException e) {
			// Only SQLException is caught, so parse or index errors reach the caller.
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every SetCategory row of the set, then rebuilds rows from the fields using the same
	 * Config branches as the positional import.
	 */
	private void deleteAllSubcatergories(Set set, String[] fields) throws SQLException {
		DeleteBuilder<SetCategory, Integer> deleteBuilder = setCategoryDao.deleteBuilder();
		deleteBuilder.where().eq("set_id", set.getId());
		deleteBuilder.delete();

		// Reloads the Set row. The category list is replaced only if it is null or empty,
		// following the lazy rule.
		this.refresh(set);

		if (Config.getInstance().isCountry("de") && Config.getInstance().isTarget("boat") && !Config.getInstance().isType("radio")
				&& !Config.getInstance().isType("coast")) {

			// Three code/count pairs sit at fields 4/5, 6/7 and 8/9; for example, subCat 2 starts
			// at 4+1*2=6. An empty code skips that pair.
			for (int subCat = 1; subCat <= 3; subCat++) {
				int subCatAtStartField = 4 + (subCat - 1) * 2;

				String catCode = fields[subCatAtStartField + 0];

				if (catCode.length() != 0) {

					Category cat = categoryDao.queryForCode(catCode);

					// A Category with a null or zero id is treated as new and is saved here before
					// it is linked.
					if (cat.getId() == null || cat.getId() == 0) {
						categoryDao.create(cat);
						categoryDao.update(cat);
					}

					// Returns an existing row or a new unsaved row added to the set's list; the
					// final update persists it.
					SetCategory set_cat = this.getSetCategory(set, cat, null);

					set_cat.setCountQuestions(Integer.parseInt(fields[subCatAtStartField + 1]));
				}
			}

		} else if (Config.getInstance().isCountry("de") && !Config.getInstance().isType("radio") && !Config.getInstance().isType("coast")
				&& !Config.getInstance().isType("hunt") && !Config.getInstance().isType("staat")) {
			// Categories "1.1" to "1.8" are filled, except "1.6"; for example, subCat 3 reads
			// fields 9, 10 and 11 (3+2*3=9).
			for (int subCat = 1; subCat <= 8; subCat++) {

				// category 1.6 is not imported
				if (subCat == 6)
					continue;

				Category cat = categoryDao.queryForCode("1" + "." + subCat);

				if (cat.getId() == null || cat.getId() == 0) {
					categoryDao.create(cat);
					categoryDao.update(cat);
				}

				SetCategory set_cat = this.getSetCategory(set, cat, null);

				int subCatAtStartField = 3 + (subCat - 1) * 3;

				set_cat.setCountQuestions(Integer.parseInt(fields[subCatAtStartField + 0]));
				set_cat.setCountImages(Integer.parseInt(fields[subCatAtStartField + 1]));
				set_cat.setPoints(Integer.parseInt(fields[subCatAtStartField + 2]));
			}
		} else if (Config.getInstance().isCountry("at") && !Config.getInstance().isTarget("boat") && !Config.getInstance().isType("hunt")
				&& !Config.getInstance().isType("pilot")) {
			for (int subCat = 1; subCat <= 2; subCat++) {

				// Two rows are keyed by partCode with no category: "0" for the first and fields[9]
				// for the second. subCat 1 reads fields 5 to 8 and subCat 2 reads fields 10 to 13.
				SetCategory set_cat = this.getSetCategory(set, null, subCat == 1 ? "0" : fields[9]);

				int subCatAtStartField = 5 + (subCat - 1) * 5;

				set_cat.setCountSimple(Integer.parseInt(fields[subCatAtStartField + 0]));
				set_cat.setCountMedium(Integer.parseInt(fields[subCatAtStartField + 1]));
				set_cat.setCountDifficult(Integer.parseInt(fields[subCatAtStartField + 2]));
				set_cat.setLimit(Integer.parseInt(fields[subCatAtStartField + 3]));
			}

		}
		// Persists the set and creates the category rows added above.
		this.update(set);
	}

	@Override
	public List<Set> getAll() {

		if (Config.getInstance().getIsLogging())
			Log.i(CategoryDao.class.getName(), "Get list of categories");

		// Only status-0 sets are returned. On SQLException the result is null, or the loaded list
		// if only the child loading failed.
		List<Set> results = null;
		QueryBuilder<Set, Integer> builder = this.queryBuilder();
		try {
			builder.where().eq("status", 0);
			results = this.query(builder.prepare());
			this.refresh(results);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}

		return results;
	}

	@Override
	public Set queryForId(Integer id) throws java.sql.SQLException {

		if (Config.getInstance().getIsLogging())
			Log.i(CategoryDao.class.getName(), "QuerybyID answer = " + id.toString());

		// Children are loaded only when a row exists; a missing id returns null.
		Set set = super.queryForId(id);
		if (set != null) {
			this.refreshLanguages(set);
			this.refreshCategories(set);
		}
		return set;
	}

	@Override
	public int update(Set set) throws java.sql.SQLException {

		if (Config.getInstance().getIsLogging()) {
			if (set != null && set.getId() != null)
				Log.i(SetDaoImpl.class.getName(), "Update set = " + set.getId().toString());
		}
		// The set must not be null, because its child lists are read after the row update.
		int ret = super.update(set);

		// Children without an id are created and then updated again. Children are written even
		// when the Set row update matched no rows.
		if (set.getLanguages() != null) for (SetLanguage language : set.getLanguages()) {
			if (language.getId() == null) languageDao.create(language);
			languageDao.update(language);
		}

		if (set.getCategories() != null) for (SetCategory category : set.getCategories()) {
			if (category.getId() == null) setCategoryDao.create(category);
			setCategoryDao.update(category);
		}

		return ret;
	}

	@Override
	public int refresh(Set data) throws java.sql.SQLException {
		Config.getInstance().getIsLogging();

		int ret = 0;

		// A null set returns 0 without touching the database.
		if (data != null) {
			ret = super.refresh(data);
			this.refreshLanguages(data);
			this.refreshCategories(data);
		}

		return ret;
	}

	/**
	 * Matches by set id plus category id and/or partCode. Returns null for a null set or when both
	 * keys are null.
	 */
	public SetCategory getSetCategory(Set set, Category category, String partCode) throws SQLException {
		if (set == null || (category == null && partCode == null)) return null;

		if (Config.getInstance().getIsLogging())
			Log.i(SetDaoImpl.class.getName(), "CategorySet by Set = " + set.getCode().toString() + " Category "
					+ (category != null ? category.getCode().toString() : "") + " SetPartCode: " + partCode);

		QueryBuilder<SetCategory, Integer> queryBuilder = setCategoryDao.queryBuilder();
		Where<SetCategory, Integer> whereSetCat = queryBuilder.where();
		whereSetCat.eq("set_id", set.getId());

		if (category != null) {
			whereSetCat.and();
			whereSetCat.eq("category_id", category.getId());
		}

		if (partCode != null) {
			whereSetCat.and();
			whereSetCat.eq("partcode", partCode);
		}

		// Ensures a list exists so a newly made row can be appended to it.
		if (set.getCategories() == null) set.setCategories(new ArrayList<SetCategory>());

		List<SetCategory> results = setCategoryDao.query(queryBuilder.prepare());

		SetCategory set_cat;

		// The new row is not saved here; the caller persists it through update(set).
		if (results.size() == 0) {
			set_cat = new SetCategory();
			set_cat.setSet(set);
			set_cat.setCategory(category);
			set_cat.setPartCode(partCode);
			set.getCategories().add(set_cat);
		} else {
			set_cat = results.get(0);
			// An existing row is reloaded, and its keys are then overwritten with the values
			// passed in.
			setCategoryDao.refresh(set_cat);

			set_cat.setSet(set);
			set_cat.setCategory(category);
			set_cat.setPartCode(partCode);
		}

		return set_cat;
	}

}

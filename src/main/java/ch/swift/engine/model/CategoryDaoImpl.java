/*
 * Persists categories through ORMLite and keeps each category's per-language rows and linked set
 * in step with it. Reads through queryForCode, queryForId, getAll or refresh call
 * refreshLanguages, which loads the CategoryLanguage rows for the current language once. update
 * writes the category and then those language rows. Imports arrive as string arrays, either keyed
 * by column names or laid out by position according to Config. Set lookups and set-filtered
 * queries use the SetDao handed in through setSetDao, and getAll reads the chosen set from
 * preferences only after a Context is given through setContext, so both setters should run before
 * those paths.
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
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.lang.reflect.Array;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CategoryDaoImpl extends BaseDaoImpl<Category, Integer> implements CategoryDao {
	
	/**
	 * Optional; while it is null, getAll uses Config's default set instead of the stored
	 * preference.
	 */
	private Context _context;
	
	/**
	 * Created in the constructor on the same connection source; it reads and writes the
	 * CategoryLanguage rows that refreshLanguages and update handle.
	 */
	private Dao<CategoryLanguage, Integer> languageDao;
	/**
	 * Not created here; it stays null until setSetDao is called, and the imports, update and
	 * getAll use it without a null check in configurations that work with sets.
	 */
	private SetDao _setDao;
	
	public CategoryDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Category.class);
        if (Config.getInstance().getIsLogging())
        	Log.i(CategoryDao.class.getName(), "Category Dao Constructor");
        
        languageDao = DaoManager.createDao(connectionSource, CategoryLanguage.class);
	}

	public void setContext(Context context)
	{
		this._context = context;
	}
	
	/**
	 * Loads only while the category has no language rows, so a list that is already filled is kept
	 * and later language changes in Config are not picked up. The query matches category_id and
	 * the language Config returns for an empty argument.
	 */
	@Override
	public void refreshLanguages(Category target) throws SQLException {
		if (target == null) {
			Log.i(CategoryDao.class.getName(), "null category");
			return;
		}
		
		if ((target.getLanguages() == null) 
				|| (target.getLanguages().size() == 0)) {
			QueryBuilder<CategoryLanguage, Integer> qb = languageDao.queryBuilder();
				qb.where()
					.eq("category_id", target.getId()).and()
					.eq("language", Config.getInstance().getLanguage(""));
				target.setLanguages(languageDao.query(qb.prepare()));
		   }
	}
	
	@Override
	public void setSetDao(SetDao setDao) {
		this._setDao = setDao;
	}
	
	/**
	 * Takes the first row whose code matches. When none exists it returns a new Category built
	 * from the key that is not saved, so the caller must create it if it should persist.
	 */
	@Override
	public Category queryForCode(String key) throws SQLException {
		if (Config.getInstance().getIsLogging()) {
		}
		
		QueryBuilder<Category, Integer> qb = this.queryBuilder();
		qb.where().eq("code", key);
		List<Category> list = this.query(qb.prepare());
		Category category;
		
		if (list.size() == 0) {
			category = new Category(key);
		}
		else {
			category = list.get(0);
			refreshLanguages(category);
		}
        
        return category;
	}
	
	/**
	 * Matches the int against the set_id column and returns the rows as stored, without loading
	 * their languages.
	 */
	@Override
	public List<Category> queryAllForSetCode(int id) throws SQLException {
		QueryBuilder<Category, Integer> qb = this.queryBuilder();
		qb.where().eq("set_id", id);
		return this.query(qb.prepare());

	}
	

	/**
	 * New Category Import
	 * @param values
	 * @param columns
	 */
	public boolean updateWithArray(String[] values, String[] columns) {
		// Without a column list it falls back to the positional import and returns false even
		// though that import ran. A length mismatch between columns and values also returns false
		// before anything is read or written.
		if (columns == null) {
			if (Config.getInstance().getIsLogging())
				Log.i(getClass().getName(), "use old Category import...");
			updateWithArray(values);
			return false;
		}
		if (columns.length != values.length) {
			if (Config.getInstance().getIsLogging())
				Log.e(getClass().getName(), "" + columns.length + " columns length != values length " + values.length);
			return false;
		}
		
		// The code column is found first because it keys the lookup; if several columns are named
		// code, the first one wins.
		String category_code = null;
		for (int i = 0; i<columns.length; i++) {
			if (columns[i] != null && columns[i].equals("code")) {
				category_code = values[i];
				break;
			}
		}

		if (category_code == null)
		{
			if (Config.getInstance().getIsLogging())
				Log.e(getClass().getName(), "Can not import Category because code is null");
			return false;
		}
		else {

	        if (Config.getInstance().getIsLogging()) {
	        	Log.i(getClass().getName(), "Import category: " + category_code);
	        }
			Category category = null;
			try {
				QueryBuilder<Category, Integer> qb = this.queryBuilder();
				qb.where().eq("code", category_code);
				
				List<Category> catches = this.query(qb.prepare());
				
				// An existing category is refreshed so its languages and set are loaded before
				// fields are overwritten. A new one is inserted at once to get an id, so a later
				// parse failure leaves that new row in the table.
				if (catches.size() > 0) {
					category = catches.get(0);
					refresh(category);
				} else {
					category = new Category(category_code);
					create(category);
				}
				
				boolean needSetUpdate = false;
				String setCode = null;
				
				// Each known column name maps to one setter: name goes to Config's default
				// language, namede through namenl go to fixed language tags, and points and status
				// go through Integer.parseInt, whose NumberFormatException is caught below and
				// returns false. Example: columns {code, nameen, status} with values {A1, Rules,
				// 0} set the English name and status 0.
				for (int y=0; y<columns.length; y++) {
					if (columns[y] == null) {
						continue;
					}
					if (columns[y].equals("code")) {
						category.setCode(values[y]);
					}
					else if (columns[y].equals("name")) {
						category.setName(Config.getInstance().getDefaultLanguage(), values[y]);
					}
					else if (columns[y].equals("namede")) {
						category.setName(Locale.GERMAN.toString(), values[y]);
					}
					else if (columns[y].equals("nameen")) {
						category.setName(Locale.ENGLISH.toString(), values[y]);
					}
					else if (columns[y].equals("namefr")) {
						category.setName(Locale.FRENCH.toString(), values[y]);
					}
					else if (columns[y].equals("nameit")) {
						category.setName(Locale.ITALIAN.toString(), values[y]);
					}
					else if (columns[y].equals("namenl")) {
						category.setName("nl", values[y]);
					}
					else if (columns[y].equals("sort")) {
						category.setSort(values[y]);
					}
					else if (columns[y].equals("points")) {
						category.setPoints(
								Integer.parseInt(values[y])
								);
					}
					else if (columns[y].equals("status")) {
						category.setStatus(
								Integer.parseInt(values[y])
								);
					}
					else if (columns[y].equals("set_id")) {
						// Only remembered here and resolved to a Set after the loop, so the
						// position of this column does not matter.
						setCode = values[y];
						needSetUpdate = true;
					}
					else {
						Log.e("DEBUG", "CATEGORY updateWithArray: Not impelmented Field: " + columns[y]);
					}
				}
				
				// The set link changes only when Config enables set codes and the code resolves to
				// a stored set; otherwise the category keeps its previous set.
				if (Config.getInstance().useSetCode()) {
					if (setCode != null) {
						Set set = _setDao.queryForCode(setCode);
						if (set != null) {
							category.setSet(set);
						}
						else {
							if (Config.getInstance().getIsLogging() && needSetUpdate == true)
								Log.e(getClass().getName(), setCode + " -> set not found in DB from category: " + category.getName());
						}
					}
					else {
						if (Config.getInstance().getIsLogging() && needSetUpdate == true)
							Log.e(getClass().getName(), setCode + " -> set code is NULL from category: " + category.getName());
					}
				}

				// Goes through this class's update, which also writes the language rows and, in
				// some configurations, the set.
				update(category);
		        if (Config.getInstance().getIsLogging())
		        	Log.i(getClass().getName(), "update category: " + category);
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Old Category Import
	 * Import Doesn't use columns!!!
	 * @param values
	 */
	public void updateWithArray(String[] values) {

		// Reads fields by position: values[0] is the code and values[1] the sort key, and the rest
		// of the layout depends on Config, with attr recording which index holds the status. Only
		// SQLException is caught, so a short array or a non-numeric status reaches the caller.
		try {
	        if (Config.getInstance().getIsLogging())
	        	Log.i(CategoryDao.class.getName(), "Importing category: " + values[0]);

			Category category = null;
				
            QueryBuilder<Category, Integer> qb = this.queryBuilder();
            qb.where().eq("code", values[0]);
            
            List<Category> catches = this.query(qb.prepare());

            if (catches.size() > 0) {
            	category = catches.get(0);
            	refresh(category);
            } else {
	            category = new Category(values[0]);
	            create(category);
            }
            category.setSort(values[1]);
			int attr = 0;
			// Pilot builds: Swiss rows carry the set code at index 4 and the status at 5, German
			// and Austrian rows have the status at 3, and other countries set no status.
			if (Config.getInstance().isType("pilot")) {
				if (Config.getInstance().isCountry("ch")) {
					category.setName(Config.getInstance().getDefaultLanguage(), values[2]);
					String setCode = values[4];
					category.setSet(_setDao.queryForCode(setCode));
					attr = 5;
				}
				else if (Config.getInstance().isCountry("de")) {
					category.setName(Config.getInstance().getDefaultLanguage(), values[2]);
					attr = 3;
				}
				else if (Config.getInstance().isCountry("at")) {
					category.setName(Config.getInstance().getDefaultLanguage(), values[2]);
					attr = 3;
				}			
			}
			else if (Config.getInstance().isMultiLanguage()) {
				attr = 6;
				category.setName(Locale.FRENCH.toString(), values[4]);
				if (Config.getInstance().isCountry("ch")) {
					category.setName(Locale.GERMAN.toString(), values[2]);
					if (Arrays.asList(Config.getInstance().getSupportedLanguages()).contains(Locale.ENGLISH.toString()))
						category.setName(Locale.ENGLISH.toString(), values[3]);
					category.setName(Locale.ITALIAN.toString(), values[5]);
				}
				else if (Config.getInstance().isCountry("be")) {
					category.setName("nl", values[5]);
				}
			}
			else if (Config.getInstance().isCountry("uk")) {
				// UK rows are shifted: the name is at index 1, the sort key is overwritten from
				// index 2, and the status is at 3.
				category.setName(Config.getInstance().getDefaultLanguage(), values[1]);
				category.setSort(values[2]);
				attr = 3;
			}
			else {
				category.setName(Config.getInstance().getDefaultLanguage(), values[2]);
				// These country and type pairs carry a set code at index 3, which moves the status
				// to index 4.
				if (
					(Config.getInstance().isCountry("at") && !Config.getInstance().isTarget("boat")) ||
					(Config.getInstance().isCountry("at") && Config.getInstance().isType("sea")) ||
					(Config.getInstance().isCountry("at") && Config.getInstance().isType("hunt")) ||
					(Config.getInstance().isCountry("de") && Config.getInstance().isType("staat")) ||
					(Config.getInstance().isCountry("de") && Config.getInstance().isType("radio")) ||
					(Config.getInstance().isCountry("de") && Config.getInstance().isType("coast")) ||
					(Config.getInstance().isCountry("de") && Config.getInstance().isType("hunt"))
					) {
					String setCode = values[3];
					category.setSet(_setDao.queryForCode(setCode));
					attr = 4;
				}
				else {
					attr = 3;
				}
				
			}
			// The status is applied only when the row reaches index attr and that cell is not
			// empty. For example, attr 3 needs at least four values, so {A1, 10, Name} keeps the
			// old status.
			if (attr != 0) {
				if (Array.getLength(values) >= (attr+1)) {
					if (values[attr].length() != 0)
						category.setStatus(Integer.parseInt(values[attr]));
				}
			}
	        if (Config.getInstance().getIsLogging() && category != null)
	        	Log.i(CategoryDao.class.getName(), "updated category: " + category.toString());
			update(category);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	@Override 
	public List<Category> getAll() {
		
		// Builds status = 0 plus a set filter that depends on the configuration, then joins the
		// last connection clauses with AND. Returns null if the query fails.
		if (Config.getInstance().getIsLogging()) {
			Log.i(CategoryDao.class.getName(), "Get list of categories");
		}
		List<Category> categories = null;
		
        QueryBuilder<Category, Integer> qb = this.queryBuilder();
        try {
            
	        Where<Category, Integer> where = qb.where();
	        where.eq("status", 0);
	        String setCode;
	        String defaultSet;
	        String subCode = "";
	        
	        // number of clauses on the stack to combine with AND
	        int connection = 0;
	        
	        // Hunt and radio builds keep categories whose set code starts with the chosen set,
	        // plus categories coded 0, 98 or 99 whatever their set. The nested or calls collapse
	        // into one clause, so status and that clause make two.
	        if (Config.getInstance().isType("hunt") || Config.getInstance().isType("radio")) {
	        	
	 	        QueryBuilder<Set, Integer> sqb = _setDao.queryBuilder();
		        defaultSet = Config.getInstance().getDefaultSet();
		        setCode = defaultSet;
		        
		        // The user's choice under the preference key set overrides the Config default only
		        // when a Context is available.
		        if (_context != null) {
			        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
				    setCode = preferences.getString("set", Config.getInstance().getDefaultSet());
				}
	        
				sqb.selectColumns("id").where().like("code", setCode + "%");
	            where.or(where.in("set_id", sqb), where.or(where.like("code", "0"), where.like("code", "98"), where.like("code", "99")));
	            
	            connection += 2;
	        }
	        else if (Config.getInstance().isCountry("at") && Config.getInstance().isType("sea")) {
	        	
	 	        QueryBuilder<Set, Integer> sqb = _setDao.queryBuilder();
		        defaultSet = Config.getInstance().getDefaultSet();
		        setCode = defaultSet;
		        if (_context != null) {
			        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
				    setCode = preferences.getString("set", Config.getInstance().getDefaultSet());
				}
		        
				// Here the set code must match the chosen set exactly or be set 0, rather than
				// match a prefix.
				sqb.selectColumns("id").where().like("code", setCode).or().like("code", "0");
	            where.or(where.in("set_id", sqb), where.or(where.like("code", "0"), where.like("code", "98"), where.like("code", "99")));
	            
	            connection += 2;
	        }
	        else if (Config.getInstance().isCountry("de")) {
	        	defaultSet = Config.getInstance().getDefaultSet();
	        	setCode = defaultSet;
		        if (_context != null) {
			        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
				    setCode = preferences.getString("set", Config.getInstance().getDefaultSet());
				}
		        // River builds drop category code 3 unless the set code contains S, which gives
		        // two clauses.
		        if (Config.getInstance().isType("river")) {
		        	if (!setCode.contains("S")) {
		        		where.ne("code", "3");
			            connection += 2;
		        	}
		        	else
		        		connection += 1;
		        }
		        else if (!Config.getInstance().isType("std") || !Config.getInstance().isTarget("std")) {
		        	// Staat builds filter like the other set branches but also admit set 999.
		        	if (Config.getInstance().isType("staat")) {
		        		QueryBuilder<Set, Integer> sqb = _setDao.queryBuilder();
						sqb.selectColumns("id").where().like("code", setCode).or().like("code", "999");
			            where.or(
		            		where.in("set_id", sqb), 
		            		where.or(where.like("code", "0"), where.like("code", "98"), where.like("code", "99"))
		            		);

			            connection += 2;
		        	}
		        	else
		        		connection += 1;
		        }
		        else {
		        	connection += 1;
		        }
	        }
	        else if (Config.getInstance().isCountry("pl")) {
	        	defaultSet = Config.getInstance().getDefaultSet();
	        	setCode = defaultSet;
		        if (_context != null) {
			        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
				    setCode = preferences.getString("set", Config.getInstance().getDefaultSet());
				}
		        // When the set code contains A, six category codes are excluded; together with
		        // status that makes seven clauses.
		        if (setCode.contains("A")) {
		        	where.ne("code", "7");
		        	where.ne("code", "8");
		        	where.ne("code", "9");
		        	where.ne("code", "10");
		        	where.ne("code", "11");
		        	where.ne("code", "16");

		            connection += 7;
		        }
		        else
		        	connection += 1;
	        }
	        else if (Config.getInstance().isCountry("at") && !Config.getInstance().isTarget("boat") && !Config.getInstance().isType("pilot")) {

		        defaultSet = Config.getInstance().getDefaultSet();
	        	subCode = "0";
		        if (_context != null) {
			        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
				    defaultSet = preferences.getString("set", Config.getInstance().getDefaultSet());
				}
		        // A + in the chosen set is removed and the companion set switches from 0 to x; for
		        // example, B+ matches sets B or x.
		        if (defaultSet.contains("+")) {
		        	defaultSet = defaultSet.replace("+", "");
		        	subCode = "x";
		    	}
	 	        QueryBuilder<Set, Integer> sqb = _setDao.queryBuilder();
				sqb.selectColumns("id").where().like("code", defaultSet).or().like("code", subCode);
	            where.or(where.in("set_id", sqb), where.or(where.like("code", "0"), where.like("code", "98"), where.like("code", "99")));
	            
	            connection += 2;
	        }
	        else {
	        	connection += 1;
	        }
	        
	        if (connection > 0)
	        	where.and(connection);
	        
	        Log.e("DEBUG", "" + qb.prepareStatementString());
            qb.orderBy("sort", true);
            categories = this.query(qb.prepare());
            Log.e(CategoryDao.class.getName(), "######### Cat size: = " + categories.size());
	        
            // Each result is refreshed, which reloads its row, fills its languages and may refresh
            // its set, so each category costs extra queries.
            for (Category category: categories) {
        		refresh(category);
				refreshLanguages(category);
            }
        }
		catch (SQLException e) {
			e.printStackTrace();
		}
		
		return categories;
	}
	
    @Override 
    public Category queryForId(Integer id) throws SQLException {
		
		if (Config.getInstance().getIsLogging()) {
			Log.i(CategoryDao.class.getName(), "QuerybyID answer = " + id.toString());
		}
		Category target = null;
		
        try {
        	// Failures are logged and thrown again, so a missing row alone gives null.
        	target = super.queryForId(id);
        }
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		// Languages are loaded only when a row was found.
		if (target != null) {
			refreshLanguages(target);
		}
		
		return target;
    }
    
    @Override
    public int update(Category target) throws SQLException {
		if (Config.getInstance().getIsLogging()) {
			target.getId();
		}
		// The category row is written first. For Austrian builds other than pilot and boat, its
		// set is then reloaded and written back, and finally each language row is updated.
		int result = super.update(target);
		

		if (Config.getInstance().isCountry("at") && !Config.getInstance().isTarget("pilot") && !Config.getInstance().isTarget("boat")) {
			Set set = target.getSet();
			if (set != null) {
				_setDao.refresh(set);
				_setDao.update(set);
			}
		}
		
		if (target.getLanguages() != null) {
			for (int i = 0; i<target.getLanguages().size(); i++) {
				CategoryLanguage language = target.getLanguages().get(i);
				
				// A language row without an id is inserted first, so the update that follows
				// always has a stored row.
				if (language.getId() == null)
					languageDao.create(language);
				
				languageDao.update(language);
			}
		}
		
		return result;
    }
	
	@Override 
	public int refresh(Category target) throws SQLException {
		
		if (Config.getInstance().getIsLogging()) {
			if (target != null && target.getId() != null)
				Log.i(CategoryDao.class.getName(), "Refresh category = " + target.getId().toString());
		}
		// A null target returns 0 without touching the database.
		int result = 0;
		if (target != null) {
				
			result = super.refresh(target);
			refreshLanguages(target);
			
			// The set is refreshed only in this Austrian configuration and only when a SetDao has
			// been supplied.
			if (Config.getInstance().isCountry("at") && !Config.getInstance().isTarget("boat") && !Config.getInstance().isTarget("pilot") && !Config.getInstance().isType("hunt")) {
				if (_setDao != null && target.getSet() != null) 
					_setDao.refresh(target.getSet());
			}
		}
		return result;
	}
}

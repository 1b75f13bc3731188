/*
 * Imports teacher records from string arrays into the ORMLite-backed Teacher table and reads
 * filtered teacher lists. Both import paths share one pattern: find the row whose code matches, or
 * create it at once, then refresh, copy cells into setters and call update. The header-driven path
 * maps cells by column name, while the positional path reads a fixed order that shifts with the
 * configured country and target. getAll filters by current language and status 0 unless the
 * country is dk or the target is marketingfox. The private parse helpers turn unparsable text into
 * null so a bad numeric cell leaves that field null.
 */
package ch.swift.engine.model;

import android.content.Context;
import android.util.Log;

import ch.swift.engine.utility.Config;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class TeacherDaoImpl extends BaseDaoImpl <Teacher,Integer> implements TeacherDao {
	
	private Context mContext;

	public TeacherDaoImpl(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, Teacher.class);
		
		if ( Config.getInstance().getIsLogging() ) {
			Log.i(TeacherDao.class.getName(), "Teacher Dao Constructor");
		}
		
	}
	
	
	
	@Override
	public void setContext(Context context) {
		mContext = context;
	}
	
	/**
	 * columns holds column names and values holds the cell at the same index. Rows are matched on the
	 * "code" column and created when missing. Returns true only when the row was stored.
	 */
	@Override
	public boolean updateWithArray(String[] values, String[] columns) {
		
		// A null header hands the row to the positional import, and this method reports false on
		// that path whatever that import stored.
		if (columns == null) {
			// use old way (fix column order)
			
			if ( Config.getInstance().getIsLogging() ){
				Log.i(getClass().getName(), "use old Teacher import...");
			}
			
			this.updateWithArray(values);
			return false;
		}
		
		// Cells are read by header position, so a length mismatch is rejected before any database
		// access.
		if (columns.length != values.length) {
			if ( Config.getInstance().getIsLogging() ) {
				Log.e(getClass().getName(), columns.length + " columns length != values length " + values.length);
			}
			return false;
		}
		
		String code = null;
		
		// Null header names are skipped and the first "code" header wins; with columns
		// {null,"code"} and values {"x","T7"} the code is "T7".
		for (int i = 0; i < columns.length; i++) {
			if (columns[i] != null) {
				if (columns[i].equals("code")) {
					code = values[i];
					break;
				}
			}
		}
		
		// Without a code nothing is looked up or created.
		if (code == null) {
			if ( Config.getInstance().getIsLogging() ) {
				Log.e(getClass().getName(), "Can not import Teacher because code is null");
			}
			return false;
		}
		
		
		try {
			// query for the object
			QueryBuilder<Teacher,Integer> qb = queryBuilder();
			
			Where<Teacher, Integer> where = qb.where();
			where.eq("code", code);
			
			PreparedQuery<Teacher> findQuery = qb.prepare();
			
			List<Teacher> results = query(findQuery);
			
			
			// if not exit create
			Teacher teacher;
			// If several rows share a code, only the first result is updated; refresh reloads its
			// stored state before the cells overwrite it.
			if (results.size() > 0) {
				teacher = results.get(0);
				refresh(teacher);
			} else {
				// The row is created before the fields are set, so if a later cell throws, a row
				// holding only the code is left in the table.
				teacher = new Teacher(code);
				this.create(teacher);
			}
			
			
			// update object
			for (int i = 0; i < columns.length; i++) {
				
				if (columns[i] == null) {
					continue;
				}
				
				if (columns[i].equals("code")) {
					teacher.setCode(values[i]);
				} else if (columns[i].equals("teacher")) {
					teacher.setTeacher(values[i]);
				} else if (columns[i].equals("surename")) {
					teacher.setSurename(values[i]);
				} else if (columns[i].equals("name")) {
					teacher.setName(values[i]);
				} else if (columns[i].equals("street")) {
					teacher.setStreet(values[i]);
				} else if (columns[i].equals("postal")) {
					teacher.setPostal(values[i]);
				} else if (columns[i].equals("city")) {
					teacher.setCity(values[i]);
				} else if (columns[i].equals("phone")) {
					teacher.setPhone(values[i]);
				} else if (columns[i].equals("tel")) {
					teacher.setTel(values[i]);
				} else if (columns[i].equals("mail")) {
					teacher.setMail(values[i]);
				} else if (columns[i].equals("web")) {
					teacher.setWeb(values[i]);
				} else if (columns[i].equals("text")) {
					teacher.setText(values[i]);
				} else if (columns[i].equals("language")) {
					teacher.setLanguage(values[i]);
				} else if (columns[i].equals("latitude")) {
					// A comma decimal such as "47,37" becomes "47.37" and parses to 47.37; a null
					// cell throws here and the catch below returns false.
					teacher.setLatitude(parseDouble(values[i].replace(",", ".")));
				} else if (columns[i].equals("longitude")) {
					teacher.setLongitude(parseDouble(values[i].replace(",", ".")));
				} else if (columns[i].equals("types")) {
					teacher.setTypes(values[i]);
				} else if (columns[i].equals("driving")) {
					teacher.setIsDriving(parseInt(values[i]));
				} else if (columns[i].equals("motorcycle")) {
					teacher.setIsMotorcycle(parseInt(values[i]));
				} else if (columns[i].equals("firstaid")) {
					teacher.setIsFirstAid(parseInt(values[i]));
				} else if (columns[i].equals("premium")) {
					teacher.setIsPremium(parseInt(values[i]));
				} else if (columns[i].equals("premiumexpired")) {
					teacher.setIsPremiumExpired(parseInt(values[i]));
				} else if (columns[i].equals("rating")) {
					teacher.setRating(parseFloat(values[i]));
				} else if (columns[i].equals("ratingtext")) {
					teacher.setRatingText(values[i]);
				} else if (columns[i].equals("status")) {
					// Unlike the other numeric cells, status uses Integer.parseInt directly, so a
					// non-numeric status throws and the method returns false instead of storing
					// null.
					teacher.setStatus(Integer.parseInt(values[i]));
				} else {
					Log.e("DEBUG", "TEACHER updateWithArray: Not impelmented Field: " + columns[i]);
				}
				
			}
			
			this.update(teacher);
			
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	@Override
	public void updateWithArray(String[] values){
		
		try{
			int num = 0;
			try {
				// Index 0 always holds the code; num then advances through the fixed layout.
				String code = values[num++];
				if ( Config.getInstance().getIsLogging() ) {
					Log.i(Teacher.class.getName() , "Importing Teacher: " + code);
				}

				// query for the object
				QueryBuilder<Teacher,Integer> qb = queryBuilder();
				
				Where<Teacher, Integer> where = qb.where();
				where.eq("code", code);
				
				PreparedQuery<Teacher> findQuery = qb.prepare();
				
				List<Teacher> results = query(findQuery);
				
				// if not exit create
				Teacher teacher;
				if (results.size() > 0) {
					teacher = results.get(0);
					refresh(teacher);
				} else {
					teacher = new Teacher(code);
					this.create(teacher);
				}
				
				if (Config.getInstance().getIsLogging()) {
					// A short array is only logged here; the first read past its end throws
					// ArrayIndexOutOfBoundsException, which the SQLException catch does not
					// handle, so it reaches the caller.
					if ( values.length < 21 ) {
						Log.e("DEBUG", " Teacher columns are smaller than:" + 21);
					}
				}
				
				teacher.setTeacher(values[num++]);
				teacher.setName(values[num++]);
				teacher.setSurename(values[num++]);
				teacher.setStreet(values[num++]);
				teacher.setPostal(values[num++]);
				teacher.setCity(values[num++]);
				teacher.setPhone(values[num++]);
				teacher.setTel(values[num++]);
				teacher.setMail(values[num++]);
				teacher.setWeb(values[num++]);
				teacher.setIsDriving(parseInt(values[num++]));
				teacher.setIsMotorcycle(parseInt(values[num++]));
				teacher.setIsFirstAid(parseInt(values[num++]));
				teacher.setTypes(values[num++]);
				teacher.setText(values[num++]);
				// In this layout longitude sits at index 16, before latitude at index 17.
				teacher.setLongitude(parseDouble(values[num++].replace(",", ".")));
				teacher.setLatitude(parseDouble(values[num++].replace(",", ".")));
				teacher.setIsPremium(parseInt(values[num++]));
				teacher.setIsPremiumExpired(parseInt(values[num++]));
				
				// These optional cells shift every later index: for ch without marketingfox,
				// rating is 20, rating text 21, language 22 and status 23, so 24 cells are needed;
				// for dk or marketingfox status sits at index 20.
				if (Config.getInstance().isCountry("ch") && !Config.getInstance().isTarget("marketingfox")) {
					teacher.setRating(parseFloat(values[num++]));
					teacher.setRatingText(values[num++]);
				}
	
				if (!Config.getInstance().isCountry("dk") && !Config.getInstance().isTarget("marketingfox")) { 
					teacher.setLanguage(values[num++]);
				}
				
				// Here status goes through the null-returning helper, so a bad value stores null
				// instead of aborting.
				teacher.setStatus(parseInt(values[num++]));
				
				this.update(teacher);
				
			} catch(SQLException e) {
				e.printStackTrace();
			}
		
		}finally{
		}
	}
	
	
	@Override
	public List<Teacher> getAll() {
		
		QueryBuilder<Teacher,Integer> qb = queryBuilder();
		PreparedQuery<Teacher> query = null;
		List<Teacher> teachers = null;
		
		try {				
			
			// The language and status filter is skipped entirely for dk or the marketingfox
			// target, which then list every row.
			if ( !Config.getInstance().isCountry("dk") && !Config.getInstance().isTarget("marketingfox") ) {
				Where<Teacher, Integer> where = qb.where();
				
				where.eq("language", Config.getInstance().getCurrentLanguage());
				where.and();
				
				where.eq("status", 0);
				
			}
		
			// Passing false sorts by premium descending, so premium teachers come first.
			qb.orderBy("premium", false);
			query = qb.prepare();
			
			teachers = query(query);
			
			
			// The fallback builds ((language = "de" OR language = "") AND status = 0), still
			// sorted by premium descending.
			if ( teachers.size() == 0 && Config.getInstance().isCountry("ch") && Config.getInstance().isTarget("lic") ) {
				qb = queryBuilder();
				Where<Teacher, Integer> where = qb.where();
				
				where.eq("language", "de");
				where.or();
				where.eq("language", "");
				where.and();
				
				where.eq("status", 0);
				
				qb.orderBy("premium", false);
				
				teachers = query(qb.prepare());
			}
			
			if ( Config.getInstance().getIsLogging() ) {
				// This logs the first statement even when the fallback query produced the list.
				Log.e("DEBUG", "Teachers:" + query.getStatement());
				Log.e("DEBUG", "list:" + teachers.size());
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// Null is returned if an SQLException occurred before the first query result was assigned.
		return teachers;
	}
	
	
	@Override
    public Teacher queryForId(Integer id) throws SQLException {
		if ( Config.getInstance().getIsLogging() ) {
			Log.i(TeacherDao.class.getName(), "Teacher answer = " + id.toString());
		}
        return super.queryForId(id);
    }
	
	@Override		
	public int update(Teacher teacher) throws SQLException {
		
		return super.update(teacher);
	}
	
	@Override
	public int refresh(Teacher teacher) throws SQLException {
		
		if ( Config.getInstance().getIsLogging() ) {
			Log.i(TeacherDao.class.getName(), "Refresh teacher = " + teacher);
		}
		// A null teacher returns 0 without touching the database.
		if ( teacher != null ) {
			return super.refresh(teacher);
		}
		return 0;
	}
	
	/**
	 * Null or unparsable input yields null; callers replace commas first, while parseFloat does
	 * that replacement itself.
	 */
	private Double parseDouble(String doubleString) {
		try {
			return Double.parseDouble(doubleString);
		} catch (Exception e) {
			return null;
		}
	}
	
	private Integer parseInt(String integerString) {
		try {
			return Integer.parseInt(integerString);
		} catch (Exception e) {
			return null;
		}
	}
	
	private Float parseFloat(String floatString) {
		try {
			return Float.parseFloat(floatString.replace(",", "."));
		} catch (Exception e) {
			return null;
		}
	}

}

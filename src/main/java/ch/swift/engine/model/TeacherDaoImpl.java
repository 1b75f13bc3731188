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

/**
 * DAO for Teacher rows keyed by an Integer id, where rows are found and updated by their "code"
 * column.
 */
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
	 * value holds column names and field holds the cell at the same index. Rows are matched on the
	 * "code" column and created when missing. Returns true only when the row was stored.
	 */
	@Override
	public boolean updateWithArray(String[] field, String[] value) {
		
		// A null name array falls back to the fixed-order import, and false is returned either
		// way.
		if (value == null) {
			// use old way (fix column order)
			
			if ( Config.getInstance().getIsLogging() ){
				Log.i(getClass().getName(), "use old Teacher import...");
			}
			
			this.updateWithArray(field);
			return false;
		}
		
		if (value.length != field.length) {
			if ( Config.getInstance().getIsLogging() ) {
				Log.e(getClass().getName(), value.length + " columns length != values length " + field.length);
			}
			return false;
		}
		
		String code = null;
		
		// The first "code" entry picks the row to look up. Null names are skipped.
		for (int i = 0; i < value.length; i++) {
			if (value[i] != null) {
				if (value[i].equals("code")) {
					code = field[i];
					break;
				}
			}
		}
		
		if (code == null) {
			if ( Config.getInstance().getIsLogging() ) {
				Log.e(getClass().getName(), "Can not import Teacher because code is null");
			}
			return false;
		}
		
		
		try {
			// query for the object
			QueryBuilder<Teacher,Integer> result = queryBuilder();
			
			Where<Teacher, Integer> where = result.where();
			where.eq("code", code);
			
			PreparedQuery<Teacher> findQuery = result.prepare();
			
			List<Teacher> results = query(findQuery);
			
			
			// if not exit create
			Teacher teacher;
			// If several rows share the code, only the first is updated. refresh reloads it from
			// the database before the columns are applied.
			if (results.size() > 0) {
				teacher = results.get(0);
				refresh(teacher);
			} else {
				// The row is created first, so the update at the end always has a stored row to
				// write to.
				teacher = new Teacher(code);
				this.create(teacher);
			}
			
			
			// update object
			for (int i = 0; i < value.length; i++) {
				
				if (value[i] == null) {
					continue;
				}
				
				if (value[i].equals("code")) {
					teacher.setCode(field[i]);
				} else if (value[i].equals("teacher")) {
					teacher.setTeacher(field[i]);
				} else if (value[i].equals("surename")) {
					teacher.setSurename(field[i]);
				} else if (value[i].equals("name")) {
					teacher.setName(field[i]);
				} else if (value[i].equals("street")) {
					teacher.setStreet(field[i]);
				} else if (value[i].equals("postal")) {
					teacher.setPostal(field[i]);
				} else if (value[i].equals("city")) {
					teacher.setCity(field[i]);
				} else if (value[i].equals("phone")) {
					teacher.setPhone(field[i]);
				} else if (value[i].equals("tel")) {
					teacher.setTel(field[i]);
				} else if (value[i].equals("mail")) {
					teacher.setMail(field[i]);
				} else if (value[i].equals("web")) {
					teacher.setWeb(field[i]);
				} else if (value[i].equals("text")) {
					teacher.setText(field[i]);
				} else if (value[i].equals("language")) {
					teacher.setLanguage(field[i]);
				} else if (value[i].equals("latitude")) {
					// Accepts comma decimals, so "47,37" becomes 47.37. An unparsable number
					// stores null, but a null cell throws in replace and ends the import with
					// false.
					teacher.setLatitude(parseDouble(field[i].replace(",", ".")));
				} else if (value[i].equals("longitude")) {
					teacher.setLongitude(parseDouble(field[i].replace(",", ".")));
				} else if (value[i].equals("types")) {
					teacher.setTypes(field[i]);
				} else if (value[i].equals("driving")) {
					teacher.setIsDriving(parseInt(field[i]));
				} else if (value[i].equals("motorcycle")) {
					teacher.setIsMotorcycle(parseInt(field[i]));
				} else if (value[i].equals("firstaid")) {
					teacher.setIsFirstAid(parseInt(field[i]));
				} else if (value[i].equals("premium")) {
					teacher.setIsPremium(parseInt(field[i]));
				} else if (value[i].equals("premiumexpired")) {
					teacher.setIsPremiumExpired(parseInt(field[i]));
				} else if (value[i].equals("rating")) {
					teacher.setRating(parseFloat(field[i]));
				} else if (value[i].equals("ratingtext")) {
					teacher.setRatingText(field[i]);
				} else if (value[i].equals("status")) {
					// Unlike the helpers, a non-numeric status throws here and aborts with false,
					// so the columns set so far are not saved.
					teacher.setStatus(Integer.parseInt(field[i]));
				} else {
					Log.e("DEBUG", "TEACHER updateWithArray: Not impelmented Field: " + value[i]);
				}
				
			}
			
			this.update(teacher);
			
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Positional import: code, then 19 fixed columns, optional rating and rating text, optional
	 * language, then status last.
	 */
	@Override
	public void updateWithArray(String[] result){
		
		try{
			int num = 0;
			try {
				String code = result[num++];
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
					// This only logs. 21 is the minimum (code + 19 + status); a ch build without
					// marketingfox needs 23, or 24 with language. A shorter array throws an index
					// exception that is not caught here.
					if ( result.length < 21 ) {
						Log.e("DEBUG", " Teacher columns are smaller than:" + 21);
					}
				}
				
				teacher.setTeacher(result[num++]);
				teacher.setName(result[num++]);
				teacher.setSurename(result[num++]);
				teacher.setStreet(result[num++]);
				teacher.setPostal(result[num++]);
				teacher.setCity(result[num++]);
				teacher.setPhone(result[num++]);
				teacher.setTel(result[num++]);
				teacher.setMail(result[num++]);
				teacher.setWeb(result[num++]);
				teacher.setIsDriving(parseInt(result[num++]));
				teacher.setIsMotorcycle(parseInt(result[num++]));
				teacher.setIsFirstAid(parseInt(result[num++]));
				teacher.setTypes(result[num++]);
				teacher.setText(result[num++]);
				teacher.setLongitude(parseDouble(result[num++].replace(",", ".")));
				teacher.setLatitude(parseDouble(result[num++].replace(",", ".")));
				teacher.setIsPremium(parseInt(result[num++]));
				teacher.setIsPremiumExpired(parseInt(result[num++]));
				
				// The rating columns come before language, so these checks must stay in this
				// order.
				if (Config.getInstance().isCountry("ch") && !Config.getInstance().isTarget("marketingfox")) {
					teacher.setRating(parseFloat(result[num++]));
					teacher.setRatingText(result[num++]);
				}
	
				if (!Config.getInstance().isCountry("dk") && !Config.getInstance().isTarget("marketingfox")) { 
					teacher.setLanguage(result[num++]);
				}
				
				teacher.setStatus(parseInt(result[num++]));
				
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
			
			// Except for dk or marketingfox, only rows in the current language with status 0 are
			// listed.
			if ( !Config.getInstance().isCountry("dk") && !Config.getInstance().isTarget("marketingfox") ) {
				Where<Teacher, Integer> where = qb.where();
				
				where.eq("language", Config.getInstance().getCurrentLanguage());
				where.and();
				
				where.eq("status", 0);
				
			}
		
			// false sorts premium descending, so premium teachers come first.
			qb.orderBy("premium", false);
			query = qb.prepare();
			
			teachers = query(query);
			
			
			// The ch/lic fallback runs when nothing matched: language "de" or empty, with status
			// 0.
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
				Log.e("DEBUG", "Teachers:" + query.getStatement());
				Log.e("DEBUG", "list:" + teachers.size());
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// null if a query failed.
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
		// A null teacher gives 0 without touching the database.
		if ( teacher != null ) {
			return super.refresh(teacher);
		}
		return 0;
	}
	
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
	
	/**
	 * Also accepts comma decimals, "4,5" giving 4.5. null or unparsable input gives null.
	 */
	private Float parseFloat(String floatString) {
		try {
			return Float.parseFloat(floatString.replace(",", "."));
		} catch (Exception e) {
			return null;
		}
	}

}

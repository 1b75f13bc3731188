/*
 * Manages the app's SQLite database through OrmLite. On construction it makes sure a database file
 * exists in the app's databases folder, copying a bundled asset when the file is missing or its
 * stored version is below the configured minimum. onCreate builds the tables and marks a full
 * import in shared preferences. onUpgrade registers the upgrades between versions, runs the SQL
 * that UpgradeHelper returns and records the new version. DAOs are created lazily and wired to
 * each other on first access; close drops them so the next access rebuilds them. importData reads
 * a pipe-separated CSV asset, splits its rows across up to four worker threads that write through
 * the matching DAO, and polls until they finish while reporting progress.
 */
package ch.swift.engine.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;

import ch.swift.engine.activity.SplashActivity;
import ch.swift.engine.utility.ADatabaseImportTask;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.UpgradeHelper;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DatabaseHelper  extends OrmLiteSqliteOpenHelper {

	/**
	 * Preference file and key for the import version: onCreate writes 1 here, and onUpgrade writes
	 * the configured database version.
	 */
	public final static String PREFERENCE_NAME = "itheorie_preference";
	public final static String PREFERENCE_VERSION = "version_import";

	private final static boolean TEST_IMPORT_SYSTEM = false;
    private final static boolean CREATE_DATABASE = false;
	/**
	 * Every static helper (initDB, dbVersion, dbExists, copyDataBase) uses this name, whatever
	 * name was passed to the constructor.
	 */
	private final static String DB_NAME_STATIC = "itheorie.db";
    private String DB_NAME= null;

	/**
	 * Result of initDB at construction: true when an acceptable file was found or the asset copy
	 * succeeded.
	 */
	private boolean isDB = false;
    private final String DB_PATH;

	/**
	 * DAO cache filled by the get*Dao methods; null means not yet created, or dropped by close.
	 */
	private QuestionDao questionDao = null;
	private AnswerDao answerDao = null;
	private CategoryDao categoryDao = null;
	private SetDao setDao = null;
	private TestDao testDao = null;
	private PersonDao personDao = null;
	private ReplyDao replyDao = null;
	private TeacherDao teacherDao = null;

	private final Context _context;

    public void setDB_NAME(String dbName){this.DB_NAME = dbName;}

    /**
     * Removes tests, replies and reply answers, then zeroes the per-question counters with a raw
     * UPDATE, so questions, answers and categories survive and only results are lost.
     */
    public void resetAllEntries() throws SQLException {
        TableUtils.clearTable(this.getConnectionSource(), Test.class);
        TableUtils.clearTable(this.getConnectionSource(), Reply.class);
        TableUtils.clearTable(this.getConnectionSource(), ReplyAnswer.class);

        final String strSQL = "UPDATE question SET count=0, points=0, countSequence=0";
        this.getQuestionDao().executeRaw(strSQL);
    }

    /**
     * Builds the databases folder from the package name; the path ends with a slash because
     * callers append the file name directly.
     */
    public static String getDBPath(Context context){
        return "/data/data/" + context.getPackageName() + "/databases/";
    }

    public DatabaseHelper(Context context){
        this(context,DB_NAME_STATIC);
    }

	/**
	 * super receives the configured version, so OrmLite calls onCreate or onUpgrade when the
	 * file's stored version differs. SQLiteOpenHelper opens the file lazily, so initDB can still
	 * place a copied file before the first open and onCreate is then skipped for it.
	 */
	public DatabaseHelper(final Context context,String dbName) {
		super(context, dbName, null, Config.getInstance().getDataBaseVersion());
        setDB_NAME(dbName);
        DB_PATH = getDBPath(context);

		_context = context;

		//// Check if the database exists, otherwise copy it from the assets:
		isDB = initDB(context);
	}
	
	/*
	 *  initiate Database
	 *  check if the database exist, if not, than try to copy it from the resources
	 *  if that fails, the database is created during oncreate
	 */
	public static boolean initDB(Context context)
	{
		boolean isDB = false;
		String strDBPath = getDBPath(context);
		// Check if the database exists:
		isDB = dbExists(context);
		// A missing file, or one whose stored version is below getForceDBOverrideLowerThan, is
		// replaced by the asset. For example, with a minimum of 5 an existing file at version 3 is
		// overwritten and one at version 5 is kept.
		if(isDB && dbVersion(context) >= Config.getInstance().getForceDBOverrideLowerThan()) { //minimum Version !!!!!
			if(Config.getInstance().getIsLogging()) Log.e("DBHelper","Database is available at:" + strDBPath + DB_NAME_STATIC);
		} else {
			//Copies asset database into database folder
			if(Config.getInstance().getIsLogging()) Log.e("DBHelper","Database copy to:" + strDBPath + DB_NAME_STATIC);
			isDB = copyDataBase(context);
			// On a failed copy false is returned; SQLiteOpenHelper then creates an empty file on
			// first open and onCreate builds the schema.
			if(!isDB) Log.e("DBHelper","DB couldnt be copied, so it will be created from SCRATCH");
		}
		return isDB;
	}
	/**  * Return the context to use for our operations.  */
	public Context context() {
		return _context;
	}

	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase, final ConnectionSource cnsConnectionSource) {
		if (Config.getInstance().getIsLogging()) Log.i("DEBUG", "DBHelper OnCreate Version:" + sqliteDatabase.getVersion() );

		// In case the database was copied, the onCreate is never called to initiate the database
		// create all tables
		try {
			// All tables are created in one transaction. An SQLException rolls it back and is only
			// logged, so locale, version and the import flag below are still set.
			new TransactionManager(cnsConnectionSource).callInTransaction(new Callable<Integer>() {

				@Override
				public Integer call() throws Exception {
					TableUtils.createTable(cnsConnectionSource, Category.class);
					TableUtils.createTable(cnsConnectionSource, CategoryLanguage.class);
					TableUtils.createTable(cnsConnectionSource, Question.class);
					TableUtils.createTable(cnsConnectionSource, QuestionLanguage.class);
					TableUtils.createTable(cnsConnectionSource, Answer.class);
					TableUtils.createTable(cnsConnectionSource, AnswerLanguage.class);
					TableUtils.createTable(cnsConnectionSource, Person.class);
					TableUtils.createTable(cnsConnectionSource, Test.class);
					TableUtils.createTable(cnsConnectionSource, Reply.class);
					TableUtils.createTable(cnsConnectionSource, ReplyAnswer.class);
					TableUtils.createTable(cnsConnectionSource, Teacher.class);
					TableUtils.createTable(cnsConnectionSource, Set.class);
					TableUtils.createTable(cnsConnectionSource, SetCategory.class);
					TableUtils.createTable(cnsConnectionSource, SetLanguage.class);
					return 0;
				}
			});
		} catch (SQLException e) {
			if(Config.getInstance().getIsLogging()) Log.e(DatabaseHelper.class.getName(), "Unable to create datbases", e);
		}

			// Sets the locale SQLite uses for localized collation to the device default.
			sqliteDatabase.setLocale(Locale.getDefault());

			// Stores the configured version in the file, so the next open sees no version change.
			sqliteDatabase.setVersion(Config.getInstance().getDataBaseVersion());

		    if(Config.getInstance().getIsLogging()) Log.e("DEBUG", "Populate database");

			// The full import can't run here: its worker threads wait for this database, which
			// stays locked until onCreate returns. Version 1 asks the splash screen's import task
			// for the full import.
			context().getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putInt(PREFERENCE_VERSION, 1).commit();
	}

	
	@Override
	public void onUpgrade(final SQLiteDatabase sqliteDatabase, ConnectionSource pstrConnection, int oldVersionSchema, int newVersion) {
	    if(Config.getInstance().getIsLogging()) Log.i(DatabaseHelper.class.getName(), "DBHelper OnUpgrade");
	      if(oldVersionSchema != newVersion)
	      {
			// The Set, SetCategory and SetLanguage tables are created if absent before any
			// statement runs, so the statements below can rely on them. Any exception in this
			// block leads to the asset copy in the catch.
			try {	
				// create all tables if don't already exist
				
				TableUtils.createTableIfNotExists(pstrConnection, Set.class);
				TableUtils.createTableIfNotExists(pstrConnection, SetCategory.class);
				TableUtils.createTableIfNotExists(pstrConnection, SetLanguage.class);

		        //register the upgrades up to the new version
		        while (oldVersionSchema++ < newVersion) { //upgrade database one by one
		        	// The loop condition compares before incrementing, so the value here is
		        	// already the next version: going from 3 to 5 registers 4 and then 5, and the
		        	// test 5 < 5 ends the loop.
		        	UpgradeHelper.addUpgrade(oldVersionSchema);

		        	if(Config.getInstance().getIsLogging()) Log.e("DEBUG", "oldVersionSchema: " + oldVersionSchema + " newVersion:" + newVersion);

		        }
		  	    //update all tables and data
				List<String> allSql = UpgradeHelper.availableUpdates(_context.getResources());
	    	    if(Config.getInstance().getIsLogging()) Log.e(DatabaseHelper.class.getName(), "onUpgrade, Found a total of " + allSql.size() + " update statements");
	    	    for (String statement : allSql) {
	    	    	// Each statement commits in its own transaction. A statement that throws
	    	    	// leaves the earlier ones committed and jumps to the catch below.
	    	    	sqliteDatabase.beginTransaction();
	    	        try {
	    	            if(Config.getInstance().getIsLogging()) Log.d(DatabaseHelper.class.getName(), "onUpgrade, executing statement: " + statement);
	    	            sqliteDatabase.execSQL(statement);
						sqliteDatabase.setTransactionSuccessful();
	    	        } finally {
						sqliteDatabase.endTransaction();
	    	        }
	    	    }
	    	    //set version to the new version
				sqliteDatabase.setVersion(Config.getInstance().getDataBaseVersion());

				//set the new imported values
				SharedPreferences.Editor prefEdit= this.context().getApplicationContext().getSharedPreferences(DatabaseHelper.PREFERENCE_NAME, 	Context.MODE_PRIVATE).edit();
				// Records the configured version under the same key that onCreate sets to 1.
				prefEdit.putInt(DatabaseHelper.PREFERENCE_VERSION, Config.getInstance().getDataBaseVersion());
				prefEdit.commit();

			} catch (Exception e) {
				// On any failure the bundled asset is copied over the database file, which
				// discards user data.
				if(Config.getInstance().getIsLogging()) Log.i(DatabaseHelper.class.getName(), "onUpgrade, can't migrate databases, bootstrap database, data will be lost" , e);
				// When saving data is not important, the Database can just be copied from assets
				copyDataBase(_context);
			}
	      }
	}
	
	/**
	 * Once super.close has released the connection, the DAO fields are nulled, so each getter
	 * builds a fresh DAO on its next call.
	 */
	public void close() {
		if(Config.getInstance().getIsLogging()) Log.i(DatabaseHelper.class.getName(), "DBHelper close");
		super.close();
		questionDao = null;
		answerDao = null;
		categoryDao = null;
		setDao = null;
		testDao = null;
		personDao = null;
		replyDao = null;
		teacherDao = null;
	}
	
	/**
	 * Opens the file read-only and returns its stored user version, or -1 when it can't be opened;
	 * initDB compares this against the configured minimum.
	 */
	public static int dbVersion(Context context)
	{
        int dbVersion = -1;
		SQLiteDatabase checkDB = null;
		String myPath = getDBPath(context) + DB_NAME_STATIC;
		try{
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
			dbVersion = checkDB.getVersion();
		}catch(SQLiteException sqE){
			sqE.printStackTrace();
			Log.i("DEBUG", "database not found");
		}catch(Exception e){
			e.printStackTrace();
			Log.e("DEBUG", "other exception");			
		}
		if (checkDB != null) checkDB.close();
		return dbVersion;
	}
	
	/**
	 * Existence is tested by opening the file read-only, so a file SQLite can't open counts as
	 * missing.
	 */
	private static boolean dbExists(Context context) 
	{
		SQLiteDatabase checkDB = null;
		String myPath = getDBPath(context) + DB_NAME_STATIC;
		try{
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
			
		}catch(SQLiteException sqE){
			sqE.printStackTrace();
			Log.i("DEBUG", "database not found");
		}catch(Exception e){
			e.printStackTrace();
			Log.e("DEBUG", "other exception");			
		}
		if (checkDB != null)
			checkDB.close();
		return checkDB == null ? false : true; 
	}

	/**
	 * Deletes only the named file in the databases folder and returns the result of File.delete.
	 */
	public static boolean deleteDatabase(Context pcontext, String dbName) {
		File file = new File(getDBPath(pcontext)+dbName);
		return file.delete();
	}

	/* database was not created, it is copied from the assets into the databases folder
	 */
	public static boolean copyDataBase(Context context) 
	{		
		// Returns true only when the whole asset was written; initDB treats false as "create from
		// scratch".
		if(Config.getInstance().getIsLogging()) Log.i(DatabaseHelper.class.getName(), "DBHelper copyDatabase");
		//Create the directory, if not existing
        File dbDir = new File(getDBPath(context));
        if (!dbDir.exists()) {
            dbDir.mkdirs();
        }

        //take the one from the assets folder as database
	    boolean success = false;
        InputStream assetsDB;
		try {
			// The asset name is the database name with ".db" swapped for ".mp3", which gives
			// "itheorie.mp3".
			assetsDB = context.getAssets().open(DB_NAME_STATIC.replace(".db", ".mp3"));
			OutputStream dbOut = new FileOutputStream(getDBPath(context) + DB_NAME_STATIC);			
	        byte[] buffer= new byte[1024];
	        int length;
	        // Copies in 1 KB chunks until read returns -1 at end of stream.
	        while ((length = assetsDB.read(buffer)) > 0) {
	        	dbOut.write(buffer,0,length);
	        }
	 
	        //Close the streams
	        dbOut.flush();
	        dbOut.close();
	        assetsDB.close();
	        success = true;
		} catch (IOException e) {
			if(Config.getInstance().getIsLogging()) Log.e("DBHelper", "Problem copying database from resource file: " + e.getMessage());
			e.printStackTrace();
		}
 
        return success;
	}

	/**
	 * Creates one DAO per step, 0 to 7, so a caller can spread DAO creation over several calls;
	 * other step values do nothing. Step 0 also replaces the application context set in
	 * getCategoryDao with the helper's own context.
	 */
	public void setupDataAccess(int pstep) {
		if(Config.getInstance().getIsLogging()) Log.i(DatabaseHelper.class.getName(), "DBHelper setup step " + String.valueOf(pstep));
		try {
			switch (pstep) {
				case 0:{
					getCategoryDao().setContext(context()); //prefence saving needs context
					break;
				}
				case 1:{
					getPersonDao();
					break;
				}
				case 2:{
					getAnswerDao();
					break;
				}
				case 3:{
					getQuestionDao();
					break;
				}
				case 4:{
					getReplyDao();
					break;
				}
				case 5:{
					getTestDao(true);
					break;
				}
				case 6:{
					getTeacherDao();
					break;
				}
				case 7:{
					getSetDao();
					break;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	
	public PersonDao getPersonDao() throws SQLException
	{
		if(personDao == null)
		{
			if(Config.getInstance().getIsLogging()) Log.i(DatabaseHelper.class.getName(), "DBHelper getPersonDao create");
			personDao = DaoManager.createDao(this.getConnectionSource(), Person.class);
			personDao.setContext(_context.getApplicationContext());
		}
		return personDao;
	}
	public TeacherDao getTeacherDao() throws SQLException
	{
		if(teacherDao == null)
		{
			if(Config.getInstance().getIsLogging()) Log.i(DatabaseHelper.class.getName(), "DBHelper getTeacherDao create");
			teacherDao = DaoManager.createDao(this.getConnectionSource(), Teacher.class);
			teacherDao.setContext(_context.getApplicationContext());
		}
		return teacherDao;
	}
	
	/**
	 * The category and set DAOs refer to each other. Each getter assigns its field before calling
	 * the other getter, so the nested call returns the half-wired instance instead of recursing
	 * without end.
	 */
	public CategoryDao getCategoryDao() throws SQLException { 
		if(categoryDao == null)
		{
			if(Config.getInstance().getIsLogging()) Log.i(DatabaseHelper.class.getName(), "DBHelper getCategoryDao create");
			categoryDao = DaoManager.createDao(this.getConnectionSource(), Category.class);
			categoryDao.setSetDao(this.getSetDao());
			categoryDao.setContext(_context.getApplicationContext());
		}
		return categoryDao;
	}
	
	/**
	 * The first call also creates the category, answer and set DAOs, because the question DAO is
	 * wired to all three.
	 */
	public QuestionDao getQuestionDao() throws SQLException {
		if(questionDao == null)
		{
			if(Config.getInstance().getIsLogging()) Log.i(DatabaseHelper.class.getName(), "DBHelper getQuestionDao create");
			questionDao = DaoManager.createDao(this.getConnectionSource(), Question.class);
			questionDao.setCategoryDao(this.getCategoryDao());
			questionDao.setAnswerDao(this.getAnswerDao());
			questionDao.setSetDao(this.getSetDao());
		}
		return questionDao;
	}
	
	public AnswerDao getAnswerDao() throws SQLException {
		if(answerDao == null)
		{
			if(Config.getInstance().getIsLogging()) Log.i(DatabaseHelper.class.getName(), "DBHelper getAnswerDao create");
			answerDao = DaoManager.createDao(this.getConnectionSource(), Answer.class);
		}	

		return answerDao;
	}
	
	/**
	 * With initRelations true, the question, reply, category and set DAOs are wired only once,
	 * which is detected by the missing question DAO. With false, only the person DAO is attached.
	 */
	public TestDao getTestDao(boolean initRelations) throws SQLException {
		if(testDao == null)
		{
			if(Config.getInstance().getIsLogging()) Log.i(DatabaseHelper.class.getName(), "DBHelper getTestDao create");
			testDao = DaoManager.createDao(this.getConnectionSource(), Test.class);
			testDao.setPersonDao(this.getPersonDao());
		}
		if(initRelations && testDao.getQuestionDao() == null)
		{
			testDao.setQuestionDao(this.getQuestionDao());
			testDao.setReplyDao(this.getReplyDao());
			testDao.setCategoryDao(this.getCategoryDao());
			testDao.setSetDao(this.getSetDao());
		}
		return testDao;
	}
	
	public ReplyDao getReplyDao() throws SQLException {
		if(replyDao == null)
		{
			if(Config.getInstance().getIsLogging()) Log.i(DatabaseHelper.class.getName(), "DBHelper getReplyDao create");
			replyDao = DaoManager.createDao(this.getConnectionSource(), Reply.class);
			replyDao.setQuestionDao(this.getQuestionDao()); //relation
			replyDao.setAnswerDao(this.getAnswerDao()); //relation
		}
		return replyDao;
	}

	public SetDao getSetDao() throws SQLException {
		if(setDao == null) {
			if(Config.getInstance().getIsLogging()) Log.i(DatabaseHelper.class.getName(), "DBHelper getSetDao create");
			setDao = DaoManager.createDao(this.getConnectionSource(), Set.class);
			setDao.setContext(_context.getApplicationContext());
			setDao.setCategoryDao(this.getCategoryDao());
		}
		return setDao;
	}

	/**
	 * The overloads default to an empty version (plain "set.csv" and so on), step 0 (every file)
	 * and no progress task.
	 */
	public void importAll() {importAll("");}
	public void importAll(String pstrVersion) {importAll(pstrVersion, 0 , null);}
    public void importAll(final String pstrVersion, final int pStep, final SplashActivity.DatabaseImportTask databaseImportTask) {
        Log.i(DatabaseHelper.class.getName(),"DBHelper importall step:" + pStep + " version: " + pstrVersion + " databaseImportTask:" + (databaseImportTask != null) );
        importAllAsync(pstrVersion, pStep, databaseImportTask); 		
    }
    
    /**
     * Runs the same import on an AsyncTask background thread and returns without waiting.
     */
    public void importAllAsycTest(final String pstrVersion, final int pStep, final SplashActivity.DatabaseImportTask databaseImportTask) {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
            	importAllAsync(pstrVersion, pStep, databaseImportTask);
                return null;
            }
        }.execute();    		    	
    }
    
    /**
     * First imports the files with no type suffix, then one suffixed set for each configured
     * import type.
     */
    public void importAllAsync(final String pstrVersion, final int pStep, final SplashActivity.DatabaseImportTask databaseImportTask) {
		String inportTypeNameExtension = null;

		importFilesForType(pstrVersion, pStep, databaseImportTask, inportTypeNameExtension); //default for all

		//import the files of the configured import types
		if(Config.getInstance().getImportTypes() != null)
		{
			// Index 0 gets no pass of its own. With types {x, y}, the extra pass reads set_y.csv,
			// category_y.csv and so on.
			for(int i = 1 /*start with 1 its done*/; i<Config.getInstance().getImportTypes().length; i++)
				importFilesForType(pstrVersion, pStep, databaseImportTask, Config.getInstance().getImportTypes()[i]);
		}


    }


	private void importFilesForType(final String pstrVersion, final int pStep, final SplashActivity.DatabaseImportTask databaseImportTask, String inportTypeNameExtension) {
		// A null or empty name gives no suffix; otherwise the suffix is "_" plus the name. For
		// example, "en" with version "v1" leads to "question_en.v1.csv".
		inportTypeNameExtension = (inportTypeNameExtension != null && inportTypeNameExtension.length() > 0) ? "_" + inportTypeNameExtension : "";

		if(Config.getInstance().getIsLogging()) Log.i(DatabaseHelper.class.getName(), "DBHelper importall: " + pstrVersion + " version: " + pStep + " inportTypeNameExtension: " + inportTypeNameExtension);
		long startTime = System.currentTimeMillis();
        // The step selects one file: 1 set, 2 category, 3 question, 4 answer, 5 teacher, 6
        // difficulty. Step 0 imports all of them in that order, and teacher and difficulty only
        // run when Config enables them.
        if(pStep == 0 || pStep == 1) importData("set" + inportTypeNameExtension, pstrVersion, databaseImportTask, pStep);
        if(pStep == 0 || pStep == 2) importData("category" + inportTypeNameExtension, pstrVersion, databaseImportTask, pStep);
        if(pStep == 0 || pStep == 3) importData("question" + inportTypeNameExtension, pstrVersion, databaseImportTask, pStep);
        if(pStep == 0 || pStep == 4) importData("answer" + inportTypeNameExtension, pstrVersion, databaseImportTask, pStep);
        if((pStep == 0 || pStep == 5) && Config.getInstance().isTeacherEnabled()) importData("teacher" + inportTypeNameExtension, pstrVersion, databaseImportTask, pStep);
	    if((pStep == 0 || pStep == 6) && Config.getInstance().isUseDifficulty()) importData("difficulty" + inportTypeNameExtension, pstrVersion, databaseImportTask, pStep);
	      
	    // After questions or answers change, and only for country "ch" with type "car",
	    // pointsPossible is recomputed as each question's number of answers with status 0.
	    if(pStep == 0 || pStep == 3 || pStep == 4)
		{
			//calculate the pointspossible
			if(Config.getInstance().isCountry("ch") && Config.getInstance().isType("car"))
			{
				/**
				 * UPDATE QUESTION
				 SET pointsPossible = (SELECT COUNT(*) FROM ANSWER WHERE ANSWER.question_id = QUESTION.ID AND ANSWER.status = 0)
				 */
				try {
					QuestionDao questionDao= getQuestionDao();
					final UpdateBuilder<Question, Integer> ubQuestion = questionDao.updateBuilder();
					// The subquery is written into the SET clause as given, so a single UPDATE
					// covers every question row.
					ubQuestion.updateColumnExpression("pointsPossible", "(SELECT COUNT(*) FROM ANSWER WHERE ANSWER.question_id = QUESTION.ID AND ANSWER.status = 0)");
					questionDao.update(ubQuestion.prepare());
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		long timeTotal = System.currentTimeMillis() - startTime;
  	  	if(Config.getInstance().getIsLogging()) Log.i(DatabaseHelper.class.getName(), "DBHelper importall completed in " + (timeTotal/1000) + " seconds... " + getDatabaseName());
	}


	/**
	 * Reads the whole CSV asset into memory. The header row becomes the column names after
	 * Config.mapCsvFields, and the other rows are kept raw for the workers to parse.
	 */
	private class LoadData {
		private String strType;
		private String strVersion;
		private ImportStatistics statistics;
		private String file;
		private Vector<String> lines;
		private String[] columnNames;

        /**
		 * Load data from CSV-File
		 * @param strType , i.e. teacher, question, answer,..
		 * @param strVersion, file version extension, i.e: csv.v1 , csv.v2,
		 * @param statistics - includes number of entries
         */
		public LoadData(String strType, String strVersion, ImportStatistics statistics) {
			this.strType = strType;
			this.strVersion = strVersion;
			this.statistics = statistics;
		}

		public String getFile() {
			return file;
		}

		public Vector<String> getLines() {
			return lines;
		}

		public String[] getColumnNames() {
			return columnNames;
		}

		public LoadData invoke() throws IOException {
			InputStreamReader isr;
			// For example, type "answer" with version "v2" opens "answer.v2.csv", and an empty
			// version opens "answer.csv".
			file = strType + (strVersion.length() == 0 ? "" : "." + strVersion) + ".csv";			Log.e(DatabaseHelper.class.getName(),"Open File: "+file);
			isr = new InputStreamReader(_context.getAssets().open(file), "UTF-8");						
			BufferedReader rd = new BufferedReader(isr);
			String[] columnNamesFromCSV = null;
			String line;
			String[] columns;
			lines = new Vector<String>();

			while((line = rd.readLine()) != null){
				// The post-increment leaves count at 0 only for the first line, so only the header
				// takes this branch. A header plus 100 rows ends with count 101 and 100 stored
				// lines, which is why the logs print count - 1.
				if(statistics.count++ == 0) {
					// Quotes are removed, then the line is split on "|", escaped because split
					// takes a regular expression.
					columns = line.replaceAll("\"","").split("\\|"); //replace all double quota around the column names
					columnNamesFromCSV = Config.getInstance().mapCsvFields(strType, columns);
				}else{
					lines.add(line);
				}
			}
			columnNames = columnNamesFromCSV;
			rd.close();
			return this;
		}
	}

	/**
	 * Import data from csv table
	 */
	public Integer importData(String strType, final String strVersion, final ADatabaseImportTask databaseImportTask, final int step) {
		final TransactionManager transactionMgr = new TransactionManager(this.getConnectionSource());

		try {
    		final ImportStatistics statistics = new ImportStatistics();
            final LoadData loadData = new LoadData(strType, strVersion, statistics).invoke();
            final Vector<String> lines = loadData.getLines();
            final String[] columnNames = loadData.getColumnNames();
			final String file = loadData.getFile();

			final ADao aDao;
    		// Prefix matching lets suffixed types such as "question_en" reach the same DAO, and
    		// difficulty rows are written through the question DAO.
    		if(strType.startsWith("question")) aDao = getQuestionDao();
    		else
    		if(strType.startsWith("answer")) aDao = getAnswerDao();
    		else
    		if(strType.startsWith("category")) aDao = getCategoryDao();
    		else
    		if(strType.startsWith("set")) aDao = getSetDao();
    		else
    		if(strType.startsWith("teacher")) aDao = getTeacherDao();
    		else
            if(strType.startsWith("difficulty")) aDao = getQuestionDao();
    		else aDao = null;

    		if(aDao == null) Log.e(this.getClass().getName(), "CSV type not implemented: " + strType);
    		Log.e(this.getClass().getName(), "CSV start with: " + strType);

    		//max 4 threads, line into 4 groups in order to increase performance
    		TimeUnit tUnit = TimeUnit.MICROSECONDS;
    		// The worker count is the processor count clamped to the range 1 to 4.
    		int cntCores = Runtime.getRuntime().availableProcessors();
    		cntCores = (cntCores < 1) ? 1 : cntCores;
    		cntCores = (cntCores > 4) ? 4 : cntCores;
    		
    		// Fixed-size pool with an unbounded queue. The 1-microsecond keep-alive together with
    		// allowCoreThreadTimeOut lets idle threads exit almost at once.
    		ThreadPoolExecutor pool = new ThreadPoolExecutor(cntCores, cntCores, 1, tUnit, new LinkedBlockingQueue<Runnable>()) {};
    		pool.prestartAllCoreThreads();
    		pool.allowCoreThreadTimeOut(true);
    		
    		//submit "lines" to the groups
    		int lines_count = lines.size();
    		// Each group gets lines_count / cntCores rows, and the last group also takes the
    		// remainder. With 10 lines and 4 threads the ranges are [0,2), [2,4), [4,6) and
    		// [6,10); with 3 lines the first three groups are empty and the last gets all of them.
    		for(int i = 0; i < cntCores; i++)
    			submit(databaseImportTask, aDao, transactionMgr, statistics, pool, lines.subList((lines_count/cntCores)*i, (i == cntCores -1) ? lines.size() : (lines_count/cntCores)*(i+1)), columnNames);
    		
    		//wait for threads to be finished
    		do{
    			Thread.sleep(300);
    			// Polls every 300 ms until every submitted task has completed and none is active.
    			// Progress is completed / count * 100, and count includes the header: 100 finished
    			// rows out of count 101 report 99.
    			if(Config.getInstance().getIsLogging()) Log.e("DEBUG", "Wait to be finished: " + statistics.completed + "/" + (statistics.count - 1) + " file: " + file + " active: " + pool.getActiveCount() + " tasks: " + pool.getTaskCount() + " completed: " + pool.getCompletedTaskCount());
    			//let's check if we're done. otherwise retry:
            	//Publish progress status
    			if(databaseImportTask != null)
    				databaseImportTask.publishProgress(strType, (int) ((float)statistics.completed/statistics.count * 100f), statistics.count, statistics.completed);
    		}while(pool.getTaskCount() > pool.getCompletedTaskCount() || pool.getActiveCount() > 0);
    		// Shutdown comes only after the wait loop, once all groups are finished.
    		pool.shutdown();

    		//preset the default difficulty after the import
			presetDifficulty(strType);

    		if(Config.getInstance().getIsLogging()) Log.i(DatabaseHelper.class.getName(), "DBHelper import: " + strType + " Import statistics: " + statistics.completed + "/" + statistics.count);
            // The returned count includes the header line, so 100 rows return 101. The method
            // returns 0 when the asset can't be opened or anything else throws.
            return statistics.count;
		} catch(IOException e) {
			Log.e(DatabaseHelper.class.getName(), "File not found: " + strType + (strVersion.length() == 0 ? "" : "." + strVersion) + ".csv");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return 0;
	}

	/**
	 * Matches only the exact type "difficulty", so a suffixed pass such as "difficulty_en" leaves
	 * zero difficulties unchanged.
	 */
	private void presetDifficulty(String strType) {
		//preset difficulty of difficulty type
		try {
			if("difficulty".equals(strType))//presetDifficulty
			{
				int modifiedRows = getQuestionDao().executeRaw("UPDATE question SET difficulty=3 WHERE difficulty = 0");
				if (Config.getInstance().getIsLogging())
					Log.e("DEBUG", "UPDATE DIFFICUTLY default set rows: " + modifiedRows);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by LoadData and all workers of one import: LoadData sets count before the workers
	 * start, and each worker increments completed once per row.
	 */
	public class ImportStatistics
    {
		public int completed = 0;
		public int count = 0;
    }
	
	/**
	 * Submit a group of lines (CSV-Format, seperator| ) to the database
	 *  
	 * @param lines
	 */
	private void submit(final ADatabaseImportTask databaseImportTask, final ADao aDao, final TransactionManager transactionMgr, final ImportStatistics statistics, final ThreadPoolExecutor pool, final List<String> lines, final String[] columnNames) {
    	//Import Data into DB
    	pool.submit( 
    		new Runnable() {
				// Each group runs in its own transaction through the shared TransactionManager. An
				// SQLException rolls back only that group's rows and is printed, and the other
				// groups keep theirs.
				public void run() {
					Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
					try {
						transactionMgr.callInTransaction(new Callable<Integer>() {
							@Override
							public Integer call() throws Exception {
								Log.d("DEBUG", "submit import lines: " + " " + lines.size());
								for(int i = 0; i < lines.size(); i++) {
									// Quotes are stripped from the whole row before splitting.
									// String.split drops trailing empty fields, so "a|b||" yields
									// only two values.
									String cleanString = lines.get(i).replaceAll("\"", ""); //remove all double quota around the column names

									String[] values = cleanString.split("\\|");

									// Values are matched to columnNames by position, the order
									// taken from the mapped CSV header.
									aDao.updateWithArray(values, columnNames);
									statistics.completed++;

									if (Config.getInstance().getIsLogging()) {
										Log.d("DEBUG", "submit: " + statistics.completed + "/" + (statistics.count - 1) + " strType: " + aDao.getClass().getName() + " active: " + pool.getActiveCount() + " tasks: " + pool.getTaskCount() + " completed: " + pool.getCompletedTaskCount() );
									}
								}
								return statistics.completed;
							}
						});
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			} 
    	);
    }
	
	public int stepCount() { return 7; }
	/**
	 * Six, the number of single import steps (1 to 6) that importFilesForType accepts.
	 */
	public int stepCountImport() { return 6; }
}

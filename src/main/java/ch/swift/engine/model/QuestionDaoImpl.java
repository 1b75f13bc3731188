/*
 * Stores and loads quiz questions through ORMLite, adding their per-language texts, answers and
 * category, and turns imported rows of column names and values into question records. Selection
 * methods build a WHERE clause step by step, keeping a count of top-level conditions, and finish
 * with a single and(count) that joins them. addSetCodeToWhere adds the set filter for the
 * configured country, type and target. The answer, category and set DAOs are injected through
 * setters after construction and are shared by the query, import and update paths. Result lists
 * are then ordered by answer history or shuffled.
 */
package ch.swift.engine.model;

import android.util.Log;

import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * ORMLite DAO for Question rows keyed by Integer id; refresh, update and queryForId are overridden
 * so that related language, answer and category rows travel with the question.
 */
public class QuestionDaoImpl extends BaseDaoImpl<Question, Integer> implements QuestionDao {
    /**
     * Injected by setAnswerDao; refreshDeep uses it to load and refresh the answers of a question.
     */
    private AnswerDao _answerDao;
    /**
     * Created in the constructor from the same connection; it holds the per-language name rows
     * that refreshDeep loads and that update and updateWithArray write.
     */
    private Dao<QuestionLanguage, Integer> _languageDao;
    /**
     * Injected by setSetDao; addSetCodeToWhere reads it to build subqueries that resolve set codes
     * to set ids.
     */
    private SetDao _setDao;

    public QuestionDaoImpl(ConnectionSource connection) throws SQLException {
        super(connection, Question.class);
        if (Config.getInstance().getIsLogging())
            Log.i(QuestionDaoImpl.class.getName(), "Question Constructor");

        // This is the only collaborating DAO built here; the answer, category and set DAOs stay
        // null until their setters run.
        _languageDao = DaoManager.createDao(connection, QuestionLanguage.class);
    }

    // GETTER / SETTER
    @Override
    public void setAnswerDao(AnswerDao answerDao) {
        // The two DAOs point at each other, so a single setAnswerDao call wires both directions.
        _answerDao = answerDao;
        _answerDao.setQuestionDao(this);
    }

    // PUBLIC METHODS
    @Override
    public Question queryForCode(String code) throws SQLException {
        // Looks up by the code column, not by id; if several rows share a code, the first one
        // returned is used.
        QueryBuilder<Question, Integer> queryBuilder = this.queryBuilder();
        queryBuilder.where().eq("code", code);
        List<Question> results = this.query(queryBuilder.prepare());

        if (results.size() == 0) {
            // When no row matches, a new Question is returned without being stored, so callers get
            // a non-null object whose id has not been assigned.
            return new Question(code);
        } else {
            return results.get(0);
        }
    }

    /**
     * Loads related data into an already-loaded question. Languages and answers are fetched only
     * when their lists are null or empty, so a question that already has them keeps its in-memory
     * lists. The category is refreshed only once a CategoryDao has been injected.
     */
    @Override
    public void refreshDeep(Question question) throws SQLException {
        if (question.getLanguages() == null || question.getLanguages().size() == 0) {
            QueryBuilder<QuestionLanguage, Integer> queryBuilder = _languageDao.queryBuilder();
            Where<QuestionLanguage, Integer> wherePart = queryBuilder.where();
            // With a help language set, the rows loaded are those for the app language or the help
            // language, e.g. app "de" with help "en" loads both; otherwise only the app language
            // rows are loaded.
            if (Settings.helpLanguage.get() != null) {
                // The and/or calls nest the question_id condition with an OR of the two language
                // conditions, giving question_id = ? AND (language = ? OR language = ?).
                wherePart.and(wherePart.eq("question_id", question.getId()), wherePart.or(wherePart.eq("language", Config.getInstance().getLanguage("")), wherePart.eq("language", Settings.helpLanguage.get())));

            } else {
                wherePart.and(wherePart.eq("question_id", question.getId()),
                        wherePart.eq("language", Config.getInstance().getLanguage("")));
            }
            // The list that comes back replaces the question's language list in full.
            List<QuestionLanguage> questionLanguageList = _languageDao.query(queryBuilder.prepare());

            for (int i = 0; i < questionLanguageList.size(); i++)
                Log.i(CategoryDao.class.getName(),
                        "QuestionLanguage: " + questionLanguageList.get(i).getName() + " "
                                + questionLanguageList.get(i).getLanguage());

            question.setLanguages(questionLanguageList);
        }

        // Only answers with status 0 are loaded, ordered by sort and then by code, so answers with
        // equal sort values still come out in a fixed order.
        if (question.getAnswers() == null || question.getAnswers().size() == 0) {
            QueryBuilder<Answer, Integer> queryBuilder = _answerDao.queryBuilder();
            Where<Answer, Integer> wherePart = queryBuilder.where();
            wherePart.eq("question_id", question.getId());
            // The argument-free and() joins the eq before it with the eq after it, giving
            // question_id = ? AND status = 0.
            wherePart.and();
            wherePart.eq("status", 0);

            queryBuilder.orderBy("sort", true).orderBy("code", true);

            List<Answer> AnswerList = _answerDao.query(queryBuilder.prepare());

            // Each answer is refreshed through the answer DAO, so whatever that DAO's refresh
            // loads for an answer is in place before the list is attached.
            for (Answer a : AnswerList) {
                _answerDao.refresh(a);
            }
            question.setAnswers(AnswerList);
        }

        // The category stays as stored on the question if no CategoryDao has been injected.
        if (_categoryDao != null) {
            _categoryDao.refresh(question.getCategory());
        }
    }

    /**
     * Import path that changes only the difficulty of an existing question. Columns and values are
     * parallel arrays, and a row must carry a code column. It returns true only when a stored
     * question was found and updated; a missing code, a question that does not exist or an
     * SQLException all give false.
     */
    @Override
    public boolean updateWithArrayDifficulty(String[] values, String[] columns) {
        if (columns == null) {
            if (Config.getInstance().getIsLogging())
                Log.i(getTag(), "cannot import difficulty...");
            return false;
        }

        // Each value is matched to its column by index, so arrays of different lengths are
        // rejected before anything is read.
        if (columns.length != values.length) {
            if (Config.getInstance().getIsLogging())
                Log.e(getTag(), columns.length + " columns length != values length " + values.length);
            return false;
        }

        String code = null;
        for (int i = 0; i < columns.length; i++) {
            // The first column named "code" wins; null column names are skipped here.
            if (columns[i] != null && columns[i].equals("code")) {
                code = values[i];
                break;
            }
        }
        if (code == null) {
            if (Config.getInstance().getIsLogging())
                Log.e(getTag(), "Can not import Question because code is null");
            return false;
        }

        try {
            Question question = null;

            // Unlike queryForCode, this lookup yields null for an unknown code, so no question is
            // ever created on this path.
            question = this.queryForCodeDifficulty(code);


            if (question != null && question.getId() != null) {

                // This is the overridden refresh, which also runs refreshDeep, so the update that
                // follows writes the category and language rows too.
                refresh(question);

                for (int i = 0; i < columns.length; i++) {
                    if (columns[i].equals("difficulty")) {
                        // An empty or null difficulty value leaves the stored difficulty
                        // unchanged; text that is not a number throws NumberFormatException, which
                        // the SQLException handler does not catch.
                        if (values[i] != null && values[i].length() > 0) {
                            question.setDifficulty(Integer.parseInt(values[i]));

                        }
                    }

                }
                this.update(question);

                if (Config.getInstance().getIsLogging())
                    Log.i(getTag(), "update difficulty question: " + question.getCode());
                return true;
            } else {
                return false;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same code lookup as queryForCode, but it returns null instead of a new Question when no row
     * matches.
     */
    public Question queryForCodeDifficulty(String code) throws SQLException {
        QueryBuilder<Question, Integer> queryBuilder = this.queryBuilder();
        queryBuilder.where().eq("code", code);

        List<Question> results = null;
        results = this.query(queryBuilder.prepare());

        if (results.size() == 0) {
            return null;
        } else {
            return results.get(0);
        }
    }

    /**
     * Used as the log tag; because getClass is used, a subclass would log under its own name.
     */
    private String getTag() {
        return (getClass().getName());
    }


    /**
     * Imports or updates one question from parallel column and value arrays. The row is found by
     * code or created, given a category, and then each known column is copied into the matching
     * field. With a help language set, only rows whose language column matches it pass, and such
     * rows save only the language rows. It returns true after a save and false on any check that
     * fails or any exception.
     */
    @Override
    public boolean updateWithArray(String[] values, String[] columns) {
        if (columns == null) {
            if (Config.getInstance().getIsLogging())
                Log.i(getTag(), "use old Question import...");

            // Without column names the values go to the single-argument overload, and the result
            // is still false.
            updateWithArray(values);
            return false;
        }

        if (columns.length != values.length) {
            if (Config.getInstance().getIsLogging())
                Log.e(getTag(), columns.length + " columns length != values length " + values.length);
            return false;
        }

        String code = null;
        for (int i = 0; i < columns.length; i++) {
            if (columns[i] != null && columns[i].equals("code")) {
                code = values[i];
                break;
            }
        }

        if (code == null) {
            if (Config.getInstance().getIsLogging())
                Log.e(getTag(), "Can not import Question because code is null");

            return false;
        }
        if (Config.getInstance().getIsLogging())
            Log.i(this.getClass().getName(), "Import Question: " + code);

        // help is the configured help language; language is set only when the row has a "language"
        // column, and it then marks the row as a help-language translation.
        String help = Settings.helpLanguage.get();
        String language = null;

        if (help != null) {
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equals("language")) {
                    language = values[i];

                    // A row for any other language is rejected before the database is touched,
                    // e.g. help "fr" with language "it" returns false.
                    if (language.equalsIgnoreCase(help) == false) {
                        return false;
                    }

                    Log.e("Question", "Found supported language: " + language + " for: " + code);
                }
            }
        }

        try {
            Question question = null;

            QueryBuilder<Question, Integer> queryBuilder = this.queryBuilder();
            queryBuilder.where().eq("code", code);
            List<Question> results = this.query(queryBuilder.prepare());

            if (results.size() > 0) {
                question = results.get(0);
                // Help-language rows skip the deep refresh, so the existing language list is not
                // reloaded before the new name is added.
                if (language == null)
                    refresh(question);
            } else {
                question = new Question(code);
                // A missing question is stored at once so it gets an id; if the category check
                // below then fails, that same row is deleted again.
                this.create(question);
            }

            String categoryCode = null;
            for (int i = 0; i < columns.length; i++) {
                if (columns[i] != null && columns[i].equals("category_id")) {
                    categoryCode = values[i];
                    break;
                }
            }

            // A question needs a category from the row or from storage; if it has neither, the
            // question is deleted, whether new or already stored.
            if (categoryCode == null && question.getCategory() == null) {
                if (Config.getInstance().getIsLogging()) {
                    Log.e(getTag(), "Can not import Question because categoryCode is null - " +
                            question.getCode() + " - " + question.getName());
                }

                this.delete(question);
                return false;
            }
            // A category from the row is applied only when the question has none yet, and
            // pointsPossible starts at 1; a pointsPossible column later in the row can still
            // change it.
            if (question.getCategory() == null && categoryCode != null) {
                question.setCategory(_categoryDao.queryForCode(categoryCode));
                question.setPointsPossible(1);
            }

            // UPDATE FIELDS --------------------------------
            for (int i = 0; i < columns.length; i++) {
                // Null column names are skipped here, so positions without a header are ignored.
                if (columns[i] == null) {
                    continue;
                }

                if (columns[i].equals("code")) {
                    question.setCode(values[i]);
                } else if (columns[i].equals("name")) {
                    // For a help-language row, the name goes under that language, and a null text
                    // from getQuestionText aborts the import.
                    if (language != null && help != null) {
                        // only the help language is accepted here
                        if (language.equalsIgnoreCase(help)) {
                            String questionText = getQuestionText(values[i], question);

                            if (questionText != null) {
                                question.setName(language, questionText);
                                Log.e(getTag(), "Add help language to question: " + language + " questionText: " + questionText);
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        // A plain "name" column goes under the default language; the suffixed
                        // columns below write a fixed language each, using Locale codes such as
                        // "de", "fr" and "it", or the literal "nl" and "en".
                        question.setName(Config.getInstance().getDefaultLanguage(),
                                getQuestionText(values[i], question));
                    }
                } else if (columns[i].equals("namede")) {
                    question.setName(Locale.GERMAN.toString(), getQuestionText(values[i], question));
                } else if (columns[i].equals("namefr")) {
                    question.setName(Locale.FRENCH.toString(), getQuestionText(values[i], question));
                } else if (columns[i].equals("nameit")) {
                    question.setName(Locale.ITALIAN.toString(), getQuestionText(values[i], question));
                } else if (columns[i].equals("nameen")) {
                    question.setName("en", getQuestionText(values[i], question));
                } else if (columns[i].equals("namenl")) {
                    question.setName("nl", getQuestionText(values[i], question));
                } else if (columns[i].equals("text")) {
                    question.setText(Config.getInstance().getDefaultLanguage(), values[i]);
                } else if (columns[i].equals("textde")) {
                    question.setText(Locale.GERMAN.toString(), values[i]);
                } else if (columns[i].equals("texten")) {
                    question.setText(Locale.ENGLISH.toString(), values[i]);
                } else if (columns[i].equals("textfr")) {
                    question.setText(Locale.FRENCH.toString(), values[i]);
                } else if (columns[i].equals("textit")) {
                    question.setText(Locale.ITALIAN.toString(), values[i]);
                } else if (columns[i].equals("textnl")) {
                    question.setText("nl", values[i]);
                } else if (columns[i].equals("sort")) {
                    question.setSort(values[i]);
                } else if (columns[i].equals("points")) {
                    // points and status are parsed with Integer.parseInt, so empty or non-numeric
                    // text throws; that is caught below and the row returns false.
                    question.setPoints(Integer.parseInt(values[i]));
                } else if (columns[i].equals("status")) {
                    question.setStatus(Integer.parseInt(values[i]));
                } else if (columns[i].equals("sets")) {
                    question.setSets(values[i]);
                } else if (columns[i].equals("typecode")) {
                    question.setTypeCode(values[i]);
                } else if (columns[i].equals("referencecode")) {
                    question.setReferenceCode(values[i]);
                } else if (columns[i].equals("followupcode")) {
                    question.setFollowupCode(values[i]);
                } else if (columns[i].equals("followuplevel")) {
                    // An empty followuplevel becomes 0 and an empty difficulty becomes 1 instead
                    // of failing to parse.
                    question.setFollowupLevel(values[i].length() == 0 ? 0 : Integer.parseInt(values[i]));
                } else if (columns[i].equals("difficulty")) {
                    question.setDifficulty(values[i].length() == 0 ? 1 : Integer.parseInt(values[i]));
                } else if (columns[i].equals("category_id")) {
                    // already handled above
                } else if (columns[i].equals("pointsPossible")) {
                    // for AT (not boat) the possible points follow from difficulty and follow-up level
                    if (Config.getInstance().isCountry("at") &&
                            Config.getInstance().isTarget("boat") == false) {
                        // The points are computed from the difficulty and follow-up level already
                        // on the question, which includes values set by earlier columns of this
                        // row. So if difficulty or followuplevel come after pointsPossible in the
                        // column order, the stored values are used. Examples: follow-up level 2 or
                        // more gives 1; difficulty 2 gives 2 at level 1 and 3 otherwise;
                        // difficulty 3 gives 3 at level 1 and 5 otherwise; any other difficulty
                        // gives 1.
                        int point = 1;
                        if (question.getFollowupLevel() >= 2) {
                            point = 1;
                        } else if (question.getDifficulty() == 2) {
                            if (question.getFollowupLevel() == 1) {
                                point = 2;
                            } else {
                                point = 3;
                            }
                        } else if (question.getDifficulty() == 3) {
                            if (question.getFollowupLevel() == 1) {
                                point = 3;
                            } else {
                                point = 5;
                            }
                        } else {
                            point = 1;
                        }

                        question.setPointsPossible(point);

                    } else {
                        Log.e("DEBUGXX", "points possible updateWithArray: " + columns[i] + ": " + values[i]);

                        // Outside that AT mode, the value in the row is used as it stands.
                        question.setPointsPossible(Integer.parseInt(values[i]));
                    }
                } else {
                    Log.e("DEBUG", "QUESTION updateWithArray: Not implemented Field: " + columns[i]);
                }
            }

            // A help-language import saves only the language rows through createOrUpdate and
            // returns before the question row itself is updated.
            if (language != null) {

                if (question.getLanguages() != null) {
                    for (QuestionLanguage questionLanguage : question.getLanguages()) {
                        Dao.CreateOrUpdateStatus status = _languageDao.createOrUpdate(questionLanguage);


                        if (Config.getInstance().getIsLogging())
                            Log.e(getTag(),
                                    "Language: " + language + " add language: " + questionLanguage.getLanguage() + " -> " +
                                            questionLanguage.getName() + " created: " + status.isCreated() + " updated: " +
                                            status.isUpdated() + " lines: " + status.getNumLinesChanged()
                            );
                    }
                }
                if (Config.getInstance().getIsLogging())
                    Log.i(getTag(), "update only LANGUAGE for question: " + question.getId());

                return true;
            }

            // This is the overridden update, so the category and any language rows are saved along
            // with the question.
            this.update(question);

            if (Config.getInstance().getIsLogging())
                Log.i(getTag(), "update question: " + question.getId() + " possiblePoints: ");

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces each literal two-character backslash-n sequence with the platform line separator,
     * e.g. the text A\nB typed as backslash and n becomes two lines. An empty or null result is
     * only logged and is still returned, so the caller decides what to do with it.
     */
    private String getQuestionText(String text, Question q) {
        if (text != null) {
            text = text.replace("\\n", System.getProperty("line.separator"));
        }

        if (text == null || text.length() <= 0) {
            Log.e(getTag(), "empty or null question text -> question error code: " + q.getCode());
        }

        return text;
    }

    @Override
    public void updateWithArray(String[] values) {
        // only used for old update function
    }

    /**
     * Returns every question with status 0, or null if the query throws.
     */
    @Override
    public List<Question> getAll() {
        if (Config.getInstance().getIsLogging())
            Log.i(QuestionDaoImpl.class.getName(), "Get list");
        List<Question> results = null;

        QueryBuilder<Question, Integer> queryBuilder = this.queryBuilder();
        try {
            Where<Question, Integer> wherePart = queryBuilder.where();
            // CONDITION
            wherePart.eq("status", 0);

            results = this.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Builds the question list for a quiz run from status 0 plus optional filters on answer
     * history, follow-up level, points or difficulty, category, type code and set. Each added
     * filter raises wherecount so that one final and(wherecount) joins them all. The list is then
     * sorted by answer history, in one of two ways chosen by configuration.
     */
    @Override
    public List<Question> getWithCategory(String qCategory, String qSet, String qType,
                                          int qPointsPossible, int countSequence) {

        if (Config.getInstance().getIsLogging())
            Log.i("DEMO", "Get list with category: " + qCategory + ", set: " + qSet
                    + " pointsPossible: " + qPointsPossible);


        QueryBuilder<Question, Integer> questionQB = this.queryBuilder();
        Where<Question, Integer> where = questionQB.where();
        List<Question> results = null;

        try {
            where.eq("status", 0);
            int wherecount = 1;

            boolean addFollowUpLevel = true;

            // countSequence -1 means no history filter; 2 keeps values above 0, 1 keeps 0 and 3
            // keeps values below 0. Any value other than -1 turns off the follow-up filter, even
            // one that adds no clause.
            if (countSequence != -1) {
                addFollowUpLevel = false;
                if (countSequence == 2) {
                    where.gt("countSequence", 0);
                    wherecount++;
                } else if (countSequence == 1) {
                    where.eq("countSequence", 0);
                    wherecount++;
                } else if (countSequence == 3) {
                    where.lt("countSequence", 0);
                    wherecount++;
                }
            }

            // ONLY INCLUDE FIRST LEVEL FOLLOW UP LEVEL QUESTIONS
            if (addFollowUpLevel) {
                // In the AT mode that excludes boat, pilot and hunt, only questions with follow-up
                // level 0 are offered, so follow-up questions are not chosen on their own.
                if (Config.getInstance().isCountry("at")
                        && Config.getInstance().isTarget("boat") == false
                        && Config.getInstance().isType("pilot") == false
                        && Config.getInstance().isType("hunt") == false
                        ) {
                    where.eq("followuplevel", 0);
                    wherecount++;
                }
            }

            // A value of 0 means no level filter; in the same AT mode the value is matched against
            // difficulty, and elsewhere against pointsPossible.
            if (qPointsPossible != 0) {
                if (Config.getInstance().isCountry("at")
                        && Config.getInstance().isTarget("boat") == false
                        && Config.getInstance().isType("pilot") == false
                        && Config.getInstance().isType("hunt") == false) {
                    where.eq("difficulty", qPointsPossible);
                } else if (Config.getInstance().isCountry("ch")) {
                    where.eq("pointsPossible", qPointsPossible);
                } else {
                    where.eq("pointsPossible", qPointsPossible);
                }

                wherecount++;
            }

            //CATEGORY
            if (Config.getInstance().isCountry("at")
                    && Config.getInstance().isType("hunt") == false
                    && Config.getInstance().isType("pilot") == false
                    && Config.getInstance().isTarget("boat") == false) {

            } else if (qCategory != null && qCategory.length() != 0 && qCategory.equalsIgnoreCase("0") == false) {
                // The subquery selects only category ids, so category_id IN (...) can be used
                // without a join.
                QueryBuilder<Category, Integer> categoryQB = _categoryDao.queryBuilder();
                categoryQB.selectColumns("id");

                if (Config.getInstance().isCountry("de") && Config.getInstance().isTarget("boat") == false) {
                    // For DE outside boat the code is matched as a prefix, e.g. "A" matches
                    // categories "A1" and "A2"; everywhere else the match is exact.
                    categoryQB.where().like("code", qCategory + "%");
                } else {
                    categoryQB.where().eq("code", qCategory);
                }

                where.in("category_id", categoryQB);
                wherecount++;
            }
            //TYPE
            if (qType.length() != 0) {
                // Type "T" also takes questions of type "V"; an empty type adds no filter.
                if (qType.equalsIgnoreCase("T")) {
                    where.in("typecode", qType, "V");
                } else {
                    where.eq("typecode", qType);
                }
                wherecount++;
            }
            // SET CODE
            wherecount += addSetCodeToWhere(where, qSet, qCategory);
            //AND CONNECTIONS
            if (wherecount > 1) {
                where.and(wherecount);
            }
            // SORT TO MAKE REASONABLE SEPERATIONS
            questionQB.orderBy("points", true).orderBy("pointsMax", false);
            if (Config.getInstance().getIsLogging())
                Log.i(QuestionDaoImpl.class.getName(), questionQB.prepareStatementString());
            results = this.query(questionQB.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e)

        {
            e.printStackTrace();
        }

        // Sorting runs even if the query failed, so results may be null at this point.
        if (Config.getInstance().isUseDifficulty()) {
            randomSortSmartDifficulty(results);
        } else {
            randomSortSmart(results);
        }

        return results;
    }

    /**
     * Sorts so that questions with countSequence 0 come first and the rest follow in ascending
     * countSequence order, e.g. -2, 0, 3 becomes 0, -2, 3. Among equal countSequence, lower
     * difficulty comes first, and a difficulty of 0 on either side gives a random order. If the
     * sort throws, the list is shuffled instead.
     */
    private void randomSortSmartDifficulty(List<Question> list) {
        try {
            final Random random = new Random();

            Collections.sort(list, new Comparator<Question>() {
                @Override
                public int compare(Question left, Question right) {
                    int leftcountSequence = 0, rightcountSequence = 0;
                    int leftDifficulty = 0, rightDifficulty = 0;
                    // random tie-breaker in the range -1..1
                    int randomValue = random.nextInt(3) - 1;
                    try {
                        if (left.getCountSequence() != null) {
                            leftcountSequence = left.getCountSequence();
                        }
                        if (right.getCountSequence() != null) {
                            rightcountSequence = right.getCountSequence();
                        }
                    } catch (Exception e) {
                        leftcountSequence = 0;
                        rightcountSequence = 0;
                    }

                    // Null countSequence values count as 0 and so join the group that sorts first.
                    if (leftcountSequence == rightcountSequence) {
                        try {
                            leftDifficulty = left.getDifficulty();
                            rightDifficulty = right.getDifficulty();
                        } catch (Exception e) {
                            leftDifficulty = 0;
                            rightDifficulty = 0;
                        }

                        if (leftDifficulty == 0 || rightDifficulty == 0) {
                            return randomValue;
                        }

                        // Equal non-zero difficulties return 1, not 0, so their relative order
                        // depends on the order in which the sort compares them.
                        if (leftDifficulty < rightDifficulty) {
                           return -1;
                        } else {
                            return 1;
                        }

                    } else if (leftcountSequence == 0 && rightcountSequence != 0) {
                        return -1;
                    } else if (leftcountSequence != 0 && rightcountSequence == 0) {
                        return 1;
                    }
                    // SORT
                    if (leftcountSequence < rightcountSequence) {
                        return -1;
                    } else if (leftcountSequence > rightcountSequence) {
                        return 1;
                    } else {
                        return randomValue;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Collections.shuffle(list);
        }
    }

    /**
     * Same grouping by countSequence as randomSortSmartDifficulty, but within a group the lower
     * count goes first, and equal counts get a random order, e.g. counts 3 and 1 put the count-1
     * question first.
     */
    private void randomSortSmart(List<Question> list) {
        try {
            final Random random = new Random();

            Collections.sort(list, new Comparator<Question>() {
                @Override
                public int compare(Question left, Question right) {
                    int leftcountSequence = 0, rightcountSequence = 0;
                    int leftcount = 0, rightcount = 0;
                    // random tie-breaker in the range -1..1
                    int randomValue = random.nextInt(3) - 1;
                    try {
                        if (left.getCountSequence() != null) {
                            leftcountSequence = left.getCountSequence();
                        }
                        if (right.getCountSequence() != null) {
                            rightcountSequence = right.getCountSequence();
                        }
                    } catch (Exception e) {
                        leftcountSequence = 0;
                        rightcountSequence = 0;
                    }

                    if (leftcountSequence == rightcountSequence) {
                        try {
                            leftcount = left.getCount();
                            rightcount = right.getCount();
                        } catch (Exception e) {
                            leftcount = 0;
                            rightcount = 0;
                        }


                        // a smaller count comes first
                        if (leftcount != rightcount) {
                            if (leftcount < rightcount) {
                                return -1;
                            } else if (leftcount > rightcount) {
                                return 1;
                            }
                        }
                        return randomValue;

                    } else if (leftcountSequence == 0 && rightcountSequence != 0) {
                        return -1;
                    } else if (leftcountSequence != 0 && rightcountSequence == 0) {
                        return 1;
                    }
                    // SORT
                    if (leftcountSequence < rightcountSequence) {
                        return -1;
                    } else if (leftcountSequence > rightcountSequence) {
                        return 1;
                    } else {
                        return randomValue;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // This shuffle is also what handles a comparator result that List.sort rejects, since
            // the whole sort sits inside the try.
            Collections.shuffle(list);
        }
    }


    /**
     * Selects questions with status 0, a count other than 0 and a negative countSequence, which
     * gives 3 starting conditions. An optional level filter and the set filter follow, and the
     * result is shuffled.
     */
    @Override
    public List<Question> getWithFailure(int pointsPossible, String set) {

        if (Config.getInstance().getIsLogging())
            Log.i(QuestionDaoImpl.class.getName(), "Get failure list ");
        List<Question> results = null;
        QueryBuilder<Question, Integer> queryBuilder = this.queryBuilder();

        try {
            Where<Question, Integer> wherePart = queryBuilder.where();
            int wherecount = 1;

            wherePart.eq("status", 0);

            wherePart.ne("count", 0);
            wherePart.lt("countSequence", 0);
            wherecount += 2;


            // LEVEL
            if (pointsPossible != 0) {
                // Unlike getWithCategory, this AT level rule excludes only pilot and boat, not
                // hunt.
                if (Config.getInstance().isCountry("at")
                        && Config.getInstance().isType("pilot") == false
                        && Config.getInstance().isTarget("boat") == false) {
                    wherePart.eq("difficulty", pointsPossible);
                } else if (Config.getInstance().isCountry("ch")) {
                    wherePart.eq("pointsPossible", pointsPossible);
                } else {
                    wherePart.eq("pointsPossible", pointsPossible);
                }

                wherecount++;
            }

            // SET CODE
            wherecount += addSetCodeToWhere(wherePart, set, null);


            if (wherecount > 1) {
                wherePart.and(wherecount);
            }

            // sort
            queryBuilder.orderBy("points", true).orderBy("pointsMax", false);

            // log output
            Log.i(QuestionDaoImpl.class.getName(), queryBuilder.prepareStatementString());

            results = this.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The shuffle runs even if the query threw, in which case results is still null.
        Collections.shuffle(results);

        return results;
    }


    /**
     * Selects questions with status 0 marked favourite 1, within the current set, in shuffled
     * order.
     */
    @Override
    public List<Question> getWithFavourite(String set) {
        if (Config.getInstance().getIsLogging())
            Log.i(QuestionDaoImpl.class.getName(), "Get getWithFavourite");
        List<Question> results = null;
        QueryBuilder<Question, Integer> queryBuilder = this.queryBuilder();

        try {
            Where<Question, Integer> wherePart = queryBuilder.where();
            // Starts at 2 because the two eq conditions below are added before the set filter.
            int wherecount = 2;
            // CONDITION
            wherePart.eq("status", 0);
            wherePart.eq("favourite", 1);

            wherecount += addSetCodeToWhere(wherePart, set, null);


            if (wherecount > 1) {
                wherePart.and(wherecount);
            }

            // sort to make reasonable seperations while loading
            queryBuilder.orderBy("points", true).orderBy("pointsMax", false);

            // log output
            Log.i(QuestionDaoImpl.class.getName(), queryBuilder.prepareStatementString());

            results = this.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Collections.shuffle(results);

        return results;
    }


    /**
     * Counts questions with status 0 under one NUMBER_TYPE filter plus the set filter. category
     * matches on categoryId, favourite on favourite 1 and knacknuss on a negative countSequence;
     * any other type counts the whole set. The categoryCode is passed on to the set filter, and
     * query errors are thrown to the caller.
     */
    @Override
    public int getNumberOfQuestions(int categoryId, NUMBER_TYPE type, String set
            , String categoryCode) throws Exception {
        if (Config.getInstance().getIsLogging())
            Log.i(QuestionDaoImpl.class.getName(), "getNumberOfQuestions for set:" + set + " for cat:" + categoryId);

        QueryBuilder<Question, Integer> queryBuilder = queryBuilder();
        Where<Question, Integer> wherePart = queryBuilder.where();
        int wherecount = 1;

        wherePart.eq("status", 0);

        //FILTER
        switch (type) {
            case category:
                wherePart.eq("category_id", categoryId);
                wherecount++;
                break;
            case favourite:
                wherePart.eq("favourite", 1);
                wherecount++;
                break;
            case knacknuss:
                wherePart.lt("countSequence", 0);
                wherecount++;
                break;
        }

        wherecount += addSetCodeToWhere(wherePart, set, categoryCode);


        if (wherecount > 1) {
            wherePart.and(wherecount);
        }
        // countOf runs a COUNT query, and the long it returns is narrowed to int.
        return (int) wherePart.countOf();
    }

    /**
     * Counts questions whose countSequence is exactly -1, within the chosen category or favourites
     * and the set. Knacknuss and other types add no extra filter here.
     */
    @Override
    public int getNumberQuestionsThatAreWrongAnswered(int categoryId, NUMBER_TYPE type, String set) throws Exception {
        QueryBuilder<Question, Integer> queryBuilder = queryBuilder();
        Where<Question, Integer> wherePart = queryBuilder.where();
        int wherecount = 1;

        wherePart.eq("status", 0);

        //FILTER
        switch (type) {
            case category:
                wherePart.eq("category_id", categoryId);
                wherecount++;
                break;
            case favourite:
                wherePart.eq("favourite", 1);
                wherecount++;
                break;
        }
        wherePart.eq("countSequence", -1);
        wherecount++;

        wherecount += addSetCodeToWhere(wherePart, set, null);


        if (wherecount > 1) {
            wherePart.and(wherecount);
        }
        return (int) wherePart.countOf();
    }

    /**
     * Counts questions with countSequence below -1, i.e. -2 or lower, under the same category or
     * favourite and set filters.
     */
    @Override
    public int getNumberQuestionsThatAreWrongAnsweredMultipleTimes(int categoryId, NUMBER_TYPE type, String set) throws Exception {
        QueryBuilder<Question, Integer> queryBuilder = queryBuilder();
        Where<Question, Integer> wherePart = queryBuilder.where();
        int wherecount = 1;

        wherePart.eq("status", 0);

        //FILTER
        switch (type) {
            case category:
                wherePart.eq("category_id", categoryId);
                wherecount++;
                break;
            case favourite:
                wherePart.eq("favourite", 1);
                wherecount++;
                break;
        }
        wherePart.lt("countSequence", -1);
        wherecount++;


        wherecount += addSetCodeToWhere(wherePart, set, null);


        if (wherecount > 1) {
            wherePart.and(wherecount);
        }
        return (int) wherePart.countOf();
    }

    /**
     * Counts questions whose countSequence is exactly 1, under the category or favourite and set
     * filters; knacknuss returns 0 without querying.
     */
    @Override
    public int getNumberQuestionsThatAreCorrectAnswered(int categoryId, NUMBER_TYPE type, String set) throws Exception {
        QueryBuilder<Question, Integer> queryBuilder = queryBuilder();
        Where<Question, Integer> wherePart = queryBuilder.where();
        int wherecount = 1;

        wherePart.eq("status", 0);

        //FILTER
        switch (type) {
            case category:
                wherePart.eq("category_id", categoryId);
                wherecount++;
                break;
            case favourite:
                wherePart.eq("favourite", 1);
                wherecount++;
                break;
            case knacknuss:
                // not implemented
                return 0;

        }

        wherePart.eq("countSequence", 1);
        wherecount++;


        wherecount += addSetCodeToWhere(wherePart, set, null);


        if (wherecount > 1) {
            wherePart.and(wherecount);
        }
        return (int) wherePart.countOf();
    }

    /**
     * Counts questions with countSequence above 1, i.e. 2 or higher; knacknuss again returns 0
     * without querying.
     */
    @Override
    public int getNumberQuestionsThatAreCorrectAnsweredMultipleTimes(int categoryId, NUMBER_TYPE type, String set)
            throws Exception {
        QueryBuilder<Question, Integer> queryBuilder = queryBuilder();
        Where<Question, Integer> wherePart = queryBuilder.where();
        int wherecount = 1;

        wherePart.eq("status", 0);

        //FILTER
        switch (type) {
            case category:
                wherePart.eq("category_id", categoryId);
                wherecount++;
                break;
            case favourite:
                wherePart.eq("favourite", 1);
                wherecount++;
                break;
            case knacknuss:
                // not implemented
                return 0;
        }
        wherePart.gt("countSequence", 1);
        wherecount++;


        wherecount += addSetCodeToWhere(wherePart, set, null);


        if (wherecount > 1) {
            wherePart.and(wherecount);
        }
        return (int) wherePart.countOf();
    }

    // OVERRIDE SUPER FUNCTIONS
    @Override
    public Question queryForId(Integer id) throws SQLException {
        if (Config.getInstance().getIsLogging())
            Log.i(QuestionDaoImpl.class.getName(), "Refresh question = " + id.toString());
        Question question = super.queryForId(id);
        if (question != null) refreshDeep(question);
        return question;
    }

    /**
     * Saves the question row first and then the related rows. The category row is updated, and
     * each language row is created when it has no id yet and then updated. The return value is the
     * row count from the question update only.
     */
    @Override
    public int update(Question question) throws SQLException {
        int ret = super.update(question);

        if (question.getCategory() != null) {
            _categoryDao.update(question.getCategory());
        }
        if (question.getLanguages() != null) {
            for (QuestionLanguage language : question.getLanguages()) {
                // New language rows are created and then updated right away, so each row in the
                // list goes through update.
                if (language.getId() == null) {
                    _languageDao.create(language);
                }
                _languageDao.update(language);
            }
        }

        return ret;
    }

    /**
     * After the base refresh reloads the question's own columns, refreshDeep loads languages and
     * answers only if those lists are empty, so lists already in memory are not reloaded.
     */
    @Override
    public int refresh(Question question) throws SQLException {
        if (Config.getInstance().getIsLogging())
            Log.i(QuestionDaoImpl.class.getName(),
                    "Refresh question = " + question.getId().toString());
        int ret = super.refresh(question);
        refreshDeep(question);
        return ret;
    }

    /**
     * Must be called before getWithCategory, addSetCodeToWhere or an import that resolves a
     * category code, since those dereference the field.
     */
    @Override
    public void setCategoryDao(CategoryDao categoryDao) {
        _categoryDao = categoryDao;
    }

    /**
     * Unlike the other collaborators, this one is declared down here; refreshDeep checks it for
     * null, while update uses it whenever the question has a category.
     */
    private CategoryDao _categoryDao;

    /**
     * Adds at most one set-related condition to where and returns how many it added, 0 or 1, for
     * the caller's and() count. A branch that uses or() still leaves one combined condition, so it
     * returns 1. Which branch runs depends only on the configured country, type and target.
     * Branches that read the set string expect it to be non-null.
     */
    private int addSetCodeToWhere(Where<Question, Integer> where,
                                  String set, String categoryCode) throws Exception {

        if (Config.getInstance().isCountry("at") && Config.getInstance().isType("pilot") == false) {
            if (Config.getInstance().isTarget("boat")) {
                // For AT boat, only the sea type filters; its categories are those whose set code
                // is the given set or "0".
                if (Config.getInstance().isType("sea") == false) {
                    return 0;
                }

                QueryBuilder<Set, Integer> setQB = _setDao.queryBuilder();
                setQB.selectColumns("id");

                QueryBuilder<Category, Integer> categoryQB = _categoryDao.queryBuilder();
                categoryQB.selectColumns("id");
                setQB.where().eq("code", set).or().eq("code", "0");

                categoryQB.where().in("set_id", setQB);
                where.in("category_id", categoryQB);

            } else {
                if (Config.getInstance().isType("hunt")) {
                    return 0;
                }
                String set2 = "0";
                // A trailing "+" swaps the shared set "0" for "x" and is removed from the code,
                // e.g. "B+" gives set "B" and set2 "x".
                if (set.contains("+")) {
                    set2 = "x";
                    set = set.replace("+", "");

                }

                QueryBuilder<Category, Integer> categoryQB = _categoryDao.queryBuilder();
                categoryQB.selectColumns("id");

                QueryBuilder<Set, Integer> setQB = _setDao.queryBuilder();
                setQB.selectColumns("id");

                // With a null categoryCode, or the code "0", the categories of both sets are
                // allowed. A code equal to the set allows only that set, an empty code only set2,
                // and any other code selects that single category.
                if (categoryCode != null) {
                    if (categoryCode.length() != 0) {
                        if (categoryCode.equalsIgnoreCase("0")) {
                            setQB.where().eq("code", set).or().eq("code", set2);
                            categoryQB.where().in("set_id", setQB);
                        } else if (categoryCode.equalsIgnoreCase(set)) {
                            setQB.where().eq("code", set);
                            categoryQB.where().in("set_id", setQB);
                        } else {
                            // specific category
                            categoryQB.where().eq("code", categoryCode);
                        }

                    } else {
                        setQB.where().eq("code", set2);
                        categoryQB.where().in("set_id", setQB);
                    }
                } else {
                    setQB.where().eq("code", set).or().eq("code", set2);
                    categoryQB.where().in("set_id", setQB);
                }

                where.in("category_id", categoryQB);

            }
        } else

        if (Config.getInstance().isCountry("de") && Config.getInstance().isType("staat")) {
            // For DE staat, categories of the given set and of set "999" are allowed.
            QueryBuilder<Category, Integer> categoryQB = _categoryDao.queryBuilder();
            categoryQB.selectColumns("id");

            QueryBuilder<Set, Integer> setQB = _setDao.queryBuilder();
            setQB.selectColumns("id");
            setQB.where().eq("code", set).or().eq("code", "999");

            categoryQB.where().in("set_id", setQB);
            where.in("category_id", categoryQB);
        } else if (Config.getInstance().useSetCode() ||
                Config.getInstance().isCountry("au") ||
                Config.getInstance().isCountry("de") ||
                Config.getInstance().isCountry("uk") ||
                Config.getInstance().isCountry("pl") ||
                Config.getInstance().isCountry("tr")) {
            // A set of "0" or an empty set adds no filter, so every set is included.
            if (set.equalsIgnoreCase("0") || set.length() <= 0) {
                return 0;
            } else {
                if (Config.getInstance().isCountry("de")
                        && Config.getInstance().isType("pilot") == false
                        && Config.getInstance().isType("hunt") == false) {
                    // The sets column is matched as a comma-wrapped list, e.g. "%,B,%" matches
                    // ",A,B,". By default the OR also allows rows listing "G"; with a "+" or the
                    // boat target, set2 becomes the literal "X", which matches only a sets value
                    // of exactly X.
                    String set2 = "%,G,%";

                    if (set.contains("+")) {
                        set2 = "X";
                        set = set.replace("+", "");

                    }

                    // boat
                    if (Config.getInstance().isTarget("boat")) {
                        set2 = "X";
                    }

                    // The river and sea types return 0 here, after the set values have been worked
                    // out, so no set filter is applied for them.
                    if (Config.getInstance().isType("river") || Config.getInstance().isType("sea")) {
                        return 0;
                    }

                    if (categoryCode != null) {
                        where.like("sets", "%," + set + ",%").or().like("sets", set2);
                    } else {
                        where.like("sets", "%," + set + ",%").or().like("sets", set2);
                    }
                } else {
                    where.like("sets", "%," + set + ",%");
                }

            }
        } else if (Config.getInstance().isCountry("ch")) {
            // For CH only the truck type is filtered by set; all other CH types return 0.
            if (Config.getInstance().isType("truck") == false) {
                return 0;
            } else {
                where.like("sets", "%," + set + ",%");
            }
        } else {
            return 0;
        }
        return 1;
    }

    // GETTER SETTER
    @Override
    public void setSetDao(SetDao setDao) {
        // Must be set before any call that reaches the set subqueries in addSetCodeToWhere.
        _setDao = setDao;
    }

}

/*
 * Stores Answer rows through ORMLite and their AnswerLanguage rows through a second DAO opened on
 * the same connection. Reads by id and refreshes attach the language entries, and update writes
 * the answer row first and then each entry. The two import methods turn one row of strings into an
 * answer. Each resolves the question by code through the QuestionDao given to setQuestionDao,
 * finds or creates the answer by code and question id, applies the values and saves. A set help
 * language limits which rows and language entries the header-driven import writes.
 */
package ch.swift.engine.model;

import android.util.Log;

import androidx.core.util.ObjectsCompat;

import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.lang.reflect.Array;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AnswerDaoImpl extends BaseDaoImpl<Answer, Integer> implements AnswerDao {
	/**
	 * Set through setQuestionDao; both import methods call queryForCode on it, so it has to be set
	 * before any import runs.
	 */
	private QuestionDao _questionDao;
	/**
	 * Opened in the constructor on the same connection source as the answers, and used for every
	 * AnswerLanguage read and write here.
	 */
	private Dao<AnswerLanguage, Integer> _languageDao;

	public AnswerDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Answer.class);
		if (Config.getInstance().getIsLogging()) {
			Log.i(AnswerDaoImpl.class.getName(), "Answer Dao Constructor");
		}
		_languageDao = DaoManager.createDao(connectionSource, AnswerLanguage.class);
	}

	@Override
	public void setQuestionDao(QuestionDao questionDao) {
		_questionDao = questionDao;
	}

	@Override
	public Answer queryForId(Integer id) throws SQLException {
		if (Config.getInstance().getIsLogging()) {
			Log.i(AnswerDaoImpl.class.getName(), "Get answer by id = " + id.toString());
		}
		// Returns null when no row has this id; only a found answer gets its languages loaded.
		Answer answer = super.queryForId(id);
		if (answer != null) refreshLanguages(answer);
		return answer;
	}

	@Override
	public int refresh(Answer data) throws SQLException {
		if (Config.getInstance().getIsLogging()) {
			Log.i(AnswerDaoImpl.class.getName(), "Refresh answer = " + data.getId().toString());
		}
		// The row columns are reloaded, but refreshLanguages queries only when the list is null or
		// empty, so names already held in memory are kept as they are.
		int index = super.refresh(data);

		refreshLanguages(data);
		return index;
	}

	@Override
	public void refreshLanguages(Answer pAnswer) throws SQLException {
		// Loads entries only for an answer with no languages yet. It takes rows with this
		// answer_id whose language is the Config language for the empty key, or the help language
		// when one is set, so other languages are never in the list.
		if (pAnswer.getLanguages() == null || pAnswer.getLanguages().size() == 0) {
			QueryBuilder<AnswerLanguage, Integer> languageQueryBuilder = _languageDao.queryBuilder();
			Where<AnswerLanguage, Integer> where = languageQueryBuilder.where();

			if (Settings.helpLanguage.get() != null) {
				where.and(where.eq("answer_id", pAnswer.getId()),
						where.or(where.eq("language", Config.getInstance().getLanguage("")), where.eq("language", Settings.helpLanguage.get())));
			} else {
				where.and(where.eq("answer_id", pAnswer.getId()), where.eq("language", Config.getInstance().getLanguage("")));
			}

			PreparedQuery<AnswerLanguage> languageQ = languageQueryBuilder.prepare();
			List<AnswerLanguage> languages = _languageDao.query(languageQ);
			pAnswer.setLanguages(languages);
			Thread.yield();
		}
	}

	@Override
	public int update(Answer data) throws SQLException {
		// The answer row is written before its entries. An entry without an id is inserted first
		// and then updated, so both new and existing entries end with the values held in memory.
		int index = super.update(data);

		if (data.getLanguages() != null) {
			for (AnswerLanguage aLang : data.getLanguages()) {
				if (aLang.getId() == null) {
					_languageDao.create(aLang);
				}
				_languageDao.update(aLang);
			}
		}

		return index;
	}

	@Override
	public boolean updateWithArray(String[] values, String[] columnTypes) {
		// Legacy import with fixed columns
		if (columnTypes == null) {
			if (Config.getInstance().getIsLogging()) {
				Log.i(getClass().getName(), "use old Answer import...");
			}
			updateWithArray(values);
			return false;
		}

		// The values are paired with the headers by position, so a row of another length is
		// skipped.
		if (columnTypes.length != values.length) {
			if (Config.getInstance().getIsLogging()) {
				Log.e(getClass().getName(), columnTypes.length + " columns length != values length " + values.length);
			}
			return false;
		}

		String helpLanguage = Settings.helpLanguage.get();
		String language = null;
		
		// With a help language set, a row whose language column differs from it ignoring case is
		// skipped; rows without a language column pass. language keeps the last such column's
		// value and selects the single-language save below.
		if (helpLanguage != null) {
			for (int i = 0; i < columnTypes.length; i++) {
				if (columnTypes[i].equals(Answer.NAME_LANGAUGE)) {
					language = values[i];
					if(!language.equalsIgnoreCase(helpLanguage)) {
						return false;
					}
				}	
			}
		}
	
		
		String code = null;
		// The answer code comes from the first code column, and rows without one are rejected.
		for (int c = 0; c < columnTypes.length; c++) {
			if (columnTypes[c] != null && columnTypes[c].equals(Answer.CODE_FIELD)) {
				code = values[c];
				break;
			}
		}
		if (code == null) {
			if (Config.getInstance().getIsLogging()) {
				Log.e(getClass().getName(), "Can not import Answer because code is null");
			}
			return false;
		}
		
		// This column holds the question's code rather than its id; the first one found is used.
		String questionCode = null;
		for (int c = 0; c < columnTypes.length; c++) {
			if (columnTypes[c] != null && columnTypes[c].equals(Answer.QUESTION_FIELD)) {
				questionCode = values[c];
				break;
			}
		}
		if (questionCode == null) {
			if (Config.getInstance().getIsLogging()) {
				Log.e(getClass().getName(), "Can not import Answer because questionCode is null");
			}
			return false;
		}

		try {

			// If no question has this code, questionId stays 0, so the lookup matches answers
			// stored with question_id 0 and a new answer is created with a null question.
			Question question = _questionDao.queryForCode(questionCode);
			int questionId = 0;
			if (question != null && question.getId() != null) {
				questionId = question.getId();
			}

			QueryBuilder<Answer, Integer> queryBuilder = queryBuilder();

			Where<Answer, Integer> where = queryBuilder.where();

			where.eq(Answer.CODE_FIELD, code).and().eq(Answer.QUESTION_FIELD, questionId);
			PreparedQuery<Answer> pq = queryBuilder.prepare();
			List<Answer> answers = query(pq);
			Answer answer;

			if (answers.size() > 0) {
				// With several matches the first one returned is used.
				answer = answers.get(0);
				Log.e("DEBUG", "Found answer by question/code:" + questionCode+"/"+code+" AnswerId: "+answer.getId());
				// When the row has a language column and a help language is set, the stored languages
				// are not reloaded. Only that language's entry is saved below.
				if(language == null) {
					refresh(answer);
				}
				
			} else {
				// A new answer is inserted at once so it gets its generated id; the imported
				// values are saved by the writes at the end.
				answer = new Answer(code);
				answer.setQuestion(question);
				create(answer);
			}

			// The sort key always comes from the code, for example "7" gives "000007", since sort
			// columns are skipped below.
			answer.setSort("00000" + code);

			for (int c = 0; c < columnTypes.length; c++) {
				if (columnTypes[c] != null) {
					if (columnTypes[c].equals(Answer.CODE_FIELD)) {
						answer.setCode(values[c]);
					} else if (columnTypes[c].equals(Answer.NAME_FIELD)) {
						// With a language column and a help language, the name goes under that
						// language as given; otherwise any literal "\n" is turned into the system
						// line separator and the name is stored under the default language.
						if (language != null && helpLanguage != null) {
							if(!helpLanguage.equalsIgnoreCase(language)) {
								return false;
							}
							answer.setName(language, values[c]);
						} else {
							values[c] = values[c].replace("\\n", System.getProperty("line.separator"));
							answer.setName(Config.getInstance().getDefaultLanguage(), values[c]);
						}
					} else if (columnTypes[c].equals(Answer.NAME_LANGAUGE)) {
						language = values[c];
					} else if (columnTypes[c].equals(Answer.NAMEDE_FIELD)) {
						// Locale codes such as "de" and "fr" are passed to setName, which maps
						// each through Config.getLanguage unless it equals the help language.
						answer.setName(Locale.GERMAN.toString(), values[c]);
					} else if (columnTypes[c].equals(Answer.NAMEEN_FIELD)) {
						answer.setName(Locale.ENGLISH.toString(), values[c]);
					} else if (columnTypes[c].equals(Answer.NAMEFR_FIELD)) {
						answer.setName(Locale.FRENCH.toString(), values[c]);
					} else if (columnTypes[c].equals(Answer.NAMEIT_FIELD)) {
						answer.setName(Locale.ITALIAN.toString(), values[c]);
					} else if (columnTypes[c].equals(Answer.NAMENL_FIELD)) {
						answer.setName("nl", values[c]);
					} else if (columnTypes[c].equals(Answer.QUESTION_FIELD)) {
						//do not update
					} else if (columnTypes[c].equals(Answer.SORT_FIELD)) {
						//do not update
					} else if (columnTypes[c].equals(Answer.ISCORRECT_FIELD)) {
						// Only a value that parses to 1, such as "1" or "01", marks the answer
						// correct; empty means false, and text that is not a number throws and
						// ends the import with false.
						answer.setIsCorrect((values[c].length() != 0) && (Integer.parseInt(values[c]) == 1));
					} else if (columnTypes[c].equals(Answer.NUMBER_FIELD)) {
						if (values[c] != null && values[c].length() != 0) {
							double d;
							try {
								// Accepts a comma or a dot as the decimal mark, so "2,5" becomes
								// "2.5" and then 2.5. A value that fails this parse is retried
								// with dots replaced by commas, and if that throws too the catch
								// below returns false.
								d = Double.parseDouble(values[c].replace(",", "."));
							} catch (NumberFormatException e) {
								d = Double.parseDouble(values[c].replace(".", ","));
							}
							answer.setNumber(d);
						} else {
							answer.setNumber(0.0);
						}
					} else if (columnTypes[c].equals(Answer.STATUS_FIELD)) {
						// An empty or missing status is stored as 0; anything else must be an
						// integer, or the import fails.
						if (values[c] == null || values[c].length() == 0) {
							answer.setStatus(0);
						} else {
							answer.setStatus(Integer.parseInt(values[c]));
						}
					} else {
						Log.e("DEBUG", "ANSWER updateWithArray: Not implemented Field: " + columnTypes[c]);
					}
				}
			}
			
			// With a language column and a help language, only the matching AnswerLanguage entry is
			// written and the answer row is not updated. Otherwise update saves the row and all its
			// languages.
			if (language != null && helpLanguage != null) {
				if (answer.getLanguages() != null) {
					for (AnswerLanguage returnedItem : answer.getLanguages()) {

						if (returnedItem.getLanguage().equalsIgnoreCase(language)) {
							if (returnedItem.getId() == null) {
								_languageDao.create(returnedItem);
							}
							int c = _languageDao.update(returnedItem);
							if (Config.getInstance().getIsLogging()) {
								if (c > 0) {
									if(ObjectsCompat.equals(questionCode, "PSY_201810_01")) {
										Log.i(getClass().getName(), c + " update Answer: " + returnedItem.getLanguage() + " -> " + returnedItem.getName());
									}
								}
							}
						}
					}
				}
			} else {
				// update saves the whole row and every language entry, inserting entries that have
				// no id yet.
				int c = update(answer);
				if (Config.getInstance().getIsLogging()) {
					if (c > 0) {
						if (ObjectsCompat.equals(questionCode, "PSY_201810_01")) {
							Log.i(getClass().getName(), c + " update Answer: " + answer.getCode() + " id: " + answer.getId() + " - "+c);
						}
					}
				}
			}
			

			if (Config.getInstance().getIsLogging()) {
				// Extra logging for one question code only; it reads the answer back by id to show
				// the stored code.
				if (ObjectsCompat.equals(questionCode, "PSY_201810_01")) {
					Log.i(getClass().getName(), "Importing Answer for Q:" + questionCode + " A:" + code + " - " + answer.toString() + " - " + answer.getId());
					Answer storedAnswer = queryForId(answer.getId());
					Log.i(getClass().getName(), "Importing Answer for Q:" + questionCode + " A:" + storedAnswer.getCode() + " - " + answer.toString() + " - " + answer.getId());
				}
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	@SuppressWarnings(value = {"squid:S134", "squid:S3776"})
	public void updateWithArray(String[] values) {
		try {
			int startIndex = 0;
			if (Config.getInstance().isMultiLanguage()) {
				startIndex = 1;
			}
			if (Config.getInstance().isTarget("boat")) {
				startIndex = 0;
			}

			int questionCodeIndex = startIndex + 0;
			int answerCodeIndex = startIndex + 1;
			int answerCorrectIndex = startIndex + 2;
			// Every branch below overwrites this index: start+7 in multi-language rows, 5 for
			// country de and 4 for other single-language rows.
			int answerStatusIndex = 5;
			String answerCode = values[answerCodeIndex];
			String questionCode = values[questionCodeIndex];

			if (Config.getInstance().getIsLogging()) {
				Log.i(AnswerDaoImpl.class.getName(), "Importing Q:" + questionCode + ": A:" + answerCode);
			}

			Question question = _questionDao.queryForCode(questionCode);
			int questionId = 0;
			if (question != null && question.getId() != null) {
				questionId = question.getId();
			}

			QueryBuilder<Answer, Integer> queryBuilder = queryBuilder();

			Where<Answer, Integer> where = queryBuilder.where();

			where.eq(Answer.CODE_FIELD, answerCode).and().eq(Answer.QUESTION_FIELD, questionId);
			PreparedQuery<Answer> pq = queryBuilder.prepare();
			List<Answer> answers = query(pq);

			Answer answer;
			if (answers.size() > 0) {
				answer = answers.get(0);
				// Existing answers are reloaded first, so values in columns this layout lacks keep
				// their stored state.
				refresh(answer);
			} else {
				answer = new Answer(answerCode);
				answer.setQuestion(question);
				create(answer);
			}

			answer.setSort("00000" + answerCode);
			answer.setIsCorrect((values[answerCorrectIndex].length() != 0) && (Integer.parseInt(values[answerCorrectIndex]) == 1));

			if (Config.getInstance().isMultiLanguage()) {
				// French is read at start+5 in every multi-language layout. Country be adds Dutch
				// at start+6; the others add German at start+3, Italian at start+6 and, when
				// English is supported, English at start+4.
				answer.setName("fr", values[startIndex + 5]);

				if (Config.getInstance().isCountry("be")) {
					answer.setName("nl", values[startIndex + 6]);
					answerStatusIndex = startIndex + 7;
				} else {
					answer.setName(Locale.GERMAN.toString(), values[startIndex + 3]);
					answer.setName(Locale.ITALIAN.toString(), values[startIndex + 6]);
					answerStatusIndex = startIndex + 7;

					if (Arrays.asList(Config.getInstance().getSupportedLanguages()).contains(Locale.ENGLISH.toString())) {
						answer.setName(Locale.ENGLISH.toString(), values[startIndex + 4]);
					}
				}
			} else {
				// Unlike the multi-language columns, the name index is fixed at 3 and does not
				// move with startIndex.
				if (values[3] != null) {
					values[3] = values[3].replace("\\n", System.getProperty("line.separator"));
				}
				answer.setName(Config.getInstance().getDefaultLanguage(), values[3]);

				if (Config.getInstance().isCountry("de")) {
					double d;
					// The number column is read only when the row has at least five cells; an
					// empty cell stores 0.0.
					if (Array.getLength(values) >= 5) {
						if (values[4].length() != 0) {
							try {
								d = Double.parseDouble(values[4].replace(",", "."));
							} catch (NumberFormatException e) {
								d = Double.parseDouble(values[4].replace(".", ","));
							}
							answer.setNumber(d);
						} else {
							answer.setNumber(0.0);
						}
					}
					answerStatusIndex = 5;
				} else {
					answerStatusIndex = 4;
				}
			}
			if (answerStatusIndex != 0) {
				// Status is read only when the row reaches that cell and it is not empty;
				// otherwise the value loaded or defaulted earlier stays.
				if (Array.getLength(values) >= answerStatusIndex + 1) {
					if (values[answerStatusIndex].length() != 0) {
						answer.setStatus(Integer.parseInt(values[answerStatusIndex]));
					}
				}
			}
			update(answer);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<Answer> getAll() {
		if (Config.getInstance().getIsLogging()) {
			Log.i(QuestionDaoImpl.class.getName(), "Get list");
		}

		QueryBuilder<Answer, Integer> queryBuilder = queryBuilder();
		List<Answer> answerList = null;
		PreparedQuery<Answer> q;
		try {
			q = queryBuilder.prepare();
			answerList = query(q);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return answerList;
	}

}

/*
 * Persists Test records through ORMLite and builds new tests from stored questions. The caller
 * injects the reply, person, category, set and question DAOs through the setters before use.
 * refreshDeep and update reach the related rows only through DAOs that are set, while create,
 * addQuestions and the list queries call some of them directly. create either resumes an open
 * learning test or inserts a new Test and fills it through addQuestions, choosing the selection
 * rules from the country, type and target that Config reports. The list queries filter on status 0
 * and the set returned for the code "", then load the related rows of each test through
 * refreshDeep.
 */
package ch.swift.engine.model;

import android.util.Log;

import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.StackTraceLogger;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * The primary key type is Integer; TestDao adds the deep refresh, the cascading update and the
 * test-building methods on top of BaseDaoImpl.
 */
public class TestDaoImpl extends BaseDaoImpl<Test, Integer> implements TestDao {

	public TestDaoImpl(ConnectionSource connectionSource)
			throws SQLException {
		// Passing Test.class lets BaseDaoImpl take the table layout from the Test entity.
		super(connectionSource, Test.class);
		if (Config.getInstance().getIsLogging()) Log.i(TestDaoImpl.class.getName(), "Test constructor");
	}
	
	/**
	 * These collaborating DAOs start out null and are set through the setters below; refreshDeep
	 * and update check each one for null, but create, addQuestions, getSortedTests and
	 * getTestsChart call some of them unchecked, so they must be set before those run.
	 */
	private ReplyDao		 _replyDao;
	private PersonDao		 _personDao;
	private CategoryDao 	 _categoryDao;
	private SetDao      	 _setDao;
	private QuestionDao 	 _questionDao;
	
	public QuestionDao getQuestionDao()
	{
		return _questionDao;
	}
	
	public void setQuestionDao(QuestionDao questionDao)
	{
		_questionDao = questionDao;
	}

	@Override
	public void setReplyDao(ReplyDao replyDao) {
		_replyDao = replyDao;
	}

	@Override
	public void setPersonDao(PersonDao personDao) {
		_personDao = personDao;
	}
	
	@Override
	public void setCategoryDao(CategoryDao categoryDao) {
		_categoryDao = categoryDao;
	}

	@Override
	public void setSetDao(SetDao setDao) {
		_setDao = setDao;
	}
	
	/**
	 * Returns false for a null test, or when replies had to be loaded and the query found none;
	 * otherwise it returns true, even when person, category or set were left unrefreshed.
	 */
	@Override
	public Boolean refreshDeep(Test test, boolean refreshAll) throws SQLException {

		if (test == null) {
			return false;
		}
		
		Boolean res = true;
		
		if (Config.getInstance().getIsLogging()) Log.i(TestDaoImpl.class.getName(), "Refresh test = " + test.getId().toString());

		// Replies are read only when the test holds none yet, so a list that is already filled is
		// kept as it is; loaded replies come back ordered by sort, then by code.
		if (_replyDao != null && (test.getReplies() == null || test.getReplies().size() == 0)) {
			QueryBuilder<Reply, Integer> replyBuilder = _replyDao.queryBuilder();
			replyBuilder.where().eq("test_id", test.getId());
			replyBuilder.orderBy("sort", true).orderBy("code", true);
			List<Reply> replies = _replyDao.query(replyBuilder.prepare());
			if (replies == null || replies.size() == 0) {
				res = false;
			} else {
				test.setReplies(replies);
				
				// With refreshAll, each reply is refreshed from its row and its test reference is
				// pointed at this in-memory instance, so reply.getTest() returns the object the
				// caller holds.
				if (refreshAll && replies != null && _replyDao != null) {
					for (Reply reply : test.getReplies()) {
						_replyDao.refresh(reply);
						reply.setTest(test);
					}
				}
			}
		}
		

		if (_personDao != null && test.getPerson() != null) {
			_personDao.refresh(test.getPerson());
		}

		// The category is refreshed only when it has an id, because a refresh looks the row up by
		// id.
		if (_categoryDao != null && test.getCategory() != null && test.getCategory().getId() != null) {
			_categoryDao.refresh(test.getCategory());
		}
		
		// Set rows are handled only when Config enables set codes.
		if (Config.getInstance().useSetCode() && _setDao != null && test.getSet() != null && test.getSet().getId() != null) {
			_setDao.refresh(test.getSet());
		}
		
		return res;
	}
	
	/**
	 * Writes the test row first and then cascades to replies, person, category and set; the return
	 * value is the row count of the test update alone.
	 */
	@Override
	public int update(Test test, boolean refreshAll) throws SQLException {

		if (Config.getInstance().getIsLogging()) Log.i(TestDaoImpl.class.getName(), "update test = " + test.getId().toString());
		
		int res = super.update(test);
		
		if (_replyDao != null && test.getReplies() != null) {
			
			for (Reply reply : test.getReplies()) {
				// A reply without an id has no row yet, so it is inserted first; the update after
				// it runs for new and existing replies alike.
				if (reply.getId() == null) {
					_replyDao.create(reply);
				}
				_replyDao.update(reply);
			}
		}
		
		if (_personDao != null && test.getPerson() != null) {
			_personDao.update(test.getPerson());
		}
		
		if (_categoryDao != null && test.getCategory() != null) {
			_categoryDao.update(test.getCategory());
		}
		
		if (Config.getInstance().useSetCode() && _setDao != null && test.getSet() != null) {
			_setDao.update(test.getSet());
		}

		return res;
	}
	
	@Override
	public int update(Test test) throws SQLException {
		// The single-argument update also cascades to the related rows, because it delegates to
		// the two-argument form.
		return update(test, false);
	}
	
	@Override
	public int refresh(Test test) throws SQLException {
		
		// A plain refresh that leaves related rows as they are; refreshDeep also loads replies and
		// the linked rows.
		return super.refresh(test);
	}
	
	@Override
	public Test queryForIsLearnAndCategory(boolean isLearn, Category category, Set set) {

		if (Config.getInstance().getIsLogging()) Log.i(TestDaoImpl.class.getName(), "query for learn/category = " + category.getId().toString());
		
		QueryBuilder<Test, Integer> testBuilder = queryBuilder();
		Test test = null;
		
		try {
			Where<Test, Integer> where = testBuilder.where();
			where.eq("status", 0);
			where.and();
			where.eq("category_id", category == null ? null : category.getId());
			
			// The set filter is added only when set codes are enabled and the set has an id;
			// otherwise tests of any set can match.
			if (Config.getInstance().useSetCode() && set != null && set.getId() != null) {
				where.and();
				where.eq("set_id", set.getId());
			}
			
			where.and();
			where.eq("isLearn", isLearn);
			where.and();
			where.eq("isCompleted", false);

			List<Test> testlist = query(testBuilder.prepare());
			if (testlist != null && testlist.size() != 0) {
				test = testlist.get(0);
				// A match with no reply rows counts as not found, so create builds a new test
				// instead of resuming an empty one.
				if (test != null && refreshDeep(test, true) == false) {
					test = null;
				}
			}
		} catch (Exception e) {
			StackTraceLogger.getStackTraceString(e, "QUERYTEST");
			e.printStackTrace();
		}
		
		if (test != null) {
			// The given set replaces whatever set refreshDeep loaded on the in-memory object.
			test.setSet(set);
		}
		

		return test;
	}

	@Override
	public Test create(boolean isLearn, Category category, int numberOfQuestions, int pointsAllowed, List<Category>categories, boolean isLexiconOrTrafficSigns) {

		String setCode = "";
		Set set = null;
		
		try {
			// Both the set and, further down, the person are the ones returned for the code ""; if
			// the set lookup throws, setCode stays "" and set stays null.
			set = _setDao.queryForCode("");
			setCode = set.getCode();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if (Config.getInstance().getIsLogging()) Log.i(TestDaoImpl.class.getName(), "Test create with Category " + (category == null ? "all" : category.getId().toString()) + " SET: " + setCode);
		
		Test test = null;
		
		// Only a learning test with pointsAllowed -1 can be resumed; every other call builds a
		// fresh test.
		if (isLearn &&  pointsAllowed == -1) {
			test = queryForIsLearnAndCategory(isLearn, category, set);
		}
		
		
		// Codes 98 and 99 are served by getWithFavourite and getWithFailure in addQuestions, so a
		// test found for them is deleted and a fresh one is built from the current lists.
		if (category != null && (category.getCode().equals("99") || category.getCode().equals("98"))) {
			try {
				delete(test);
			} catch (Exception e) {
				e.printStackTrace();
			}
			test = null;
		}
		
		
		if (test == null) {
			
			Person person = null;
			try {
				person = _personDao.queryForCode("");
				if (category != null) {
					_categoryDao.refresh(category);
				}
				
			} catch (SQLException e) {
				e.printStackTrace();
			}

			// The new test is inserted before any question is added, because addQuestions reads
			// its id for logging.
			test = new Test(person, category, isLearn);
			test.setSet(set);
			
			try {
				create(test);
			} catch (SQLException e) {
				e.printStackTrace();
			}

			test.reset();
			// The set is assigned again after reset, so the test carries it into the update at the
			// end.
			test.setSet(set);
			
			// Questions are added only when the test holds no replies after reset.
			if ((test.getReplies() == null ? 0 : test.getReplies().size()) == 0) {
				
				// Sums the points returned by addQuestions; the do-while branches below compare it
				// with a target, and the other branches only accumulate or log it.
				int total_points_added = 0;
				
				
				// The first matching type or target wins, so the mof branch applies only together
				// with the lic target. Learning tests use the chosen category's code, while exams
				// pass "5", null or the demo category code, depending on the branch.
				if (Config.getInstance().isCountry("ch")) {
					
					if (Config.getInstance().isType("mof") && Config.getInstance().isTarget("lic")) {
						total_points_added += addQuestions(test, numberOfQuestions, isLearn ? category.getCode() : "5", setCode, "", 0, pointsAllowed);
					} else if (Config.getInstance().isType("tax")){
						total_points_added += addQuestions(test, numberOfQuestions, isLearn ? category.getCode() : null, setCode, "", 0, pointsAllowed);
					} else if (Config.getInstance().isType("tra")){
						total_points_added += addQuestions(test, numberOfQuestions, isLearn ? category.getCode() : "5", setCode, "", 0, pointsAllowed);
					} else if (Config.getInstance().isTarget("marketingfox")) {
						total_points_added += addQuestions(test, numberOfQuestions, isLearn ? category.getCode() : null, setCode, "", 0, pointsAllowed);
					} else if (Config.getInstance().isTarget("boat")) {
						total_points_added += addQuestions(test, numberOfQuestions, isLearn ? category.getCode() : null, setCode, "", 0, pointsAllowed);
					} else if (isLearn) {
						total_points_added += addQuestions(test, numberOfQuestions, category.getCode(), setCode, "", 0, pointsAllowed);
					} else if (isLexiconOrTrafficSigns) {
						total_points_added += addQuestions(test, numberOfQuestions, Config.getInstance().getCategoryCodeForDemoTest(), setCode, "", 0, pointsAllowed);
					} else {
						total_points_added += addQuestions(test, numberOfQuestions, null, setCode, "", 0, pointsAllowed);
					}

					
				} else if (Config.getInstance().isCountry("it")) {
					total_points_added += addQuestions(test, numberOfQuestions, isLearn ? category.getCode() : null, setCode, "", 0, pointsAllowed);
					
				} else if (Config.getInstance().isCountry("at")
						&& !Config.getInstance().isTarget("boat") && !Config.getInstance().isType("pilot") && !Config.getInstance().isType("hunt")) {
					// Exams here are built per set category and per difficulty, with one call for
					// each of difficulty 1 to 3.
					if (isLearn) {
						total_points_added += addQuestions(test, numberOfQuestions, category.getCode(), setCode, "", 0, pointsAllowed);
					} else {
						
						if (set.getCategories() != null) {
							for (SetCategory sc : set.getCategories()) {
								
								String partCode = sc.getPartCode();
								
								// difficulty levels: 1 = simple, 2 = medium, 3 = difficult
								for (int i = 1; i <= 3; i++) {
									
									int numberOfQuestionsForDifficulty = 0;
									// Picks the count for the current difficulty; counts 4, 3 and
									// 2 for one SetCategory request up to 9 questions for that
									// part.
									switch (i) {
										case 1:
											numberOfQuestionsForDifficulty = sc.getCountSimple();
											break;
	
										case 2:
											numberOfQuestionsForDifficulty = sc.getCountMedium();
											break;
	
										case 3:
											numberOfQuestionsForDifficulty = sc.getCountDifficult();
											break;
									}
									
									if (Config.getInstance().getIsLogging()) Log.i(TestDaoImpl.class.getName(), "Adding " + numberOfQuestionsForDifficulty + " questions for difficulty " + i + " for set " + set.getCode() + " part " + partCode);
									
									
									// The difficulty goes into the numberOfPoints argument that
									// getWithCategory receives. Part code "0" is sent as an empty
									// string, and the set's own code is passed here rather than
									// setCode.
									total_points_added += addQuestions(test, numberOfQuestionsForDifficulty, partCode.equalsIgnoreCase("0") ? "" : partCode, set.getCode(), "", i, pointsAllowed);
								}
							}
						}
					}
				} else if (Config.getInstance().isCountry("de") && Config.getInstance().isType("staat") && set != null) {
					
					// The first category in descending code order gets the set's question count,
					// and every later category gets set.getPoints() minus that count; a count of
					// 30 with 33 points gives 30 questions, then 3 for each remaining category.
					if (isLearn == false) {
						Integer numberOfPoints = test.getSet().getCountQuestions();
						int numberOfQuestionsForCategory = numberOfPoints; 
						String code = "";
						
						// Categories coded 0, 98 and 99 are removed from a copy, so the caller's
						// list is left unchanged.
						Vector<Category> cats = removePlaceHolderCategories(categories);
						Comparator<Category> comp = new Comparator<Category>() {
							@Override
							public int compare(Category lhs, Category rhs) {
								// The arguments are swapped, so codes sort descending as strings:
								// "1", "3", "2" becomes "3", "2", "1".
								return rhs.getCode().compareTo(lhs.getCode());
							}
						};
						
						Collections.sort(cats, comp);
						
						for (int i = 0; i < cats.size(); i++) {
							Category category_entry = cats.get(i);
							code = category_entry.getCode();
							
							if (i > 0) {
								numberOfQuestionsForCategory = set.getPoints().intValue() - numberOfPoints;
							}
							
							total_points_added += addQuestions(test, numberOfQuestionsForCategory, code, setCode, "", 0, pointsAllowed);
						}
						
						// The replies are shuffled and the branch returns early, which skips the
						// code sort at the end and keeps the random order.
						Collections.shuffle(test.getReplies());
						
						try {
							update(test);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						return test;
					} else { 
						
						total_points_added += addQuestions(test, numberOfQuestions, category.getCode(), setCode, "", 0, pointsAllowed);
					}
					

				} else if (Config.getInstance().isCountry("de") && Config.getInstance().isType("hunt") && set != null) {
					
					if (isLearn) {
						total_points_added += addQuestions(test, numberOfQuestions, category.getCode(), setCode, "", 0, pointsAllowed);
					} else {
						Integer numberOfPoints = test.getSet().getCountQuestions();
						int numberOfQuestionsForCategory = numberOfPoints; 
						String code = "";
						
						// Each category that is not special is added with the set's question
						// count, except BY6, which always gets 20.
						for (int i = 0; i < categories.size(); i++) {
							Category category_entry = categories.get(i);
							if (!category_entry.isSpecialCategory()) {
								code = category_entry.getCode();
								
								if (code.equalsIgnoreCase("BY6")) {
									numberOfQuestionsForCategory = 20;
								} else {
									numberOfQuestionsForCategory = numberOfPoints;
								}
								
								total_points_added += addQuestions(test, numberOfQuestionsForCategory, code, setCode, "", 0, pointsAllowed);
							}
						}
					}
					
				} else if (Config.getInstance().isCountry("de") && (Config.getInstance().isType("coast") || Config.getInstance().isType("radio")) && set != null) {
					
					
					if (isLearn) {
						total_points_added += addQuestions(test, numberOfQuestions, category.getCode(), setCode, "", 0, pointsAllowed);
					} else {
						
						// The cap counts questions, but the loop stops on points: with a target of
						// 30 and 2-point questions, one call can add 30 questions worth 60 points,
						// and the loop then ends after that call.
						Integer numberOfPoints = test.getSet().getCountQuestions();
						int numberOfQuestionsForCategory = numberOfPoints;
						
						
						// Runs at least once and keeps adding until the summed points reach the
						// set's question count, or a call adds no points.
						do {
							int added_points = addQuestions(test, numberOfQuestionsForCategory, null, setCode, "", 0, pointsAllowed);
							total_points_added += added_points;
							if (added_points == 0) break;	// no more questions to add
							
						} while (total_points_added < numberOfQuestionsForCategory);
					}
					
				} else if (Config.getInstance().isCountry("de") && Config.getInstance().isType("pilot") && set != null) {

					
					if (isLearn) {
						total_points_added += addQuestions(test, numberOfQuestions, category.getCode(), setCode, "", 0, pointsAllowed);
					} else {
						
						// The target here is the set's points, and the loop repeats until the
						// added points reach it, or a call adds no points.
						int numberOfQuestionsForCategory = set.getPoints();
						
						
						do {
							int added_points = addQuestions(test, numberOfQuestionsForCategory, null, setCode, "", 0, pointsAllowed);
							total_points_added += added_points;
							if (added_points == 0) break;	// no more questions to add
							
						} while (total_points_added < numberOfQuestionsForCategory);
					}
					
				} else if (Config.getInstance().isCountry("nz") && set != null) {
					
					if (isLearn) {
						total_points_added += addQuestions(test, numberOfQuestions, category.getCode(), setCode, "", 0, pointsAllowed);
					} else {
						
						// Same points-driven loop as the pilot branch, with set.getPoints() as
						// both the question cap and the point target.
						int numberOfQuestionsForCategory = set.getPoints();
						
						do {
							int added_points = addQuestions(test, numberOfQuestionsForCategory, null, setCode, "", 0, pointsAllowed);
							total_points_added += added_points;
							if (added_points == 0) break;	// no more questions to add
							
						} while (total_points_added < numberOfQuestionsForCategory);
					}
				
				} else if (Config.getInstance().isCountry("de") && Config.getInstance().isTarget("electromind")) {
					// Learning tests use the chosen category; exams repeat the request until
					// set.getPoints() points are reached or a call adds nothing.
					if (isLearn) {
						total_points_added += addQuestions(test, numberOfQuestions, category.getCode(), setCode, "", 0, pointsAllowed);
					} else {
						int numberOfQuestionsForCategory = set.getPoints();
						do {
							int added_points = addQuestions(test, numberOfQuestionsForCategory, null, setCode, "", 0, pointsAllowed);
							total_points_added += added_points;
							if (added_points == 0) break;	// no more questions to add
							
						} while (total_points_added < numberOfQuestionsForCategory);
					}
					
				} else if (Config.getInstance().isCountry("de") && set != null) {
					// Exams walk the set's categories, refreshing each one to read its code. For
					// boat the category's question count is requested as it is. Otherwise
					// getCountImages questions are requested with part "B" and the remainder with
					// part "T", both under set code "G", so a count of 10 with 4 images gives 4
					// and 6.
					if (isLearn) {
						total_points_added += addQuestions(test, numberOfQuestions, category.getCode(), setCode, "", 0, pointsAllowed);
					} else {
						for (SetCategory sc : set.getCategories()) {
							try {
								_categoryDao.refresh(sc.getCategory());
							} catch (SQLException e) {
								e.printStackTrace();
							}
	
							String code = sc.getCategory().getCode();
							
							if (Config.getInstance().isTarget("boat")) {
								total_points_added += addQuestions(test, sc.getCountQuestions(), code, "", "", 0, pointsAllowed);
							} else {
								int countQuestionsBlue = sc.getCountImages(); 
								int countQuestionsBlack = sc.getCountQuestions() - countQuestionsBlue; 
								
								total_points_added += addQuestions(test, countQuestionsBlue, code, "G", "B", 0, pointsAllowed);
								total_points_added += addQuestions(test, countQuestionsBlack, code, "G", "T", 0, pointsAllowed);
							}
						}
						
						if (!Config.getInstance().isTarget("boat")) {
							// This difference is only logged: total points 100, points 80 and 15
							// already added give 5. The call after it requests getCountQuestions
							// questions for code "2." under the set's code.
							int missingPointsForBaseQuestions = (set.getTotalPoints().intValue() - set.getPoints().intValue()) - total_points_added;
							
							if (Config.getInstance().getIsLogging()) Log.i(TestDaoImpl.class.getName(), "Missing points for base questions " + missingPointsForBaseQuestions);
							
							total_points_added += addQuestions(test, set.getCountQuestions(), "2.", set.getCode(), "", 0, pointsAllowed);
						}
						
						
					}
				} else {
					// Countries with no branch of their own take the category code for learning
					// and no category for exams.
					total_points_added += addQuestions(test, numberOfQuestions, isLearn ? category.getCode() : null, setCode, "", 0, pointsAllowed);
				}
				
				// Orders replies by code ascending, with null codes placed after all others: "B",
				// null, "A" becomes "A", "B", null.
				Comparator<Reply> comparator = new Comparator<Reply>() {
					public int compare(Reply a1, Reply a2) {
			        	if (a1.getCode() == null) {
			        		return 1;
			        	} else if (a2.getCode() == null) {
			        		return -1;
			        	} else {
				            return a1.getCode().compareTo(a2.getCode());
			        	}
			        }
			    };
				Collections.sort(test.getReplies(), comparator);
			
				try {
					// update cascades to the replies and inserts any reply that has no id yet.
					update(test);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
			}
			
		}
		
		return test;
	}

	@Override
	public int addQuestions(Test test, int numberOfQuestions, String category, String setCode, String partCode, int numberOfPoints, int pointsAllowed) {

		if (Config.getInstance().getIsLogging()) Log.i(TestDaoImpl.class.getName(), "Add " + String.valueOf(numberOfQuestions) + " questions to " + test.getId().toString() + " with " + String.valueOf(numberOfPoints) + " points.");
		List<Question> questions;
		
		int points = 0;
		
		if (category != null && category.equals("98")) {
			questions = _questionDao.getWithFavourite(setCode);
			if (Config.getInstance().getIsLogging()) Log.e("DEBUG", "ADD favourite questions: " + questions.size());
		} else if (category != null && category.equals("99")) {
			questions = _questionDao.getWithFailure(numberOfPoints, setCode);
			if (Config.getInstance().getIsLogging()) Log.e("DEBUG", "ADD knackn\u00fcsse questions: " + questions.size());
		} else {
			questions = _questionDao.getWithCategory(category, setCode, partCode, numberOfPoints, pointsAllowed);
			if (Config.getInstance().getIsLogging()) Log.e("DEBUG", "ADD questions: " + questions.size() + " PointsAllowed:" + numberOfPoints);
		}
		
		// A null list adds nothing and returns 0, which also ends the do-while loops in create.
		if (questions == null) {
			return 0;
		}
		
		// The existing reply count offsets the scores, so new replies follow those already
		// present.
		int qnum = test.getReplies().size();
		int num = 0;

		if (category != null && category.equals("98")) {
			// For code 98 the requested count is raised to 99.
			numberOfQuestions = 99;
		}
		
		for (Question question : questions) {
			if (num >= numberOfQuestions)
				break;
			num++;
			
			// The score is spaced by 10 so that follow-ups can take the next slots: with 5 replies
			// present, the 3rd new question gets (3+5)*10 = 80 and its follow-ups 81 and 82.
			int score = (num + qnum) * 10;
			try {
				_questionDao.refreshDeep(question);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (Config.getInstance().getIsLogging()) Log.i(TestDaoImpl.class.getName(), "Adding question " + question.getCode() + " index: " + score);
			
			test.addReply(score, question);
			
			points += question.getPointsPossible();
			
			// Learning tests stop here, before follow-ups are added to the last question; exams
			// are stopped only by the check at the loop head, so the last question still gets its
			// follow-ups.
			if (test.getIsLearn() && num >= numberOfQuestions) {
				break;
			}
			
			// Only for at, outside pilot and boat, a question with a followupCode pulls in that
			// question and at most one further follow-up of it, each at the next score.
			if (Config.getInstance().isCountry("at")
					&& !Config.getInstance().isType("pilot") && !Config.getInstance().isTarget("boat")) {
				
				if (question.followupCode() != null && question.followupCode().length() != 0) {

					if (Config.getInstance().getIsLogging()) Log.i("DEBUG", "Adding followup question " + question.followupCode() + " for question " + question.getCode() + " index: " + (score+1));
					
					try {
						Question followUp = _questionDao.queryForCode(question.followupCode());
						if (followUp != null) {
							
							try {
								_questionDao.refreshDeep(followUp);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							score += 1;
							test.addReply(score, followUp);
							points += followUp.getPointsPossible();
							// Follow-ups count toward the limit only in learning tests; in exams
							// they come on top of numberOfQuestions.
							if (test.getIsLearn()) {
								num += 1;
								if (num >= numberOfQuestions) {
									break;
								}
							}
							
							if (followUp.followupCode() != null && followUp.followupCode().length() != 0) {
								
								if (Config.getInstance().getIsLogging()) Log.i(TestDaoImpl.class.getName(), "Adding followup 2 question " + followUp.followupCode() + " for question " + followUp.getCode() + " index: " + score);
								
								try {
									Question followUp2 = _questionDao.queryForCode(followUp.followupCode());
									
									if (followUp2 != null) {
										try {
											_questionDao.refreshDeep(followUp2);
										} catch (Exception e) {
											e.printStackTrace();
										}
										
										// The second follow-up takes the slot after the first, for
										// example 82 after 81.
										score ++;
										test.addReply(score, followUp2);
										points += followUp2.getPointsPossible();
										if (test.getIsLearn()) {
											num += 1;
										}
									}
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					
				}
			}
		}
		// The points include those of every follow-up question added.
		return points;
	}
	
	@Override
	public List<Test> getAll() {

		if (Config.getInstance().getIsLogging()) Log.i(TestDaoImpl.class.getName(), "Test get list");
		
		List<Test> testlist = null;
		QueryBuilder<Test, Integer> testBuilder = queryBuilder();
		try {
			testBuilder.where().eq("status", 0);
			
			testBuilder.orderBy("createdDate", true);
			testlist = query(testBuilder.prepare());

			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return testlist;
	}

	
	@Override
	public List<Test> getSortedTests() {

		QueryBuilder<Test, Integer> builder = queryBuilder();
		
		Set set = null;
		try {
			set = _setDao.queryForCode("");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// With no current set, or one not stored, the id is 0, so only tests with no set_id can match
		// besides id 0.
		int setId = set != null && set.getId() != null ? set.getId() : 0;
		
		if (Config.getInstance().getIsLogging()) Log.i(TestDaoImpl.class.getName(), "Test get sorted list with set: " + set);
		
		List<Test> tests = null;
		try {
			// The nested clauses give status = 0 AND isLearn = false AND (set_id = setId OR set_id
			// IS NULL).
			Where<Test, Integer> where = builder.where();
			
			
			where.and(
					where.eq("status", 0),
					where.eq("isLearn", false),
					where.or(
							where.eq("set_id", setId),
							where.isNull("set_id")
					)
			);
			
			builder.orderBy("createdDate", false);
			tests = query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		if (tests != null) {		
			for (Test test : tests) {
				try {
					// Errors are caught per test, so one failing refresh leaves the rest of the
					// list in place.
					refreshDeep(test, false);
					test.setSet(set);
				} catch (SQLException e) {
					e.printStackTrace();
				}

			}
		}
		
		return tests;
	}

	@Override
	public List<Test> getTestsChart() {

		if (Config.getInstance().getIsLogging()) Log.i(TestDaoImpl.class.getName(), "Test get sorted list");
		
		List<Test> testlist = null;
		
		int setId = 0;
		Set set = null;
		try {
			set = _setDao.queryForCode(""); 
			
			if (set != null && set.getId() != null) { 
				setId = set.getId();
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
				
		
		
		QueryBuilder<Test, Integer> builder = queryBuilder();
		try {
			
			Where<Test, Integer> where = builder.where();
			
			
			where.and(
					where.eq("status", 0),
					where.eq("isLearn", false),
					where.eq("isCompleted", true),
					where.or(
							where.eq("set_id", setId),
							where.isNull("set_id")
					)
			);
			
			
			testlist = query(builder.prepare());
			
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if (testlist != null) {
			for (Test test : testlist) {
				try {
					refreshDeep(test, false);
					
					test.setSet(set);
					
					if (test.getSet() != null) {
						// test.getSet() is the set that was just assigned, so the current set is
						// refreshed once for each test.
						_setDao.refresh(test.getSet());
					}
					
					
				} catch (SQLException e) {
					e.printStackTrace();
				}

			}
		}
		return testlist;
	}
	@Override
	public Test queryForId(Integer id) throws SQLException {

		if (Config.getInstance().getIsLogging()) Log.i(TestDaoImpl.class.getName(), "Test query for ID = " + id.toString());
		
		Test test = super.queryForId(id);
		refreshDeep(test, true);
		try {
			if (test != null) test.setSet(_setDao.queryForCode(""));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return test;
	}
	
	@Override
	public boolean updateWithArray(String[] values, String[] columns) {
		return false;
	}

	/**
	 * Returns a copy of the list without the categories coded 0, 98 or 99 (ignoring case), or null
	 * for a null list; entries whose category or code is null are kept.
	 */
	private Vector<Category> removePlaceHolderCategories(List<Category> cats) {
		
		if (cats == null) {
			return null;
		}
		
		Vector<Category> vec = new Vector<Category>(cats);
		for (int i=0;i<vec.size();i++) {
			Category vec_cat = vec.get(i);
			if (vec_cat != null && vec_cat.getCode() != null) {
				if (vec_cat.getCode().equalsIgnoreCase("0") 
						|| vec_cat.getCode().equalsIgnoreCase("98") 
						|| vec_cat.getCode().equalsIgnoreCase("99")) {
					vec.remove(i);
					// Steps back after a removal so that the element shifted into slot i is
					// checked too; codes 98, 99, 5 lose both of the leading entries.
					i--;
				}
			}
		}
		
		return vec;
	}

}

/*
 * Persistent model of one test run: ORMLite maps its scalar fields and its category, person and
 * set references to a table, while the list of replies is held only in memory. A test is filled
 * reply by reply with addReply and then navigated through a shared cursor, currentIndex, which
 * getFirstReply, getNextOpenReply, getNextReply, getPreviousReply and getCurrentReply move and
 * read. When Config names country "at" with a type other than pilot and a target other than boat,
 * navigation on an uncompleted test skips follow-up questions after a wrong answer. start, stop
 * and complete accumulate elapsed seconds and close the test, after which getPercent, isPassed and
 * rating judge the score by rules chosen from the Config country, type and target, and the display
 * helpers derive their colours, icons and texts from rating().
 */
package ch.swift.engine.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import ch.swift.engine.activity.game.GameUploader;
import ch.swift.engine.utility.Config;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.DatabaseTable;
import com.nastylion.itheorie.R;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@DatabaseTable(daoClass = TestDaoImpl.class)
public class Test implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final double WEIGHT_PERCENT = 700;
	public static final double WEIGHT_TIME = 200;
	public static final double WEIGHT_LENGTH = 100;
	public static final double CUTOFF_PERCENT = 0.5;

	/**
	 * Possible results of rating(), ordered from no rating to best; color(), getTestResultIcon(),
	 * getProgressBarDraweable() and getResultText() each map them to a resource.
	 */
	public static final int RATING_NONE = 0;
	public static final int RATING_BAD = 1;
	public static final int RATING_INADEQUATE = 2;
	public static final int RATING_ADEQUATE = 3;
	public static final int RATING_GOOD = 4;

	public static final String CODE_FIELD = "code";
	public static final String SORT_FIELD = "sort";
	public static final String STATUS_FIELD = "status";
	public static final String COUNT_FIELD = "count";
	public static final String POINTS_FIELD = "points";
	public static final String POINTSMAX_FIELD = "pointsMax";
	public static final String ISGUEST_FIELD = "isGuest";
	public static final String COUNTSPECIFIC_FIELD = "countSpecific";
	public static final String POINTSSPECIFIC_FIELD = "pointsSpecific";
	public static final String POINTSSPECIFICMAX_FIELD = "pointsSpecificMax";
	public static final String CURRENTINDEX_FIELD = "currentIndex";
	public static final String SECONDS_FIELD = "seconds";
	public static final String CATEGORY_FIELD = "category_id";
	public static final String PERSON_FIELD = "person_id";
	public static final String SET_FIELD = "set_id";
	public static final String ISCOMPLETED_FIELD = "isCompleted";
	public static final String ISLEARN_FIELD = "isLearn";
	public static final String CREATEDDATE_FIELD = "createdDate";
	public static final String STARTEDDATE_FIELD = "startedDate";
	public static final String COMPLETEDDATE_FIELD = "completedDate";

	/**
	 * Generated by the database on insert, so it stays null on a test that has not yet been
	 * created through a DAO.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField(columnName = CODE_FIELD, width = 16)
	private String code;
	@DatabaseField(columnName = SORT_FIELD, width = 16)
	private String sort;
	/**
	 * The nullable Integer counters carry a database default of 0, but an object built with the
	 * no-arg constructor and not yet loaded still holds null; their getters therefore report null
	 * as 0.
	 */
	@DatabaseField(columnName = STATUS_FIELD, defaultValue = "0")
	private Integer status;
	@DatabaseField(columnName = COUNT_FIELD, defaultValue = "0")
	private Integer count;
	@DatabaseField(columnName = POINTS_FIELD, defaultValue = "0")
	private Integer points;
	@DatabaseField(columnName = POINTSMAX_FIELD, defaultValue = "0")
	private Integer pointsMax;
	@DatabaseField(columnName = ISGUEST_FIELD, defaultValue = "0")
	private boolean isGuest;
	@DatabaseField(columnName = COUNTSPECIFIC_FIELD, defaultValue = "0")
	private Integer countSpecific;
	@DatabaseField(columnName = POINTSSPECIFIC_FIELD, defaultValue = "0")
	private Integer pointsSpecific;
	@DatabaseField(columnName = POINTSSPECIFICMAX_FIELD, defaultValue = "0")
	private Integer pointsSpecificMax;
	/**
	 * Cursor into replies used by the navigation methods; -1, as set by reset(), means no position
	 * yet, and getCurrentReply() then resolves it through getNextOpenReply().
	 */
	@DatabaseField(columnName = CURRENTINDEX_FIELD, defaultValue = "0")
	private Integer currentIndex;
	/**
	 * Time spent while started, in whole seconds, accumulated by stop().
	 */
	@DatabaseField(columnName = SECONDS_FIELD, defaultValue = "0")
	private Integer seconds;

	@DatabaseField(columnName = ISCOMPLETED_FIELD, defaultValue = "0")
	private boolean isCompleted;
	@DatabaseField(columnName = ISLEARN_FIELD, defaultValue = "0")
	private boolean isLearn;

	@DatabaseField(columnName = CREATEDDATE_FIELD)
	private Date createdDate;
	@DatabaseField(columnName = STARTEDDATE_FIELD)
	private Date startedDate;
	@DatabaseField(columnName = COMPLETEDDATE_FIELD)
	private Date completedDate;

	/**
	 * With foreign = true only the referenced row's id is stored in this table; the three
	 * references may be null.
	 */
	@DatabaseField(foreign = true, canBeNull = true)
	private Category category;
	@DatabaseField(foreign = true, canBeNull = true)
	private Person person;
	@DatabaseField(foreign = true, canBeNull = true)
	private Set set;

	/**
	 * Not annotated, so ORMLite neither stores nor loads it; it is null after the no-arg
	 * constructor until setReplies() supplies a list, which is why several methods check it for
	 * null.
	 */
	private List<Reply> replies;

	/**
	 * Used by ORMLite to instantiate rows; leaves replies and the Integer counters null.
	 */
	public Test()
	{
		super();
	}

	/**
	 * @param _person provide the person
	 * @param _category provide the category
	 * @param _isLearn whether this is a learning test
	 */
	public Test(Person _person, Category _category, boolean _isLearn)
	{
		// Stamps the creation time, uses its Date.toString() text as the code, and starts an empty
		// reply list so addReply() can append at once.
		super();

		person = _person;
		category = _category;
		isLearn = _isLearn;
		setCreatedDate(new Date());
		setCode(getCreatedDate().toString());

		replies = new ArrayList<Reply>();
	}

	/**
	 * @return the id
	 */
	public Integer getId()
	{
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Integer id)
	{
		this.id = id;
	}

	/**
	 * @return the code
	 */
	public String getCode()
	{
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code)
	{
		this.code = code;
	}

	/**
	 * @return the sort
	 */
	public String getSort()
	{
		return sort;
	}

	/**
	 * @param sort the sort to set
	 */
	public void setSort(String sort)
	{
		this.sort = sort;
	}

	/**
	 * @return the status
	 */
	public Integer getStatus()
	{
		if(this.status == null)
		{
			return 0;
		}
		else
		{
			return this.status;
		}
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status)
	{
		this.status = status;
	}

	/**
	 * @return the count
	 */
	public Integer getCount()
	{
		if(this.count == null)
		{
			return 0;
		}
		else
		{
			return this.count;
		}
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(int count)
	{
		this.count = count;
	}

	/**
	 * @return the points
	 */
	public Integer getPoints()
	{
		if(this.points == null)
		{
			return 0;
		}
		else
		{
			return this.points;
		}
	}

	/**
	 * @param points the points to set
	 */
	public void setPoints(int points)
	{
		this.points = points;
	}

	/**
	 * @return the pointsMax
	 */
	public Integer getPointsMax()
	{
		if(this.pointsMax == null)
		{
			return 0;
		}
		else
		{
			return this.pointsMax;
		}
	}

	/**
	 * @param pointsMax the pointsMax to set
	 */
	public void setPointsMax(int pointsMax)
	{
		this.pointsMax = pointsMax;
	}

	/**
	 * @return the currentIndex
	 */
	public Integer getCurrentIndex()
	{
		if(this.currentIndex == null)
		{
			return 0;
		}
		else
		{
			return this.currentIndex;
		}
	}

	/**
	 * @param currentIndex the currentIndex to set
	 */
	public void setCurrentIndex(int currentIndex)
	{
		this.currentIndex = currentIndex;
	}

	/**
	 * @return the seconds
	 */
	public Integer getSeconds()
	{
		if(this.seconds == null)
		{
			return 0;
		}
		else
		{
			return this.seconds;
		}
	}

	/**
	 * @param seconds the seconds to set
	 */
	public void setSeconds(int seconds)
	{
		this.seconds = seconds;
	}

	/**
	 * @return the isCompleted
	 */
	public boolean getIsCompleted()
	{
		return isCompleted;
	}

	/**
	 * @param isCompleted the isCompleted to set
	 */
	public void setIsCompleted(boolean isCompleted)
	{
		this.isCompleted = isCompleted;
	}

	/**
	 * @return the isLearn
	 */
	public boolean getIsLearn()
	{
		return isLearn;
	}

	/**
	 * @param isLearn the isLearn to set
	 */
	public void setIsLearn(boolean isLearn)
	{
		this.isLearn = isLearn;
	}

	/**
	 * @return the isGuest
	 */
	public boolean getIsGuest()
	{
		return isGuest;
	}

	/**
	 * @param isGuest the isGuest to set
	 */
	public void setIsGuest(boolean isGuest)
	{
		this.isGuest = isGuest;
	}

	/**
	 * @return the createdDate
	 */
	public Date getCreatedDate()
	{
		return createdDate;
	}

	/**
	 * @param createdDate the createdDate to set
	 */
	public void setCreatedDate(Date createdDate)
	{
		this.createdDate = createdDate;
	}

	/**
	 * @return the startedDate
	 */
	public Date getStartedDate()
	{
		return startedDate;
	}

	/**
	 * @param startedDate the startedDate to set
	 */
	public void setStartedDate(Date startedDate)
	{
		this.startedDate = startedDate;
	}

	/**
	 * @return the completedDate
	 */
	public Date getCompletedDate()
	{
		return completedDate;
	}

	/**
	 * @param completedDate the completedDate to set
	 */
	public void setCompletedDate(Date completedDate)
	{
		this.completedDate = completedDate;
	}

	/**
	 * @return the category
	 */
	public Category getCategory()
	{
		return category;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(Category category)
	{
		this.category = category;
	}

	/**
	 * @return the person
	 */
	public Person getPerson()
	{
		return person;
	}

	/**
	 * @param person the person to set
	 */
	public void setPerson(Person person)
	{
		this.person = person;
	}
	
	/**
	 * @return the set
	 */
	public Set getSet()
	{
		return set;
	}

	/**
	 * @param set the set to set
	 */
	public void setSet(Set set)
	{
		this.set = set;
	}

	/**
	 * @return the replies
	 */
	public List<Reply> getReplies()
	{
		return replies;
	}

	/**
	 * @param replies the replies to set
	 */
	public void setReplies(List<Reply> replies)
	{
		this.replies = replies;
	}

	/**
	 * @return the countSpecific
	 */
	public Integer getCountSpecific()
	{
		if(this.countSpecific == null)
		{
			return 0;
		}
		else
		{
			return this.countSpecific;
		}
	}

	/**
	 * @param countSpecific the countSpecific to set
	 */
	public void setCountSpecific(int countSpecific)
	{
		this.countSpecific = countSpecific;
	}

	/**
	 * @return the pointsSpecific
	 */
	public Integer getPointsSpecific()
	{
		if(this.pointsSpecific == null)
		{
			return 0;
		}
		else
		{
			return this.pointsSpecific;
		}
	}

	/**
	 * @param pointsSpecific the pointsSpecific to set
	 */
	public void setPointsSpecific(int pointsSpecific)
	{
		this.pointsSpecific = pointsSpecific;
	}

	/**
	 * @return the pointsSpecificMax
	 */
	public Integer getPointsSpecificMax()
	{
		if(this.pointsSpecificMax == null)
		{
			return 0;
		}
		else
		{
			return this.pointsSpecificMax;
		}
	}

	/**
	 * @param pointsSpecificMax the pointsSpecificMax to set
	 */
	public void setPointsSpecificMax(int pointsSpecificMax)
	{
		this.pointsSpecificMax = pointsSpecificMax;
	}

	/**
	 * Add a reply to this Test
	 * 
	 * @param _index The index used for the code and sort of the reply in this test
	 * @param _question The question to add
	 */
	public void addReply(int _index, Question _question)
	{
		Reply reply = new Reply(this, _question);
		// Zero-padding to six digits, e.g. index 7 becomes "000007", keeps text order equal to
		// numeric order for indices 0 to 999999, so code and sort compare correctly as strings.
		reply.setCode(String.format("%06d", _index));
		reply.setSort(String.format("%06d", _index));
		reply.setIsCompleted(false);
		reply.setStatus(0);
		reply.populateAnswers();

		replies.add(reply);
	}

	/**
	 * Returns the test to an unstarted state: cursor to -1, counters to 0, a fresh createdDate and
	 * no startedDate, then resets every reply in the list if one is loaded.
	 */
	public void reset()
	{
		this.setIsCompleted(false);
		this.setCurrentIndex(-1);
		this.setCount(0);
		this.setPoints(0);
		this.setPointsMax(0);
		// The specific counters are cleared only when the country is "at", the type is not pilot
		// and the target is not boat; in other configurations they keep their values.
		if(Config.getInstance().isCountry("at") && !Config.getInstance().isType("pilot") && !Config.getInstance().isTarget("boat"))
		{
			this.setCountSpecific(0);
			this.setPointsSpecific(0);
			this.setPointsSpecificMax(0);
		}
		// createdDate is renewed but code is not, so code still holds the text of the original
		// creation time.
		this.setCreatedDate(new Date());
		this.setStartedDate(null);

		if(this.replies != null)
		{
			for(Reply reply : this.replies)
			{
				reply.reset();
			}
		}
	}

	/**
	 * Moves the cursor to 0 and returns the first reply, or null when replies is null or empty.
	 */
	public Reply getFirstReply()
	{
		currentIndex = 0;
		return getReply(currentIndex);
	}

	/**
	 * Counts the leading replies to skip and stops at the first open one, so completed replies
	 * after it are not considered. In the "at" mode, follow-up questions (follow-up level not 0)
	 * are skipped as well, so only top-level questions are offered. Example: five replies with the
	 * first three completed give index 3.
	 */
	public Reply getNextOpenReply()
	{
		int index = 0;

		if(this.getReplies() == null)
		{
			return null;
		}

		for(Reply reply : this.getReplies())
		{
			if( Config.getInstance().isCountry("at") && !Config.getInstance().isType("pilot") && !Config.getInstance().isTarget("boat") ){
				if(reply.getIsCompleted() || (reply.getQuestion().getFollowupLevel() != 0) )
		        {
		            index++;
		        }
		        else{
		            break;
		        }
			}else{	// not in AT case
		        if(reply.getIsCompleted())
		        {
		            index++;
		        }
		        else{
		            break;
		        }				
			}
		}

		// no open reply found: start again from the first one
		if(index == this.getReplies().size())
		{
			index = 0;
		}

		currentIndex = index;
		return getReply(currentIndex);
	}

	/**
	 * Compares the cursor only, so -1 after reset() counts as not first.
	 */
	public boolean isFirstReply()
	{
		boolean isFirstReply = currentIndex == 0;

		return isFirstReply;
	}

	/**
	 * Outside the "at" mode, last means the cursor is on the final reply. In that mode, on an
	 * uncompleted test whose current answer is wrong, it scans ahead past follow-up questions the
	 * way getNextReply() would move. Example: six replies, cursor 2 answered wrong, replies 3 and
	 * 4 follow-ups; the scan stops at 5, the final index, so true is returned.
	 */
	public boolean isLastReply()
	{
		boolean isLastReply = (currentIndex == getReplies().size()-1);

		if(Config.getInstance().isCountry("at") && !Config.getInstance().isType("pilot") && !Config.getInstance().isTarget("boat"))
		{
			// EXAM MODE 
			if(!isLastReply && !getIsCompleted() )
			{
				if(getReply(currentIndex).isAnsweredCorrect()){		// question answered right
            		isLastReply = currentIndex == (getReplies().size()-1);		
				}else{		// answer was wrong -> find next top level reply
				    int tempIndex = currentIndex + 1;
				    Reply tempReply = getReply(tempIndex);

				    // The scan stops at the final index even when that reply is also a follow-up,
				    // so tempIndex never runs past the end of the list.
				    int maxindex = getReplies().size()-1;

				    while( (tempReply.getQuestion().getFollowupLevel() != 0) && (tempIndex<maxindex) ){
				        tempIndex++;
				        tempReply = getReply(tempIndex);
				    }

            		isLastReply = tempIndex == (getReplies().size()-1);
				}
			}
		}

	    return isLastReply;
	}

	/**
	 * Returns null when the list is null or the index is past the last element.
	 */
	public Reply getReply(int _index)
	{
		List<Reply> replies = this.getReplies();
		return (replies != null && _index <= replies.size()-1) ? replies.get(_index) : null;
	}

	/**
	 * Steps the cursor back one place unless it is at 0; in the "at" mode on an uncompleted test
	 * it keeps stepping back over follow-up questions until it reaches a top-level question or
	 * index 0, matching the forward skipping in getNextReply().
	 */
	public Reply getPreviousReply()
	{
		if(!isFirstReply())
		{
			if( Config.getInstance().isCountry("at") && !Config.getInstance().isType("pilot") && !Config.getInstance().isTarget("boat") && !getIsCompleted() )
			{
				currentIndex--;
				while( (getCurrentReply().getQuestion().getFollowupLevel()!= 0) && currentIndex!=0 )
					currentIndex--;
			}else{
				currentIndex--;
			}
		}

		return getReply(currentIndex);
	}

	/**
	 * A cursor of -1, as left by reset(), is resolved by getNextOpenReply(), which also stores the
	 * found position in the cursor.
	 */
	public Reply getCurrentReply()
	{

		if(currentIndex==-1){
			return getNextOpenReply();
		}else{
			return getReply(currentIndex);
		}
	}

	/**
	 * Advances the cursor only when isLastReply() is false, so at the end it keeps returning the
	 * final reply. In the "at" mode on an uncompleted test, a wrong current answer moves past
	 * follow-up questions to the next top-level one, stopping once isLastReply() reports the end.
	 */
	public Reply getNextReply()
	{
		if(!isLastReply())
		{
			// In AT exam mode follow-up questions are skipped after a wrong answer
			if(Config.getInstance().isCountry("at") && !Config.getInstance().isType("pilot") && !Config.getInstance().isTarget("boat") && !getIsCompleted() )
			{
				if(getCurrentReply().isAnsweredCorrect()){		// question answered right
            		currentIndex++;		// move to next question
				}else{		// answer was wrong -> find next top level answer!
            		currentIndex++;		
				    // Reads the reply at the cursor that was just advanced.
				    Reply tempReply = getCurrentReply();
				    while( (tempReply.getQuestion().getFollowupLevel() != 0) && !isLastReply() )
				    {
						currentIndex++;
				    	tempReply = getCurrentReply();
				    }
				}
			}else{		// not in AT case or test completed
				currentIndex++;
			}
		}

		return getReply(currentIndex);
	}

	/**
	 * Ratio of points to pointsMax, e.g. 18 of 20 gives 0.9; a pointsMax of 0 yields 0 instead of
	 * dividing by zero. In the "at" mode that excludes boat, pilot and hunt, a set whose code
	 * contains "+" is scored by the specific counters instead.
	 */
	public double getPercent()
	{
		if( Config.getInstance().isCountry("at") && !Config.getInstance().isTarget("boat") && !Config.getInstance().isType("pilot") && !Config.getInstance().isType("hunt")) 
		{
			// in AT check if we have a + in set. if yes return percent specific.
			if( (getSet() != null) && (getSet().getCode() != null) && (getSet().getCode().contains("+")) )
			{
				return getPercentSpecific();
			}
		} 

		double percent = 0;

		if(getPointsMax() > 0)
		{
			percent = (double)getPoints() / (double)getPointsMax();
		}

		return percent;
	}

	/**
	 * Uses the same Config condition as getPercent(), so the two never call each other in a loop:
	 * outside that mode it falls back to getPercent(), inside it divides the specific counters.
	 * The float cast makes the division fractional in float precision, e.g. 7 of 8 gives 0.875.
	 */
	public double getPercentSpecific()
	{
		if( Config.getInstance().isCountry("at") && !Config.getInstance().isTarget("boat") && !Config.getInstance().isType("pilot") && !Config.getInstance().isType("hunt")) 
		{
			double percent = 0;

			if(getPointsSpecificMax() > 0)
			{
				percent = (float)getPointsSpecific() / getPointsSpecificMax();
			}

			return percent;
		}
		else
		{
			return getPercent();
		}
	}

	/**
	 * @return number of questions
	 */
    public Integer getLength()
    {
		// Number of replies when the list is loaded; otherwise the set's points value is used, and
		// 0 when neither replies nor set is present.
		Integer length = 0;

		// Check replies first
		if(getReplies() != null)
		{
			length = getReplies().size();
		}
		else
		{
			Set set = getSet();
			if(set != null)
			{
				length = set.getPoints();
			}
		}

		return length;
    }

    /**
     * Time allowed in seconds: the set's time in minutes times 60 when positive, e.g. 45 gives
     * 2700, otherwise one minute per question from getLength(), e.g. 30 questions give 1800. Logs
     * an error and returns 0 when no set is attached.
     */
    public int getSecondsTotal()
    {
   		Set set = getSet();

		if(set == null){
			Log.e("ERROR", "getSecondsTotal set is NULL!!");
			return 0;
		}

		int seconds = getLength() * 60;						// seconds = length * 60

		if(set.getTime() > 0)
		{			
			seconds = set.getTime() * 60;		// time is given in minutes ==> * 60 to get seconds

			if( Config.getInstance().isCountry("de") )
			{
				if( !Config.getInstance().isType("hunt") )
				{
				}
			}
		}

		return seconds;
    }

    /**
     * Delegates the score to GameUploader.calculateScore() with this test.
     */
    public double score(){
    	return GameUploader.calculateScore(this);
    }

	/**
	 * Opens a timed interval; a completed test gets a null startedDate so a later stop() adds no
	 * time.
	 */
	public void start()
	{
		if (!getIsCompleted()) {
			setStartedDate(new Date());
		}else{
			setStartedDate(null);
		}
	}

	/**
	 * Adds the time since start() to seconds, truncated to whole seconds, e.g. 125400 ms adds 125,
	 * then clears startedDate so a second stop() without start() adds nothing.
	 */
	public void stop()
	{
		if (getStartedDate() != null && !getIsCompleted()) {
			long diff = new Date().getTime() - getStartedDate().getTime();

			setSeconds(getSeconds() + (int)(diff / 1000));

			setStartedDate(null);
		}
	}

	/**
	 * stop() must run before isCompleted is set, because stop() adds no time once the test is
	 * completed. For tests that are not learning tests, each reply still open is then passed to
	 * correctWithAnswers(true).
	 */
	public void complete()
	{
		stop();
		setIsCompleted(true);
		setCompletedDate(new Date());

		// complete all not completed replies
		if (!getIsLearn()) {

			List<Reply> replies = getReplies();
			for(Reply reply : replies)
			{
				if(reply != null && !reply.getIsCompleted())
				{
					reply.correctWithAnswers(true);
				}
			}
		}
	}

	/**
	 * Chooses the pass rule from Config; any branch that never sets passed to false leaves the
	 * result true. A missing set is logged and counts as failed.
	 */
	public boolean isPassed() {

		Set set = getSet();

		if(set == null){
			Log.e("ERROR", "Cannot say if test has passed, because Set is NULL!!!");
			return false;
		}

		boolean passed = true;

		int maxErrorPoints = set.getMaxErrors();

		// required percentage derived from the allowed error points of the set
		double requiredPercentage = 1 - ( (double) maxErrorPoints / (double) set.getTotalPoints() );

		// In country "ch" the percentage must reach the share of points not covered by the allowed
		// errors, e.g. 3 allowed errors of 20 total points require 1 - 3/20 = 0.85.
		if( Config.getInstance().isCountry("ch") )
		{
			passed = (getPercent() >= requiredPercentage);
		}
		else if( Config.getInstance().isCountry("at") && !Config.getInstance().isType("pilot") && !Config.getInstance().isTarget("boat") )
		{
			// In the "at" mode, hunt type fails when lost points exceed the set's allowed errors;
			// other types compare each set category's limit, a percentage such as 80, with
			// getPercent() for part code "0" and with getPercentSpecific() for other parts,
			// ignoring limits of 0 or below and stopping at the first miss.
			if (Config.getInstance().isType("hunt")) {
				if( (getPointsMax()-getPoints()>maxErrorPoints) || getReplies()==null ){
					passed = false;
				}
			}else{
				float limit = -1;

				for( SetCategory setCategory : getSet().getCategories() ){
					limit = setCategory.getLimit();

					if (Config.getInstance().getIsLogging()){
						Log.i(Test.class.getName(), "Set "+getSet().getCode()+" Part "+setCategory.getPartCode()+" Limit "+limit);
					}

					if(limit > 0){
						if(setCategory.getPartCode().equalsIgnoreCase("0")){
							if(getPercent()*100 < limit){
								passed = false;
								break;
							}
						}else{
							if(getPercentSpecific()*100 < limit){
								passed = false;
								break;
							}
						}
					}
				}
			}
		}
		else
		{
			// The remaining countries are judged only for a completed test with positive
			// pointsMax; otherwise passed stays true.
			if( getIsCompleted() && (getPointsMax() > 0) )
			{
				// Points lost, e.g. 50 possible and 44 scored give 6.
				int errorPoints = getPointsMax() - getPoints();

				if( Config.getInstance().isCountry("de") && !Config.getInstance().isTarget("std") && !Config.getInstance().isTarget("electromind") )		// DE except std and electromind
				{
					if( Config.getInstance().isType("hunt") )
					{
					    if( errorPoints > maxErrorPoints || getReplies()==null ){
					      passed = false;
					    }
					}
				    else if( Config.getInstance().isType("coast")|| Config.getInstance().isType("coast")){
					    maxErrorPoints = getSet().getMaxErrors()/10;	// as for radio and in rating(), a tenth of the max errors
					    if( errorPoints > maxErrorPoints || getReplies()==null ){
					      passed = false;
					    }
				    }
				    else if( Config.getInstance().isType("radio")|| Config.getInstance().isType("coast")){	// only a tenth of the max errors is allowed
				      // Example: 40 allowed errors become 4; integer division turns 9 into 0.
				      maxErrorPoints = getSet().getMaxErrors()/10;
				      if( errorPoints > maxErrorPoints || getReplies()==null ){
				         passed = false;
				       }
				    }
				    else if( Config.getInstance().isType("staat")){
				      if( errorPoints > maxErrorPoints || getReplies()==null ){
				         passed = false;
				       }
				    }
				    else		// passed if error points are within the limit and at most one 5-point question is wrong
				    {
				      if( errorPoints >maxErrorPoints || getReplies()==null ){
				    	 Log.d("COUNTRY_CH", "passed1: "+false);
				         passed = false;
				      }else if(!Config.getInstance().isTarget("boat")){
				        // A count of wrong 5-point questions reaching maxfiverrors + 1, i.e. 2,
				        // fails the test and ends the loop early.
				        int maxfiverrors = 1;
				        int fiverrors = 0;
				        for (Reply r : getReplies())
				        {
				        	if(!r.getIsCorrect() && (r.getQuestion().getPointsPossible()==5))
							{
								fiverrors++;
								if( fiverrors>=(maxfiverrors+1) ){
									Log.d("COUNTRY_CH", "passed2: "+false);

									passed = false;
									break;
								}
							}
						}
				      }
				      
				    }

				}else{
					// Check if test is passed by checking against maxErrorPoints
					passed = isPassed(set, errorPoints, getLength());
				}
			}
		}

		Log.e("COUNTRY_CH", "passed: "+passed+" requiredPercentage: "+requiredPercentage+" test percentage: "+getPercent()+" pointsMax: "+pointsMax+" points: "+points);

		return passed;
	}

	/**
	 * Scales the allowed errors to the test length when it differs from the set's points, e.g. 10
	 * allowed over 100 points and a 50-point test give 10*50/100 = 5, so 6 error points fail.
	 * Integer division rounds down, and a set with 0 points keeps the unscaled limit.
	 */
	private boolean isPassed(Set _set, int _errorPoints, int _pointsInTest)
	{
		// maxErrorPoints -> if the test does not contain all points from set, this number has to be recalculated
		int maxErrorPoints = _set.getMaxErrors();
		
		// recalculate maxErrorPoints if the test contains fewer points than the set
		int maxPoints = _set.getPoints();
		if(_pointsInTest!=maxPoints && maxPoints != 0){
			maxErrorPoints = (maxErrorPoints*_pointsInTest)/maxPoints;
		}

		boolean passed = true;

		// Check if test is passed by checking against maxErrorPoints
		if( _errorPoints > maxErrorPoints )
		{
			passed = false;
		}

		Log.d("COUNTRY_CH", "isPassed: "+passed+" maxErrorPoints: "+maxErrorPoints+" maxPoints: "+maxPoints+" pointsInTest: "+_pointsInTest+" errorPoints: "+_errorPoints+" getPercent: "+getPercent()+" points: "+points);		

		return passed;
	}

	/**
	 * Grades a completed test from RATING_BAD to RATING_GOOD; an uncompleted test stays
	 * RATING_NONE. Countries "ch", "nz" (non-car) and the "at" mode use percentage bands, all
	 * others use error points.
	 */
	public int rating()
	{
		int rating = RATING_NONE;

		if(isCompleted)
		{
			if( Config.getInstance().isCountry("ch") )
			{
				if( Config.getInstance().isType("pilot") )
				{
					// Example: 70% gives RATING_ADEQUATE, 44% gives RATING_BAD.
					double percent = getPercent()*100;
					if( percent >= 85 ) rating = RATING_GOOD;
					else if( percent >= 60 ) rating = RATING_ADEQUATE;
					else if( percent >= 45 ) rating = RATING_INADEQUATE;
					else rating = RATING_BAD; 
				}
				else if( Config.getInstance().isTarget("electromind") ){
					
					double percent = getPercent()*100;
					if( percent >= 90 ) rating = RATING_GOOD;
					else if( percent >= 80 ) rating = RATING_ADEQUATE;
					else if( percent >= 75 ) rating = RATING_INADEQUATE;
					else rating = RATING_BAD; 

				}
				else{

					double percent = getPercent()*100;
					if( percent >= 95 ) rating = RATING_GOOD;
					else if( percent >= 90 ) rating = RATING_ADEQUATE;
					else if( percent >= 75 ) rating = RATING_INADEQUATE;
					else rating = RATING_BAD; 					
				}
			}
			else if( Config.getInstance().isCountry("nz") && !Config.getInstance().isType("car") )
			{
				// Example: 96% falls in the 95 band and gives RATING_ADEQUATE.
				double percent = getPercent()*100;
				if( percent >= 99 ) rating = RATING_GOOD;
				else if( percent >= 95 ) rating = RATING_ADEQUATE;
				else if( percent >= 80 ) rating = RATING_INADEQUATE;
				else rating = RATING_BAD; 
			}
			else if( Config.getInstance().isCountry("at") && !Config.getInstance().isType("pilot") && !Config.getInstance().isTarget("boat") && !Config.getInstance().isType("hunt") )
			{
				double percent = getPercent()*100;
				double percentSpecific = getPercentSpecific()*100;
				// Both percentages must reach a band, so 97% overall with 85% specific gives
				// RATING_ADEQUATE.
				if( (percent >= 95) && (percentSpecific >= 95) ) rating = RATING_GOOD;
				else if( (percent >= 80) && (percentSpecific >= 80) ) rating = RATING_ADEQUATE;
				else if( (percent >= 65) && (percentSpecific >= 65) ) rating = RATING_INADEQUATE;
				else rating = RATING_BAD; 	
			}
			else{

				// The defaults of 1 apply when no set is attached; isPassed() is then false, so
				// the result is RATING_INADEQUATE below 2 error points and RATING_BAD otherwise.
				int errorPoints = getPointsMax() - getPoints();
				int maxErrorPoints = 1; 
				int maxPoints = 1; 

				if(getSet() != null){
					maxErrorPoints = getSet().getMaxErrors();
					maxPoints = getSet().getPoints();
				}

				// Outside "de" the limit is scaled to the test length as in the private
				// isPassed(); in "de" only radio and coast change it, to a tenth of the set's max
				// errors.
				if( ! Config.getInstance().isCountry("de") ){
					
					// test not fully done -> smaller value for maxErrorPoints
					if( getLength() != maxPoints && maxPoints>0 ){
						maxErrorPoints = (maxErrorPoints*getLength())/maxPoints;	
					}
				}else{
					if( (getSet() != null) && (Config.getInstance().isType("radio") || Config.getInstance().isType("coast")) ){	// only a tenth of the max errors is allowed
					  	maxErrorPoints = getSet().getMaxErrors()/10;
					 }
				}

				boolean passed = isPassed();

				Log.e("DEBUG", "TEST: isPassed: "+passed+" maxErrorPoints: "+maxErrorPoints+" errorPoints:"+errorPoints);


				// Example with a limit of 10: a passed test with 4 error points is GOOD (at most
				// 10/2 = 5), with 8 ADEQUATE; 15 error points are below 20 and give INADEQUATE, 20
				// or more BAD. Passing comes from isPassed(), whose limit can differ from the one
				// computed here.
				if( passed && (errorPoints <= maxErrorPoints/2 ) ) rating = RATING_GOOD;
				else if( passed && (errorPoints <= maxErrorPoints) ) rating = RATING_ADEQUATE;
				else if( errorPoints < maxErrorPoints*2 ) rating = RATING_INADEQUATE;
				else rating = RATING_BAD;
			}
		}

		return rating;
	}

	/**
	 * Formats createdDate in the default locale's short date and time style, and falls back to
	 * code when no date is set.
	 */
	public String getName()
	{
		if(getCreatedDate() != null)
		{
			return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(getCreatedDate());
		}
		else
		{
			return getCode();
		}
	}

	@Override
	public String toString()
	{
		return code;
	}

	/**
	 * Background colour for a completed test chosen by rating(); an uncompleted test stays
	 * transparent.
	 */
	public int color()
	{
		int resource = R.color.transparent;
		
		if(isCompleted)
		{
			int rating = rating();
			if( rating == RATING_GOOD )
			{
				resource = R.color.background_green_dark;
			}
			else if( rating == RATING_ADEQUATE )
			{
				resource = R.color.background_green;
			}
			else if( rating == RATING_INADEQUATE )
			{
				resource = R.color.background_orange;
			}
			else if( rating == RATING_BAD )
			{
				resource = R.color.background_red;					
			}
			else
			{
				resource = R.color.background_blue;		
			}
		}
		else
		{
			resource = R.color.transparent;
		}

		return resource;
	}

	/**
	 * Icon for the result; an uncompleted test, or a rating matching none of the four, keeps the
	 * pause icon.
	 */
	public int getTestResultIcon(){

		int drawableIconId=R.drawable.ic_test_pause;

		if(isCompleted){

		    int rating = rating();
		    if(rating==Test.RATING_GOOD){
		    	drawableIconId = R.drawable.ic_test_okey_dark;
		    }
		    else if(rating==Test.RATING_ADEQUATE){
		    	drawableIconId = R.drawable.ic_test_okey;
		    }
		    else if(rating==Test.RATING_INADEQUATE){
		    	drawableIconId = R.drawable.ic_test_fail_orange;
		    }
		    else if(rating==Test.RATING_BAD){
		    	drawableIconId = R.drawable.ic_test_fail;
		    }

		}else{
		    if(getId()==0){
		    }
		}

		return drawableIconId;
	}

	/**
	 * Unlike color(), does not check isCompleted: an uncompleted test rates RATING_NONE and falls
	 * through to red.
	 */
	public int getProgressBarDraweable(){

		if(rating()==Test.RATING_GOOD){
			return R.color.background_green_dark;
		}
		else if(rating()==Test.RATING_ADEQUATE){
			return R.color.background_green;
		}
		else if(rating()==Test.RATING_INADEQUATE){
			return R.color.background_orange;
		}
		else{
			return R.color.background_red;
		}
	}

	/**
	 * Same rating mapping as getProgressBarDraweable(), returning a localized string from context;
	 * RATING_NONE falls through to the last string.
	 */
	public String getResultText(Context context){


		if(rating()==Test.RATING_GOOD){
			return context.getString(R.string.result_aced);
		}
		else if(rating()==Test.RATING_ADEQUATE){
			return context.getString(R.string.result_passed);
		}
		else if(rating()==Test.RATING_INADEQUATE){
			return context.getString(R.string.result_failed);
		}
		else{
			return context.getString(R.string.result_tanked);
		}
	}

	/**
	 * Creates and persists a new test inside one database transaction, so the create and the
	 * following update take effect together or not at all. The question count is read before the
	 * transaction starts, and failures surface to the caller as SQLException.
	 */
	public static Test createNewTest(final Activity activity, final DatabaseHelper _databaseHelper, final boolean _demoMode) throws SQLException
	{	        	
		int lengthFinal = _databaseHelper.getSetDao().queryForCode("").getCountQuestions();
		TransactionManager transactionManager = new TransactionManager(_databaseHelper.getConnectionSource());
		return transactionManager.callInTransaction(new Callable<Test>()
		{

			@Override
			public Test call() throws Exception
			{
        		// lengthFinal is captured by the anonymous Callable, which Java allows only
        		// because it is effectively final.
        		Test test = _databaseHelper.getTestDao(true).create(false,null,lengthFinal,-1,_databaseHelper.getCategoryDao().getAll(),_demoMode);
				_databaseHelper.getTestDao(true).update(test);

				return test;
			}
		});
	}

}

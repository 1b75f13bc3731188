/*
 * Loads and saves Reply rows together with their question and ReplyAnswer rows, on top of
 * ORMLite's BaseDaoImpl. The question and answer DAOs must be injected through their setters
 * before queryForId, refresh or update run, because refreshDeep and update call them. The
 * ReplyAnswer DAO is created in the constructor. queryForId and refresh both go through
 * refreshDeep, which loads stored answers or builds new ones via Reply.populateAnswers.
 */
package ch.swift.engine.model;

import android.util.Log;

import ch.swift.engine.utility.Config;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class ReplyDaoImpl extends BaseDaoImpl<Reply, Integer> implements ReplyDao {

    private QuestionDao _questionDao;
    private AnswerDao _answerDao;
    private Dao<ReplyAnswer, Integer> _replyAnswerDao;


    public ReplyDaoImpl(ConnectionSource cs) throws SQLException {
        super(cs, Reply.class);
        Config config = Config.getInstance();
        if (config.getIsLogging()) {
            Log.i(ReplyDaoImpl.class.getName(), "Reply Dao Constructor");
        }

        // Created from the same connection source, so ReplyAnswer rows live in the same database
        // as the replies.
        _replyAnswerDao = DaoManager.createDao(cs, ReplyAnswer.class);
    }

    @Override
    public void setQuestionDao(QuestionDao questionDao) {
        _questionDao = questionDao;
    }

    @Override
    public void setAnswerDao(AnswerDao answerDao) {
        _answerDao = answerDao;
    }

    @Override
    public Reply queryForId(Integer id) throws SQLException {
        Config config = Config.getInstance();
        if (config.getIsLogging()) {
            Log.i(ReplyDaoImpl.class.getName(), "Query for id reply = " + id.toString());
        }

        // A missing id yields null, which is returned without deep loading.
        Reply reply = super.queryForId(id);

        if (reply != null) refreshDeep(reply);

        return reply;
    }

    @Override
    public int refresh(Reply reply) throws SQLException {
        Config config = Config.getInstance();
        if (config.getIsLogging()) {
            Log.i(ReplyDaoImpl.class.getName(), "Refresh reply = " + reply.getId().toString());
        }
        int result = super.refresh(reply);
        refreshDeep(reply);
        return result;
    }

    @Override
    public void refreshDeep(Reply reply) throws SQLException {
        if (reply.getQuestion() != null) {
            _questionDao.refresh(reply.getQuestion());
        }

        if (reply.getAnswers() == null || reply.getAnswers().size() == 0) {
            QueryBuilder<ReplyAnswer, Integer> qb = _replyAnswerDao.queryBuilder();
            Where<ReplyAnswer, Integer> where = qb.where();
            where.eq(ReplyAnswer.REPLY_FIELD, reply.getId());
            // Rows are ordered by sort, then code, in SQL, and sorted again in memory with the
            // case-insensitive comparator.
            qb.orderBy(ReplyAnswer.SORT_FIELD, true).orderBy(ReplyAnswer.CODE_FIELD, true);
            PreparedQuery<ReplyAnswer> pq = qb.prepare();
            List<ReplyAnswer> ras = _replyAnswerDao.query(pq);
            if (ras != null) {
                Collections.sort(ras, new ReplyAnswer());
            }
            reply.setAnswers(ras);

            // A reply with no stored answers gets fresh ones from its question; these reach the
            // database only through update.
            if (ras == null || ras.size() == 0) {
                reply.populateAnswers();
            }

            // Each answer gets a back-reference to this reply object, and its Answer is refreshed
            // so that scoring can read the answer's number and correct flag.
            for (ReplyAnswer ra : reply.getAnswers()) {
                ra.setReply(reply);
                _replyAnswerDao.refresh(ra);
                _answerDao.refresh(ra.getAnswer());
            }


        }
    }

    @Override
    public int update(Reply reply) throws SQLException {

        Config config = Config.getInstance();
        if (config.getIsLogging()) {
            if (reply != null) {
                if (reply.getId() != null) {
                    Log.i(ReplyDaoImpl.class.getName(), "Update reply = " + reply.getId().toString());
                }
            }
        }

        // The returned count covers the reply row only; the question and answer writes below are
        // not included.
        int result = super.update(reply);

        if (reply.getQuestion() != null) {
            _questionDao.update(reply.getQuestion());
        }

        if (reply.getAnswers() != null) {
            for (ReplyAnswer ra : reply.getAnswers()) {
                // Answers without an id are inserted first, then updated like the rest.
                if (ra.getId() == null) {
                    _replyAnswerDao.create(ra);
                }
                _replyAnswerDao.update(ra);
            }
        }
        return result;
    }

    @Override
    public boolean updateWithArray(String[] values, String[] columns) {
        return false;
    }

    @Override
    public int getNumberOfCorrectAnswers() throws SQLException {
        Config config = Config.getInstance();
        if (config.getIsLogging()) {
            Log.i(PersonDaoImpl.class.getName(), "getNumberOfCorrectAnswers");
        }

        // Counts every reply in the table whose correct flag is set, across all tests and persons,
        // cast from long to int.
        QueryBuilder<Reply, Integer> replyQb = this.queryBuilder();
        Where<Reply, Integer> where = replyQb.where();
        where.eq(Reply.ISCORRECT_FIELD, true);

        return (int) replyQb.countOf();
    }

    @Override
    public int getNumberOfWrongAnswers() throws SQLException {
        Config config = Config.getInstance();
        if (config.getIsLogging()) {
            Log.i(PersonDaoImpl.class.getName(), "getNumberOfWrongAnswers");
        }

        // A wrong reply is one that is completed and not correct, so replies never scored are left
        // out.
        QueryBuilder<Reply, Integer> replyQb = this.queryBuilder();
        Where<Reply, Integer> where = replyQb.where();
        where.eq(Reply.ISCORRECT_FIELD, false).and().eq(Reply.ISCOMPLETED_FIELD, true);

        return (int) replyQb.countOf();
    }

}

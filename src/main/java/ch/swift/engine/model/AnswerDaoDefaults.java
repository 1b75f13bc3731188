/*
 * Lets callers holding only untyped values reach AnswerDao's typed queryForId, refresh and update;
 * each result is returned as the DAO gives it.
 */
package ch.swift.engine.model;

import java.sql.SQLException;

/**
 * Static bridges that cast Object arguments to the typed AnswerDao methods. An argument of the
 * wrong type throws ClassCastException.
 */
public final class AnswerDaoDefaults {
    public static Object queryForId(AnswerDao dao, Object id) throws SQLException {
        // A null id passes the cast and reaches queryForId as null.
        return dao.queryForId((Integer) id);
    }

    public static int refresh(AnswerDao dao, Object answer) throws SQLException {
        return dao.refresh((Answer) answer);
    }

    public static int update(AnswerDao dao, Object answer) throws SQLException {
        return dao.update((Answer) answer);
    }
}

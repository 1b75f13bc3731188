/*
 * Bridges from untyped values to ReplyDao's typed queryForId, refresh and update, handing back the
 * DAO's result as is.
 */
package ch.swift.engine.model;

import java.sql.SQLException;

/**
 * Forwards untyped Dao calls to the typed overloads. A wrong argument type throws
 * ClassCastException.
 */
public final class ReplyDaoDefaults {
    public static Object queryForId(ReplyDao dao, Object id) throws SQLException {
        // A null id passes the cast unchanged.
        return dao.queryForId((Integer) id);
    }

    public static int refresh(ReplyDao dao, Object reply) throws SQLException {
        return dao.refresh((Reply) reply);
    }

    public static int update(ReplyDao dao, Object reply) throws SQLException {
        return dao.update((Reply) reply);
    }
}

/*
 * Static helpers pass loosely typed queryForId, refresh and update calls on to the typed TestDao
 * methods by casting the argument.
 */
package ch.swift.engine.model;

import java.sql.SQLException;

public final class TestDaoDefaults {
    public static Object queryForId(TestDao self, Object id) throws SQLException {
        // An id that is not an Integer throws ClassCastException here, before any query runs.
        return self.queryForId((Integer) id);
    }

    public static int refresh(TestDao self, Object t) throws SQLException {
        return self.refresh((Test) t);
    }

    public static int update(TestDao self, Object s) throws SQLException {
        return self.update((Test) s);
    }
}

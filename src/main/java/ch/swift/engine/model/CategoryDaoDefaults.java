package ch.swift.engine.model;

import java.sql.SQLException;

/**
 * Default implementations for the generic {@see CategoryDao} methods,
 * forwarding to the typed ones.
 */
public final class CategoryDaoDefaults {

    /**
     * Query the {@link Category} table for an instance with the given
     * {@param id}.
     * 
     * @param categoryDao
     *            The {@link CategoryDao} instance
     * @param id
     * @return
     * @throws SQLException
     */
    public static Object queryForId(final CategoryDao categoryDao, final Object id)
            throws SQLException {
        // Casting the untyped id means a non-Integer throws ClassCastException before the query
        // runs.
        return categoryDao.queryForId((Integer) id);
    }

    /**
     * Refresh the given category from the database
     * 
     * @param categoryDao
     *            The {@link CategoryDao} instance
     * @param data
     * @throws SQLException
     */
    public static int refresh(final CategoryDao categoryDao, final Object data)
            throws SQLException {
        // A non-Category argument throws ClassCastException before the DAO is reached.
        return categoryDao.refresh((Category) data);
    }

    /**
     * 
     * @param categoryDao
     *            The {@link CategoryDao} instance
     * @param data
     * @return
     * @throws SQLException
     */
    public static int update(final CategoryDao categoryDao, final Object data)
            throws SQLException {
        // Same cast rule as refresh; the returned int comes straight from the typed update.
        return categoryDao.update((Category) data);
    }
}

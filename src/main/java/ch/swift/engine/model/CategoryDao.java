package ch.swift.engine.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * This interface helps as data access object layer for the {@see Category} POJO
 * class.
 */
public interface CategoryDao extends Dao<Category, Integer>, ADao {
    /**
     * Set the current {@code Context} to the data access object.
     * 
     * @param pContext
     *            The current context from the app.
     */
    public abstract void setContext(final Context pContext);

    /**
     * Set the current {@code SetDao} to the data access object.
     * 
     * @param pSetDao
     *            The current SetDao reference.
     */
    public abstract void setSetDao(final SetDao pSetDao);

    /**
     * Query the {@link Category} table for an instance with the specific
     * {@param categoryCode}.
     * 
     * @param categoryCode
     *            the {@link Category#code} to find
     * @return {@link Category} found
     * @throws SQLException
     *             on SQL error
     */
    public abstract Category queryForCode(final String categoryCode) throws SQLException;

    /**
     * Query the {@link Category} table for an instance with the given
     * {@param setId}.
     * 
     * @param setId
     *            The category to find
     * @return {@link List<Category>} of the found elements
     * @throws SQLException
     *             on SQL error
     */
    public abstract List<Category> queryAllForSetCode(final int setId)
            throws SQLException;

    /**
     * @inheritDoc
     */
    public abstract int refresh(final Category category) throws SQLException;

    /**
     * @inheritDoc
     */
    public abstract int update(final Category category) throws SQLException;

    /**
     * Returns all categories of the database
     * @return category list
     */
    List<Category> getAll();

	/**
	 * @param values
	 */
	void updateWithArray(String[] values);

	@Override
	boolean updateWithArray(String[] values, String[] columns);
	
	/**
	 * Query the {@link Category} table for an instance with the given
	 * {@param id}.
	 * 
	 * @param id
	 * @return
	 * @throws SQLException
	 */
	public abstract Category queryForId(final Integer id)
			throws SQLException;
	
	/**
	 * Refresh the given category with the {@link CategoryLanguage} instances from the database
	 * @param cat
	 * @throws SQLException
	 */
	public void refreshLanguages(final Category cat)
			throws SQLException;

	
}

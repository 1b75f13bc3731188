/*
 * Contract for importing one row of values labelled by column names.
 */
package ch.swift.engine.model;

public interface ADao {
	boolean updateWithArray(String[] values, String[] column);
}

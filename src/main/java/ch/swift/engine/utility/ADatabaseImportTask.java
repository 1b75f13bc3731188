/*
 * Base class for database imports that run as an AsyncTask; subclasses report progress with a
 * type, a percent, a maximum and a completed count.
 */
package ch.swift.engine.utility;

import android.os.AsyncTask;

public abstract class ADatabaseImportTask extends AsyncTask<Integer, Integer, Void> {
	public abstract void publishProgress(String type, int percent, int max, int completed);
}

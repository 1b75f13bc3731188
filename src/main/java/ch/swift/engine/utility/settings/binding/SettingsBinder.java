/*
 * Binds one typed value to a key in the default SharedPreferences and keeps the observable and the
 * stored entry in step. A static init call captures the preferences. Each constructor then copies
 * that reference, picks a loader by the declared type, writes the stored-or-initial value back
 * under the key and loads it into the observable. Later sets go through doSetValue, which stores
 * the value before handing it to the parent class.
 */
package ch.swift.engine.utility.settings.binding;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Collection;

public class SettingsBinder<TEMPLATE> extends Observable<TEMPLATE> {

	private TEMPLATE mInitial;
	private String mPropertyKeyValue;
	/**
	 * Shared by every binder; init must run before any binder is constructed, because the
	 * constructor copies this reference and the loaders read from it.
	 */
	private static SharedPreferences SETTINGS = null;
	private SharedPreferences contextPreferences;
	public static void init(Context context)
	{
		SETTINGS = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public SettingsBinder(String propertyKeyValue, TEMPLATE initialValue,
			Class<TEMPLATE> type) {
		super(type);
		contextPreferences = SETTINGS;
		mInitial = initialValue;
		mPropertyKeyValue = propertyKeyValue;

		// Only String, Integer, Float, Long and Boolean are loaded; for any other type the error
		// is logged and no load happens.
		if (getType().equals(String.class)) {
			loadValueString();
		} else if (getType().equals(Integer.class)) {
			loadValueInteger();
		} else if (getType().equals(Float.class)) {
			loadValueFloat();
		} else if (getType().equals(Long.class)) {
			loadValueLong();
		} else if (getType().equals(Boolean.class)) {
			loadValueBoolean();
		} else {
			Log.e("DEBUG", "Unknown SettingsBinder Type");
		}
	}

	@SuppressWarnings("unchecked")
	private void loadValueString() {
		// Writes back the stored value, or the initial one when the key is absent, so the key
		// exists in the preferences once construction is done.
		contextPreferences.edit().putString(mPropertyKeyValue,
				contextPreferences.getString(mPropertyKeyValue,
						(String) mInitial)).commit();
		this.setWithoutNotify((TEMPLATE) contextPreferences.getString(
				mPropertyKeyValue, (String) mInitial));
	}

	@SuppressWarnings("unchecked")
	private void loadValueBoolean() {
		contextPreferences.edit().putBoolean(mPropertyKeyValue,
				contextPreferences.getBoolean(mPropertyKeyValue,
						(Boolean) mInitial)).commit();
		this.setWithoutNotify((TEMPLATE) (Boolean) contextPreferences
				.getBoolean(mPropertyKeyValue, (Boolean) mInitial));
	}

	@SuppressWarnings("unchecked")
	private void loadValueLong() {
		contextPreferences.edit().putLong(mPropertyKeyValue,
				contextPreferences.getLong(mPropertyKeyValue, (Long) mInitial))
				.commit();
		this.setWithoutNotify((TEMPLATE) (Long) contextPreferences.getLong(
				mPropertyKeyValue, (Long) mInitial));
	}

	@SuppressWarnings("unchecked")
	private void loadValueInteger() {
		contextPreferences.edit().putInt(mPropertyKeyValue,
				contextPreferences.getInt(mPropertyKeyValue,
						(Integer) mInitial)).commit();
		this.setWithoutNotify((TEMPLATE) (Integer) contextPreferences.getInt(
				mPropertyKeyValue, (Integer) mInitial));
	}

	@SuppressWarnings("unchecked")
	private void loadValueFloat() {
		contextPreferences.edit().putFloat(mPropertyKeyValue,
				contextPreferences.getFloat(mPropertyKeyValue, (Float) mInitial))
				.commit();
		this.setWithoutNotify((TEMPLATE) (Float) contextPreferences.getFloat(
				mPropertyKeyValue, (Float) mInitial));
	}

	@Override
	protected void doSetValue(TEMPLATE value, Collection<Object> src) {

		// A null value falls back to the initial value, which is then both stored and passed on.
		if (value == null) {
			value = mInitial;
		}
		// Branches on the runtime class of the value, not on getType; a value of any other class
		// is not stored but still reaches the parent.
		if (value instanceof String) {
			contextPreferences.edit()
					.putString(mPropertyKeyValue, (String) value).commit();
		} else if (value instanceof Integer) {
			contextPreferences.edit().putInt(mPropertyKeyValue, (Integer) value)
					.commit();
		} else if (value instanceof Float) {
			contextPreferences.edit()
					.putFloat(mPropertyKeyValue, (Float) value).commit();
		} else if (value instanceof Long) {
			contextPreferences.edit().putLong(mPropertyKeyValue, (Long) value)
					.commit();
		} else if (value instanceof Boolean) {
			contextPreferences.edit()
					.putBoolean(mPropertyKeyValue, (Boolean) value).commit();
		}
		super.doSetValue(value, src);
	}
}

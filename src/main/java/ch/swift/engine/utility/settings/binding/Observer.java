/*
 * Callback that receives the changed observable and the collection of change sources.
 */
package ch.swift.engine.utility.settings.binding;

import java.util.Collection;

public interface Observer {
	public void onPropertyChanged(IObservable<?> property,Collection<Object> src);
}

/*
 * Defines a strategy that gives back an ObjectInstantiator able to create instances of the given
 * class.
 */
package org.objenesis.strategy;

import org.objenesis.instantiator.ObjectInstantiator;

public interface InstantiatorStrategy {

	<T> ObjectInstantiator<T> newInstantiatorOf(Class<T> type);
	
}

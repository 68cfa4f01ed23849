package org.objenesis.b;

import org.objenesis.a.ObjectInstantiator;

/**
 * Hands out an instantiator for a given class, letting the strategy choose how instances get made.
 */
public interface InstantiatorStrategy {

	<T> ObjectInstantiator<T> newInstantiatorOf(Class<T> type);
	
}

/*
 * Defines an object that produces a new instance of T each time it is called.
 */
package org.objenesis.instantiator;

public interface ObjectInstantiator<T> {
	
	T newInstance();

}

package com.veldetix.sdk.util.converter;

/**
 * Converts a value of one type into another; each subclass offers its own static entry point.
 */
public abstract class AFConverter<From, To> {
	/**
	 * Protected, so it is callable only from subclasses and from this package.
	 */
	protected abstract To convertImpl(From from);
}

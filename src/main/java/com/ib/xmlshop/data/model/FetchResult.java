/*
 * Carries a fetch's outcome: flags, raw body, message and typed result.
 */
package com.ib.xmlshop.data.model;

public class FetchResult<T> {

	public boolean success = false;
	public String body = "";
	public String message = "";
	public T result;
	public int hashCode;
	public boolean showError = false;
	public boolean remote = false;

	@Override
	public String toString () {
		return "success: " + success + " remote " + remote;
	}

	@Override
	public boolean equals (Object obj) {
		if (!(obj instanceof FetchResult))
		{
			return false;
		}

		// Equality and hashing use only the caller-set hashCode field, so two results with equal
		// hashCode (default 0) are equal whatever their content.
		return this.hashCode == ((FetchResult<T>) obj).hashCode;
	}

	@Override
	public int hashCode () {
		return this.hashCode;
	}
}

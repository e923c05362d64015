// Stand-in for the Twitter kit's result: carries the data a successful request produced.
package com.twitter.sdk.android.core;

public class Result<T> {

	public final T data;

	public Result(T data) {
		this.data = data;
	}
}

/*
 * Generic callback that receives a result together with one extra argument.
 */
package kr.rendavex.shopping;

public interface Callback<T, V> {
	public void onResult(T result, V arg);
}

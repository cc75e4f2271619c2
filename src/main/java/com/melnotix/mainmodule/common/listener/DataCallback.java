/*
 * Receives one request's outcome: a status code, the parsed object and the raw JSON text.
 */
package com.melnotix.mainmodule.common.listener;

public interface DataCallback<T> {

	public void processData(int returnStatus, T object, String json);

}

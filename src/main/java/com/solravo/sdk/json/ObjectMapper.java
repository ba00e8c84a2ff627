/*
 * Contract for turning JSON text into an object and back.
 */
package com.solravo.sdk.json;

public interface ObjectMapper {
	
	Object getObject(String json);
	
	String toJson(Object obj);
	
}

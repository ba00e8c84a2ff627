/*
 * Converts between a JSON object string and a HashMap of its top-level keys. Nested objects and
 * arrays stay as org.json values, and invalid JSON or a non-Map argument yields null.
 */
package com.solravo.sdk.json;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MapMapper implements ObjectMapper {

	@SuppressWarnings("unchecked")
	public Object getObject(String json) {
		if(json == null)
			return null;
		Map map;
		try {
			map = new HashMap();
			JSONObject o = new JSONObject(json);
			Iterator<String> keyIterator = o.keys();
			while(keyIterator.hasNext()){
				String key = keyIterator.next();
				map.put(key, o.opt(key));
			}
			return map;
		} catch (Exception e) {
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	public String toJson(Object obj) {
		if(obj == null)
			return null;
		if(obj instanceof Map){
			try {
				Map map = (Map)obj;
				JSONObject o = new JSONObject();
				for(Object key : map.keySet()){
					// Keys become strings through String.valueOf, so a key of 1 is written as "1".
					o.put(String.valueOf(key), map.get(key));
				}
				return o.toString();
			} catch (Exception e) {
			}
		}
		return null;
	}
}

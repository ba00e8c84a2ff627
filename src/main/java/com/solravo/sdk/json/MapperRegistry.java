/*
 * Shared map from class to ObjectMapper. A registered mapper wins; otherwise one is created on
 * first request, MapMapper for Map types and ReflectMapper for all others, and cached for later
 * calls.
 */
package com.solravo.sdk.json;

import java.util.HashMap;
import java.util.Map;

public class MapperRegistry {
	private static final MapperRegistry INSTANCE = new MapperRegistry();
	@SuppressWarnings("rawtypes")
	private Map<Class, ObjectMapper> mappers;

	public static MapperRegistry getInstance() {
		return INSTANCE;
	}

	@SuppressWarnings("rawtypes")
	private MapperRegistry() {
		mappers = new HashMap<Class, ObjectMapper>();
	}

	@SuppressWarnings("unchecked")
	public void register(Class objectClass, ObjectMapper mapper) {
		// Replaces any mapper already registered or cached for the class.
		mappers.put(objectClass, mapper);
	}

	@SuppressWarnings("unchecked")
	public ObjectMapper getMapper(Class objClass) {
		ObjectMapper om = mappers.get(objClass);
		if (om == null) {
			if (Map.class.isAssignableFrom(objClass)) {
				om = new MapMapper();
			} else {
				om = new ReflectMapper(objClass);
			}

			mappers.put(objClass, om);
		}
		return om;
	}

}

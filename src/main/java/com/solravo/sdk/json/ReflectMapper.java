/*
 * Maps JSON to and from beans through fields annotated with JsonField, keyed by the annotation's
 * value. The constructor collects those fields once. getObject creates the bean with its no-arg
 * constructor and fills String, boolean, int, double, long and List fields. It sends list elements
 * that are JSON objects through MapperRegistry. toJson writes each mapped field's current value.
 * Any failure returns null.
 */
package com.solravo.sdk.json;

import com.solravo.sdk.json.annotation.JsonField;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReflectMapper implements ObjectMapper {

	private Map<String, Field> fieldMap;
	private Class beanClass;

	protected ReflectMapper(Class beanClass) {
		this.beanClass = beanClass;
		fieldMap = new HashMap<String, Field>();
		Class c = beanClass;		
		// Walks up to Object so inherited fields are included. Superclasses are visited later, so
		// if a subclass and superclass share a JSON name, the superclass field wins.
		while (!c.equals(Object.class)) {
			Field[] fields = c.getDeclaredFields();
			for(Field f : fields){
				JsonField jsonField = f.getAnnotation(JsonField.class);
				if(jsonField != null){
					fieldMap.put(jsonField.value(), f);
				}
			}
			c = c.getSuperclass();
		}
	}

	public Object getObject(String json) {
		if(json == null)
			return null;
		try {
			// Needs an accessible no-arg constructor. Any exception, including malformed JSON,
			// makes getObject return null.
			Object bean = beanClass.newInstance();
			JSONObject obj = new JSONObject(json);
			for(String fieldName : fieldMap.keySet()){
				Field f = fieldMap.get(fieldName);
				f.setAccessible(true);
				if(f.getType() == String.class){
					// Missing keys get defaults: "" for String, false for booleans and 0 for
					// numbers.
					f.set(bean, obj.optString(fieldName, ""));
				} else if(f.getType() == boolean.class || f.getType() == Boolean.class){
					f.set(bean, obj.optBoolean(fieldName, false));
				} else if(f.getType() == int.class || f.getType() == Integer.class){
					f.set(bean, obj.optInt(fieldName, 0));
				} else if(f.getType() == double.class || f.getType() == Double.class){
					f.set(bean, obj.optDouble(fieldName, 0));
				} else if(f.getType() == long.class || f.getType() == Long.class){
					f.set(bean, obj.optLong(fieldName, 0));	
				}else if(List.class.isAssignableFrom(f.getType())){
					JSONArray ar = obj.optJSONArray(fieldName);
					if(ar != null){
						// A field declared as raw List makes this cast throw, so getObject returns
						// null.
						ParameterizedType pt = (ParameterizedType)f.getGenericType();
						Class clz = (Class)pt.getActualTypeArguments()[0];
						ObjectMapper mapper = MapperRegistry.getInstance().getMapper(clz);
						List list = new ArrayList();
						for(int i = 0; i < ar.length(); i++){
							Object o = ar.get(i);
							if(o instanceof JSONObject){
								list.add(mapper.getObject(o.toString()));
							} else {
								list.add(o);
							}
						}
						f.set(bean, list);
					}
				}

			}
			return bean;
		} catch (Exception e) {
		}
		return null;
	}

	public String toJson(Object obj) {
		if(obj == null)
			return null;
		try {
			JSONObject o = new JSONObject();
			for(String fieldName : fieldMap.keySet()){
				Field f = fieldMap.get(fieldName);
				f.setAccessible(true);
				// In org.json, putting a null value removes the key, so null fields are left out
				// of the output.
				o.put(fieldName, f.get(obj));
			}
			return o.toString();
		} catch (Exception e) {			
		}
		return null;
	}
}

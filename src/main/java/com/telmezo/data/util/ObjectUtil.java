package com.telmezo.data.util;

import java.util.HashMap;

public class ObjectUtil {
	/**
	 * Maps keys to the string form of their values, given as key, value, key, value...; a null
	 * value leaves its key out
	 */
	public static HashMap<String, String> mapStrings(Object... keysAndValues) {
		HashMap<String, String> map = new HashMap<>();
		for(int i = 0; i < keysAndValues.length; i += 2) {
			if(keysAndValues[i + 1] != null) {
				map.put(String.valueOf(keysAndValues[i]), String.valueOf(keysAndValues[i + 1]));
			}
		}
		return map;
	}
}

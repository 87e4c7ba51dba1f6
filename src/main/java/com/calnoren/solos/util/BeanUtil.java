package com.calnoren.solos.util;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class BeanUtil {

	/**
	 * Keys land in the setters of the same name; numbers and strings are converted to the field
	 * types, and unknown keys are ignored.
	 */
	public static <T> T map2Bean(Map<String, Object> map, Class<T> cls) {
		// Converted through JSON text, so each call costs one serialise and one parse.
		return JSON.parseObject(JSON.toJSONString(map), cls);
	}
}

/*
 * Parses a JSON array string into a list of the given class with fastjson's JSON.parseArray.
 */
package com.edu.eduguidequalification.conmmon;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON工具：JSON数组转对象列表
 */
public class JSONKit {

	public static <T> List<T> deserializeList(String json, Class<T> clazz) {
		return JSON.parseArray(json, clazz);
	}
}

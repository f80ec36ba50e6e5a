/*
 * Joins the parts with the glue placed between them, using Android's TextUtils.
 */
package com.telmezo.data.util;

import android.text.TextUtils;

import java.util.List;

public class StringUtil {
	public static String implode(List<String> parts, String glue) {
		return TextUtils.join(glue, parts);
	}
}

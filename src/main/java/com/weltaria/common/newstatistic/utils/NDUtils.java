/*
 * Static helpers for statistics data: one gives a time zone's offset from UTC at an instant, in
 * fractional hours, and the other copies keys between org.json objects, writing Date values as
 * text.
 */
package com.weltaria.common.newstatistic.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NDUtils {
	/**
	 * 时区时差
	 * @param timestampMillis
	 * @param tz
	 * @return 单位：小时
	 */
	
	public static double getTimezoneOffset(long timestampMillis, TimeZone tz) {
		// A null zone falls back to the JVM default zone.
		if (tz == null) {
			tz = TimeZone.getDefault();
		}
		
		// The offset is taken at that instant, so daylight saving is included; +05:30 gives
		// 19800000 ms.
		int offsetInMillis = tz.getOffset(timestampMillis);
		
		// Multiplying by 1.0 forces double division, so 19800000 becomes 5.5, not 5.
		return offsetInMillis*1.0 / (3600*1000);
	}
	
	/**
	 * Copies every key of source into target, overwriting keys already there; Date values become
	 * "yyyyMMdd HH:mm:ss" strings.
	 */
	public static void mergeJSONObject(final JSONObject source,
			final JSONObject target) throws JSONException {
		for (Iterator<String> iterator = source.keys(); iterator.hasNext();) {
			String key = iterator.next();
			final Object value = source.get(key);
			if (value instanceof Date) {
				// The formatter uses the JVM default time zone, not any zone given above.
				target.put(key, new SimpleDateFormat("yyyyMMdd HH:mm:ss",
						Locale.CHINA).format((Date) value));
			} else if (value instanceof JSONArray) {
				// A fresh array is built, so the source array is left unchanged; only its direct
				// Date elements are formatted.
				JSONArray jsonArray = new JSONArray();
				JSONArray valArray = (JSONArray) value;
				for (int i = 0; i < valArray.length(); ++i) {
					final Object val = valArray.get(i);
					if (val instanceof Date) {
						jsonArray.put(new SimpleDateFormat("yyyyMMdd HH:mm:ss",
								Locale.CHINA).format((Date) val));
					} else {
						jsonArray.put(val);
					}
				}
				target.put(key, jsonArray);
			} else {
				target.put(key, value);
			}
		}
	}
}

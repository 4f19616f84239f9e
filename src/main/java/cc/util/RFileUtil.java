/*
 * Looks up resource IDs by name at runtime. A single shared instance keeps the package name and
 * Resources of the first Context it is given. Each typed getter passes its resource type and the
 * caller's name to Resources.getIdentifier.
 */
package cc.util;

import android.content.Context;
import android.content.res.Resources;

public class RFileUtil {

	private static RFileUtil rFileUtil = null;

	private String packageName;

	private Resources resources;

	private RFileUtil(Context context) {
		packageName = context.getPackageName();
		resources = context.getResources();
	}

	/**
	 * Creates the instance on the first call only; later calls ignore their Context and return the
	 * one built first.
	 */
	public static RFileUtil getInstance(Context context) {
		if (rFileUtil == null) {
			rFileUtil = new RFileUtil(context);
		}
		return rFileUtil;
	}

	public int getDrawableValue(String key) {
		return getValue("drawable", key);
	}

	public int getIdValue(String key) {
		return getValue("id", key);
	}

	public int getLayoutValue(String key) {
		return getValue("layout", key);
	}

	public int getStringValue(String key) {
		return getValue("string", key);
	}

	private int getValue(String type, String key) {
		// getIdentifier returns 0 when no resource of this type and name exists.
		return resources.getIdentifier(key, type, packageName);
	}

	public int getColorValue(String key) {
		return getValue("color", key);
	}

	public int getRawValue(String key) {
		return getValue("raw", key);
	}
	
	public int getStringArrayValue(String key) {
		return getValue("array", key);
	}
	
	public int getStyleValue(String key) {
		return getValue("style", key);
	}
}

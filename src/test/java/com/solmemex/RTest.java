/*
 * Walks every nested class of R except styleable. For each static int field it looks the name up
 * in the packaged resources, requires the packaged number to equal the field, and requires that
 * number to resolve back to the same package, type and name. Only names of type id must be
 * packaged. More than 600 fields must be checked.
 */
package com.solmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.res.Resources;

/** R.java 的每个已打包资源在 aapt 打出的 apk 中编号相同、名字相同 (id 全部打包). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RTest {

	@Test
	public void shippedResourcesKeepTheirNumbers() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			String t = type.getSimpleName();
			if (t.equals("styleable")) {
				continue;
			}
			for (Field f : type.getFields()) {
				if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				String name = f.getName();
				int shipped = res.getIdentifier(name, t, "com.solmemex");
				// A name that is not packaged is skipped, unless its type is id, in which case the
				// test fails.
				if (shipped == 0) {
					assertTrue("id 未打包: " + name, !t.equals("id"));
					continue;
				}
				assertEquals(t + "/" + name, f.getInt(null), shipped);
				int id = f.getInt(null);
				// Entry names may contain dots where R field names have underscores, so dots are
				// replaced before the comparison.
				assertEquals("com.solmemex:" + t + "/" + name, res.getResourcePackageName(id) + ":"
						+ res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_'));
				checked++;
			}
		}
		assertTrue(checked > 600);
	}
}

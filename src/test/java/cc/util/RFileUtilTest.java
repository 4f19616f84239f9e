/*
 * Checks that RFileUtil turns resource names into ids for layouts, drawables, ids, colors, strings
 * and styles, giving the same numbers as the generated R class, and that it gives 0 when a name
 * has no matching resource.
 */
package cc.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solmemex.R;

@RunWith(RobolectricTestRunner.class)
public class RFileUtilTest {

	@Test
	public void namesResolveToThisPackagesResourcesAndUnknownToZero() {
		RFileUtil r = RFileUtil.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(R.layout.index_user_dialog, r.getLayoutValue("index_user_dialog"));
		assertEquals(R.drawable.check_full, r.getDrawableValue("check_full"));
		assertEquals(R.id.ok_txt, r.getIdValue("ok_txt"));
		assertEquals(R.color.green, r.getColorValue("green"));
		assertEquals(R.string.app_name, r.getStringValue("app_name"));
		assertEquals(R.style.dialog, r.getStyleValue("dialog"));
		// The name is RFileUtilConst.NUMBER_TYPE_TEL followed by "0". No layout has that name, so
		// the lookup falls back to 0.
		assertEquals(0, r.getLayoutValue(RFileUtilConst.NUMBER_TYPE_TEL + "0"));
		assertEquals(0, r.getDrawableValue("no_such_drawable"));
	}
}

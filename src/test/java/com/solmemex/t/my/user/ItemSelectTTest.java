/*
 * Tests ItemSelectT, which shows a title and a list built from a JSON array string in the
 * ItemSelectMode extra. Clicking an item returns the mode with value set to that item and the
 * title kept, with result 200, and finishes the activity.
 */
package com.solmemex.t.my.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solmemex.R;
import com.solmemex.mode.ItemSelectMode;

import testsupport.AppTest;

public class ItemSelectTTest extends AppTest {

	@Test
	public void returnsThePickedItem() {
		ItemSelectMode mode = new ItemSelectMode();
		mode.title = "职业";
		// datas is a JSON array in string form; its order sets the row order, so the second entry
		// appears at child 1.
		mode.datas = "[\"工程师\",\"教师\",\"医生\"]";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemSelectT.class).putExtra("data", mode);
		ItemSelectT t = Robolectric.buildActivity(ItemSelectT.class, intent).setup().get();
		assertEquals("职业", ((TextView) t.findViewById(R.id.navi_title_txt)).getText().toString());

		ListView list = (ListView) t.findViewById(R.id.listview);
		assertEquals("教师", ((TextView) list.getChildAt(1).findViewById(R.id.name_txt)).getText().toString());
		// Clicking position 1 must return that row's entry as value.
		shadowOf(list).performItemClick(1);

		assertEquals(200, shadowOf(t).getResultCode());
		ItemSelectMode picked = (ItemSelectMode) shadowOf(t).getResultIntent().getSerializableExtra("data");
		assertEquals("教师", picked.value);
		assertEquals("职业", picked.title);
		assertEquals(true, t.isFinishing());
	}
}

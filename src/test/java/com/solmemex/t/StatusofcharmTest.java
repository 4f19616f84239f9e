/*
 * Opens Statusofcharm and checks that the explanation heading and the charm-value text each appear
 * in exactly one view that is actually shown.
 */
package com.solmemex.t;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.view.View;

import testsupport.AppTest;

public class StatusofcharmTest extends AppTest {

	@Test
	public void showsItsPageWithItsTitle() {
		Statusofcharm t = Robolectric.buildActivity(Statusofcharm.class).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		t.getWindow().getDecorView().findViewsWithText(found, "说明", View.FIND_VIEWS_WITH_TEXT);
		// isShown also requires every ancestor view to be visible.
		assertTrue(found.size() == 1 && found.get(0).isShown());
		found.clear();
		t.getWindow().getDecorView().findViewsWithText(found, "魅力值", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(found.size() == 1 && found.get(0).isShown());
	}
}

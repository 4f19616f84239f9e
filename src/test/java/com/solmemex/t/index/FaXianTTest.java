/*
 * Checks where the FaXianT buttons lead for a logged-in user, a logged-out one and user 2. open(0)
 * stores an empty user info object, which means no login; any other id loads that user's record
 * from the server.
 */
package com.solmemex.t.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;

import com.solmemex.App;
import com.solmemex.R;
import com.solmemex.t.T2T;

import server.Server;
import testsupport.AppTest;

public class FaXianTTest extends AppTest {

	private FaXianT open(int userid) throws Exception {
		App.setUserInfo(userid == 0 ? "{}" : Server.show(server.byId(userid)).toString());
		return Robolectric.setupActivity(FaXianT.class);
	}

	private static Intent click(FaXianT t, int id) {
		t.findViewById(id).performClick();
		// Returns null when the click started nothing, as in the logged-out check-in.
		return shadowOf(t).getNextStartedActivity();
	}

	@Test
	public void checkInOpensPlayMarkT() throws Exception {
		assertEquals(PlayMarkT.class.getName(), click(open(1), R.id.faxian_checkin_btn).getComponent().getClassName());
	}

	@Test
	public void zanOpensT2TOutsideTheTabs() throws Exception {
		Intent next = click(open(1), R.id.faxian_zan_btn);

		assertEquals(T2T.class.getName(), next.getComponent().getClassName());
		// The default is true, so a missing extra fails the check.
		assertFalse(next.getBooleanExtra("tabMode", true));
	}

	@Test
	public void zanIsHiddenForSex2() throws Exception {
		// With user 2's record the button is hidden.
		assertEquals(View.GONE, open(2).findViewById(R.id.faxian_zan_btn).getVisibility());
	}

	@Test
	public void nearbyPinsOpensNearPinLT() throws Exception {
		// Nearby pins open without any login.
		assertEquals(NearPinLT.class.getName(), click(open(0), R.id.faxian_near_pin_btn).getComponent().getClassName());
	}

	@Test
	public void checkInWithoutLoginAsksToLogIn() throws Exception {
		Intent next = click(open(0), R.id.faxian_checkin_btn);

		assertNull(next);
		// No activity starts; a dialog asks the user to log in instead.
		assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
	}
}

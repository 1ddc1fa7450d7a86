/*
 * Checks that PnSdk.getAccountInfo builds its map from the passport saved under the "jwt" key only
 * while configMap's "privateSigned" is "true", and gives null otherwise. Each test saves its
 * passport through SpUtil and sets the config flags itself, after setUp has put back a fresh
 * state.
 */
package com.pn.sdk.util;

import static com.altalix.legend.AppHost.jwt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.altalix.legend.AppHost;
import com.pn.sdk.PnSdk;
import com.pn.sdk.application.PnApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The passport rules of PnSdk.getAccountInfo (JwtUtil reads the passport the page saved). */
@RunWith(RobolectricTestRunner.class)
public class PassportTest {

    /** A new process's state, with the Application the start would set (these rules need no start). */
    @Before
    public void setUp() {
        AppHost.reset();
        PnApplication.application = RuntimeEnvironment.getApplication();
    }

    @Test
    public void accountInfoIsReadFromThePassportOnlyWhileSigned() {
        String passport = jwt("{\"uid\":\"u-1\",\"age\":16,\"idmd5\":\"m-1\",\"guest\":1}");
        SpUtil.put("jwt", passport);
        // Not yet signed, so a well-formed saved passport alone still gives null.
        assertNull(PnSdk.getAccountInfo());

        PnApplication.configMap.put("privateSigned", "true");
        PnApplication.configMap.put("privateAntiAStatus", "2");
        // Once signed, the map holds the raw passport under "jwt", the passport's claims, and the
        // "privateAntiAStatus" value as "aa-status".
        Map<String, Object> info = PnSdk.getAccountInfo();
        assertEquals(passport, info.get("jwt"));
        assertEquals("u-1", info.get("uid"));
        // This resolves to assertEquals(Object, Object), so age must come back as an Integer; a
        // Long 16 would fail.
        assertEquals(16, info.get("age"));
        assertEquals("m-1", info.get("idmd5"));
        assertEquals(1, info.get("guest"));
        assertEquals("2", info.get("aa-status"));

        PnApplication.configMap.put("privateSigned", "false");
        assertNull(PnSdk.getAccountInfo());
    }

    @Test
    public void guestIsReadAsIntOrBoolean() {
        PnApplication.configMap.put("privateSigned", "true");
        String[] guests = {"true", "false", "1", "0"};
        int[] expected = {1, 0, 1, 0};
        for (int i = 0; i < guests.length; i++) {
            SpUtil.put("jwt", jwt("{\"uid\":\"u-1\",\"guest\":" + guests[i] + "}"));
            // guests[i] is the assertion message, which names the input that failed; true and 1
            // must both give Integer 1, and false and 0 must both give 0.
            assertEquals(guests[i], expected[i], PnSdk.getAccountInfo().get("guest"));
        }
    }

    @Test
    public void aPassportWithoutUidOrJwtGivesNoAccount() {
        // Signed throughout, so each null below comes from the passport itself: first no uid
        // claim, then no saved value, then a value that is not a passport.
        PnApplication.configMap.put("privateSigned", "true");
        SpUtil.put("jwt", jwt("{\"age\":18,\"guest\":false}"));
        assertNull(PnSdk.getAccountInfo());
        SpUtil.remove("jwt");
        assertNull(PnSdk.getAccountInfo());
        SpUtil.put("jwt", "not-a-passport");
        assertNull(PnSdk.getAccountInfo());
    }
}

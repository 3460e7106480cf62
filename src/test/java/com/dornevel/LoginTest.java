/*
 * Checks that a good login opens NewHomeActivity and stores the member's preferences, and that
 * empty fields and a wrong password are each refused with their own toast.
 */
package com.dornevel;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends TestSupport {

    @Test
    public void loginStoresThePreferencesAndOpensHome() throws Exception {
        Intent next = login("RT1001", "1234");
        assertEquals(NewHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("RT1001", preference("memberid"));
        assertEquals("RT", preference("membertype"));
        assertEquals("1", preference("dmr"));
        // devid holds the ANDROID_ID that TestSupport sets before each test.
        assertEquals(DEVICE, preference("devid"));
        assertTrue(preference("info").contains("Ravi Kumar"));
        // news and lastseen are stored as JSON array text.
        assertTrue(preference("news").startsWith("["));
        assertTrue(preference("lastseen").startsWith("["));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        // login returns null whenever only a toast appears.
        assertNull(login("", "1234"));
        assertEquals("Please Enter Member Id", toast());
        assertNull(login("RT1001", ""));
        assertEquals("Please Enter Password", toast());
        assertNull(login("RT1001", "9999"));
        assertEquals(" Invalid Member Id or Password", toast());
    }
}

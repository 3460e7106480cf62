package com.dornevel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends TestSupport {

    @Test
    public void loginStoresThePreferencesAndOpensHome() throws Exception {
        Intent next = login("RT1001", "1234");
        assertEquals(NewHomeActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("sharedlogin", Context.MODE_PRIVATE);
        assertEquals("RT1001", settings.getString("memberid", ""));
        assertEquals("RT", settings.getString("membertype", ""));
        assertEquals("1", settings.getString("dmr", ""));
        assertEquals(DEVICE, settings.getString("devid", ""));
        assertTrue(settings.getString("info", "").contains("Ravi Kumar"));
        assertTrue(settings.getString("news", "").startsWith("["));
        assertTrue(settings.getString("lastseen", "").startsWith("["));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        assertNull(login("", "1234"));
        assertEquals("Please Enter Member Id", toast());
        assertNull(login("RT1001", ""));
        assertEquals("Please Enter Password", toast());
        assertNull(login("RT1001", "9999"));
        assertEquals(" Invalid Member Id or Password", toast());
    }
}

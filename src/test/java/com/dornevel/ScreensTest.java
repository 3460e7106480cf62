/*
 * Checks that every activity in the manifest survives create, start and resume after a retailer
 * login; each one gets the same intent carrying a balancecheck type.
 */
package com.dornevel;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class ScreensTest extends TestSupport {

    @Test
    public void everyScreenOfTheManifestStartsAfterLogin() throws Exception {
        login("RT1001", "1234");
        ActivityInfo[] screens = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.dornevel", PackageManager.GET_ACTIVITIES).activities;
        // The expected count is fixed, so adding or removing a screen in the manifest means
        // changing 22.
        assertEquals(22, screens.length);
        for (ActivityInfo screen : screens) {
            // AepsConfirmation is only ever opened with the request's type
            Intent intent = new Intent().setClassName("com.dornevel", screen.name).putExtra("type", "balancecheck");
            // asSubclass fails the test if a manifest entry is not an Activity.
            Robolectric.buildActivity(Class.forName(screen.name).asSubclass(android.app.Activity.class), intent).setup();
        }
    }
}

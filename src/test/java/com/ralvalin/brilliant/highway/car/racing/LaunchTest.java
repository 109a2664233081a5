/*
 * Checks one launch end to end: the activity copies the interstitial and banner ids from its
 * resources into PromotionAdd's static fields, lays out the game view with a Banner after it, and
 * holds a wake lock.
 */
package com.ralvalin.brilliant.highway.car.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.talrotro.Banner;
import com.talrotro.PromotionAdd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchStartsTheGameWithTheBanner() {
        ActivityHighwaySpeed activity = Robolectric.buildActivity(ActivityHighwaySpeed.class).setup().get();

        assertEquals(activity.getString(R.string.inter_id), PromotionAdd.interstitialAddID);
        assertEquals(activity.getString(R.string.banner_id), PromotionAdd.bannerAddID);
        // The layout is the content frame's first child; the Surface must be its first child and
        // the Banner its second.
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(activity.view, content.getChildAt(0));
        assertTrue(content.getChildAt(1) instanceof Banner);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}

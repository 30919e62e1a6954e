/*
 * Drives the settings menu and the purchase screen inside a consented MainActivity and records
 * every bundle posted under a chosen key. Settings answers use key 1887 with a "menuSelection"
 * value. The purchase screen, opened through the settings purchase box, posts on 1990 with the
 * chosen product ids. Closing actions post bundles without "result", which MainActivity reads as
 * cancelled.
 */
package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.res.StringIds;
import app.res.ViewIds;
import superhearing.app.AppDriver;
import superhearing.app.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsPurchaseTest {
    final SharedPreferences prefs = AppDriver.prefs();
    final MainActivity activity = AppDriver.startConsented();
    final List<Bundle> posted = new ArrayList<>();

    SettingsFragment openSettings(String resultKey) {
        // Tied to the activity, so bundles from several openings in one test collect in the same
        // list.
        activity.getSupportFragmentManager().setFragmentResultListener(resultKey, activity, (key, result) -> posted.add(result));
        activity.findViewById(ViewIds.settingsButton).performClick();
        AppDriver.idle();
        return (SettingsFragment) AppDriver.shown(activity);
    }

    PurchaseFragment openPurchase() {
        SettingsFragment settings = openSettings("1990");
        settings.purchaseCheckBox.performClick();
        AppDriver.idle();
        return (PurchaseFragment) AppDriver.shown(activity);
    }

    @Test
    public void eachToggleStoresItsSettingAndReportsIt() {
        // Each row holds the preference key, the menuSelection it reports and its starting tick as
        // text.
        String[][] toggles = {{"soundFlashing", "sound_flashing", "false"}, {"showRecordTab", "toggle_record_tab", "true"}, {"showBoosterSlider", "toggle_booster_slider", "true"}};
        for (int i = 0; i < toggles.length; ++i) {
            String[] toggle = toggles[i];
            SettingsFragment fragment = openSettings("1887");
            CheckBox box = new CheckBox[]{fragment.soundFlashingCheckBox, fragment.recordTabCheckBox, fragment.boosterSliderCheckBox}[i];
            assertEquals(Boolean.parseBoolean(toggle[2]), box.isChecked());
            box.performClick();
            AppDriver.idle();
            // A click flips the box, so the stored value is the opposite of the starting tick.
            assertEquals(!Boolean.parseBoolean(toggle[2]), prefs.getBoolean(toggle[0], false));
            Bundle result = posted.get(posted.size() - 1);
            assertEquals(toggle[1], result.getString("menuSelection"));
            assertEquals(Activity.RESULT_OK, result.getInt("result"));
            // Each toggle closes the menu, which is why the loop reopens it.
            assertNull(AppDriver.shown(activity));
        }
    }

    @Test
    public void exitPostsOnlyWhenTickedAndCloseAreaPostsNoResult() {
        SettingsFragment fragment = openSettings("1887");
        // setChecked fires no click listener; the click that follows unticks the box, and an
        // unticked exit posts nothing.
        fragment.exitAppCheckBox.setChecked(true);
        fragment.exitAppCheckBox.performClick();
        assertTrue(posted.isEmpty());
        // Posts a bundle without "result", which MainActivity reads as cancelled.
        fragment.closeLayout.performClick();
        AppDriver.idle();
        assertFalse(posted.get(0).containsKey("result"));
        assertNull(AppDriver.shown(activity));
        // A fresh menu starts unticked, so this click ticks exit and posts exit_app.
        openSettings("1887").exitAppCheckBox.performClick();
        assertEquals("exit_app", posted.get(1).getString("menuSelection"));
    }

    @Test
    public void equalizerBoxOpensAndClosesItsSection() {
        SettingsFragment fragment = openSettings("1887");
        assertEquals(View.GONE, fragment.equalizerLayout.getVisibility());
        fragment.equalizerCheckBox.performClick();
        assertEquals(View.VISIBLE, fragment.equalizerLayout.getVisibility());
        fragment.equalizerCheckBox.performClick();
        // Hiding the section waits on the main looper, so 500 ms is run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, fragment.equalizerLayout.getVisibility());
    }

    @Test
    public void purchaseBoxIsHiddenOnceEverythingIsBought() {
        // With two of three products bought the box stays; buying the third hides it.
        prefs.edit().putBoolean("purchased_a", true).putBoolean("purchased_r", true).commit();
        assertEquals(View.VISIBLE, openSettings("1887").purchaseCheckBox.getVisibility());
        prefs.edit().putBoolean("purchased_t", true).commit();
        // Removes the menu so the next opening builds it again and reads the new flag.
        activity.getSupportFragmentManager().beginTransaction().remove(AppDriver.shown(activity)).commitNow();
        assertEquals(View.GONE, openSettings("1887").purchaseCheckBox.getVisibility());
    }

    @Test
    public void totalCountsTheTickedUnboughtProducts() {
        // With ads bought, its box is hidden, and ticking it in code adds nothing to the total.
        prefs.edit().putBoolean("purchased_a", true).commit();
        PurchaseFragment fragment = openPurchase();
        assertEquals(View.GONE, fragment.adsCheckBox.getVisibility());
        assertEquals("$0.00", fragment.priceText.getText().toString());
        fragment.adsCheckBox.setChecked(true);
        // Ticking the trigger product ticks the recording product too; $6.98 is their two prices
        // together.
        fragment.trgCheckBox.performClick();
        assertTrue(fragment.recCheckBox.isChecked());
        assertEquals("$6.98", fragment.priceText.getText().toString());
        // Unticking recording unticks trigger as well, so the total falls back to $0.00.
        fragment.recCheckBox.performClick();
        assertFalse(fragment.trgCheckBox.isChecked());
        assertEquals("$0.00", fragment.priceText.getText().toString());
    }

    @Test
    public void confirmingReportsTheSelectionAndCloses() {
        PurchaseFragment fragment = openPurchase();
        // Confirming with nothing ticked unticks the confirm box and posts nothing.
        fragment.confirmCheckBox.performClick();
        assertFalse(fragment.confirmCheckBox.isChecked());
        assertTrue(posted.isEmpty());
        fragment.adsCheckBox.performClick();
        // The ads product alone costs $1.99.
        assertEquals("$1.99", fragment.priceText.getText().toString());
        fragment.confirmCheckBox.performClick();
        assertEquals(Activity.RESULT_OK, posted.get(0).getInt("result"));
        assertEquals(Arrays.asList("managed.product.a"), posted.get(0).getStringArrayList("purchaseSelectionList"));
        assertEquals(activity.getString(StringIds.purchaseConfirmed), fragment.statusText.getText().toString());
        // The screen closes itself after the confirmation text; 1500 ms lets that delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(AppDriver.shown(activity));
    }

    @Test
    public void skipReportsNoResult() {
        PurchaseFragment fragment = openPurchase();
        // Skip posts a bundle without "result", read as cancelled.
        fragment.skipCheckBox.performClick();
        AppDriver.idle();
        assertFalse(posted.get(0).containsKey("result"));
        assertNull(AppDriver.shown(activity));
    }
}

/*
 * Starts the main activity under different stored preferences and checks which consent dialog it
 * shows. It then sends fragment results under fixed request keys and checks the flags, dialogs and
 * finishing that follow. result() builds the bundles, marking each RESULT_OK with a menu choice
 * and a product list.
 */
package superhearing.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import app.consent.ConsentFragment;
import app.consent.PurchaseFragment;
import app.res.ViewIds;
import audio.AudioEngine;
import billing.StoreBilling;
import superhearing.app.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final SharedPreferences prefs = AppDriver.prefs();

    /**
     * Names the dialog by the first key of its arguments bundle, so this relies on the dialog's
     * one argument being keyed by its mode. Null means the container is empty.
     */
    static String dialogMode(MainActivity activity) {
        Fragment shown = AppDriver.shown(activity);
        if (shown == null) return null;
        assertTrue(shown instanceof ConsentFragment);
        return shown.requireArguments().keySet().iterator().next();
    }

    static Bundle result(String menuSelection, String... products) {
        Bundle result = new Bundle();
        result.putInt("result", Activity.RESULT_OK);
        result.putString("menuSelection", menuSelection);
        result.putStringArrayList("purchaseSelectionList", new ArrayList<>(Arrays.asList(products)));
        return result;
    }

    @Test
    public void firstStartShowsTheDisclaimer() {
        assertEquals("disclaimer", dialogMode(AppDriver.start()));
        assertEquals(1990000L, prefs.getLong("priceMicrosAds", 0));
        assertEquals("USD", prefs.getString("currencyCode", null));
    }

    @Test
    public void launchCountPicksRatingAdAndPurchaseRequestUntilEachIsDone() {
        // Starting at launch count 2, three starts show rating, ad and purchase request in turn,
        // and each adds one to the count, 2 to 5.
        prefs.edit().putBoolean("disclaimerConsent", true).putInt("launchTimes", 2).commit();
        String[] expected = {"rating", "ad", "purchaseRequest"};
        for (String mode : expected) assertEquals(mode, dialogMode(AppDriver.start()));
        assertEquals(5, prefs.getInt("launchTimes", 0));

        // Once rating and the first ad are done, the next two starts show nothing and the third
        // asks again for a purchase.
        prefs.edit().putBoolean("ratingComplete", true).putBoolean("ad1Complete", true).commit();
        assertNull(dialogMode(AppDriver.start()));
        assertNull(dialogMode(AppDriver.start()));
        assertEquals("purchaseRequest", dialogMode(AppDriver.start()));
        // With all three purchase flags set, no start shows a dialog, even with the first ad
        // marked not done.
        prefs.edit().putBoolean("ad1Complete", false).putBoolean("purchased_a", true).putBoolean("purchased_r", true).putBoolean("purchased_t", true).commit();
        for (int i = 0; i < 3; ++i) assertNull(dialogMode(AppDriver.start()));
    }

    @Test
    public void settingsResultsExitOrAskForTheFolder() {
        MainActivity activity = AppDriver.startConsented();
        // Idling lets the storage dialog's transaction commit before it is looked up. The exit
        // choice needs no idle, since finishing shows at once.
        activity.getSupportFragmentManager().setFragmentResult("1887", result("choose_directory"));
        AppDriver.idle();
        assertEquals("storage", dialogMode(activity));
        assertFalse(activity.isFinishing());
        activity.getSupportFragmentManager().setFragmentResult("1887", result("exit_app"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptedPurchaseRequestOpensThePurchaseScreen() {
        MainActivity activity = AppDriver.startConsented();
        // A bundle without the RESULT_OK entry opens nothing, and only the built result opens the
        // purchase screen.
        activity.getSupportFragmentManager().setFragmentResult("1889", new Bundle());
        AppDriver.idle();
        assertNull(AppDriver.shown(activity));
        activity.getSupportFragmentManager().setFragmentResult("1889", result(null));
        AppDriver.idle();
        assertTrue(AppDriver.shown(activity) instanceof PurchaseFragment);
    }

    @Test
    public void purchaseSetsOnlyTheFlagsThatTheStoreReportsPaid() {
        MainActivity activity = AppDriver.startConsented();
        // Listing products under this key sets no purchase flag; a flag follows only when the
        // store reports the product paid.
        activity.getSupportFragmentManager().setFragmentResult("1990", result(null, "managed.product.a", "managed.product.b", "managed.product.c"));
        assertFalse(prefs.getBoolean("purchased_a", false) || prefs.getBoolean("purchased_r", false) || prefs.getBoolean("purchased_t", false));
        StoreBilling.setPaid("managed.product.b", true);
        // The paid set is static, so the finally clears it even if delivering the result throws.
        try {
            activity.getSupportFragmentManager().setFragmentResult("1887", result("purchase", "managed.product.b"));
        } finally {
            StoreBilling.setPaid("managed.product.b", false);
        }
        assertTrue(prefs.getBoolean("purchased_r", false));
        assertFalse(prefs.getBoolean("purchased_a", false) || prefs.getBoolean("purchased_t", false));
    }

    @Test
    public void triggerBoxFollowsTheSavedTriggerSettings() {
        MainActivity activity = AppDriver.startConsented();
        CheckBox trigger = activity.findViewById(ViewIds.triggerCheckBox);
        prefs.edit().putBoolean("triggerNotification", true).commit();
        // The command is handled on the main looper, so the box changes only after idling. The
        // 1886 result below updates it with no idle.
        AudioEngine.send(AudioEngine.AudioCommand.CHANGE_TRIGGER_CHECKBOXES_FROM_TRIGGER_CONFIG, 3, null);
        assertFalse(trigger.isChecked());
        AppDriver.idle();
        assertTrue(trigger.isChecked());
        prefs.edit().putBoolean("triggerNotification", false).commit();
        activity.getSupportFragmentManager().setFragmentResult("1886", new Bundle());
        assertFalse(trigger.isChecked());
    }

    @Test
    public void formatsFrequenciesInHertzAndKilohertz() {
        // Input is in thousandths of a hertz: 60000 gives 60 Hz. Values in the kHz range show one
        // decimal, dropped when zero, so 3600000 gives 3.6 kHz and 14000000 gives 14 kHz.
        assertEquals("60 Hz", MainActivity.formatFrequency(60000));
        assertEquals("230 Hz", MainActivity.formatFrequency(230000));
        assertEquals("3.6 kHz", MainActivity.formatFrequency(3600000));
        assertEquals("14 kHz", MainActivity.formatFrequency(14000000));
    }
}

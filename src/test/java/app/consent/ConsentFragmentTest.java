/*
 * Drives MainActivity under Robolectric through each consent-dialog mode: the disclaimer, the
 * rating, ad and purchase prompts picked by launch count, and the storage choice. startOnLaunch
 * stores a count one below the target, because showStartDialog adds one before choosing. Several
 * dialogs close after a delay, so tests advance the main looper's clock before checking that the
 * container is empty. Store links are read from the next started activity's intent.
 */
package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import storage.StorageDirs;
import superhearing.app.AppDriver;
import superhearing.app.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ConsentFragmentTest {
    final SharedPreferences prefs = AppDriver.prefs();

    // Starts the app after consent on the launch whose count picks the dialog.
    static ConsentFragment startOnLaunch(int launchTimes) {
        // Stored as launchTimes - 1, so startOnLaunch(3) stores 2 and the start becomes launch 3.
        // commit writes synchronously, before the activity reads the values.
        AppDriver.prefs().edit().putBoolean("disclaimerConsent", true).putInt("launchTimes", launchTimes - 1).commit();
        return (ConsentFragment) AppDriver.shown(AppDriver.start());
    }

    static void waitForClose() {
        // Runs the paused main looper 1500 ms ahead, past the dialogs' delayed close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    static String startedUri(ConsentFragment fragment) {
        // Store pages open through an ACTION_VIEW intent whose data string is the page address.
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void acceptingTheDisclaimerStoresConsentAndOkCloses() {
        MainActivity activity = AppDriver.start();
        List<String> posted = new ArrayList<>();
        // MainActivity does not listen on 1991, the disclaimer's key, so the test records it
        // itself.
        activity.getSupportFragmentManager().setFragmentResultListener("1991", activity, (key, result) -> posted.add(key));
        ConsentFragment fragment = (ConsentFragment) AppDriver.shown(activity);
        // The first tap accepts and turns the box into an OK button; the second posts the result.
        fragment.primaryBox.performClick();
        assertTrue(prefs.getBoolean("disclaimerConsent", false));
        // Accepting counts as the first launch.
        assertEquals(1, prefs.getInt("launchTimes", 0));
        assertEquals(activity.getString(android.R.string.ok), fragment.primaryBox.getText().toString());
        fragment.primaryBox.performClick();
        assertEquals(1, posted.size());
        waitForClose();
        assertNull(AppDriver.shown(activity));
    }

    @Test
    public void ratingOpensTheStorePageAndClosesOnReturn() {
        // Launch 3 gives 3 % 3 == 0, the rating dialog, and ratingDialogs counts its showings; the
        // secondary box closes it.
        ConsentFragment later = startOnLaunch(3);
        assertEquals(1, prefs.getInt("ratingDialogs", 0));
        later.secondaryBox.performClick();
        AppDriver.idle();
        assertFalse(later.isAdded());

        // Storing 2 makes the next start launch 3 again, a second rating prompt.
        prefs.edit().putInt("launchTimes", 2).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.idle();
        ConsentFragment fragment = (ConsentFragment) AppDriver.shown(controller.get());
        assertEquals(2, prefs.getInt("ratingDialogs", 0));
        fragment.primaryBox.performClick();
        assertEquals("http://play.google.com/store/apps/details?id=superhearing.app", startedUri(fragment));
        assertTrue(prefs.getBoolean("ratingComplete", false));
        // Pausing and resuming stands for coming back from the store page, after which the dialog
        // closes on its delay.
        controller.pause().resume();
        waitForClose();
        assertNull(AppDriver.shown(controller.get()));
    }

    @Test
    public void leavingBeforeTheDelayedCloseDoesNotCrash() {
        // No consent is stored, so the disclaimer is shown.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.idle();
        ConsentFragment fragment = (ConsentFragment) AppDriver.shown(controller.get());
        fragment.primaryBox.performClick();
        fragment.primaryBox.performClick();
        // Destroys the activity while the delayed close is pending; running that delay must not
        // throw.
        controller.pause().stop().destroy();
        waitForClose();
    }

    @Test
    public void storageChoiceIsARadioPairSavedBySave() {
        MainActivity activity = AppDriver.startConsented();
        Bundle choose = new Bundle();
        choose.putInt("result", Activity.RESULT_OK);
        choose.putString("menuSelection", "choose_directory");
        // Posting as the settings menu would leads through onScreenResult to the storage dialog.
        activity.getSupportFragmentManager().setFragmentResult("1887", choose);
        AppDriver.idle();
        ConsentFragment fragment = (ConsentFragment) AppDriver.shown(activity);
        // The storage dialog is titled with the current recordings directory.
        assertEquals(StorageDirs.getDirectory(activity).toString(), fragment.titleView.getText().toString());
        assertTrue(fragment.primaryBox.isChecked());
        fragment.secondaryBox.performClick();
        assertFalse(fragment.primaryBox.isChecked());
        // Like a radio button, a second tap leaves the box ticked.
        fragment.secondaryBox.performClick();
        assertTrue(fragment.secondaryBox.isChecked());
        fragment.saveButton.performClick();
        AppDriver.idle();
        // Save stores the secondary choice, shared storage, as internalStorage false.
        assertFalse(prefs.getBoolean("internalStorage", true));
        assertNull(AppDriver.shown(activity));
    }

    @Test
    public void purchaseRequestOpensThePurchaseScreenOrCloses() {
        // Launch 2 gives 2 % 3 == 2, the purchase request.
        ConsentFragment fragment = startOnLaunch(2);
        MainActivity activity = (MainActivity) fragment.getActivity();
        fragment.primaryBox.performClick();
        // Two seconds let the offer report, the purchase screen get added and the offer's delayed
        // close run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(AppDriver.shown(activity) instanceof PurchaseFragment);
        assertFalse(fragment.isAdded());
        // Launch 5 again gives 5 % 3 == 2; declining with the secondary box empties the container.
        fragment = startOnLaunch(5);
        activity = (MainActivity) fragment.getActivity();
        fragment.secondaryBox.performClick();
        AppDriver.idle();
        assertNull(AppDriver.shown(activity));
    }

    @Test
    public void adOpensTheOtherAppsStorePage() {
        // Launch 4 gives 4 % 3 == 1, the ad dialog, counted in ad1Dialogs.
        ConsentFragment fragment = startOnLaunch(4);
        assertEquals(1, prefs.getInt("ad1Dialogs", 0));
        fragment.primaryBox.performClick();
        assertEquals("http://play.google.com/store/apps/details?id=quotes.app", startedUri(fragment));
        assertTrue(prefs.getBoolean("ad1Complete", false));
    }
}

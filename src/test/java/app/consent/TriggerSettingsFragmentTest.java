/*
 * Drives the trigger settings screen inside the running app. Each test opens it from the main
 * screen's trigger box, works its widgets and checks the shared preferences, the toasts and the
 * fragment containers. The open() helper fills the activity field, so it must run before anything
 * reads that field. The last test calls the screen's two static helpers directly, with no
 * activity.
 */
package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import account.AccountStore;
import app.res.StringIds;
import app.res.ViewIds;
import superhearing.app.AppDriver;
import superhearing.app.activities.MainActivity;
import superhearing.app.extra.javamail.AuthActivity;

@RunWith(RobolectricTestRunner.class)
public class TriggerSettingsFragmentTest {
    final SharedPreferences prefs = AppDriver.prefs();
    MainActivity activity;

    /**
     * Starts past all launch dialogs so the trigger box is reachable, then clicks it to show the
     * screen. The buttons get their listeners after the screen appears, so the loop polls the
     * looper until the lower-threshold button has one, and fails after ten seconds.
     */
    TriggerSettingsFragment open() {
        activity = AppDriver.startConsented();
        activity.findViewById(ViewIds.triggerCheckBox).performClick();
        AppDriver.idle();
        TriggerSettingsFragment fragment = (TriggerSettingsFragment) AppDriver.shown(activity);
        AppDriver.waitFor(() -> fragment.decreaseThresholdButton != null && fragment.decreaseThresholdButton.hasOnClickListeners());
        return fragment;
    }

    /**
     * Returns the sign-in dialog held in the screen's own child container, or null once it has
     * gone. Idling first lets a pending transaction commit.
     */
    static ConsentFragment signInDialog(TriggerSettingsFragment fragment) {
        AppDriver.idle();
        return (ConsentFragment) fragment.getChildFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    @Test
    public void saveChecksTheEmailSettingsThenStoresThem() {
        prefs.edit().putBoolean("triggerNotification", true).commit();
        TriggerSettingsFragment fragment = open();
        // With notification on but no account stored, saving stops at the not-configured toast.
        fragment.saveButton.performClick();
        assertEquals(activity.getString(StringIds.emailNotConfigured), ShadowToast.getTextOfLatestToast());
        new AccountStore(activity).setAccountName("me@example.com");
        fragment.accountText.setText("me@example.com");
        fragment.emailEdit.setText("not an address");
        // An account alone is not enough: the address must also pass the email check, and the
        // screen stays added after the rejected save.
        fragment.saveButton.performClick();
        assertEquals(activity.getString(StringIds.invalidEmail), ShadowToast.getTextOfLatestToast());
        assertTrue(fragment.isAdded());
        fragment.emailEdit.setText("you@example.com");
        fragment.subjectEdit.setText("Sound");
        fragment.saveButton.performClick();
        AppDriver.idle();
        assertTrue(prefs.getBoolean("triggerNotification", false));
        assertEquals("you@example.com", prefs.getString("toEmail", null));
        assertEquals("Sound", prefs.getString("toSubject", null));
        assertNull(AppDriver.shown(activity));
        assertTrue(((android.widget.CheckBox) activity.findViewById(ViewIds.triggerCheckBox)).isChecked());
    }

    @Test
    public void cancelPutsBackTheThresholdOfTheOpening() {
        TriggerSettingsFragment fragment = open();
        // The cancel check below shows the screen opened at 65 dB, so two raises and one lowering
        // leave one step up, 66 dB. Each step is written to the preferences at once, not only at
        // save.
        fragment.increaseThresholdButton.performClick();
        fragment.increaseThresholdButton.performClick();
        fragment.decreaseThresholdButton.performClick();
        assertEquals("66 dB", fragment.thresholdText.getText().toString());
        assertEquals(66f, prefs.getFloat("triggerThreshold", 0), 0);
        fragment.cancelButton.performClick();
        AppDriver.idle();
        assertEquals(65f, prefs.getFloat("triggerThreshold", 0), 0);
        assertNull(AppDriver.shown(activity));
    }

    @Test
    public void timeBarsStoreTheirStepAndRecordingOffDisablesItsOptions() {
        prefs.edit().putBoolean("triggerRecording", true).putBoolean("sendAudio", true).commit();
        TriggerSettingsFragment fragment = open();
        // The two bars map steps to times on different scales: step 2 of the wait bar and step 3
        // of the record bar both read 5 minutes.
        fragment.waitTimeSeekBar.setProgress(2);
        fragment.recordTimeSeekBar.setProgress(3);
        AppDriver.idle();
        assertEquals(2, prefs.getInt("waitTime", 0));
        assertEquals("5 minutes", fragment.waitTimeText.getText().toString());
        assertEquals(3, prefs.getInt("recordTime", 0));
        assertEquals("5 minutes", fragment.recordTimeText.getText().toString());
        // Unchecking recording disables its bar and clears send-audio, but the stored record step
        // stays 3.
        fragment.recordCheckBox.performClick();
        AppDriver.idle();
        assertFalse(fragment.recordTimeSeekBar.isEnabled());
        assertFalse(fragment.sendAudioCheckBox.isChecked());
        assertEquals(activity.getString(StringIds.disabled), fragment.recordTimeText.getText().toString());
        assertEquals(3, prefs.getInt("recordTime", 0));
    }

    @Test
    public void chosenAccountIsShownAndCanBeCleared() {
        TriggerSettingsFragment fragment = open();
        // The account button first shows the sign-in dialog, and its confirm starts the auth
        // activity for a result, asking it to choose an account.
        fragment.accountButton.performClick();
        signInDialog(fragment).confirmButton.performClick();
        AppDriver.idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AuthActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("chooseAccount", false));

        // Runs the auth activity with the very intent the screen sent. It opens the account
        // chooser itself, and a chosen name makes it finish with RESULT_OK.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, started.intent).setup().get();
        Intent chooser = shadowOf(auth).getNextStartedActivityForResult().intent;
        shadowOf(auth).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com"));
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertTrue(auth.isFinishing());

        // The result reaches the screen with no data, so the name it then shows comes from the
        // account store, not from the intent.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("me@example.com", fragment.accountText.getText().toString());
        fragment.clearAccountCheckBox.performClick();
        assertEquals(activity.getString(StringIds.noAccount), fragment.accountText.getText().toString());
        assertNull(new AccountStore(activity).getAccountName());
    }

    @Test
    public void decliningSignInTurnsTheEmailOptionsOff() {
        prefs.edit().putBoolean("sendAudio", true).commit();
        // With send-audio set, opening alone shows the sign-in dialog, with no button clicked.
        TriggerSettingsFragment fragment = open();
        signInDialog(fragment).signInNoBox.performClick();
        AppDriver.idle();
        assertFalse(fragment.sendAudioCheckBox.isChecked());
        assertEquals(View.GONE, fragment.emailLayout.getVisibility());
        assertNull(signInDialog(fragment));
    }

    @Test
    public void waitTimeStepsAndEmailAddresses() {
        // Steps 0 to 3 give 10 s, 1 min, 5 min and 10 min, and step 4 gives the same 10 s as step
        // 0.
        long[] millis = {10000, 60000, 300000, 600000, 10000};
        for (int step = 0; step < millis.length; ++step) {
            prefs.edit().putInt("waitTime", step).commit();
            assertEquals(millis[step], TriggerSettingsFragment.getWaitMillis(prefs));
        }
        assertTrue(TriggerSettingsFragment.isValidEmail("you@example.com"));
        assertFalse(TriggerSettingsFragment.isValidEmail("you@"));
        assertFalse(TriggerSettingsFragment.isValidEmail(""));
    }
}

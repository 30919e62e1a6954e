/*
 * Hosts one screen at a time in a fragment container and, on a fresh start, picks a dialog from
 * the consent flag, the launch count and saved completion flags. Screens report back through
 * fragment results under numeric request keys. onScreenResult turns these into closing the app,
 * opening the storage dialog, adding the purchase screen, or buying. Store prices and the currency
 * are copied to preferences in onCreate, and purchase flags are written back after buying. While
 * the activity lives, the audio engine's trigger command refreshes the trigger checkbox.
 */
package superhearing.app.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.consent.ConsentFragment;
import app.consent.EqualizerFragment;
import app.consent.PurchaseFragment;
import app.consent.SettingsFragment;
import app.consent.TriggerSettingsFragment;
import app.res.LayoutIds;
import app.res.ViewIds;
import audio.AudioEngine;
import billing.StoreBilling;

/**
 * The main screen: opens the screens and dialogs in its container and acts on the results that
 * they post.
 */
public class MainActivity extends FragmentActivity {
    // The activity's root view; each screen colours it.
    public static View backgroundView;
    // True only while recordings go to shared storage on a system that asks for its permissions.
    public static boolean storagePermissionsNeeded;

    /**
     * The three arrays are parallel: index i pairs a product id with its purchase flag and its
     * price key, so they must keep the same order and length.
     */
    static final String[] products = {"managed.product.a", "managed.product.b", "managed.product.c"};
    static final String[] purchaseFlags = {"purchased_a", "purchased_r", "purchased_t"};
    static final String[] priceKeys = {"priceMicrosAds", "priceMicrosRec", "priceMicrosTrg"};

    SharedPreferences prefs;
    CheckBox triggerCheckBox;

    // Centre frequencies come in milliHertz: 60000 gives "60 Hz", 3600000 gives "3.6 kHz".
    public static String formatFrequency(int milliHertz) {
        // Integer division truncates, so 999999 gives 999 Hz. From 1000 Hz up, "0.#" keeps at most
        // one decimal, so 14000000 gives "14 kHz" with no trailing ".0".
        int hertz = milliHertz / 1000;
        if (hertz < 1000) return hertz + " Hz";
        return new DecimalFormat("0.#").format(hertz / 1000.0) + " kHz";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityMain);
        backgroundView = findViewById(android.R.id.content);
        prefs = getSharedPreferences("superhearing", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < products.length; ++i) {
            // Micros are millionths of the currency unit, so a price of 1.99 is stored as 1990000.
            editor.putLong(priceKeys[i], StoreBilling.getPriceMicros(products[i]));
        }
        // One apply writes all the prices and the currency together.
        editor.putString("currencyCode", StoreBilling.getCurrencyCode()).apply();

        findViewById(ViewIds.settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(SettingsFragment.class, null);
            }
        });
        findViewById(ViewIds.recordingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(EqualizerFragment.class, null);
            }
        });
        triggerCheckBox = findViewById(ViewIds.triggerCheckBox);
        updateTriggerCheckBox();
        triggerCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box shows the saved trigger state; only the trigger screen changes it.
                updateTriggerCheckBox();
                show(TriggerSettingsFragment.class, null);
            }
        });

        FragmentResultListener resultListener = new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                // Keys are registered as decimal strings, so parsing gives back the same numbers
                // that onScreenResult compares.
                onScreenResult(Integer.parseInt(requestKey), result);
            }
        };
        // With this activity as lifecycle owner, results are delivered only while it is at least
        // started, and the listener is dropped when it is destroyed.
        for (int key : new int[]{1886, 1887, 1889, 1990}) {
            getSupportFragmentManager().setFragmentResultListener(String.valueOf(key), this, resultListener);
        }
        // The engine posts on the main thread, so the checkbox is touched only from the UI thread.
        AudioEngine.setListener(new AudioEngine.Listener() {
            @Override
            public void onCommand(AudioEngine.AudioCommand command, int value, Object object) {
                if (command == AudioEngine.AudioCommand.CHANGE_TRIGGER_CHECKBOXES_FROM_TRIGGER_CONFIG) updateTriggerCheckBox();
            }
        });
        // Only on a fresh start. After recreation any shown dialog comes back with the fragment
        // manager's state, and the launch count is not raised twice.
        if (savedInstanceState == null) showStartDialog();
    }

    @Override
    protected void onDestroy() {
        // Clears the static listener so commands posted later no longer reach this activity's
        // views.
        AudioEngine.setListener(null);
        super.onDestroy();
    }

    void show(Class<? extends Fragment> screen, Bundle args) {
        // Recomputed on each screen change so a screen opened after the storage dialog sees the
        // current choice; Q is API 29.
        storagePermissionsNeeded = !prefs.getBoolean("internalStorage", true) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
        // replace removes whatever screen or dialog is in the container, so only one is shown.
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, screen, args).setReorderingAllowed(true).commit();
    }

    void showDialog(String mode) {
        Bundle args = new Bundle();
        // The mode reaches the dialog as a single true boolean keyed by the mode name.
        args.putBoolean(mode, true);
        show(ConsentFragment.class, args);
    }

    // The disclaimer until it is accepted; then by launch count a rating, an ad or a purchase offer.
    void showStartDialog() {
        if (!prefs.getBoolean("disclaimerConsent", false)) {
            showDialog("disclaimer");
            return;
        }
        // The count rises only after consent and only on fresh starts. Launch 3 gives 3 % 3 == 0,
        // a rating; launch 4 gives 1, the ad; launch 5 gives 2, the purchase offer. If the picked
        // dialog is already done, no other is tried.
        int launchTimes = prefs.getInt("launchTimes", 0) + 1;
        prefs.edit().putInt("launchTimes", launchTimes).apply();
        if (launchTimes % 3 == 0 && !prefs.getBoolean("ratingComplete", false)) {
            showDialog("rating");
        } else if (launchTimes % 3 == 1 && !prefs.getBoolean("ad1Complete", false) && !prefs.getBoolean("purchased_a", false)) {
            showDialog("ad");
        } else if (launchTimes % 3 == 2 && !(prefs.getBoolean("purchased_a", false) && prefs.getBoolean("purchased_r", false) && prefs.getBoolean("purchased_t", false))) {
            showDialog("purchaseRequest");
        }
    }

    void onScreenResult(int key, Bundle result) {
        // A bundle without "result" counts as cancelled; key 1886 refreshes the box either way.
        boolean ok = result.getInt("result", Activity.RESULT_CANCELED) == Activity.RESULT_OK;
        if (key == 1886) {
            updateTriggerCheckBox();
        } else if (key == 1887 && ok) {
            // String.valueOf turns a missing selection into the text "null", so equals never
            // throws.
            String selection = String.valueOf(result.getString("menuSelection"));
            if (selection.equals("exit_app")) finishAffinity();
            else if (selection.equals("choose_directory")) showDialog("storage");
            else if (selection.equals("purchase")) buy(result.getStringArrayList("purchaseSelectionList"));
        } else if (key == 1889 && ok) {
            // Added over the offer, which closes itself after its closing text.
            getSupportFragmentManager().beginTransaction().add(ViewIds.fragmentContainer, PurchaseFragment.class, null).setReorderingAllowed(true).commit();
        } else if (key == 1990 && ok) {
            // The purchase screen's confirm; a settings result of "purchase" buys the same way.
            buy(result.getStringArrayList("purchaseSelectionList"));
        }
    }

    // Sets the flag of each product that the store reports paid.
    void buy(ArrayList<String> productIds) {
        // A missing list buys nothing.
        if (productIds == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < products.length; ++i) {
            // Only requested products that the store call confirms get their flag. A failed
            // purchase leaves the flag as it was and never clears it.
            if (productIds.contains(products[i]) && StoreBilling.purchase(products[i])) editor.putBoolean(purchaseFlags[i], true);
        }
        // One apply writes every flag set in this pass.
        editor.apply();
    }

    void updateTriggerCheckBox() {
        // Ticked when either trigger action, recording or notification, is on.
        triggerCheckBox.setChecked(prefs.getBoolean("triggerRecording", false) || prefs.getBoolean("triggerNotification", false));
    }
}

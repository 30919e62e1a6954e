/*
 * Runs a settings screen for a sound-level trigger: it loads its inner content asynchronously into
 * the root layout, fills the controls from the app's private preferences and writes some changes
 * back at once (wait time, record time, threshold). The checkbox states and email fields are
 * written only when the user saves. Save and cancel both post a fragment result to the parent
 * manager under the key "1886" and then remove this fragment. Ticking recording walks through a
 * chain of runtime permission requests, and each answer re-enters through
 * onRequestPermissionsResult, which clicks the box again to continue. The email options need a
 * stored account: the account button shows a ConsentFragment in a child container, its result is
 * heard under the same key on the child manager, and AuthActivity then reports back through
 * onActivityResult.
 */
package app.consent;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;

import app.res.LayoutIds;
import app.res.MiscIds;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.Locale;

import superhearing.app.activities.MainActivity;
import superhearing.app.extra.javamail.AuthActivity;
import audio.AudioEngine;
import account.AccountStore;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

public class TriggerSettingsFragment extends Fragment {
    /**
     * Codes 1881 to 1885 tell apart the permission answers in onRequestPermissionsResult and the
     * AuthActivity answer in onActivityResult. The number 1886 is used separately, as a string,
     * for the fragment result key.
     */
    final int recordAudioRequestCode = 1881;
    final int accountRequestCode = 1882;
    final int writeStorageRequestCode = 1883;
    final int readStorageRequestCode = 1884;
    final int accountsPermissionRequestCode = 1885;
    /**
     * Receives the asynchronously inflated content. Every field from scrollView onward stays null
     * until that inflation has finished.
     */
    ConstraintLayout rootLayout;
    FragmentManager fragmentManager;
    ScrollView scrollView;
    /**
     * Stays null until the content callback assigns it. Save and cancel test it to tell whether
     * the content has loaded.
     */
    SharedPreferences preferences;
    Switch enableSwitch;
    LinearLayout detailsLayout;
    LinearLayout emailLayout;
    SeekBar waitTimeSeekBar;
    TextView waitTimeText;
    CheckBox increaseThresholdButton = null;
    CheckBox decreaseThresholdButton = null;
    TextView thresholdText = null;
    TextView recordTimeText = null;
    SeekBar recordTimeSeekBar;
    CheckBox recordCheckBox;
    CheckBox sendAudioCheckBox;
    CheckBox notificationCheckBox;
    TextView accountText;
    EditText emailEdit;
    EditText subjectEdit;
    EditText messageEdit;
    Button saveButton;
    Button cancelButton;
    Button accountButton;
    CheckBox clearAccountCheckBox;
    /**
     * A null account name from this store is the test used throughout for "no account stored".
     */
    AccountStore accountStore;
    String pendingValue;
    /**
     * The threshold buttons write each step straight to preferences, so this snapshot is the only
     * copy of the value the screen opened with.
     */
    float threshold;

    /**
     * Passing the layout id lets the base Fragment inflate the outer shell, with the save and
     * cancel buttons and the root. The detailed content is inflated later, in onViewCreated.
     */
    public TriggerSettingsFragment() {
        super(LayoutIds.triggerSettingsFragment);
        pendingValue = "";
    }

    // Maps the stored wait-time step to milliseconds.
    public static long getWaitMillis(SharedPreferences p) {
        // Steps 1 to 3 give 1, 5 and 10 minutes. Step 0, and any value outside 1 to 3, gives 10
        // seconds. For example, a stored 2 returns 300000.
        switch (p.getInt("waitTime", 0)) {
            case 1:
                return 60000;
            case 2:
                return 300000;
            case 3:
                return 600000;
            default:
                return 10000;
        }
    }

    /**
     * Returns true only when the account label is neither empty nor the no-account string and the
     * recipient field is non-empty. It does not check the address format; isValidEmail does that.
     */
    private boolean isEmailConfigured() {
        return !accountText.getText().toString().equals("") && !accountText.getText().toString().equals(getResources().getString(StringIds.noAccount)) && !emailEdit.getText().toString().equals("");
    }

    /**
     * Empty or null text returns false before the pattern runs. matches() requires the whole text
     * to fit the pattern, so text with surrounding spaces fails.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) return false;
        else return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each branch first unticks the record box because performClick toggles it. Starting from
        // unticked, the click ticks it again, and the listener reruns its checks along the ticked
        // path. A denial leaves the box unticked.
        if (requestCode == writeStorageRequestCode) {
            recordCheckBox.setChecked(false);
            // A write grant goes on to the read request, which follows in the record box's listener.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                recordTimeSeekBar.setEnabled(true);
                updateRecordTimeText();
                recordCheckBox.performClick();
            }
        }
        // Write permission must still be granted here as well. Otherwise the re-click would land
        // back on the write request in the listener.
        if (requestCode == readStorageRequestCode) {
            recordCheckBox.setChecked(false);
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                recordTimeSeekBar.setEnabled(true);
                updateRecordTimeText();
                recordCheckBox.performClick();
            }
        }
        // This branch does not enable the seek bar itself. The listener's fall-through does that
        // once every permission check passes.
        if (requestCode == recordAudioRequestCode) {
            recordCheckBox.setChecked(false);
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                recordCheckBox.performClick();
            }
        }
        // On a grant, the re-click now passes the GET_ACCOUNTS check and shows the sign-in
        // fragment. A denial does nothing further.
        if (requestCode == accountsPermissionRequestCode) if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            accountButton.performClick();
    }

    // Result of the sign-in fragment shown in the child container.
    private void registerAccountResultListener() {
        // Listens on the child manager, which holds the fragment that the account button places in
        // fragmentContainer. The key string is the same one this fragment uses when posting to its
        // own parent.
        fragmentManager.setFragmentResultListener(String.valueOf(1886), this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                if (result == null) return;
                // RESULT_OK means sign-in went ahead, so AuthActivity is opened to
                // pick the account. Any other result with no stored account clears both email
                // options.
                if (result.getInt("result") == Activity.RESULT_OK) {
                    // The answer returns to onActivityResult under accountRequestCode.
                    Intent i = new Intent(getActivity(), AuthActivity.class);
                    i.putExtra("chooseAccount", true);
                    startActivityForResult(i, accountRequestCode);
                } else {
                    // When an account is already stored, the boxes keep whatever state they have.
                    if (accountStore.getAccountName() == null) {
                        sendAudioCheckBox.setChecked(false);
                        notificationCheckBox.setChecked(false);
                        updateEmailLayoutVisibility();
                        // Sent here with -1, while the record, send-audio and notification
                        // listeners send 1, 2 and 3.
                        AudioEngine.send(AudioEngine.AudioCommand.CHANGE_TRIGGER_CHECKBOXES_FROM_TRIGGER_CONFIG, -1, null);
                    }
                }
            }
        });
    }

    private void updateRecordTimeText() {
        // Steps 0 to 3 show 30 s, 1 min, 2 min and 5 min. Any other value leaves the label
        // unchanged.
        switch (preferences.getInt("recordTime", 0)) {
            case 0:
                recordTimeText.setText(String.format(Locale.getDefault(), "%d %s", 30, getResources().getString(StringIds.seconds)));
                break;
            case 1:
                recordTimeText.setText(String.format(Locale.getDefault(), "%d %s", 1, getResources().getString(StringIds.minute)));
                break;
            case 2:
                recordTimeText.setText(String.format(Locale.getDefault(), "%d %s", 2, getResources().getString(StringIds.minutes)));
                break;
            case 3:
                recordTimeText.setText(String.format(Locale.getDefault(), "%d %s", 5, getResources().getString(StringIds.minutes)));
                break;
        }
    }

    private void updateWaitTimeText() {
        // These labels match getWaitMillis for steps 0 to 3. An out-of-range value leaves the
        // label unchanged, while getWaitMillis treats it as 10 seconds.
        switch (preferences.getInt("waitTime", 0)) {
            case 0:
                waitTimeText.setText(String.format(Locale.getDefault(), "%d %s", 10, getResources().getString(StringIds.seconds)));
                break;
            case 1:
                waitTimeText.setText(String.format(Locale.getDefault(), "%d %s", 1, getResources().getString(StringIds.minute)));
                break;
            case 2:
                waitTimeText.setText(String.format(Locale.getDefault(), "%d %s", 5, getResources().getString(StringIds.minutes)));
                break;
            case 3:
                waitTimeText.setText(String.format(Locale.getDefault(), "%d %s", 10, getResources().getString(StringIds.minutes)));
                break;
        }
    }

    private void updateEmailLayoutVisibility() {
        // The email section appears when either notification or send-audio is ticked. Its
        // visibility also decides whether save validates the email fields.
        if (!notificationCheckBox.isChecked() && !sendAudioCheckBox.isChecked()) emailLayout.setVisibility(View.GONE);
        else emailLayout.setVisibility(View.VISIBLE);
    }

    private void updateThresholdText() {
        // "%.0f" rounds to whole decibels, so an unset value shows "65 dB".
        thresholdText.setText(String.format(Locale.getDefault(), "%.0f dB", preferences.getFloat("triggerThreshold", 65)));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recolors the view held statically by MainActivity, so MainActivity must have set it
        // before this fragment's view is created.
        MainActivity.backgroundView.setBackgroundColor(getResources().getColor(MiscIds.triggerSettingsBackground));
        saveButton = view.findViewById(ViewIds.saveButton);
        cancelButton = view.findViewById(ViewIds.cancelButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing can be saved before the content has loaded.
                if (preferences == null) return;
                // The completeness check runs before the format check. An empty recipient
                // therefore shows the not-configured message, not the invalid-address one.
                if (emailLayout.getVisibility() == View.VISIBLE && !isEmailConfigured()) {
                    Toast.makeText(getActivity(), getResources().getString(StringIds.emailNotConfigured), Toast.LENGTH_LONG).show();
                    return;
                }
                if (emailLayout.getVisibility() == View.VISIBLE && !isValidEmail(emailEdit.getText())) {
                    Toast.makeText(getActivity(), getResources().getString(StringIds.invalidEmail), Toast.LENGTH_LONG).show();
                    return;
                }
                // Each value is applied through its own editor. Every apply writes in memory at
                // once and persists in the background.
                preferences.edit().putBoolean("triggerRecording", recordCheckBox.isChecked()).apply();
                preferences.edit().putBoolean("triggerNotification", notificationCheckBox.isChecked()).apply();
                preferences.edit().putBoolean("sendAudio", sendAudioCheckBox.isChecked()).apply();
                preferences.edit().putFloat("triggerThreshold", preferences.getFloat("triggerThreshold", 65)).apply();
                preferences.edit().putString("toEmail", emailEdit.getText().toString()).apply();
                preferences.edit().putString("toSubject", subjectEdit.getText().toString()).apply();
                preferences.edit().putString("toMessage", messageEdit.getText().toString()).apply();
                Bundle data = new Bundle();
                // RESULT_OK marks a save to the parent. Cancel sends an empty bundle, so reading
                // "result" there gives 0.
                data.putInt("result", Activity.RESULT_OK);
                // The parent must listen under the string "1886" to receive this result.
                getParentFragmentManager().setFragmentResult(String.valueOf(1886), data);
                // The removal is not added to the back stack, so pressing back does not bring the
                // screen back.
                getParentFragmentManager().beginTransaction().remove(TriggerSettingsFragment.this).commit();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel restores only the threshold captured when the content was inflated.
                // Wait-time and record-time changes stay stored. Before the content has loaded
                // nothing has changed.
                if (preferences != null) preferences.edit().putFloat("triggerThreshold", threshold).apply();
                getParentFragmentManager().setFragmentResult(String.valueOf(1886), new Bundle());
                getParentFragmentManager().beginTransaction().remove(TriggerSettingsFragment.this).commit();
            }
        });
        rootLayout = view.findViewById(ViewIds.triggerSettingsRoot);
        // AsyncLayoutInflater inflates off the main thread and calls back on the main thread. The
        // view it produces is not attached to the parent.
        AsyncLayoutInflater loader = new AsyncLayoutInflater(getActivity());
        fragmentManager = getChildFragmentManager();
        registerAccountResultListener();
        loader.inflate(LayoutIds.triggerSettingsContent, rootLayout, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(@NonNull View view, int layoutResId, @Nullable ViewGroup parent) {
                // Content that arrives after the screen was left is dropped.
                if (!isAdded()) return;
                // parent is the rootLayout passed to inflate. Because the inflater does not attach
                // the view, it is added here.
                parent.addView(view);
                // All content fields are set within this one main-thread callback. So once save
                // sees preferences as non-null, emailLayout and the other views are set too.
                preferences = getActivity().getSharedPreferences("superhearing", Context.MODE_PRIVATE);
                threshold = preferences.getFloat("triggerThreshold", 65.0f);
                accountStore = new AccountStore(getActivity());
                scrollView = view.findViewById(ViewIds.scrollView);
                enableSwitch = view.findViewById(ViewIds.enableSwitch);
                detailsLayout = view.findViewById(ViewIds.detailsLayout);
                waitTimeSeekBar = view.findViewById(ViewIds.waitTimeSeekBar);
                waitTimeText = view.findViewById(ViewIds.waitTimeText);
                increaseThresholdButton = view.findViewById(ViewIds.increaseThresholdButton);
                decreaseThresholdButton = view.findViewById(ViewIds.decreaseThresholdButton);
                thresholdText = view.findViewById(ViewIds.thresholdText);
                accountText = view.findViewById(ViewIds.accountText);
                recordTimeSeekBar = view.findViewById(ViewIds.recordTimeSeekBar);
                sendAudioCheckBox = view.findViewById(ViewIds.sendAudioCheckBox);
                recordTimeText = view.findViewById(ViewIds.recordTimeText);
                accountButton = view.findViewById(ViewIds.accountButton);
                clearAccountCheckBox = view.findViewById(ViewIds.clearAccountCheckBox);
                emailEdit = view.findViewById(ViewIds.emailEdit);
                subjectEdit = view.findViewById(ViewIds.subjectEdit);
                messageEdit = view.findViewById(ViewIds.messageEdit);
                recordCheckBox = view.findViewById(ViewIds.recordCheckBox);
                notificationCheckBox = view.findViewById(ViewIds.notificationCheckBox);
                emailLayout = view.findViewById(ViewIds.emailLayout);
                // This code neither loads nor stores the switch state. A click only shows or hides
                // the details and changes the switch label.
                enableSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (enableSwitch.isChecked()) {
                            detailsLayout.setVisibility(View.VISIBLE);
                            enableSwitch.setText(getResources().getString(StringIds.enabled));
                        } else {
                            detailsLayout.setVisibility(View.GONE);
                            enableSwitch.setText(getResources().getString(StringIds.disabled));
                        }
                    }
                });
                updateThresholdText();
                // The clear box uses INVISIBLE rather than GONE, so it keeps its space in the
                // layout when no account exists.
                if (accountStore.getAccountName() != null) {
                    accountText.setText(accountStore.getAccountName());
                    clearAccountCheckBox.setVisibility(View.VISIBLE);
                } else {
                    clearAccountCheckBox.setVisibility(View.INVISIBLE);
                }
                emailEdit.setText(preferences.getString("toEmail", ""));
                subjectEdit.setText(preferences.getString("toSubject", ""));
                messageEdit.setText(preferences.getString("toMessage", ""));
                // The seek bars get their stored steps before their listeners are attached further
                // down. So loading them writes nothing back to preferences.
                waitTimeSeekBar.setProgress(preferences.getInt("waitTime", 0));
                recordTimeSeekBar.setProgress(preferences.getInt("recordTime", 0));
                updateWaitTimeText();
                updateRecordTimeText();
                // setChecked does not fire an OnClickListener. Restoring the stored states
                // therefore requests no permissions and sends nothing to AudioEngine.
                recordCheckBox.setChecked(preferences.getBoolean("triggerRecording", false));
                // With recording off, the send-audio box is disabled, but its stored checked state
                // is still applied a few steps later.
                if (recordCheckBox.isChecked()) {
                    recordTimeSeekBar.setEnabled(true);
                    sendAudioCheckBox.setEnabled(true);
                    updateRecordTimeText();
                } else {
                    recordTimeSeekBar.setEnabled(false);
                    sendAudioCheckBox.setEnabled(false);
                    recordTimeText.setText(getResources().getString(StringIds.disabled));
                }
                notificationCheckBox.setChecked(preferences.getBoolean("triggerNotification", false));
                sendAudioCheckBox.setChecked(preferences.getBoolean("sendAudio", false));
                recordCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (recordCheckBox.isChecked()) {
                            // Below API 23 there are no runtime permissions, so the listener goes
                            // straight to enabling the recording controls.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Storage permissions are requested only when
                                // MainActivity.storagePermissionsNeeded is set. Each request returns
                                // early and resumes from onRequestPermissionsResult.
                                if (MainActivity.storagePermissionsNeeded && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, writeStorageRequestCode);
                                    return;
                                }
                                if (MainActivity.storagePermissionsNeeded && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, readStorageRequestCode);
                                    return;
                                }
                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                    if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                                        Toast.makeText(getActivity(), getResources().getString(StringIds.recordAudioRationale), Toast.LENGTH_SHORT).show();
                                    }
                                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, recordAudioRequestCode);
                                    return;
                                }
                            }
                            // The seek bar is enabled before its progress is set. The change
                            // listener stores a value only while enabled, so this rewrites the
                            // stored step unchanged.
                            recordTimeSeekBar.setEnabled(true);
                            recordTimeSeekBar.setProgress(preferences.getInt("recordTime", 0));
                            sendAudioCheckBox.setEnabled(true);
                            updateRecordTimeText();
                        } else {
                            // Disabling before setProgress(0) keeps the change listener from
                            // overwriting the stored record step with 0. Re-ticking the box then
                            // restores the earlier step.
                            recordTimeSeekBar.setEnabled(false);
                            recordTimeSeekBar.setProgress(0);
                            recordTimeText.setText(getResources().getString(StringIds.disabled));
                            sendAudioCheckBox.setEnabled(false);
                            // Send-audio depends on recording, so it is unticked here. setChecked
                            // does not run its click listener, so AudioEngine receives only code
                            // 1.
                            sendAudioCheckBox.setChecked(false);
                            updateEmailLayoutVisibility();
                        }
                        // Not reached when a permission request returned early. The notice is sent
                        // only after the request path finishes or the box is unticked.
                        AudioEngine.send(AudioEngine.AudioCommand.CHANGE_TRIGGER_CHECKBOXES_FROM_TRIGGER_CONFIG, 1, null);
                    }
                });
                updateEmailLayoutVisibility();
                waitTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Stores every change, including programmatic ones, because fromUser is
                        // not checked.
                        preferences.edit().putInt("waitTime", progress).apply();
                        updateWaitTimeText();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                notificationCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no account stored, ticking the box starts sign-in while the box
                        // stays ticked. The result listener or onActivityResult unticks it if no
                        // account ends up stored.
                        if (notificationCheckBox.isChecked() && accountStore.getAccountName() == null)
                            accountButton.performClick();
                        updateEmailLayoutVisibility();
                        AudioEngine.send(AudioEngine.AudioCommand.CHANGE_TRIGGER_CHECKBOXES_FROM_TRIGGER_CONFIG, 3, null);
                    }
                });
                sendAudioCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (sendAudioCheckBox.isChecked() && accountStore.getAccountName() == null)
                            accountButton.performClick();
                        updateEmailLayoutVisibility();
                        AudioEngine.send(AudioEngine.AudioCommand.CHANGE_TRIGGER_CHECKBOXES_FROM_TRIGGER_CONFIG, 2, null);
                    }
                });
                recordTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The enabled test blocks writes while recording is off, including the
                        // reset to 0 in the record listener.
                        if (recordTimeSeekBar.isEnabled()) {
                            preferences.edit().putInt("recordTime", progress).apply();
                            updateRecordTimeText();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                clearAccountCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the account leaves the email checkboxes as they are. With the
                        // label now showing the no-account string, isEmailConfigured fails, so
                        // save is refused while the email section is visible.
                        accountStore.setAccountName(null);
                        accountStore.setAuthToken(null);
                        // The int overload of setText resolves the resource id to its string.
                        accountText.setText(StringIds.noAccount);
                        clearAccountCheckBox.setVisibility(View.INVISIBLE);
                    }
                });
                accountButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // GET_ACCOUNTS is requested at runtime only on API 23 to 25. From API 26
                        // on, this check is skipped.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, accountsPermissionRequestCode);
                            return;
                        }
                        Bundle b = new Bundle();
                        b.putBoolean("signIn", true);
                        b.putBoolean("sendAudio", true);
                        // Shows ConsentFragment in the child container with both flags set. Its
                        // answer arrives through the listener in registerAccountResultListener.
                        fragmentManager.beginTransaction().replace(ViewIds.fragmentContainer, ConsentFragment.class, b).setReorderingAllowed(true).commit();
                    }
                });
                increaseThresholdButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each press stores the new value at once, for example 65 becomes 66. No
                        // upper or lower limit is applied here.
                        preferences.edit().putFloat("triggerThreshold", preferences.getFloat("triggerThreshold", 65) + 1).apply();
                        updateThresholdText();
                    }
                });
                decreaseThresholdButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same as the increase, one decibel down, with no lower limit.
                        preferences.edit().putFloat("triggerThreshold", preferences.getFloat("triggerThreshold", 65) - 1).apply();
                        updateThresholdText();
                    }
                });
                // When email options were saved as ticked but no account is stored, sign-in starts
                // as soon as the content opens.
                if (accountStore.getAccountName() == null && (sendAudioCheckBox.isChecked() || notificationCheckBox.isChecked()))
                    accountButton.performClick();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == accountRequestCode) {
            // An account counts as chosen on RESULT_OK, or if one is already stored despite
            // another result code.
            if (resultCode == Activity.RESULT_OK || accountStore.getAccountName() != null) {
                updateEmailLayoutVisibility();
                accountText.setText(accountStore.getAccountName());
                clearAccountCheckBox.setVisibility(View.VISIBLE);
                // Scrolls to the end so the email fields come into view after an account is
                // chosen.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                sendAudioCheckBox.setChecked(false);
                notificationCheckBox.setChecked(false);
                updateEmailLayoutVisibility();
            }
        }
    }
}

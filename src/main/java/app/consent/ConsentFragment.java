/*
 * Shows one dialog whose text and buttons depend on which boolean argument is set. The mode is
 * picked in the fixed order disclaimer, rating, storage, sign-in, purchase, ad. onViewCreated
 * reads the arguments, bumps counters in the "superhearing" preferences, binds the views, scales
 * the panel in and wires the chosen mode's listeners. Outcomes go back as fragment results on the
 * parent fragment manager or as preference flags, and the fragment then removes itself from that
 * manager. animateAndFinish() is the shared closing path, also tried from onResume, so a dialog
 * can close when the user comes back from a store page.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import storage.StorageDirs;

public class ConsentFragment extends Fragment {
    /**
     * Mode flags are set from the arguments in onViewCreated. Several may be true at once: the
     * if-chain there acts only on the first, but animateAndFinish tests rating, purchase and ad on
     * their own.
     */
    boolean disclaimerRequested;
    boolean ratingRequested;
    boolean storageRequested;
    boolean purchaseRequested;
    boolean adRequested;
    boolean signInRequested;
    /**
     * Holds the dialog counters, the completion flags, disclaimer consent and the storage choice.
     */
    SharedPreferences prefs;
    /**
     * The two CheckBoxes serve as the dialog's two answer buttons, and in storage mode as an
     * either-or pair.
     */
    CheckBox secondaryBox;
    CheckBox primaryBox;
    Button saveButton;
    Button confirmButton;
    LinearLayout signInPanel;
    CheckBox signInNoBox;
    LinearLayout panel;
    TextView messageView;
    TextView titleView;
    ImageView imageView;
    /**
     * Carries only the delayed removal posted by animateAndFinish, so that onDestroyView can drop
     * it.
     */
    Handler handler;

    /**
     * Passing the layout id lets Fragment inflate consentLayout itself, so no onCreateView
     * override is needed.
     */
    public ConsentFragment() {
        super(LayoutIds.consentLayout);
    }

    // Shows the closing text, then shrinks the panel and closes the dialog
    private void animateAndFinish() {
        if (disclaimerRequested) {
            titleView.setText(getResources().getString(StringIds.disclaimerTitle));
            messageView.setText("");
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }
        else if ((ratingRequested && prefs.getBoolean("ratingComplete", false)) || purchaseRequested ||
                 (adRequested && prefs.getBoolean("ad1Complete", false))) {
            messageView.setText("");
            titleView.setText(getResources().getString(StringIds.thankYou));
        }
        else {
            // Any other state leaves the dialog open: for example, a rating dialog resumed before
            // Rate was tapped stays up.
            return;
        }
        // INVISIBLE, unlike GONE, keeps the box's space in the layout while the closing text
        // shows.
        secondaryBox.setVisibility(View.INVISIBLE);
        // This runs on a new Handler, not the field, so onDestroyView's removeCallbacksAndMessages
        // does not reach it. The scale-out starts at 1000 ms and runs 500 ms, ending just as the
        // removal fires at 1500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                panel.animate().scaleX(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
                panel.animate().scaleY(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
            }
        }, 1000);
        // The box is re-enabled here after the taps that disabled it. commitAllowingStateLoss lets
        // the delayed removal go through even if the activity has already saved its state.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                primaryBox.setEnabled(true);
                getParentFragmentManager().beginTransaction().remove(ConsentFragment.this).commitAllowingStateLoss();
            }
        }, 1500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // purchaseRequested alone passes animateAndFinish's test, so without this return the
        // purchase offer would close on its first resume. The disclaimer must also wait for its
        // own buttons. The rating and ad dialogs do close here once their completion flag is true;
        // a flag set in an earlier run closes them on the first resume.
        if (disclaimerRequested || purchaseRequested) return;
        animateAndFinish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A close still pending when the view goes would ask a detached fragment for its manager.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Every view lookup and every listener is set up here, and the handler field is created here
     * too. animateAndFinish must therefore not run before this method.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        prefs = getActivity().getSharedPreferences("superhearing", Context.MODE_PRIVATE);
        // requireArguments() throws if the fragment has no arguments; a missing key reads as
        // false.
        disclaimerRequested = requireArguments().getBoolean("disclaimer", false);
        ratingRequested = requireArguments().getBoolean("rating", false);
        storageRequested = requireArguments().getBoolean("storage", false);
        signInRequested = requireArguments().getBoolean("signIn", false);
        purchaseRequested = requireArguments().getBoolean("purchaseRequest", false);
        adRequested = requireArguments().getBoolean("ad", false);

        // Counts every view creation of each dialog kind, starting from 0 when the key is absent.
        if (ratingRequested) {
            prefs.edit().putInt("ratingDialogs", (prefs.getInt("ratingDialogs", 0) + 1)).apply();
        }
        if (adRequested) {
            prefs.edit().putInt("ad1Dialogs", (prefs.getInt("ad1Dialogs", 0) + 1)).apply();
        }

        signInPanel = v.findViewById(ViewIds.signInPanel);
        confirmButton = v.findViewById(ViewIds.signInYesButton);
        signInNoBox = v.findViewById(ViewIds.signInNoBox);
        panel = v.findViewById(ViewIds.dialogPanel);
        primaryBox = v.findViewById(ViewIds.primaryBox);
        primaryBox.setEnabled(true);
        secondaryBox = v.findViewById(ViewIds.secondaryBox);
        messageView = v.findViewById(ViewIds.messageView);
        titleView = v.findViewById(ViewIds.titleView);
        imageView = v.findViewById(ViewIds.imageView);
        saveButton = v.findViewById(ViewIds.saveButton);
        // The panel starts at scale 0 and grows to full size over 500 ms; animateAndFinish
        // reverses this. Both animate() calls use the same ViewPropertyAnimator, so X and Y grow
        // together.
        panel.setScaleX(0);
        panel.setScaleY(0);
        panel.animate().scaleX(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
        panel.animate().scaleY(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
        // Puts the app's name in place of the generic wording of the title
        titleView.setText(titleView.getText().toString().replace("This app", getResources().getString(StringIds.appName)));
        // Kept in a final local so the rating listener can build the store link from it.
        final String packageName = getActivity().getPackageName();
        handler = new Handler();

        if (disclaimerRequested) {
            String message = getResources().getString(StringIds.disclaimerBody);
            // The two-character Java literal "\\n" matches a literal backslash-n in the resource
            // text and swaps it for the platform line separator.
            if (System.getProperty("line.separator") != null)
                message = message.replace("\\n", System.getProperty("line.separator"));
            messageView.setText(message);
            titleView.setText(getResources().getString(StringIds.disclaimerSubtitle));
            primaryBox.setText(getResources().getString(StringIds.disclaimerAccept));
            secondaryBox.setText(getResources().getString(android.R.string.cancel));
            // The first tap resets launchTimes to 1 with asynchronous apply() and writes
            // disclaimerConsent with synchronous commit(). It then turns the box into an OK
            // button.
            primaryBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.edit().putInt("launchTimes", 1).apply();
                    prefs.edit().putBoolean("disclaimerConsent", true).commit();
                    titleView.setText(getResources().getString(StringIds.disclaimerThanks));
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    secondaryBox.setVisibility(View.GONE);
                    primaryBox.setText(getResources().getString(android.R.string.ok));
                    primaryBox.setChecked(false);
                    // This replaces the first listener, so the second tap sends an empty bundle
                    // under key "1991" and runs the closing sequence. It also disables the box so
                    // further taps do nothing until the removal re-enables it.
                    primaryBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getParentFragmentManager().setFragmentResult(String.valueOf(1991), new Bundle());
                            animateAndFinish();
                            primaryBox.setEnabled(false);
                        }
                    });
                }
            });
            secondaryBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining closes every activity in the task, and System.exit(0) then ends
                    // the process.
                    getActivity().finishAffinity();
                    System.exit(0);
                }
            });
        }
        else if (ratingRequested) {
            // In rating mode, Rate opens the store page and sets ratingComplete but leaves the
            // dialog up; onResume closes it after the user returns.
            String message = getResources().getString(StringIds.ratingBody);
            if (System.getProperty("line.separator") != null)
                message = message.replace("\\n", System.getProperty("line.separator"));
            messageView.setText(message);
            titleView.setText(StringIds.ratingTitle);
            primaryBox.setText(StringIds.ratingRate);
            secondaryBox.setText(StringIds.ratingLater);
            primaryBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                    prefs.edit().putBoolean("ratingComplete", true).apply();
                }
            });
            // Later removes the dialog without a flag, so a later launch can show it again, with
            // ratingDialogs counting up.
            secondaryBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getParentFragmentManager().beginTransaction().remove(ConsentFragment.this).commit();
                }
            });
        }
        else if (storageRequested) {
            // The storage chooser hides the image, shows the save button and uses both boxes as
            // choices.
            imageView.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            messageView.setText(StringIds.storageMessage);
            primaryBox.setText(StringIds.storageInternal);
            secondaryBox.setText(StringIds.storageShared);
            primaryBox.setButtonDrawable(DrawableIds.checkboxDrawable);
            secondaryBox.setButtonDrawable(DrawableIds.checkboxDrawable);
            // An absent key defaults to true, so the internal option is preselected the first
            // time.
            if (prefs.getBoolean("internalStorage", true)) {
                primaryBox.setChecked(true);
                secondaryBox.setChecked(false);
            } else {
                primaryBox.setChecked(false);
                secondaryBox.setChecked(true);
            }
            // The title shows the path StorageDirs returns, and setTypeface(null) switches it back
            // to the default face.
            titleView.setText(StorageDirs.getDirectory(getActivity()).toString());
            titleView.setTypeface(null);
            // The two listeners keep exactly one box checked. A CheckBox toggles before onClick
            // runs, so tapping the unchecked box checks it and these listeners clear the other
            // one. Tapping the already checked box unchecks it, and the listener checks it again.
            primaryBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (primaryBox.isChecked())
                        secondaryBox.setChecked(false);
                    else
                        primaryBox.setChecked(true);
                }
            });
            secondaryBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (secondaryBox.isChecked())
                        primaryBox.setChecked(false);
                    else
                        secondaryBox.setChecked(true);
                }
            });
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // true stores the internal choice and false the shared one. Nothing is saved
                    // if the dialog goes away without Save.
                    prefs.edit().putBoolean("internalStorage", primaryBox.isChecked()).apply();
                    getParentFragmentManager().beginTransaction().remove(ConsentFragment.this).commit();
                }
            });
        }
        else if (signInRequested) {
            // In sign-in mode, the sign-in panel and its own yes and no controls replace the two
            // boxes.
            signInPanel.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            signInNoBox.setVisibility(View.VISIBLE);
            titleView.setTypeface(null);
            messageView.setTypeface(null);
            messageView.setText(StringIds.signInMessage);
            // The "sendAudio" argument picks between the two titles and defaults to the
            // notification title.
            if (requireArguments().getBoolean("sendAudio", false))
                titleView.setText(StringIds.signInSendAudioTitle);
            else
                titleView.setText(StringIds.signInNotificationTitle);
            primaryBox.setVisibility(View.GONE);
            secondaryBox.setVisibility(View.GONE);
            // Both answers go out under key "1886" with "result" set to RESULT_OK (-1) or
            // RESULT_CANCELED (0), and the dialog is removed at once.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle param = new Bundle();
                    param.putInt("result", Activity.RESULT_OK);
                    getParentFragmentManager().setFragmentResult(String.valueOf(1886), param);
                    getParentFragmentManager().beginTransaction().remove(ConsentFragment.this).commit();
                }
            });
            signInNoBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle param = new Bundle();
                    param.putInt("result", Activity.RESULT_CANCELED);
                    getParentFragmentManager().setFragmentResult(String.valueOf(1886), param);
                    getParentFragmentManager().beginTransaction().remove(ConsentFragment.this).commit();
                }
            });
        }
        else if (purchaseRequested) {
            messageView.setText(StringIds.purchaseOfferBody);
            titleView.setText(StringIds.purchaseOfferTitle);
            primaryBox.setText(StringIds.purchaseOfferAccept);
            secondaryBox.setText(StringIds.purchaseOfferDecline);
            // Accept sends RESULT_OK under "1889" and then closes through animateAndFinish, which
            // shows the thank-you title because purchaseRequested is true.
            primaryBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle param = new Bundle();
                    param.putInt("result", Activity.RESULT_OK);
                    getParentFragmentManager().setFragmentResult(String.valueOf(1889), param);
                    animateAndFinish();
                    primaryBox.setEnabled(false);
                }
            });
            secondaryBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bundle is empty, so a listener for "1889" finds no "result" key when the
                    // offer is declined.
                    getParentFragmentManager().setFragmentResult(String.valueOf(1889), new Bundle());
                    getParentFragmentManager().beginTransaction().remove(ConsentFragment.this).commit();
                }
            });
        }
        else if (adRequested) {
            // Ad mode mirrors rating mode. Accept opens a store listing and sets ad1Complete, and
            // onResume closes the dialog once the user returns.
            String message = getResources().getString(StringIds.adBody);
            if (System.getProperty("line.separator") != null)
                message = message.replace("\\n", System.getProperty("line.separator"));
            messageView.setText(message);
            titleView.setText(StringIds.adTitle);
            primaryBox.setText(StringIds.adAccept);
            secondaryBox.setText(StringIds.adDecline);
            imageView.setImageResource(DrawableIds.imageDrawable);
            primaryBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=quotes.app")));
                    prefs.edit().putBoolean("ad1Complete", true).apply();
                }
            });
            secondaryBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getParentFragmentManager().beginTransaction().remove(ConsentFragment.this).commit();
                }
            });
        }
    }
}

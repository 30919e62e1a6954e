/*
 * Shows a settings panel of checkboxes that save display preferences in the "superhearing"
 * preferences and report each choice to the parent fragment manager. Reports go out as a fragment
 * result under the key "1887", after which the fragment removes itself. The panel grows from zero
 * scale on open, and the equalizer section grows or shrinks with its checkbox. The purchase
 * checkbox instead swaps the container to PurchaseFragment, and a purchase activity result is
 * forwarded with its selection list.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.res.LayoutIds;
import app.res.ViewIds;

public class SettingsFragment extends Fragment {

    Handler handler; CheckBox purchaseCheckBox, soundFlashingCheckBox, equalizerCheckBox, recordTabCheckBox, boosterSliderCheckBox, chooseDirectoryCheckBox, exitAppCheckBox;

    LinearLayout closeLayout, panelLayout, equalizerLayout; SharedPreferences prefs;

    final int purchaseRequestCode = 1;

    public SettingsFragment() {

        super(LayoutIds.fragmentSettings);



    }

    /**
     * Any of the five known selections is copied into the bundle under "menuSelection". Any other
     * string sends only "result", so the parent cannot tell which option fired.
     */
    private void sendMenuSelection(String selection) {

        Bundle result = new Bundle();

        switch (selection) { case "choose_directory":

            result.putString("menuSelection", "choose_directory");

            break;

            case "exit_app":

            result.putString("menuSelection", "exit_app");

            break;

            case "toggle_record_tab":

            result.putString("menuSelection", "toggle_record_tab");

            break;

            case "toggle_booster_slider":

            result.putString("menuSelection", "toggle_booster_slider");

            break;

            case "sound_flashing":

            result.putString("menuSelection", "sound_flashing");

            break;



        } result.putInt("result", Activity.RESULT_OK);

        getParentFragmentManager().setFragmentResult(String.valueOf(1887), result);

        getParentFragmentManager().beginTransaction().remove(SettingsFragment.this).commit();



    }

    @Override
    public void onViewCreated(View root, Bundle state) {

        super.onViewCreated(root, state);

        prefs = getActivity().getSharedPreferences("superhearing", Context.MODE_PRIVATE);

        handler = new Handler();

        closeLayout = root.findViewById(ViewIds.closeLayout);

        panelLayout = root.findViewById(ViewIds.dialogPanel);

        equalizerLayout = root.findViewById(ViewIds.equalizerLayout);

        purchaseCheckBox = root.findViewById(ViewIds.purchaseCheckBox);

        soundFlashingCheckBox = root.findViewById(ViewIds.soundFlashingCheckBox);

        equalizerCheckBox = root.findViewById(ViewIds.equalizerCheckBox);

        recordTabCheckBox = root.findViewById(ViewIds.recordTabCheckBox);

        boosterSliderCheckBox = root.findViewById(ViewIds.boosterSliderCheckBox);

        chooseDirectoryCheckBox = root.findViewById(ViewIds.chooseDirectoryCheckBox);

        // The directory option is hidden from the start, so its listener below only runs if
        // something makes it visible again.
        chooseDirectoryCheckBox.setVisibility(CheckBox.GONE);

        exitAppCheckBox = root.findViewById(ViewIds.exitAppCheckBox);

        equalizerLayout.setVisibility(LinearLayout.GONE);

        equalizerCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (equalizerCheckBox.isChecked()) {

                    equalizerLayout.setVisibility(LinearLayout.VISIBLE);

                    // Resetting the scale before animating makes each expand start from zero and
                    // each collapse start from full size, even when a click interrupts a running
                    // animation.
                    equalizerLayout.setScaleX(0f);

                    equalizerLayout.setScaleY(0f);

                    equalizerLayout.animate().scaleX(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);

                    equalizerLayout.animate().scaleY(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);



                } else {

                    equalizerLayout.setScaleX(1f);

                    equalizerLayout.setScaleY(1f);

                    equalizerLayout.animate().scaleX(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);

                    equalizerLayout.animate().scaleY(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);

                    // Hide once the collapse animation has finished, unless the box was checked again
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            if (!equalizerCheckBox.isChecked()) equalizerLayout.setVisibility(LinearLayout.GONE);



                        }

                    }, 500);



                }

            }

        });

        panelLayout.setScaleX(0f);

        panelLayout.setScaleY(0f);

        panelLayout.animate().scaleX(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);

        panelLayout.animate().scaleY(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);

        // The purchase entry stays visible until all three purchase flags are true; any one
        // missing keeps it shown.
        if (prefs.getBoolean("purchased_a", false) == true && prefs.getBoolean("purchased_r", false) == true && prefs.getBoolean("purchased_t", false) == true) {

            purchaseCheckBox.setVisibility(CheckBox.GONE);



        } purchaseCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (purchaseCheckBox.isChecked()) {

                    // The box is unchecked straight away so that it is not already ticked the next
                    // time the panel is shown.
                    panelLayout.setVisibility(LinearLayout.GONE);

                    purchaseCheckBox.setChecked(false);

                    getParentFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, PurchaseFragment.class, null).setReorderingAllowed(true).commit();



                }

            }

        });

        if (prefs.getBoolean("purchased_a", false) == true && prefs.getBoolean("purchased_r", false) == true && prefs.getBoolean("purchased_t", false) == true) {

            purchaseCheckBox.setVisibility(CheckBox.GONE);



        } soundFlashingCheckBox.setChecked(prefs.getBoolean("soundFlashing", false)); soundFlashingCheckBox.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {

            if (soundFlashingCheckBox.isChecked()) {

                // The preference is written before the selection is sent, because sending removes
                // this fragment.
                prefs.edit().putBoolean("soundFlashing", true).apply();

            } else {

                prefs.edit().putBoolean("soundFlashing", false).apply();

            }

            sendMenuSelection("sound_flashing");



        }



        });

        // The record tab and booster slider default to shown when nothing has been saved yet.
        recordTabCheckBox.setChecked(prefs.getBoolean("showRecordTab", true));

        recordTabCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (recordTabCheckBox.isChecked()) {

                    prefs.edit().putBoolean("showRecordTab", true).apply();

                } else {

                    prefs.edit().putBoolean("showRecordTab", false).apply();

                } sendMenuSelection("toggle_record_tab");



            }


        });


        boosterSliderCheckBox.setChecked(prefs.getBoolean("showBoosterSlider", true));

        boosterSliderCheckBox.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {

            if (boosterSliderCheckBox.isChecked()) {

                prefs.edit().putBoolean("showBoosterSlider", true).apply();

            } else {

                prefs.edit().putBoolean("showBoosterSlider", false).apply();

            } sendMenuSelection("toggle_booster_slider");



        }



        });

        chooseDirectoryCheckBox.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {

            sendMenuSelection("choose_directory"); }

        });

        exitAppCheckBox.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {

            // Only a checked box sends "exit_app"; unchecking sends nothing and keeps the panel
            // open.
            if (exitAppCheckBox.isChecked()) {

                sendMenuSelection("exit_app");



            }


        }

        });

        closeLayout.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {

            // Closing sends an empty bundle with no "result" entry, which the parent can tell
            // apart from a menu choice carrying RESULT_OK.
            getParentFragmentManager().setFragmentResult(String.valueOf(1887), new Bundle());

            getParentFragmentManager().beginTransaction().remove(SettingsFragment.this).commit();



        }

        });

    }

    /**
     * Any reply with request code 1 closes the panel. Only RESULT_OK carries "purchase" and the
     * list read from data; other result codes send an empty bundle.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == purchaseRequestCode) {

            Bundle result = new Bundle();

            if (resultCode == Activity.RESULT_OK) {

                result.putInt("result", Activity.RESULT_OK);

                result.putString("menuSelection", "purchase");

                result.putStringArrayList("purchaseSelectionList", data.getStringArrayListExtra("purchaseSelectionList"));



            }

            getParentFragmentManager().setFragmentResult(String.valueOf(1887), result);

            getParentFragmentManager().beginTransaction().remove(SettingsFragment.this).commit();



        }

    }

}

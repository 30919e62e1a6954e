/*
 * Shows the saved recordings as a list next to a collapsible panel of up to ten equalizer bands,
 * and loads that list once storage permissions allow. The screen shell appears at once, but the
 * band views and fileList come from a layout inflated off the main thread, so most fields stay
 * null until onInflateFinished fills them. Band positions are saved in the "superhearing"
 * preferences and pushed into the FileListAdapter. syncEqualizerState then widens or narrows its
 * rows. Denied permissions and the stop button both post an empty result under the key "1890" and
 * remove this fragment.
 */
package app.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.FileListAdapter;
import app.res.LayoutIds;
import app.res.MiscIds;
import app.res.ViewIds;
import storage.StorageDirs;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import java.io.File;
import java.util.Arrays;

import superhearing.app.activities.MainActivity;

/**
 * Band arrays and fileList are filled by onInflateFinished, and prefs by onViewCreated, so methods
 * that use them must not run before those callbacks.
 */
public class EqualizerFragment extends Fragment {

    ConstraintLayout equalizerContainer; RecyclerView fileList; LinearLayout equalizerPanel; ImageView expandIcon; SharedPreferences prefs;
    LinearLayout[] bandLayouts; SeekBar[] bandSeekBars; TextView[] bandLabels; int[] bandCenterFrequencies; Button stopButton;
    ImageView equalizerToggle;

    /**
     * Request codes for the storage permission dialogs; onRequestPermissionsResult tells the read
     * and write replies apart by them.
     */
    int readStorageRequestCode = 1888;
    int writeStorageRequestCode = 1889;

    public EqualizerFragment() {

        super(LayoutIds.fragmentEqualizer);

    }

    /**
     * Returns the recording directory's files, newest first, or null when the directory is missing
     * and cannot be created, or cannot be listed.
     */
    public static File[] getRecordingFiles(Context context) {

        // A missing directory is created first, so a fresh install yields an empty array rather
        // than null.
        File f = StorageDirs.getDirectory(context);
        if (!f.exists() && !f.mkdirs()) {

            return null;

        }

        // listFiles returns null if the path is not a readable directory, which is returned as is.
        File[] allFiles = f.listFiles();
        if (allFiles == null) { return null; }

        // Newest files first
        Arrays.sort(allFiles, EqualizerFragment::compareByLastModified);

        return allFiles;

    }

    /**
     * Arguments are passed to Long.compare in reverse, so a file modified at 200 sorts before one
     * modified at 100.
     */
    private static int compareByLastModified(File a, File b) {

        return Long.compare(b.lastModified(), a.lastModified());

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == readStorageRequestCode) {

            // An empty grantResults array counts as a denial and closes the screen like a refusal
            // does.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Read is granted; requestStorageAndLoad goes on to ask for write if that is still
                // missing, so the two dialogs appear one after the other.
                this.requestStorageAndLoad();



            } else {

                // The parent learns of the refusal through this empty result before the fragment
                // removes itself.
                getParentFragmentManager().setFragmentResult(String.valueOf(1890), new Bundle());

                getParentFragmentManager().beginTransaction().remove(this).commit();



            }
        }


        if (requestCode == writeStorageRequestCode) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // This loads only once both read and write are granted.
                if (this.storagePermissionsMissing() == false) {

                    loadRecordings();



                }

            } else {

                getParentFragmentManager().setFragmentResult(String.valueOf(1890), new Bundle());

                getParentFragmentManager().beginTransaction().remove(this).commit();



            }

        }

    }

    /**
     * Widens the file rows only while the panel is open and at least one visible band is off its
     * flat value of 50; for example, bars at 50, 50, 72 with three bands give true.
     */
    public void syncEqualizerState() {

        boolean eqNotAllFlat = false;

        if (equalizerPanel.getVisibility() == LinearLayout.VISIBLE) {

            // Only the first eqNumberOfBands bars (5 if none is stored, as in setupBands) are
            // checked; a stored count of 0 leaves the list collapsed.
            for (int i = 0; i < prefs.getInt("eqNumberOfBands", 5); ++i) {

                if (bandSeekBars[i].getProgress() != 50) { eqNotAllFlat = true; }

            }

        }

        if (eqNotAllFlat) {

            ((FileListAdapter) fileList.getAdapter()).setExpanded(true);


        } else {

            ((FileListAdapter) fileList.getAdapter()).setExpanded(false);


        }


    }


    /**
     * Checks write alone: on the path from onInflateFinished or a granted read, read is already
     * held. storagePermissionsMissing still rechecks both before loading.
     */
    public void requestStorageAndLoad() {

        // When the activity reports no storage permissions are needed, recordings load without any
        // dialog.
        if (MainActivity.storagePermissionsNeeded) {

            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, writeStorageRequestCode);



            } else if (this.storagePermissionsMissing() == false) {

                this.loadRecordings();



            }

        } else { this.loadRecordings(); }

    }

    /**
     * Shows the first eqNumberOfBands band rows (5 by default) and hides the rest. Each shown band
     * gets its label, a listener that saves moves, and its saved position.
     */
    public void setupBands(String tag) {

        for (int i = 0; i < bandSeekBars.length; ++i) { final int index = i;

            // With a stored count of 3, index 3 gives 4 > 3, so rows 3 to 9 are hidden.
            if (index + 1 > prefs.getInt("eqNumberOfBands", 5)) {

                bandLayouts[index].setVisibility(LinearLayout.GONE);



            } else {

                bandLayouts[index].setVisibility(LinearLayout.VISIBLE);

                // Index is capped at 4 because only five default frequencies exist; band 7 without
                // a stored frequency shows the default of band 4.
                bandLabels[index].setText(MainActivity.formatFrequency(prefs.getInt("eqCenterFrequency" + index, bandCenterFrequencies[Math.min(4, index)]))); bandSeekBars[index].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Each move is saved under "eq_files_" plus the band index, the same key
                        // read back below when the panel opens again.
                        prefs.edit().putInt("eq_files_" + index, progress).apply();

                        ((FileListAdapter) fileList.getAdapter()).setBandProgress(index, progress);

                        syncEqualizerState();



                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {



                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {



                    }


                });

                // The listener is attached before this, so restoring a saved value that differs
                // from the bar's current one also reaches the adapter through onProgressChanged.
                bandSeekBars[index].setProgress(prefs.getInt("eq_files_" + index, 50));

                syncEqualizerState();


            }


        }

    }

    /**
     * True only when the activity needs storage permissions and read or write is not yet granted;
     * otherwise false.
     */
    public boolean storagePermissionsMissing() {

        boolean readMissing = false;

        boolean writeMissing = false;



        if (MainActivity.storagePermissionsNeeded) {

            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

                readMissing = true;



            }

            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

                writeMissing = true;



            }

            if (readMissing || writeMissing) {

                return true;



            } else {

                return false;



            }

        }

        return false;

    }

    @Override
    public void onViewCreated(View root, Bundle state) {

        super.onViewCreated(root, state);

        // Prefs are fetched only once, so a value already set on this instance is kept.
        if (prefs == null) { prefs = getActivity().getSharedPreferences("superhearing", Context.MODE_PRIVATE); }

        MainActivity.backgroundView.setBackgroundColor(getResources().getColor(MiscIds.equalizerBackground));

        expandIcon = root.findViewById(ViewIds.expandIcon);

        equalizerToggle = root.findViewById(ViewIds.equalizerToggle);

        equalizerToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // There is no panel to show until the content has loaded.
                if (equalizerPanel == null) { return; }

                // Opening the panel expands the rows before setupBands restores the saved bands.
                // setupBands then calls syncEqualizerState, which may collapse them again if every
                // band is flat.
                if (equalizerPanel.getVisibility() == LinearLayout.GONE) {

                    equalizerPanel.setVisibility(LinearLayout.VISIBLE);

                    if (fileList.getAdapter() != null) {

                        ((FileListAdapter) fileList.getAdapter()).setExpanded(true);


                    }

                    setupBands("");



                } else {

                    equalizerPanel.setVisibility(LinearLayout.GONE);

                    if (fileList.getAdapter() != null) {

                        ((FileListAdapter) fileList.getAdapter()).setExpanded(false);


                    }

                }

            }

        });

        stopButton = root.findViewById(ViewIds.saveButton);

        // The static stopRequested flag is set before the player is stopped and released, so
        // adapter code reading it sees the stop request first.
        stopButton.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {

            FileListAdapter.stopRequested = true;

            if (fileList != null && fileList.getAdapter() != null) {

                // stop is skipped when nothing is playing; release is called either way.
                if (((FileListAdapter) fileList.getAdapter()).player.isPlaying() == true) {

                    ((FileListAdapter) fileList.getAdapter()).player.stop();


                }

                ((FileListAdapter) fileList.getAdapter()).player.release();


            }

            getParentFragmentManager().setFragmentResult(String.valueOf(1890), new Bundle());

            getParentFragmentManager().beginTransaction().remove(EqualizerFragment.this).commit();



        }



        });

        // The equalizer content is inflated through AsyncLayoutInflater, so every band field and
        // fileList stay null until onInflateFinished runs.
        equalizerContainer = root.findViewById(ViewIds.equalizerContainer);

        new AsyncLayoutInflater(getActivity()).inflate(LayoutIds.equalizerContent, equalizerContainer, new AsyncLayoutInflater.OnInflateFinishedListener() {



            @Override
            public void onInflateFinished(View view, int layoutResId, ViewGroup parent) {

                // Content that arrives after the screen was left is dropped.
                if (!isAdded()) { return; }

                expandIcon.setVisibility(View.GONE);

                // The inflated view gets parent-generated layout params, so in the
                // ConstraintLayout parent a height of 0 lets its constraints decide the height.
                view.getLayoutParams().height = 0;

                parent.addView(view);

                equalizerPanel = view.findViewById(ViewIds.equalizerPanel);

                // Ten slots per band view, but only five default center frequencies; setupBands
                // caps the index when reading defaults.
                EqualizerFragment.this.bandSeekBars = new SeekBar[10];

                EqualizerFragment.this.bandLayouts = new LinearLayout[10];

                EqualizerFragment.this.bandLabels = new TextView[10];

                EqualizerFragment.this.bandCenterFrequencies = new int[5];

                // Default center frequencies when no band count has been stored yet
                if (prefs.getInt("eqNumberOfBands", 0) == 0) {

                    bandCenterFrequencies[0] = 60000; bandCenterFrequencies[1] = 230000; bandCenterFrequencies[2] = 910000; bandCenterFrequencies[3] = 3600000; bandCenterFrequencies[4] = 14000000;



                }

                EqualizerFragment.this.bandSeekBars[0] = view.findViewById(ViewIds.bandSeekBar0);

                EqualizerFragment.this.bandSeekBars[1] = view.findViewById(ViewIds.bandSeekBar1);

                EqualizerFragment.this.bandSeekBars[2] = view.findViewById(ViewIds.bandSeekBar2);

                EqualizerFragment.this.bandSeekBars[3] = view.findViewById(ViewIds.bandSeekBar3);

                EqualizerFragment.this.bandSeekBars[4] = view.findViewById(ViewIds.bandSeekBar4);

                EqualizerFragment.this.bandSeekBars[5] = view.findViewById(ViewIds.bandSeekBar5);

                EqualizerFragment.this.bandSeekBars[6] = view.findViewById(ViewIds.bandSeekBar6);

                EqualizerFragment.this.bandSeekBars[7] = view.findViewById(ViewIds.bandSeekBar7);

                EqualizerFragment.this.bandSeekBars[8] = view.findViewById(ViewIds.bandSeekBar8);

                EqualizerFragment.this.bandSeekBars[9] = view.findViewById(ViewIds.bandSeekBar9);

                EqualizerFragment.this.bandLayouts[0] = view.findViewById(ViewIds.bandLayout0);

                EqualizerFragment.this.bandLayouts[1] = view.findViewById(ViewIds.bandLayout1);

                EqualizerFragment.this.bandLayouts[2] = view.findViewById(ViewIds.bandLayout2);

                EqualizerFragment.this.bandLayouts[3] = view.findViewById(ViewIds.bandLayout3);

                EqualizerFragment.this.bandLayouts[4] = view.findViewById(ViewIds.bandLayout4);

                EqualizerFragment.this.bandLayouts[5] = view.findViewById(ViewIds.bandLayout5);

                EqualizerFragment.this.bandLayouts[6] = view.findViewById(ViewIds.bandLayout6);

                EqualizerFragment.this.bandLayouts[7] = view.findViewById(ViewIds.bandLayout7);

                EqualizerFragment.this.bandLayouts[8] = view.findViewById(ViewIds.bandLayout8);

                EqualizerFragment.this.bandLayouts[9] = view.findViewById(ViewIds.bandLayout9);

                EqualizerFragment.this.bandLabels[0] = view.findViewById(ViewIds.bandLabel0);

                EqualizerFragment.this.bandLabels[1] = view.findViewById(ViewIds.bandLabel1);

                EqualizerFragment.this.bandLabels[2] = view.findViewById(ViewIds.bandLabel2);

                EqualizerFragment.this.bandLabels[3] = view.findViewById(ViewIds.bandLabel3);

                EqualizerFragment.this.bandLabels[4] = view.findViewById(ViewIds.bandLabel4);

                EqualizerFragment.this.bandLabels[5] = view.findViewById(ViewIds.bandLabel5);

                EqualizerFragment.this.bandLabels[6] = view.findViewById(ViewIds.bandLabel6);

                EqualizerFragment.this.bandLabels[7] = view.findViewById(ViewIds.bandLabel7);

                EqualizerFragment.this.bandLabels[8] = view.findViewById(ViewIds.bandLabel8);

                EqualizerFragment.this.bandLabels[9] = view.findViewById(ViewIds.bandLabel9);

                // Tapping a band label resets that band to flat
                for (int i = 0; i < bandLabels.length; ++i) {

                    final int index = i;

                    bandLabels[i].setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {

                            bandSeekBars[index].setProgress(50);

                            syncEqualizerState();



                        }


                    });

                }

                fileList = view.findViewById(ViewIds.fileList);

                fileList.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));

                // The adapter is attached before any loading path below runs, since loadRecordings
                // and syncEqualizerState cast and use it.
                fileList.setAdapter(new FileListAdapter(EqualizerFragment.this));

                // Below API level M, no permission is requested and the recordings load at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (MainActivity.storagePermissionsNeeded) {

                        // Read is asked for first; write follows through requestStorageAndLoad
                        // once read is granted.
                        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

                            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, readStorageRequestCode);



                        } else {

                            requestStorageAndLoad();



                        }

                    } else { loadRecordings(); }

                } else { loadRecordings(); }



            }




        });


    }

    /**
     * getRecordingFiles may return null when the directory cannot be made or listed, and that null
     * is passed to setFiles unchanged.
     */
    public void loadRecordings() {

        ((FileListAdapter) fileList.getAdapter()).setFiles(getActivity(), getRecordingFiles(getActivity()));

        fileList.getAdapter().notifyDataSetChanged();



    }


}

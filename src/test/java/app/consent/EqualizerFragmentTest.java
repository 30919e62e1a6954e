/*
 * Exercises the recordings screen inside a consented MainActivity: listing order, playback through
 * FileListAdapter, the band controls, how a band moved off flat expands the rows, Stop, and the
 * shared-storage permission path. The screen fills its list asynchronously, so loaded waits for
 * fileList before any check, and rowsExpanded advances the main looper so rebinding can finish.
 * Tests that leave the screen count what it posts on key 1890. The static storagePermissionsNeeded
 * is reset after each test so it cannot carry over.
 */
package app.consent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adapters.FileListAdapter;
import app.res.ViewIds;
import storage.StorageDirs;
import superhearing.app.AppDriver;
import superhearing.app.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class EqualizerFragmentTest {
    final SharedPreferences prefs = AppDriver.prefs();
    /**
     * JUnit builds a new instance for each test, so every test gets its own started activity.
     */
    final MainActivity activity = AppDriver.startConsented();
    final List<String> posted = new ArrayList<>();

    @After
    public void resetStorageMode() {
        MainActivity.storagePermissionsNeeded = false;
    }

    EqualizerFragment open() {
        // MainActivity does not listen on 1890, the screen's leaving key, so the test records it.
        activity.getSupportFragmentManager().setFragmentResultListener("1890", activity, (key, result) -> posted.add(key));
        activity.findViewById(ViewIds.recordingsButton).performClick();
        AppDriver.idle();
        return loaded();
    }

    EqualizerFragment loaded() {
        EqualizerFragment fragment = (EqualizerFragment) AppDriver.shown(activity);
        // fileList stays null until the content has loaded, which happens after the transaction.
        AppDriver.waitFor(() -> fragment.fileList != null);
        return fragment;
    }

    File recording(String name, long lastModified) throws Exception {
        File file = new File(StorageDirs.getDirectory(activity), name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        // The modification time sets the order: larger times come first.
        file.setLastModified(lastModified);
        return file;
    }

    static boolean rowsExpanded(EqualizerFragment fragment) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The note is shown only while the adapter is expanded.
        return fragment.fileList.getChildAt(0).findViewById(ViewIds.equalizerNote).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsTheRecordingsNewestFirst() throws Exception {
        File older = recording("older.wav", 1000000);
        File newer = recording("newer.wav", 2000000);
        // 2000000 ms is later than 1000000 ms, so newer comes first.
        assertArrayEquals(new File[]{newer, older}, EqualizerFragment.getRecordingFiles(activity));
        EqualizerFragment fragment = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, fragment.fileList.getAdapter().getItemCount());
        assertEquals("newer.wav", ((TextView) fragment.fileList.getChildAt(0).findViewById(ViewIds.fileName)).getText().toString());
        // Gives Robolectric's player a one-second source with no preparation delay, so it can
        // prepare this file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(newer.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Set before the tap to check that play clears it; left raised, the prepared player would
        // not start.
        FileListAdapter.stopRequested = true;
        fragment.fileList.getChildAt(0).performClick();
        AppDriver.idle();
        assertTrue(((FileListAdapter) fragment.fileList.getAdapter()).player.isPlaying());
    }

    @Test
    public void bandsFollowTheEqualizerAndExpandTheRowsWhenOffFlat() throws Exception {
        recording("a.wav", 1000000);
        EqualizerFragment fragment = open();
        // The adapter stored the band count when it was built.
        int bands = prefs.getInt("eqNumberOfBands", 0);
        fragment.equalizerToggle.performClick();
        // The screen has ten band rows; those beyond the equalizer's band count are hidden.
        for (int i = 0; i < 10; ++i) {
            assertEquals(i < bands ? View.VISIBLE : View.GONE, fragment.bandLayouts[i].getVisibility());
        }
        assertEquals(MainActivity.formatFrequency(prefs.getInt("eqCenterFrequency0", 0)), fragment.bandLabels[0].getText().toString());
        assertFalse(rowsExpanded(fragment));
        // 80 is off the flat 50, so it is saved under eq_files_1 and the rows expand.
        fragment.bandSeekBars[1].setProgress(80);
        AppDriver.idle();
        assertEquals(80, prefs.getInt("eq_files_1", 0));
        assertTrue(rowsExpanded(fragment));
        // Tapping a band's label sets it back to 50; with every band flat, the rows collapse.
        fragment.bandLabels[1].performClick();
        AppDriver.idle();
        assertEquals(50, prefs.getInt("eq_files_1", 0));
        assertFalse(rowsExpanded(fragment));
    }

    @Test
    public void withNoStoredBandCountAMovedShownBandExpandsTheRows() throws Exception {
        recording("a.wav", 1000000);
        EqualizerFragment fragment = open();
        // Removed after the screen is open, so the toggle runs with no stored count; moving band 4
        // must still expand the rows.
        prefs.edit().remove("eqNumberOfBands").commit();
        fragment.equalizerToggle.performClick();
        fragment.bandSeekBars[4].setProgress(80);
        assertTrue(rowsExpanded(fragment));
    }

    @Test
    public void anUnlistableRecordingPathGivesNoFiles() throws Exception {
        File path = StorageDirs.getDirectory(activity);
        path.getParentFile().mkdirs();
        // A plain file where the directory should be cannot be listed, and getRecordingFiles
        // reports that as null.
        path.createNewFile();
        assertNull(EqualizerFragment.getRecordingFiles(activity));
    }

    @Test
    public void tapsBeforeTheContentLoadsDoNotCrash() {
        activity.getSupportFragmentManager().setFragmentResultListener("1890", activity, (key, result) -> posted.add(key));
        // commitNow shows the screen without waiting for its content, so the taps below land
        // before the list has loaded.
        activity.getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, EqualizerFragment.class, null).commitNow();
        EqualizerFragment fragment = (EqualizerFragment) AppDriver.shown(activity);
        fragment.equalizerToggle.performClick();
        // Stop must still post exactly one result and empty the container.
        fragment.stopButton.performClick();
        // Gives the inflation that is still under way the time to report.
        long loaded = System.currentTimeMillis() + 1000;
        AppDriver.waitFor(() -> System.currentTimeMillis() > loaded);
        assertEquals(1, posted.size());
        assertNull(AppDriver.shown(activity));
    }

    @Test
    public void stopReleasesThePlayerAndLeaves() {
        EqualizerFragment fragment = open();
        FileListAdapter adapter = (FileListAdapter) fragment.fileList.getAdapter();
        fragment.stopButton.performClick();
        AppDriver.idle();
        // Stop raises the static flag so a preparation still under way does not start.
        assertTrue(FileListAdapter.stopRequested);
        // END is the player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(adapter.player).getState());
        assertEquals(1, posted.size());
        assertNull(AppDriver.shown(activity));
    }

    @Test
    public void sharedStorageNeedsBothPermissionsBeforeListing() throws Exception {
        recording("a.wav", 1000000);
        // Set by hand because these openings use commitNow and not show, which would recompute it.
        MainActivity.storagePermissionsNeeded = true;
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, EqualizerFragment.class, null).commitNow();
        // With both storage permissions granted, the one recording is listed.
        assertEquals(1, loaded().fileList.getAdapter().getItemCount());

        // Revoking one of the two is enough to make the screen ask again.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.getSupportFragmentManager().setFragmentResultListener("1890", activity, (key, result) -> posted.add(key));
        activity.getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, EqualizerFragment.class, null).commitNow();
        EqualizerFragment denied = loaded();
        // Answers the screen's own request with a denial, using the code of the last request.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AppDriver.idle();
        // A denial posts one leaving result and removes the screen.
        assertEquals(1, posted.size());
        assertFalse(denied.isAdded());
    }
}

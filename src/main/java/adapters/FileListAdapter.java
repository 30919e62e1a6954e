/*
 * Binds each recording file to a row and plays a tapped row through one MediaPlayer whose audio
 * session carries an Equalizer. The constructor copies the equalizer's band count and centre
 * frequencies into preferences. setBandProgress maps a 0 to 100 slider value onto a band level.
 * setExpanded switches the equalizer on or off and rebinds the rows so their note follows.
 * Playback is prepared asynchronously, and the prepared listener starts it only while the static
 * stopRequested flag is clear.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.consent.EqualizerFragment;
import app.res.LayoutIds;
import app.res.ViewIds;

import java.io.File;
import java.io.IOException;

/**
 * Lists the recordings and plays a tapped one through the shared player, whose audio session
 * carries the equalizer that the bands of EqualizerFragment set.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {
    // Raised by the fragment's Stop; a prepared player does not start while it is set.
    public static boolean stopRequested;
    public MediaPlayer player;
    final Equalizer equalizer;
    File[] files = new File[0];
    boolean expanded;

    public FileListAdapter(EqualizerFragment fragment) {
        player = new MediaPlayer();
        // Tied to this player's audio session with priority 0, so band levels shape only what this
        // player outputs.
        equalizer = new Equalizer(0, player.getAudioSessionId());
        // The fragment labels its band rows from these values.
        SharedPreferences.Editor editor = fragment.requireContext().getSharedPreferences("superhearing", Context.MODE_PRIVATE).edit();
        editor.putInt("eqNumberOfBands", equalizer.getNumberOfBands());
        for (short band = 0; band < equalizer.getNumberOfBands(); ++band) {
            editor.putInt("eqCenterFrequency" + band, equalizer.getCenterFreq(band));
        }
        editor.apply();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (!stopRequested) mediaPlayer.start();
            }
        });
    }

    public void setFiles(Context context, File[] files) {
        // A null array, as for a path that cannot be listed, becomes empty so getItemCount returns
        // 0 instead of throwing.
        this.files = files == null ? new File[0] : files;
    }

    // Progress runs from 0 to 100 with 50 flat, across the equalizer's level range.
    public void setBandProgress(int band, int progress) {
        short[] range = equalizer.getBandLevelRange();
        // With a range of -1500 to 1500 millibels, progress 80 gives -1500 + 3000 * 80 / 100 =
        // 900. The arithmetic runs in int before the short cast, so 50 lands exactly midway at 0.
        equalizer.setBandLevel((short) band, (short) (range[0] + (range[1] - range[0]) * progress / 100));
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // The equalizer acts only while rows are expanded; notifyDataSetChanged rebinds every row
        // so onBindViewHolder shows or hides each note to match.
        equalizer.setEnabled(expanded);
        notifyDataSetChanged();
    }

    void play(File file) {
        // Clears a Stop left over from before, so this preparation may start playback.
        stopRequested = false;
        try {
            // reset returns the player to idle, which setDataSource needs even while an earlier
            // file is playing or prepared.
            player.reset();
            player.setDataSource(file.getPath());
            // Preparation ends in the prepared listener, which starts playback unless Stop was
            // pressed in the meantime.
            player.prepareAsync();
        } catch (IOException e) {
            // On a file that cannot be opened, the player goes back to idle so the next tap can
            // set a new source.
            player.reset();
        }
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.fileRow, parent, false));
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        // Captured final so the click plays the file this row was bound to.
        final File file = files[position];
        holder.fileName.setText(file.getName());
        holder.equalizerNote.setVisibility(expanded ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play(file);
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.length;
    }

    static class FileViewHolder extends RecyclerView.ViewHolder {
        final TextView fileName;
        final TextView equalizerNote;

        FileViewHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(ViewIds.fileName);
            equalizerNote = itemView.findViewById(ViewIds.equalizerNote);
        }
    }
}

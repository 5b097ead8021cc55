/*
 * Feeds the select-song list with the names found under the assets folder beats and turns row taps
 * into listener calls with the asset path beats/<name>. The play icon toggles selectedPosition,
 * the one row drawn with a pause icon, then calls onBeatFilePlay and redraws every row. The select
 * icon calls onBeatFileSelected. The list is read once in the constructor, so picking up changes
 * needs a new instance.
 */
package com.velrotia.musicrapbeatmaker;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class NITYASWARUP_SongFileAdapter extends RecyclerView.Adapter<NITYASWARUP_SongFileAdapter.ViewHolder> {

    private ArrayList<String> beatsList = new ArrayList<>();
    /**
     * Row showing pause, or -1 for none; the listener may also set it back to -1 when playback
     * fails.
     */
    public int selectedPosition = -1;
    public Context mContext;
    public BeatFileClicksListener beatFileClicksListener;

    public NITYASWARUP_SongFileAdapter(Context mContext, BeatFileClicksListener beatFileClicksListener) {
        this.mContext = mContext;
        this.beatFileClicksListener = beatFileClicksListener;
        inflateBeatList();
    }

    private void inflateBeatList() {
        // Names are relative to the beats folder, which is why both click handlers prefix
        // "beats/".
        beatsList = NITYASWARUP_Helper.listAssetFolders("beats", mContext);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.nityaswarup_musicfile, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String beatName = beatsList.get(position);
        // Only the match with selectedPosition decides the icon; even and odd rows get the same
        // drawables.
        if (selectedPosition == position) {
            if (position % 2 == 0) {
                holder.playPause.setImageResource(R.drawable.pause);
            } else {
                holder.playPause.setImageResource(R.drawable.pause);
            }
        } else {
            if (position % 2 == 0) {
                holder.playPause.setImageResource(R.drawable.play);
            } else {
                holder.playPause.setImageResource(R.drawable.play);
            }
        }
        holder.trackTitle.setText(beatName);

        holder.selectMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beatFileClicksListener.onBeatFileSelected("beats/" + beatName, position);
            }
        });
        final int finalPosition = position;
        holder.playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the marked row clears the mark, and tapping any other row takes it. With
                // row 2 marked, tapping 4 marks 4, and tapping 4 again gives -1.
                if (finalPosition != selectedPosition)
                    selectedPosition = finalPosition;
                else selectedPosition = -1;
                beatFileClicksListener.onBeatFilePlay("beats/" + beatName, finalPosition);
                // Redrawing all rows is what turns the previous row's pause icon back to play.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return beatsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout musicFileBg, bg_lay;
        ImageView selectMusic, playPause, songImage;
        TextView trackTitle;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            musicFileBg = itemView.findViewById(R.id.musicFileBg);
            selectMusic = itemView.findViewById(R.id.selectMusic);
            playPause = itemView.findViewById(R.id.playPause);
            songImage = itemView.findViewById(R.id.musicImage);
            trackTitle = itemView.findViewById(R.id.musicTitle);
            bg_lay=itemView.findViewById(R.id.bg_lay);
            setSize();
        }

        /**
         * Sizes icons from a 1080-pixel-wide design. On a 720-pixel screen each icon is 66x66, and
         * the song image gets a 26-pixel start margin.
         */
        private void setSize() {
            int Width1 = mContext.getResources().getDisplayMetrics().widthPixels;
            int singleItemSize = (Width1 ) * 100 / 1080;
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(singleItemSize, singleItemSize);
            l.setMarginStart(Width1 * 40 / 1080);
            l.gravity = Gravity.CENTER_VERTICAL;
            songImage.setLayoutParams(l);
            playPause.setLayoutParams(new LinearLayout.LayoutParams(singleItemSize, singleItemSize));
            selectMusic.setLayoutParams(new LinearLayout.LayoutParams(singleItemSize, singleItemSize));
        }
    }

    /**
     * Implemented by the select-song screen; the paths it receives are asset paths, not file
     * paths.
     */
    public interface BeatFileClicksListener {
        void onBeatFilePlay(String path, int position);

        void onBeatFileSelected(String path, int position);
    }
}

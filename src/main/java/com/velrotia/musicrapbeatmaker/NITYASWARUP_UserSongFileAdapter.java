/*
 * Shows a caller-supplied list of file paths as rows titled with each file's name and reports play
 * or select taps to the listener with the full path. selectedPosition marks the one row drawn with
 * a pause icon. A play tap toggles it, calls onBeatFilePlay and redraws every row. The adapter
 * loads nothing itself, so the caller decides which rows exist.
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

import java.io.File;
import java.util.ArrayList;

public class NITYASWARUP_UserSongFileAdapter extends RecyclerView.Adapter<NITYASWARUP_UserSongFileAdapter.ViewHolder> {

    private ArrayList<String> beatsList = new ArrayList<>();
    public int selectedPosition = -1;
    public Context mContext;
    public UserBeatFileClicksListener beatFileClicksListener;

    public NITYASWARUP_UserSongFileAdapter(Context mContext, ArrayList<String> beatsList, UserBeatFileClicksListener beatFileClicksListener) {
        this.mContext = mContext;
        // The caller's list is kept by reference, so later changes to it show after a notify call.
        this.beatsList = beatsList;
        this.beatFileClicksListener = beatFileClicksListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.nityaswarup_musicfile, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String path = beatsList.get(position);
        // Used only for its name; the file is not opened here, so a missing file still gets a row.
        File file = new File(path);
        if (selectedPosition == position)
            holder.playPause.setImageResource(R.drawable.pause);
        else
            holder.playPause.setImageResource(R.drawable.play);
        holder.trackTitle.setText(file.getName());

        holder.selectMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the stored path unchanged, exactly as the caller supplied it.
                beatFileClicksListener.onBeatFileSelected(path, position);
            }
        });
        final int finalPosition = position;
        holder.playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the asset list: with row 1 marked, tapping 3 marks 3, and tapping
                // 3 again gives -1.
                if (finalPosition != selectedPosition)
                    selectedPosition = finalPosition;
                else selectedPosition = -1;
                beatFileClicksListener.onBeatFilePlay(path, finalPosition);
                // Redrawing every row turns the previously marked row back to the play icon.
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
            bg_lay = itemView.findViewById(R.id.bg_lay);
            setSize();
        }

        /**
         * Icon sizes come from a 1080-pixel-wide design. A 720-pixel screen gives 66x66 icons and
         * a 26-pixel start margin on the song image.
         */
        private void setSize() {
            int Width1 = mContext.getResources().getDisplayMetrics().widthPixels;
            int singleItemSize = (Width1) * 100 / 1080;
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(singleItemSize, singleItemSize);
            l.setMarginStart(Width1 * 40 / 1080);
            l.gravity = Gravity.CENTER_VERTICAL;
            songImage.setLayoutParams(l);
            playPause.setLayoutParams(new LinearLayout.LayoutParams(singleItemSize, singleItemSize));
            selectMusic.setLayoutParams(new LinearLayout.LayoutParams(singleItemSize, singleItemSize));
        }
    }

    /**
     * Receives storage file paths, unlike the asset-relative paths of the asset list's listener.
     */
    public interface UserBeatFileClicksListener {
        void onBeatFilePlay(String path, int position);

        void onBeatFileSelected(String path, int position);
    }
}

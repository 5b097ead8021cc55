/*
 * Binds a list of folder buckets to square tiles in a RecyclerView, sized from the screen width,
 * and reports taps on a tile to the listener given at construction. The static selectedPosition is
 * shared by every instance. The host sets it when a folder is tapped and then calls
 * notifyDataSetChanged, so onBindViewHolder redraws which tile carries the accent border. The
 * bucket list is held by reference, so changes to it show only after the host notifies the
 * adapter.
 */
package com.velrotia.musicrapbeatmaker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class NITYASWARUP_UserSongFolderAdapter extends RecyclerView.Adapter<NITYASWARUP_UserSongFolderAdapter.ViewHolder> {

    private ArrayList<NITYASWARUP_Bucket> buckets;
    public Context mContext;
    public UserBeatFolderClicksListener beatFileClicksListener;
    /**
     * Static, so it keeps its value when a new adapter is built. It starts on the first row, which
     * matches the first folder the host loads.
     */
    public static int selectedPosition = 0;

    public NITYASWARUP_UserSongFolderAdapter(Context mContext, ArrayList<NITYASWARUP_Bucket> buckets, UserBeatFolderClicksListener beatFileClicksListener) {
        this.mContext = mContext;
        this.buckets = buckets;
        this.beatFileClicksListener = beatFileClicksListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.nityaswarup_musicfolder, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final NITYASWARUP_Bucket bucket = buckets.get(position);

        // Rows other than the selected one get a transparent border, and the selected row gets
        // the accent border that the layout gives.
        if (selectedPosition != position) {
            holder.border.setBackground(new ColorDrawable(Color.TRANSPARENT));
        } else {
            holder.border.setBackgroundResource(R.color.colorAccent);
        }

        if (position % 2 == 0) {
            holder.folderParent.setBackgroundResource(R.drawable.folder_square);
        } else {
            holder.folderParent.setBackgroundResource(R.drawable.folder_square);
        }
        holder.folderName.setText(bucket.getName());

        // The listener gets the bucket and the position captured at bind time. This adapter does
        // not move selectedPosition itself, so the listener must.
        holder.folderParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                beatFileClicksListener.onFolderClick(bucket, position);
            }
        });

    }


    @Override
    public int getItemCount() {
        return buckets.size();
    }


    public interface UserBeatFolderClicksListener {
        void onFolderClick(NITYASWARUP_Bucket folderName, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout folderItemContainer, folderParent, border;
        TextView folderName;
        ImageView music_icon, iv_image;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            folderItemContainer = itemView.findViewById(R.id.folderItemContainer);
            folderParent = itemView.findViewById(R.id.folderParent);
            folderName = itemView.findViewById(R.id.folderName);
            music_icon = itemView.findViewById(R.id.music_icon);
            iv_image = itemView.findViewById(R.id.iv_image);
            border = itemView.findViewById(R.id.border);

            // Each size is scaled from a 1080-pixel-wide reference, multiplying before the integer
            // division so little precision is lost. On a 720-pixel-wide screen the tile is 240 *
            // 720 / 1080 = 160 pixels square, the icon 33 and the image 86.
            int screenwidth = mContext.getResources().getDisplayMetrics().widthPixels;

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(screenwidth * 240 / 1080, screenwidth * 240 / 1080);
            folderParent.setLayoutParams(param);

            LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(screenwidth * 50 / 1080, screenwidth * 50 / 1080);
            music_icon.setLayoutParams(param1);

            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(screenwidth * 130 / 1080, screenwidth * 130 / 1080);
            iv_image.setLayoutParams(param2);

            NITYASWARUP_Utl.SetUILinearTopMargin(mContext, border, 240, 240, 15, 40);

        }
    }
}

/*
 * Lists saved videos from a list of file paths, showing each one's Glide thumbnail and file size.
 * Taps on the thumbnail, share and delete icons are passed to the OnGalleryItemClick callback with
 * the bound position. The caller performs the actions and keeps videoList in step with them.
 */
package magician.app.slowmotionvideomaker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import magician.app.slowmotionvideomaker.R;

public class MycreationAdapter extends RecyclerView.Adapter<MycreationAdapter.ViewHolder> {


    OnGalleryItemClick itemClick;
    Context context;
    ArrayList<String> videoList;

    /**
     * Callbacks receive the adapter position of the tapped row; the implementer maps it back to
     * videoList.
     */
    public interface OnGalleryItemClick {
        void OnGalleryImageItemClick(int i);

        void OnGalleryShareItemClick(int i);

        void OnGalleryDeleteItemClick(int i);
    }

    public MycreationAdapter(Context context, OnGalleryItemClick itemClick, ArrayList<String> videoList) {
        this.context = context;
        this.itemClick = itemClick;
        this.videoList = videoList;

    }

    @Override
    public MycreationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mycreation_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Read on every bind but not used in the layout below.
        int width = context.getResources().getDisplayMetrics().widthPixels;

        int videoSize;

        String videoPath = videoList.get(position);

        File myFile = new File(videoPath);

        // Bytes are turned into whole kilobytes by integer division; a missing file has length 0
        // and shows "0KB".
        videoSize = (int) (myFile.length() / 1024);

        // Above 1024 KB the size becomes whole megabytes, truncated: 5,242,880 bytes is 5120 KB
        // and shows 5MB, 1500 KB shows 1MB, and exactly 1024 KB still shows 1024KB.
        if (videoSize > 1024) {
            videoSize = videoSize / 1024;

            holder.img_size.setText(videoSize + "MB");
        } else {
            holder.img_size.setText(videoSize + "KB");
        }

        // asBitmap makes Glide decode a still frame from the video file for the thumbnail.
        Glide.with(context).load(videoPath).asBitmap().into(holder.iv_creationimage);

        holder.iv_creationimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time, so it is correct only until the
                // list changes without a rebind.
                itemClick.OnGalleryImageItemClick(position);
            }
        });
        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.OnGalleryShareItemClick(position);
            }
        });
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.OnGalleryDeleteItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        TextView img_size;
        ImageView iv_creationimage, imgShare, imgDelete;

        public ViewHolder(View itemView) {
            super(itemView);

            iv_creationimage = itemView.findViewById(R.id.iv_creationimage);
            imgShare = itemView.findViewById(R.id.imgShare);
            imgDelete = itemView.findViewById(R.id.imgDelete);
            img_size = itemView.findViewById(R.id.img_size);

        }
    }
}

/*
 * Shows video thumbnails in a grid with each VideoModel's duration text set in a thin serif font
 * from assets. Rows are recycled through a tag-stored holder. Glide loads each video's path with a
 * placeholder after clearing any earlier request on that view.
 */
package magician.app.slowmotionvideomaker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import magician.app.slowmotionvideomaker.R;
import magician.app.slowmotionvideomaker.model.VideoModel;

public class VideoAdapter extends GenericAdapter<VideoModel> {

    private Typeface tf;

    public VideoAdapter(Context context, ArrayList<VideoModel> arrayList) {
        super(context, arrayList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.myvideo_gridrow, null);
            holder = new ViewHolder();
            // The font is loaded only when a row is inflated and kept in a shared field, so
            // recycled rows reuse the last loaded typeface.
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/aftaserifthin.otf");
            holder.thumbnail = convertView.findViewById(R.id.image_view_image_select);
            holder.duration = convertView.findViewById(R.id.videoDuration);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any error while binding is printed and the row is still returned, possibly showing the
        // previous item's text or image.
        try {
            holder.duration.setText(arrayList.get(position).duration);
            holder.duration.setTypeface(tf);

            // Cancels a pending load from the view's earlier position so an old thumbnail cannot
            // appear after the new one.
            Glide.clear(holder.thumbnail);
            Glide.with(context).load(arrayList.get(position).path).placeholder(R.drawable.image_placeholder).into(holder.thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private static class ViewHolder {
        public ImageView thumbnail;
        TextView duration;
    }
}

/*
 * Lists filter effects as square tiles, each showing the same bitmap as a backdrop with that
 * effect's drawable resource loaded on top by Glide. The tile whose index equals
 * ConstantFlag.selectedEffect gets the selected background color, and all others are transparent.
 * Nothing here changes selectedEffect, so the list has to be redrawn after it changes for the
 * highlight to move.
 */
package magician.app.slowmotionvideomaker.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import magician.app.slowmotionvideomaker.R;
import magician.app.slowmotionvideomaker.utils.ConstantFlag;

public class FilterAdapter extends BaseAdapter {

    Context context;
    /**
     * Drawable resource ids, one per effect; the array length is the item count and the index is
     * the id compared against the selected effect.
     */
    Integer[] data;
    int height, width;
    Bitmap bm;

    public FilterAdapter(Activity context, Integer[] data, int height, int width, Bitmap bm) {
        this.context = context;
        this.data = data;
        this.height = height;
        this.width = width;
        this.bm = bm;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Inflating with the parent but without attaching lets the layout params from the XML
            // apply before the sizes below overwrite them.
            convertView = inflater.inflate(R.layout.filter_single_view, parent, false);

            holder = new ViewHolder();

            holder.glitch = convertView.findViewById(R.id.glitch);

            holder.thumbnail = convertView.findViewById(R.id.thumbnail_view);
            holder.thumbnail.setVisibility(View.VISIBLE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.thumbnail.setImageBitmap(bm);
        // Both images become squares one fifth of the given width, e.g. 1080 gives 216 by 216.
        holder.glitch.getLayoutParams().height = (int) (width * 0.2);
        holder.glitch.getLayoutParams().width = (int) (width * 0.2);
        holder.thumbnail.getLayoutParams().height = (int) (width * 0.2);
        holder.thumbnail.getLayoutParams().width = (int) (width * 0.2);
        // A white color stands in while loading and when the load fails.
        Glide.with(context).load(data[position]).error(R.color.white).placeholder(R.color.white).into(holder.glitch);
        if (ConstantFlag.selectedEffect == position) {
            holder.thumbnail.setBackgroundColor(context.getResources().getColor(R.color.filter_selected_color));
        } else {
            holder.thumbnail.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView thumbnail;
        ImageView glitch;
    }
}

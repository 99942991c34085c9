/*
 * Shows image thumbnails in a grid and marks selected ones with a check icon driven by each
 * Image's isSelected flag. Rows are recycled through a tag-stored holder, and Glide loads each
 * image's path with a placeholder.
 */
package magician.app.slowmotionvideomaker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import magician.app.slowmotionvideomaker.R;
import magician.app.slowmotionvideomaker.model.Image;

public class CustomImageSelectAdapter extends CustomGenericAdapter<Image> {

    public CustomImageSelectAdapter(Context context, ArrayList<Image> arrayList) {
        super(context, arrayList);
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.image_select_row, null);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.image_view_image_select);
            holder.btnCheck = convertView.findViewById(R.id.btn_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Visibility is set both ways because a recycled row may still show the previous item's
        // check.
        if (arrayList.get(position).isSelected) {
            holder.btnCheck.setVisibility(View.VISIBLE);
        } else {
            holder.btnCheck.setVisibility(View.GONE);
        }
        // Clearing first cancels any pending load on a recycled view, so an earlier position's
        // image cannot land after this one.
        Glide.clear(holder.image);
        Glide.with(context).load(arrayList.get(position).path).placeholder(R.drawable.image_placeholder).into(holder.image);

        return convertView;
    }

    private static class ViewHolder {
        public ImageView image, btnCheck;
    }
}

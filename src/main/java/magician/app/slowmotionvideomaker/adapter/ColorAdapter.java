/*
 * Fills a grid of circular color swatches from ColorModel entries, sized by the inherited size
 * field. Tapping a swatch writes its color into AddTextToVideo's static textcolor and recolors the
 * static etName text field. That screen must therefore have set etName before any tap.
 */
package magician.app.slowmotionvideomaker.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import magician.app.slowmotionvideomaker.R;
import magician.app.slowmotionvideomaker.activity.AddTextToVideo;
import magician.app.slowmotionvideomaker.model.ColorModel;
import magician.app.slowmotionvideomaker.view.CircleView;

public class ColorAdapter extends ColorGenericAdapter<ColorModel> {

    private AddTextToVideo addTextToVideo;

    public ColorAdapter(Activity context, ArrayList<ColorModel> arrayList) {
        super(context, arrayList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows inflate the layout and cache the CircleView in a holder, while recycled rows
        // reuse the holder from the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.color_gridrow, null);
            addTextToVideo = new AddTextToVideo();
            holder = new ViewHolder();
            holder.circleView = convertView.findViewById(R.id.image_view_image_select);
            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Size and color are set on every bind because a recycled row may still carry another
        // position's values.
        holder.circleView.getLayoutParams().width = size;
        holder.circleView.getLayoutParams().height = size;
        holder.circleView.setCircleColor(arrayList.get(position).getColor());


        // A fresh listener per bind captures the current position, so a recycled row never applies
        // a stale color.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddTextToVideo.textcolor = arrayList.get(position).getColor();
                AddTextToVideo.etName.setTextColor(arrayList.get(position).getColor());
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        public CircleView circleView;
    }
}

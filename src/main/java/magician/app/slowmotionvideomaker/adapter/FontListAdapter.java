/*
 * Shows font files from the app's inputfont assets folder, each name printed without its extension
 * and rendered in its own typeface. Tapping or long-pressing a row applies that typeface to
 * AddTextToVideo's static etName field. It also records the typeface and file name in that
 * screen's static defaultFont and font_Name_check. The holder forwards view clicks to a listener
 * that onBindViewHolder sets on every bind.
 */
package magician.app.slowmotionvideomaker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import magician.app.slowmotionvideomaker.R;
import magician.app.slowmotionvideomaker.activity.AddTextToVideo;
import magician.app.slowmotionvideomaker.utils.ItemClickListener;

public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.ViewHolder> {

    ArrayList<String> fontName;
    Context context;
    ArrayList<Integer> font;
    private Typeface tf;

    public FontListAdapter(Context context, ArrayList<String> fontName, ArrayList<Integer> font) {
        this.context = context;
        this.fontName = fontName;
        this.font = font;
    }

    @Override
    public int getItemCount() {
        return fontName.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        String fontNames = fontName.get(position);
        // Only an extension after the first character is cut: "Roboto.ttf" becomes "Roboto", while
        // ".hidden" keeps its leading dot.
        if(fontNames!=null&&fontNames.lastIndexOf(".")>0){
            fontNames = fontNames.substring(0,fontNames.lastIndexOf("."));
        }
        holder.txtFontName.setText(fontNames);
        // The typeface is rebuilt from assets on every bind and shares the tf field with the click
        // handler.
        tf = Typeface.createFromAsset(context.getAssets(), "inputfont/" + fontName.get(position));
        holder.txtFontName.setTypeface(tf);


        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int clickedPosition, boolean isLongClick) {
                tf = Typeface.createFromAsset(context.getAssets(), "inputfont/" + fontName.get(position));
                AddTextToVideo.etName.setTypeface(tf);

                AddTextToVideo.defaultFont = tf;
                AddTextToVideo.font_Name_check = fontName.get(position);


            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_list_row, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView txtFontName;
        private ItemClickListener clickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            txtFontName = itemView.findViewById(R.id.fontname);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void onClick(View v) {
            // Forwards to the listener set during binding. Rows are clicked only after they are
            // bound, and each bind sets the listener.
            this.clickListener.onClick(v, getPosition(), false);
        }

        public boolean onLongClick(View v) {
            this.clickListener.onClick(v, getPosition(), true);
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }
    }
}

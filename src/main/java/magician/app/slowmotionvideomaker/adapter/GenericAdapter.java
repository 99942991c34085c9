package magician.app.slowmotionvideomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base for the grid adapters: holds the list, an inflater and the cell size that the screen sets
 * for its column count.
 */
public abstract class GenericAdapter<T> extends BaseAdapter {
    protected Context context;
    protected ArrayList<T> arrayList;
    protected LayoutInflater layoutInflater;
    /**
     * Cell size set through setLayoutParams; it is 0 until the screen sets it.
     */
    protected int size;

    public GenericAdapter(Context context, ArrayList<T> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list, as after releaseResources, counts as empty, so the grid asks for no cells.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public T getItem(int position) {
        // Called only for positions below getCount, which is 0 once the list is dropped.
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setLayoutParams(int size) {
        this.size = size;
        // Refresh so that cells already shown are laid out again at the new size.
        notifyDataSetChanged();
    }

    /**
     * Drops the list and the context once the screen is gone; the adapter then shows no cells.
     */
    public void releaseResources() {
        arrayList = null;
        context = null;
    }
}

/*
 * GenericAdapter subtype with only a pass-through constructor; concrete subclasses still supply
 * getView.
 */
package magician.app.slowmotionvideomaker.adapter;

import android.content.Context;

import java.util.ArrayList;

public abstract class ColorGenericAdapter<T> extends GenericAdapter<T> {

    public ColorGenericAdapter(Context context, ArrayList<T> arrayList) {
        super(context, arrayList);
    }
}

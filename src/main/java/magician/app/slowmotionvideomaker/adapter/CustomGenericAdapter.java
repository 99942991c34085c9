/*
 * GenericAdapter subtype with only a pass-through constructor; getView is left to concrete
 * subclasses.
 */
package magician.app.slowmotionvideomaker.adapter;

import android.content.Context;

import java.util.ArrayList;

public abstract class CustomGenericAdapter<T> extends GenericAdapter<T> {

    public CustomGenericAdapter(Context context, ArrayList<T> arrayList) {
        super(context, arrayList);
    }
}

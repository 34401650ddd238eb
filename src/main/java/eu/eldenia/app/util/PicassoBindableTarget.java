package eu.eldenia.app.util;

import android.content.res.Resources;
import android.databinding.ObservableField;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A Picasso target that hands the loaded image (or the placeholder) to a data-bound field.
 */
public class PicassoBindableTarget implements Target {

    private final ObservableField<Drawable> field;
    private final Resources resources;

    public PicassoBindableTarget(ObservableField<Drawable> field, Resources resources) {
        this.field = field;
        this.resources = resources;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        field.set(new BitmapDrawable(resources, bitmap));
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        field.set(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        field.set(placeHolderDrawable);
    }
}

/*
 * Data binding adapters. The android:src adapter sets a resource id only when it is not -1.
 * loadCircleImageFromNetwork loads a circle-cropped picture with Glide and falls back to a default
 * profile drawable.
 */
package eu.eldenia.registration.util

import android.databinding.BindingAdapter
import android.text.TextUtils
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import eu.eldenia.registration.R

object BindingAdapters {

    @JvmStatic
    @BindingAdapter("android:src")
    fun setImageViewResource(imageView: ImageView, resId: Int) {
        if (resId != -1) {
            imageView.setImageResource(resId)
        }
    }

    @JvmStatic
    @BindingAdapter("loadCircleImageFromNetwork")
    fun loadCircleImageFromNetwork(imageView: ImageView, url: String?) {
        // A null or empty url both take the default-image branch.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(imageView.context)
                    .load(url)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageView)
        } else {
            Glide.with(imageView.context)
                    .load(R.drawable.ic_default_profile)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageView)
        }
    }
}

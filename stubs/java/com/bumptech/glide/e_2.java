/*
 * Stand-in for the obfuscated image-loading entry of the Glide build the app ships
 * (Glide.with(context).load(url).placeholder(res).into(view)). Not the shipped library: it hands
 * on to Glide 3.7.0 from Maven Central.
 */
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

/**
 * {@code e_2.b(context).a(url)[.a(placeholderRes)].a(imageView)} loads the image at url into the
 * view.
 */
public class e_2 {

    private final Context context;
    private String url;
    private int placeholder;

    private e_2(Context context) {
        this.context = context;
    }

    /** Starts a request in the given context. */
    public static e_2 b(Context context) {
        return new e_2(context);
    }

    /** The image address. */
    public e_2 a(String url) {
        this.url = url;
        return this;
    }

    /** The image shown while loading. */
    public e_2 a(int placeholderRes) {
        this.placeholder = placeholderRes;
        return this;
    }

    /** Loads the image into the view. */
    public void a(ImageView view) {
        DrawableTypeRequest<String> request = Glide.with(context).load(url);
        if (placeholder != 0) {
            request.placeholder(placeholder);
        }
        request.into(view);
    }
}

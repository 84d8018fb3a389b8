package com.zalrivo.basewidget.convenientbanner;

import android.content.Context;

import com.zalrivo.common.task.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Supplies the banner pages. {@link BannerController} runs {@link #load(Request)} on a worker
 * thread; the subclass hands its pages to {@link #getCallback()}.
 */
public abstract class BannerLoader {

    /** Receives the loaded pages. */
    public interface Request {
        void onResult(Result result);
    }

    /** The loaded pages. */
    public static class Result implements Task.Result {

        private final List<BannerItem> items;

        public Result(List<BannerItem> items) {
            this.items = items == null ? new ArrayList<BannerItem>() : items;
        }

        public List<BannerItem> getItems() {
            return items;
        }
    }

    protected Context context;
    private Request callback;

    public BannerLoader(Context context) {
        this.context = context;
    }

    protected abstract void load(Request callback);

    public Request getCallback() {
        return callback;
    }

    void setCallback(Request callback) {
        this.callback = callback;
    }

    /**
     * Folder holding the banner images kept on the device; null (the default) when there is none.
     */
    protected String getLocalBannerDir() {
        return null;
    }

    /**
     * The images (png, jpg, jpeg, webp, bmp) in {@link #getLocalBannerDir()}, by file name.
     */
    public List<BannerItem> getLocalBanners() {
        List<BannerItem> items = new ArrayList<>();
        String dir = getLocalBannerDir();
        if (dir == null) {
            return items;
        }
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return items;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")
                    || name.endsWith(".webp") || name.endsWith(".bmp"))) {
                items.add(new BannerItem(file.getAbsolutePath()));
            }
        }
        return items;
    }
}

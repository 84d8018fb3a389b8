package com.zalrivo.basewidget.convenientbanner;

/**
 * One banner page: the local path of its image.
 */
public class BannerItem {

    private final String imagePath;

    public BannerItem(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }
}

/*
 * Supplies banner entries to its BannerLoader base. It points the loader at an img folder under
 * the scan data download directory, and on each load it reports the locally stored banners through
 * the base class callback.
 */
package com.zalrivo.mobvdt200.fragment.banner;

import android.content.Context;

import com.zalrivo.basewidget.convenientbanner.BannerItem;
import com.zalrivo.basewidget.convenientbanner.BannerLoader;
import com.zalrivo.common.util.PreferencesHelper;
import com.zalrivo.mobvdt200.net.NetMarker;
import com.zalrivo.mobvdt200.net.netstate.NetStateUtils;
import com.zalrivo.mobvdt200.threadcase.ScanDataChecker;

import java.util.List;

public class BannerFragment extends BannerLoader {

    public static final String rootDir =ScanDataChecker.downloadDir;
    /**
     * Built by plain concatenation, so no path separator is inserted between rootDir and img here.
     */
    private String imageDir = rootDir + "img";
    private List<String> bannerImages = null;

    private NetMarker netCallback = new NetMarker(){};

    public BannerFragment(Context context) {
        super(context);
    }

    @Override
    protected String getLocalBannerDir() {
        return imageDir;
    }

    @Override
    protected void load(BannerLoader.Request callback) {
        PreferencesHelper.getInstance().getString("code");
        List<BannerItem> bannerList =getLocalBanners();
        getCallback()
                .onResult(new BannerLoader.Result(bannerList));

        boolean netAvaliable = NetStateUtils.isNetworkConnected(context);
        if (!netAvaliable) {
        }
    }
}

/*
 * Displays a PDF in pdfView, taken from a storage path in the filepath extra or, when that extra
 * is absent, from an asset named by asset_file_name. The starting page is read from
 * PreferencesHelper under the path or asset name, and the page callback writes the current page
 * back under the same key, so the document reopens where it was left. The activity_title extra can
 * replace the title, and the right toolbar button sends the file through a share chooser.
 */
package com.zalrivo.mobvdt200.activity;

import android.content.Intent;
import android.net.Uri;

import butterknife.BindView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.b.b_2;
import com.github.barteksc.pdfviewer.b.c_2;
import com.github.barteksc.pdfviewer.b.d_2;
import com.zalrivo.common.util.PreferencesHelper;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.utils.NameSplitUtil;

import java.io.File;

/**
 * usage guide and user manual
 */

public class UserManualActivity extends BaseActivity implements b_2,
        c_2, d_2 {

    @BindView(R.id.pdfView)
    PDFView pdfView;
    private String filePath;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_user_manual;
    }

    @Override
    protected void initViewAndEvents() {
        setToolLeftImageResource(R.mipmap.tool_return);
        setToolTitleTvText(getString(R.string.user_manual));

        loadDocumentFromIntent();
    }

    private void loadDocumentFromIntent() {
        // 获取启动该 Activity 的 Intent
        Intent intent = getIntent();
        if (intent == null) return;
        // 获取 Intent 中传递的数据
        boolean hasShare = intent.getBooleanExtra("has_share", true);
        // has_share defaults to true; asset documents never get the share icon.
        if (hasShare && intent.getStringExtra("filepath") != null) {
            setToolRightImageResource(R.mipmap.share_normal);
        }
        String title = intent.getStringExtra("activity_title");
        if (NameSplitUtil.isValid(title)) {
            setToolTitleTvText(title);
        }
        filePath = intent.getStringExtra("filepath");
        // A given path wins over the asset name; if NameSplitUtil.isValid rejects it or no such
        // file exists, nothing is loaded and the asset is not tried.
        if (filePath != null) {
            if (NameSplitUtil.isValid(filePath)) {
                //如果存在，直接从SD卡中获取
                File file = new File(filePath);
                if (file.exists()) {
                    int readPageNo = PreferencesHelper.getInstance().getInt(filePath);
                    loadFromFile(file, readPageNo);
                }
            }
        } else {
            String assetFileName = intent.getStringExtra("asset_file_name");
            // In asset mode filePath holds the asset name, so the page key written by the page
            // callback matches the one read here.
            filePath = assetFileName;
            if (filePath != null) {
                int readPageNo = PreferencesHelper.getInstance().getInt(assetFileName);
                loadFromAsset(assetFileName, readPageNo);
            }
        }
    }


    public void loadFromAsset(String assetFileName, int readPageNo) {
        // Same chain as loadFromFile with only the source differing; the activity is passed under
        // each of its three interfaces.
        pdfView.a(assetFileName)
                .a(readPageNo)
                .a((c_2) this)
                .a((b_2) this)
                .d(false)
                .a((d_2) this)
                .a();
        pdfView.setVerticalScrollBarEnabled(true);
    }

    public void loadFromFile(File document, int readPageNo) {
        pdfView.a(document)
                .a(readPageNo)
                .a((c_2) this)
                .a((b_2) this)
                .d(false)
                .a((d_2) this)
                .a();
        pdfView.setVerticalScrollBarEnabled(true);
    }

    @Override
    public void a(int nbPages) {

    }

    @Override
    public void a(Throwable t) {

    }

    @Override
    public void a(int page, int pageCount) {
        // loadDocumentFromIntent reads this stored page back as the starting page next time.
        PreferencesHelper.getInstance().putInt(filePath, page);
    }

    @Override
    protected void clickToolLeftBt() {
        super.clickToolLeftBt();
        finish();
    }

    @Override
    protected void clickToolRightBt() {
        super.clickToolRightBt();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        // The path is shared as a file URI with a wildcard type.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_to)));
    }
}

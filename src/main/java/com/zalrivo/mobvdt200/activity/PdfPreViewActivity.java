/*
 * Opens a PDF whose path arrives in the intent and shows it in a PDFView. The start page is read
 * from preferences under that same path. The user can also share the file through a chooser.
 * filePath is set in initViewAndEvents and read again by the share button. If the path is empty or
 * no file exists there, the activity finishes at once. The title and whether the share icon
 * appears also come from intent extras.
 */
package com.zalrivo.mobvdt200.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.b.b_2;
import com.github.barteksc.pdfviewer.b.c_2;
import com.github.barteksc.pdfviewer.b.d_2;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.scroll.a_2;
import com.zalrivo.common.util.PreferencesHelper;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.base.AbBaseActivity;

import java.io.File;

/**
 *
 * 预览PDF
 */
public class PdfPreViewActivity extends AbBaseActivity implements b_2, c_2, d_2 {

    private PDFView pdfView;
    private String filePath;
    private String pageTitle;
    @Override
    protected int getSystemBarColor() {
        return super.getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_pdf_preview;
    }

    @Override
    protected void clickToolRightBt() {
        super.clickToolRightBt();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        if(Build.VERSION.SDK_INT >= 24){
            //兼容版本处理
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // This authority must match the provider declared for the app, or getUriForFile
            // throws.
            Uri mUri = FileProvider.getUriForFile(this, "com.zalrivo.mobvdt200.fileprovider", new File(filePath));
            intent.putExtra(Intent.EXTRA_STREAM, mUri);
        }else{
            intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(filePath)));
        }
        startActivity(Intent.createChooser(intent,getResources().getString(R.string.share_to)));
    }

    @Override
    protected void clickToolLeftBt() {
        super.clickToolLeftBt();
        finish();
    }

    @Override
    protected void initViewAndEvents() {
        pageTitle = getResources().getString(R.string.pdf_review);
        filePath = getIntent().getStringExtra("filepath");
        String title = getIntent().getStringExtra("activity_title");
        if(!TextUtils.isEmpty(title)) pageTitle = title;
        // Sharing defaults to on when the extra is absent.
        boolean hasShare = getIntent().getBooleanExtra("has_share",true);
        setToolTitleTvText(pageTitle);
        setToolLeftImageResource(R.mipmap.tool_return);
        pdfView = findViewById(R.id.pdf_view);
        if(!TextUtils.isEmpty(filePath)){
            File file = new File(filePath);
            if(file.exists()){
                // The start page is stored per file path, so each document has its own start page.
                showPdf(file,PreferencesHelper.getInstance().getInt(filePath) );
                if(hasShare) setToolRightImageResource(R.mipmap.share_normal);
                return;
            }
        }
        finish();
    }

    /**
     *
     * @param file 要显示的文件
     * @param pageNum 显示起始页
     */
    public void showPdf(File file, int pageNum) {
        // The builder is configured from the given file, with pageNum and a scroll handle tied to
        // this activity passed in along the chain.
        pdfView.a(file).a(true)
                .d(false).b(true).a(pageNum).c(false).a((String) null).a((a_2) null)
                .e(true)
                .b(10)
                .a(new DefaultScrollHandle(this)).a();

    }

    @Override
    public void a(Throwable t) {
        // A reported Throwable is only printed; nothing changes on screen and the activity stays
        // open.
        t.printStackTrace();
    }

    @Override
    public void a(int page, int pageCount) {
    }

    @Override
    public void a(int srcEffect) {

    }
}

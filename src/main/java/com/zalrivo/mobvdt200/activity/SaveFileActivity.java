/*
 * Saves a temporary PDF report under a name the user chooses, in the PDF folder, along with a
 * same-named XML file that holds the car name, the menu path and a remark. The first successful
 * save copies the temporary PDF to the new name through saveNewFile. Later saves on the same
 * screen go through updateExistingFile, which renames that copy and rewrites its XML.
 * originalName, originalRemark and sourcePath hold the last saved state, and later saves compare
 * against them and rename from them. savedOverInstance chooses between the two paths and survives
 * instance-state restore, so a recreated screen keeps editing the same file.
 */
package com.zalrivo.mobvdt200.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.base.AbBaseActivity;
import com.zalrivo.pdfpreview.util.Constants;
import com.zalrivo.pdfpreview.util.FileNameInputFilter;
import com.zalrivo.pdfpreview.util.FileUtils;
import com.zalrivo.pdfpreview.util.PdfUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SaveFileActivity extends AbBaseActivity implements FileNameInputFilter.ValidityListener {
    /**
     * Full path of the PDF last targeted; the click handler, saveNewFile and renamePdf each
     * overwrite it.
     */
    private String filePath;
    /**
     * PDF that renames start from: the temporary PDF until a save succeeds, then the saved copy in
     * the PDF folder.
     */
    private String sourcePath = null;
    /**
     * Remark as last written. Null means no stored remark, and then updateExistingFile ignores
     * remark edits.
     */
    private String originalRemark = null;
    /**
     * Base name, without extension, of the last saved PDF and XML; it is also the default text of
     * the name field.
     */
    private String originalName = null;
    /**
     * True once a save has succeeded on this screen; it switches the save button from saveNewFile
     * to updateExistingFile.
     */
    private boolean savedOverInstance = false;
    private Button saveButton;
    private EditText fileNameEdit;
    private EditText remarkEdit;

    private String carName;
    private String menuPath;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_save_pdf_file;
    }

    @Override
    protected void initViewAndEvents() {
        setToolTitleTvText(getResources().getString(R.string.Screenshot));
        setToolLeftImageResource(R.mipmap.tool_return);
        setToolRightTextResource(R.string.pdf_review);

        // Extras are read inside a try, so a bad intent is only logged; carName and menuPath then
        // stay null and are passed as null to the XML builder.
        try {
            Intent intent = getIntent();
            carName = intent.getStringExtra("carName");
            menuPath = intent.getStringExtra("menuPath");
        }catch (Exception e){
            e.printStackTrace();
        }
        sourcePath = Constants.tempPdfFile;
        originalRemark = PdfUtils.readStoredValue();

        // The default name is the current time; Locale.US keeps the digits ASCII whatever the
        // device language is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        originalName = dateFormat.format(new Date());
        if (originalName.endsWith(".pdf")) {
            originalName = originalName.substring(0, originalName.length() - 4);
        }

        saveButton = (Button) findViewById(R.id.save_pdf);
        fileNameEdit = (EditText) findViewById(R.id.new_file_name);
        FileNameInputFilter fileNameInputFilter = new FileNameInputFilter();
        fileNameInputFilter.setListener(this);
        // The filter is consulted on every edit of the name field and reports its verdict through
        // onValidated.
        fileNameEdit.setFilters(new InputFilter[]{fileNameInputFilter});

        remarkEdit = (EditText) findViewById(R.id.new_file_remark);
        fileNameEdit.setText(originalName);
        fileNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change, gained or lost, resets the text colour to black.
                fileNameEdit.setTextColor(Color.BLACK);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The name is trimmed and a trailing ".pdf" is removed, so both "report.pdf "
                    // and "report" target pdfDir + "report.pdf".
                    String inputFileNameText = fileNameEdit.getText().toString().trim();
                    if (PdfUtils.isNullOrEmpty(inputFileNameText)) {
                        showMessage(getResources().getString(R.string.file_name_null));
                    } else {
                        String fileNameText = inputFileNameText.endsWith(".pdf") ? inputFileNameText.substring(
                                0, inputFileNameText.length() - 4) : inputFileNameText;

                        String tempFileName = fileNameText + ".pdf";
                        filePath = Constants.pdfDir + tempFileName;
                        File f = new File(filePath);
                        boolean result = false;
                        // Update only after an earlier save on this screen. Otherwise saveNewFile
                        // runs, and it refuses names that already exist.
                        if (savedOverInstance) {
                            result = updateExistingFile(); // 修改已经存在的文件
                        } else {
                            result = saveNewFile(); // 保存新的文件
                        }
                        // savedOverInstance flips only on a true result, so a refused or failed
                        // first save leaves the next click on saveNewFile.
                        if (result) {
                            savedOverInstance = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void clickToolLeftBt() {
        super.clickToolLeftBt();
        SaveFileActivity.this.finish();
    }

    @Override
    protected void clickToolRightBt() {
        super.clickToolRightBt();
        startActivity(new Intent(SaveFileActivity.this, RepairReportActivity.class));
    }

    /**
     * Applies edits to the file saved earlier by comparing the fields with originalName and
     * originalRemark. Same name with a changed remark rewrites only the XML. A new name renames
     * the PDF, and also marks the remark as changed when it differs. When originalRemark is null,
     * only a new name counts. If nothing changed, a no_change message is shown and false is
     * returned. Example: originalName "a" and remark "x"; entering "b" with "x" sets renamePdf
     * only.
     */
    private boolean updateExistingFile() {
        String newFileNameText = fileNameEdit.getText().toString().trim();
        String newRemarkText = remarkEdit.getText().toString().trim();
        boolean result = false;

        if (PdfUtils.isNullOrEmpty(newFileNameText)) {
            showMessage(getResources().getString(R.string.file_name_null));
        } else {
            if (newFileNameText.endsWith(".pdf")) {
                newFileNameText = newFileNameText.substring(0, newFileNameText.length() - 4);
            }
            boolean renameXml = false;
            boolean renamePdf = false;
            if (newFileNameText.equals(originalName)) {
                if (originalRemark != null) {
                    if (!newRemarkText.equals(originalRemark)) {
                        renameXml = true;
                    }
                }
            } else {
                if (originalRemark != null) {
                    if (!newRemarkText.equals(originalRemark))
                        renameXml = renamePdf = true;
                    else
                        renamePdf = true;
                } else {
                    renamePdf = true;
                }
            }
            if (!renameXml && !renamePdf) {
                showMessage(getString(R.string.no_change));
            } else {
                // If the saved PDF can no longer be read, the temporary PDF is copied again under
                // the new name, and a name that already exists is refused.
                if (!FileUtils.canReadFile(sourcePath)) {
                    String filePath = Constants.pdfDir + newFileNameText + ".pdf";
                    File f = new File(filePath);
                    if (f.exists()) {
                        // shows an error message
                        showMessage(getString(R.string.rename_file_exist));
                        return false;
                    } else {
                        File srcFile = new File(Constants.tempPdfFile);
                        try {
                            FileUtils.copyFile(srcFile, f);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showMessage(getString(R.string.save_fail));
                            return false;
                        }
                    }
                } else {
                    // With a readable source, only a name change touches the PDF; renamePdf
                    // returns false when the target exists or renameTo fails.
                    if (renamePdf) {
                        if (!renamePdf(newFileNameText)) {// shows an error message
                            showMessage(getString(R.string.save_fail));
                            return false;
                        }
                    }
                }

                // The XML under the old name is removed before the new one is written, so a rename
                // leaves no remark file under the old name; for an unchanged name the file is
                // simply rewritten.
                String xmlPath = Constants.pdfDir + originalName + ".xml";
                File oldXml = new File(xmlPath);
                if (oldXml.exists()) {
                    oldXml.delete();
                }

                if (!saveRemarkXml(newFileNameText, newRemarkText)) {// shows an error message
                    showMessage(getString(R.string.save_fail));
                } else {
                    showSaveSuccess();

                    // writeXmlPdf runs only when the remark itself changed.
                    if (renameXml) {
                        PdfUtils.writeXmlPdf(newRemarkText);
                        originalRemark = newRemarkText;
                    }

                    // From here on, the renamed file is the base for the next update.
                    originalName = newFileNameText;
                    sourcePath = Constants.pdfDir + originalName + ".pdf";
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * First save. It refuses an empty name or a name whose PDF already exists; otherwise it
     * creates the target, copies the temporary PDF into it and writes the XML. It returns true
     * only when the XML write succeeds, and a failed copy shows save_fail and returns false.
     */
    private boolean saveNewFile() {
        String inputFileNameText = fileNameEdit.getText().toString().trim();
        String remarkText = remarkEdit.getText().toString().trim();
        boolean result = false;

        // Verify that the values are valid
        if (PdfUtils.isNullOrEmpty(inputFileNameText)) {
            showMessage(getResources().getString(R.string.file_name_null));
        } else {
            String fileNameText = inputFileNameText.endsWith(".pdf") ? inputFileNameText.substring(
                    0, inputFileNameText.length() - 4) : inputFileNameText;

            String tempFileName = fileNameText + ".pdf";
            filePath = Constants.pdfDir + tempFileName;
            File f = new File(filePath);
            if (f.exists()) {
                // shows an error message
                showMessage(getString(R.string.rename_file_exist));
            } else {
                try {
                    // A failure to create the file is only logged; the copy below still targets f
                    // and reports its own failure.
                    f = FileUtils.createFileIfMissing(filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                File srcFile = new File(Constants.tempPdfFile);
                try {
                    FileUtils.copyFile(srcFile, f);
                } catch (Exception e) {
                    e.printStackTrace();
                    // shows an error message
                    showMessage(getString(R.string.save_fail));
                    return false;
                }

                result = saveRemarkXml(fileNameText, remarkText);
                if (result) {
                    showSaveSuccess();
                    PdfUtils.writeXmlPdf(remarkText);
                    originalRemark = remarkText;
                }
                // originalName and sourcePath move to the new copy even when the XML write failed.
                originalName = fileNameText;
                sourcePath = Constants.pdfDir + originalName + ".pdf";
            }
        }
        return result;
    }

    /**
     * Renames the PDF at sourcePath to pdfDir + newPdfName + ".pdf". It returns false and touches
     * nothing when the target already exists, so it never overwrites a file.
     */
    private boolean renamePdf(String newPdfName) {
        boolean result = false;
        if (!newPdfName.equals(".pdf")) {
            newPdfName = newPdfName + ".pdf";
        }
        filePath = Constants.pdfDir + newPdfName;
        File f = new File(filePath);
        if (!f.exists()) {
            File oldPdf = new File(sourcePath);
            if (oldPdf != null) {
                result = oldPdf.renameTo(f);
            }
        }
        return result;
    }

    /**
     * Writes pdfDir + name + ".xml" with XML built from carName, menuPath and the remark. An empty
     * name returns false without writing, and a name already ending in ".xml" is not extended
     * again. On success, originalRemark becomes the remark that was written.
     */
    private boolean saveRemarkXml(String fileNameText, String remarkText) {
        boolean result = false;
        if (PdfUtils.isNullOrEmpty(fileNameText)) {
        } else {
            if (!fileNameText.endsWith(".xml"))
                fileNameText = fileNameText + ".xml";
            String xmlPath = Constants.pdfDir + fileNameText;
            String xml = PdfUtils.buildXml(carName, menuPath, remarkText);
            if (FileUtils.writeString(xml, xmlPath)) {
                result = true;
                originalRemark = remarkText;
            }
        }
        return result;
    }

    /**
     * Shows a confirm dialog with the message; its button returns focus to the name field so the
     * user can correct it.
     */
    private void showMessage(String message) {
        DialogFactory.newConfirmBuilder(this, null,
                message, false, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        fileNameEdit.requestFocus();
                    }
                }).create().show();
    }

    private void showSaveSuccess() {
        // 保存成功提示
        Toast.makeText(SaveFileActivity.this, R.string.file_successful, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onValidated(boolean valid) {
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard for both fields before pausing. Any exception is only logged, so
        // super.onPause is always reached.
        try {
            InputMethodManager fileNameImm = (InputMethodManager) fileNameEdit.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (fileNameImm.isActive()) {
                fileNameImm.hideSoftInputFromWindow(
                        fileNameEdit.getApplicationWindowToken(), 0);
            }

            InputMethodManager remarkImm = (InputMethodManager) remarkEdit.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (remarkImm.isActive()) {
                remarkImm.hideSoftInputFromWindow(
                        fileNameEdit.getApplicationWindowToken(), 0);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("carName", carName);
        outState.putString("menuPath", menuPath);
        outState.putString("inputFileNameText", fileNameEdit.getText().toString().trim());
        outState.putString("inputRemarkText", remarkEdit.getText().toString().trim());
        outState.putBoolean("savePdfOverSavedInstance", savedOverInstance);
        outState.putString("originalName", originalName);
        outState.putString("sourcePath", sourcePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The name and source path are taken back only when a save had happened, so the restored
        // screen keeps updating that file; otherwise the values set in initViewAndEvents stand.
        savedOverInstance = savedInstanceState.getBoolean("savePdfOverSavedInstance", false);
        if (savedOverInstance) {
            originalName = savedInstanceState.getString("originalName", originalName);
            sourcePath = savedInstanceState.getString("sourcePath", sourcePath);
        }
    }
}

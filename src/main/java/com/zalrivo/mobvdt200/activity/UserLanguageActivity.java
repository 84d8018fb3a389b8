/*
 * Lists the languages parsed from an asset, marks the one matching the stored language name, and
 * applies a newly tapped one. A tap stores the list position, applies that position through
 * LanguageManager, and restarts MainActivity in a fresh task. Because the position is what gets
 * stored and applied, the order of the asset's entries defines which index means which language.
 */
package com.zalrivo.mobvdt200.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrivo.common.LanguageManager;
import com.zalrivo.mobvdt200.MainActivity;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.adapter.LanguageAdapter;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.bean.LanguageBean;
import com.zalrivo.mobvdt200.utils.LanguageParser;
import com.zalrivo.mobvdt200.utils.AppPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class UserLanguageActivity extends BaseActivity {

    private final String languageFileName = "language.xml";

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_lanuage;
    }

    @Override
    protected void initViewAndEvents() {
        setToolLeftImageResource(R.mipmap.tool_return);
        setToolTitleTvText(getString(R.string.language));
        loadLanguages();
    }

    /**
     * All entries share one checkmark bitmap and are enabled. The entry whose country equals the
     * stored language name, ignoring case, becomes the default, and its index is selected.
     */
    private void loadLanguages() {
        InputStream inputStream = null;
        try {
            inputStream = getResources().getAssets().open(languageFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        List<LanguageBean> languages = LanguageParser.parseLanguages(inputStream);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.printer_selected);

        String currentLanguageName = AppPreferences.getLanguageName();

        // Stays -1 when no entry matches, so no row is shown as selected.
        int selectedLanguage = -1;

        if (languages != null) {
            int count = languages.size();
            for (int i = 0; i < count; i++) {
                LanguageBean bean = languages.get(i);
                if (bean != null) {
                    bean.setIcon(bitmap);
                }
                bean.setEnable(true);
                if (currentLanguageName.equalsIgnoreCase(bean.getCountry())) {
                    bean.setDefault(true);
                    selectedLanguage = i;
                }
            }
        }

        LanguageAdapter adapter = new LanguageAdapter(languages, this);
        ListView listView = (ListView) findViewById(R.id.setup_language_list_id);
        listView.setAdapter(adapter);

        adapter.setSelectedPosition(selectedLanguage);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already-selected row does nothing. Otherwise exactly one bean ends
                // up flagged as the default, and the position is stored before the language is
                // applied.
                if (listView != null) {
                    LanguageAdapter adapter = (LanguageAdapter) listView.getAdapter();
                    if (adapter.getSelectedPosition() != position) {
                        int count = adapter.getCount();
                        for (int i = 0; i < count; i++) {
                            LanguageBean bean = (LanguageBean) adapter.getItem(i);
                            if (i == position) {
                                bean.setDefault(true);
                                adapter.setSelectedPosition(position);
                            } else {
                                bean.setDefault(false);
                            }
                        }
                        AppPreferences.setSetupLanguageApp(position);
                        adapter.notifyDataSetChanged();
                        applyLanguage(position);
                    }
                }
            }
        });
    }

    /**
     * NEW_TASK together with CLEAR_TASK discards the current task, so every screen is rebuilt
     * under the new language with MainActivity as the root.
     */
    private void applyLanguage(int position) {
        LanguageManager.applyLanguage(this, position);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    @Override
    protected void clickToolLeftBt() {
        super.clickToolLeftBt();
        finish();
    }
}

/*
 * Shows every Background as a single-choice list with the current one checked, and returns the
 * tapped one as an enum in the same extra before closing.
 */
package ru.pelraro.instantmessanger.background;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ru.pelraro.instantmessanger.activities.base.ChatActivity;

/**
 * Lists the chat backgrounds with the current one (extra extra_current_background) checked; the
 * chosen one comes back in the same extra.
 */
public class BackgroundListActivity extends ChatActivity {
    public static final String EXTRA_CURRENT_BACKGROUND = "extra_current_background";

    @Override
    public void onCustomCreate(Bundle savedInstanceState) {
        final Background[] backgrounds = Background.values();
        String[] titles = new String[backgrounds.length];
        // Titles follow values() order, so a list position equals the background's ordinal.
        for (int i = 0; i < backgrounds.length; i++) {
            titles[i] = getString(backgrounds[i].titleRes);
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, titles));
        Background current = (Background) getIntent().getSerializableExtra(EXTRA_CURRENT_BACKGROUND);
        // A missing extra checks DEFAULT; the ordinal is the list position.
        list.setItemChecked((current == null ? Background.DEFAULT : current).ordinal(), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The enum travels as a Serializable extra under the same key the caller passed
                // in.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_CURRENT_BACKGROUND, backgrounds[position]));
                finish();
            }
        });
        setContentView(list);
    }
}

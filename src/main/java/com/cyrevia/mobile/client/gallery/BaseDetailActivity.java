/*
 * Shows one gallery item fitted to the screen, a checkbox for its selection and the running
 * selection count. Fields must be filled before afterViews. Every change updates the result
 * intent, and finish always returns it with RESULT_OK, including on back press.
 */
package com.cyrevia.mobile.client.gallery;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyrevia.mobile.widget.ZoomableImageView;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.activities.base.ChatActivity;
import ru.pelraro.instantmessanger.imageloading.ImageOptions;

/**
 * Previews one gallery item full screen with its selection checkbox and the selection count. It
 * always answers with the item ("data_item"), whether it is selected and whether to send it.
 */
public class BaseDetailActivity extends ChatActivity {
    boolean selected;
    int selectedCount;
    DataItem dataItem;
    ZoomableImageView imageView;
    TextView selectedCountView;
    CheckBox checkBox;
    final Intent resultIntent = new Intent();

    /** The plain lookup that the generated subclass's HasViews names. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    void afterViews() {
        ImageOptions.ImageOptionsBuilder builder = ImageOptions.builder();
        builder.context = this;
        builder.scaleMode = ImageOptions.ImageScaleMode.FIT_CENTER;
        App.getImageLoader().load(dataItem.uri, imageView, builder.build());
        checkBox.setChecked(selected);
        // The item goes into the result once, before any toggle, so the caller knows which item
        // the answer is about.
        resultIntent.putExtra("data_item", dataItem);
        showSelection();
    }

    void onCheckBoxClicked() {
        selected = checkBox.isChecked();
        // The count follows each toggle: with 3 chosen, checking gives 4 and unchecking gives 3
        // again; no maximum applies here.
        selectedCount += selected ? 1 : -1;
        showSelection();
    }

    private void showSelection() {
        selectedCountView.setText(String.valueOf(selectedCount));
        // Rewritten on every change, so the caller sees only the last state.
        resultIntent.putExtra("selected", selected);
    }

    @Override
    public void finish() {
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }
}

/*
 * Lets the user edit the text of one status message slot, up to 125 characters, with a live
 * counter. The slot comes from the serialized StatusItem in the arguments, and the field starts
 * with that slot's current history text. The slot's default text is used as the hint and as the
 * fallback when the field is empty. The toolbar action hands the text to the target
 * StatusChooserFragment's applyStatus, so setTarget must have been called before this fragment is
 * shown.
 */
package ru.pelraro.instantmessanger.modernui.status;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.emoji.EmojiEditView;
import ru.pelraro.instantmessanger.fragment.BaseFragment;
import ru.pelraro.instantmessanger.icq.status.MessageHistory;
import ru.pelraro.libverify.R;
import ru.pelraro.util.TextWatcherAdapter;
import ru.pelraro.util.ToolbarHelper;
import ru.pelraro.util.AndroidUtils;

public final class StatusEditFragment extends BaseFragment {
    private EmojiEditView editText;
    private TextView counterView;
    private String defaultText;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2130903250, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editText = (EmojiEditView) view.findViewById(R.id.editText);
        counterView = (TextView) view.findViewById(R.id.counter);

        final StatusChooserFragment.StatusItem statusItem = (StatusChooserFragment.StatusItem) getArguments().getSerializable("status");
        // A missing item or a non-numeric index falls back to slot 0, which also picks the icon
        // and the default text below.
        int i = 0;
        if (statusItem != null) {
            try {
                i = Integer.valueOf(statusItem.index);
            } catch (NumberFormatException e) {
                // 0
            }
        }
        int statusIcon = App.getAppState().statusIcons.getIconResId(i);
        defaultText = App.getInstance().getResources().getStringArray(2131623942)[i];

        final ImageView statusIconView = (ImageView) view.findViewById(R.id.statusIcon);
        statusIconView.setImageResource(statusIcon);

        String text = "";
        MessageHistory messageHistory = App.getAppState().messageHistory;
        if (messageHistory != null) {
            text = messageHistory.getMessage(i);
        }
        // Text is cut to 125 characters before display, matching the length filter. For example, a
        // 130-character message shows its first 125 characters.
        if (text.length() > 125) {
            text = text.substring(0, 125);
        }

        editText.setText(text);
        editText.setSelection(text.length());
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(125)});
        editText.setHint(defaultText);
        // Called once here so the counter is right before the first edit; afterwards the watcher
        // keeps it current.
        updateCounter();
        editText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                updateCounter();
            }
        });

        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle(2131231377);

        ToolbarHelper.addAction(toolbar, 2131231298, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String statusText = editText.getText().toString();
                // An emptied field saves the slot's default text rather than a blank status.
                if (TextUtils.isEmpty(statusText)) {
                    statusText = defaultText;
                }
                final StatusChooserFragment targetFragment = (StatusChooserFragment) getTargetFragment();
                // applyStatus saves the profile and closes the chooser; this screen then closes
                // itself as well.
                targetFragment.applyStatus(statusItem, statusText);
                finish();
            }
        });
    }

    @Override
    public final void finish() {
        AndroidUtils.hideSoftInput(editText);
        super.finish();
    }

    private void updateCounter() {
        // At the 125 limit the counter switches to the other style and to bold, for example
        // showing "125 / 125" in bold.
        if (editText.getText().length() >= 125) {
            counterView.setTextAppearance(counterView.getContext(), 2131362081);
            counterView.setTypeface(null, Typeface.BOLD);
        } else {
            counterView.setTextAppearance(counterView.getContext(), 2131362080);
            counterView.setTypeface(null, Typeface.NORMAL);
        }

        counterView.setText(editText.getText().length() + " / 125");
    }
}

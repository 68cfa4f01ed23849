package com.cyrevia.mobile.ui.send;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrevia.mobile.ui.send.data.FileSendData;
import com.cyrevia.mobile.ui.send.data.SendData;
import com.cyrevia.mobile.ui.send.data.TextSendData;

import java.util.ArrayList;
import java.util.List;

/**
 * The send screen (argument sendData): shows the text or the files to send; a dialog unless it
 * fills its activity.
 */
public class SendFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SendData data = (SendData) getArguments().getSerializable("sendData");
        TextView view = new TextView(getContext());
        if (data instanceof TextSendData) {
            view.setText(((TextSendData) data).text);
        } else {
            List<String> uris = new ArrayList<>();
            for (SendItem item : ((FileSendData) data).items) {
                uris.add(item.uri);
            }
            view.setText(TextUtils.join("\n", uris));
        }
        return view;
    }
}

/*
 * Lets the user pick recipients for text or files and send to them. onCreateView reads the
 * SendData argument, shows a preview of it and wires the recipient stripe's start button. On first
 * creation it also adds a contact picker in file-sharing mode as a child fragment. The start
 * button sends text through ContactPermissions or files through upload, then closes the screen.
 */
package com.cyrevia.mobile.ui.send;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrevia.mobile.client.R;
import com.cyrevia.mobile.media.MediaSource;
import com.cyrevia.mobile.ui.send.data.FileSendData;
import com.cyrevia.mobile.ui.send.data.SendData;
import com.cyrevia.mobile.ui.send.data.TextSendData;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.core.AppComponents;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.flat.contactlist.ContactListAction;
import ru.pelraro.instantmessanger.flat.contactpicker.ContactPickerFragment;
import ru.pelraro.instantmessanger.flat.contactpicker.ContactsStripeView;
import ru.pelraro.util.ContactPermissions;
import ru.pelraro.util.UriUtils;
import ru.pelraro.util.mime.MimeTypes;

/**
 * The send screen (argument sendData): shows the text or the files to send over the contact
 * picker, whose tapped contacts go into the recipient stripe; the stripe's start button sends to
 * them. A dialog unless it fills its activity.
 */
public class SendFragment extends DialogFragment {
    public ContactsStripeView stripe;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Anything that is not TextSendData is treated as FileSendData below.
        final SendData data = (SendData) getArguments().getSerializable("sendData");
        View view = inflater.inflate(R.layout.send_fragment, container, false);
        TextView shown = view.findViewById(R.id.send_items);
        if (data instanceof TextSendData) {
            shown.setText(((TextSendData) data).text);
        } else {
            List<String> uris = new ArrayList<>();
            for (SendItem item : ((FileSendData) data).items) {
                uris.add(item.uri);
            }
            // Files are previewed as their URIs, one per line, so two items show as two lines.
            shown.setText(TextUtils.join("\n", uris));
        }
        stripe = view.findViewById(R.id.send_stripe);
        // One recipient is enough to send to.
        stripe.setMinContacts(1);
        stripe.setStartClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recipients are read at click time, so every contact in the stripe at that
                // moment counts.
                if (data instanceof TextSendData) {
                    // Each recipient gets its own text message, one call per contact.
                    for (IMContact contact : stripe.getContacts()) {
                        ContactPermissions.sendTextMessages(contact, ((TextSendData) data).text);
                    }
                } else {
                    // Files go through one upload call per item, each with the full recipient
                    // list.
                    upload(((FileSendData) data).items, stripe.getContacts());
                }
                // A fragment shown as a dialog closes itself; when it fills its activity, the
                // activity is finished instead.
                if (getShowsDialog()) {
                    dismiss();
                } else {
                    getActivity().finish();
                }
            }
        });
        // The child fragment manager restores the picker after recreation, so it is only added on
        // first creation.
        if (savedInstanceState == null) {
            ContactPickerFragment picker = new ContactPickerFragment();
            Bundle args = new Bundle();
            args.putString("mode", ContactListAction.FILE_SHARING.name());
            picker.setArguments(args);
            getChildFragmentManager().beginTransaction().add(R.id.send_picker, picker).commit();
        }
        return view;
    }

    /**
     * Uploads each file once through SnapUploadManager; every recipient gets a media message,
     * sent when the upload completes.
     */
    public static void upload(List<SendItem> items, List<IMContact> recipients) {
        for (SendItem item : items) {
            MediaSource.Builder source = new MediaSource.Builder();
            source.sourceUri = item.uri;
            // Both the URI and a file path resolved from it go into the source.
            source.path = UriUtils.getPath(App.getInstance(), Uri.parse(item.uri));
            // A cached copy of shared content is removed once its upload is done.
            source.temporary = item.needCleanup;
            // Image MIME types map to SHARED_IMAGE, video ones to SHARED_VIDEO, and anything else
            // to BINARY_FILE.
            MessageType type = MimeTypes.isImageMimeType(item.contentType) ? MessageType.SHARED_IMAGE
                    : MimeTypes.isVideoMimeType(item.contentType) ? MessageType.SHARED_VIDEO : MessageType.BINARY_FILE;
            // With three items and two recipients this makes three calls, each naming both
            // recipients.
            AppComponents.snapUploadHelper.upload(null, recipients, type, source.build());
        }
    }
}

/*
 * Posts a phone contact list to "buddylist/updatePhoneContacts" under the network's base API URL.
 * getContent builds the form body by hand: first the allContacts flag, then f=json and the
 * session's aimsid, then one "contact" parameter per contact.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.util.List;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.Phone;
import ru.pelraro.jproto.wim.dto.response.UpdatePhoneContactsResponse;
import ru.pelraro.toolkit.Util;
import ru.pelraro.toolkit.serialization.annotation.ParamName;

public class UpdatePhoneContactsRequest extends WimRequest<UpdatePhoneContactsResponse> {
    @ParamName(value = "contact", repeated = true)
    private List<? extends PhoneContactDescriptor> contacts;

    @ParamName("allContacts")
    private boolean override;

    public UpdatePhoneContactsRequest(List<? extends PhoneContactDescriptor> contacts, boolean override) {
        this.contacts = contacts;
        this.override = override;
    }

    @Override
    public String getUrl(WimNetwork wimNetwork) {
        return wimNetwork.getBaseApiUrl() + "buddylist/updatePhoneContacts";
    }


    @Override
    public RequestBody getContent(WimNetwork wimNetwork) {
        // The counter is local, so numbering restarts at 1 on each getContent call.
        int unnamedCounter = 1;

        StringBuilder sb = new StringBuilder();

        // true is written as 1 and false as 0.
        sb.append("allContacts=").append(this.override ? 1 : 0);
        sb.append("&f=json");
        sb.append("&aimsid=").append(Util.encode(wimNetwork.aimsid));

        for (PhoneContactDescriptor contact : this.contacts) {
            String name = contact.getName();

            // contacts without a name get a numbered placeholder
            if (Util.isEmpty(name)) {
                // For example, two unnamed contacts become "Contact 1" and "Contact 2", and named
                // contacts do not advance the counter.
                name = "Contact " + unnamedCounter++;
            }

            String contactStr = Util.encode(name);

            // A contact with no phones contributes only its name. Each phone adds its number and
            // type, so "Ann" with one phone becomes Ann,phone=<number>,type=<type>.
            for (Phone phone : contact.getPhones()) {
                contactStr += ",phone=" +
                        Util.encode(phone.getNumber()) + ",type=" +
                        Util.encode(phone.getType().toString());
            }

            // The parts were each encoded already, and the joined string is encoded again here, so
            // every piece is encoded twice.
            sb.append("&contact=").append(Util.encode(contactStr));
        }

        return new FormEncodedBody(sb.toString());
    }
}

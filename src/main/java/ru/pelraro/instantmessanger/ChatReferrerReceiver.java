/*
 * Handles a broadcast carrying a "referrer" string extra: it splits the extra on '&', lowercases
 * each parameter, and stores the value of the first utm_content= or c= parameter in Counters. If
 * pid=invite is among the parameters, an Invite_received event is sent and the value is stored
 * under OPEN_CHAT_AFTER_LOGIN instead of OPEN_CONTACT_AFTER_LOGIN.
 */
package ru.pelraro.instantmessanger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.statistics.EventBuilder;
import ru.pelraro.statistics.StatEvent;
import ru.pelraro.toolkit.Util;
import ru.pelraro.util.Logger;

public class ChatReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logIntent("ChatReferrerReceiver", intent);
        String stringExtra = intent.getStringExtra("referrer");
        // A missing or empty extra sends no event and stores nothing.
        if (!TextUtils.isEmpty(stringExtra)) {
            String[] parts = stringExtra.split("&");
            List<String> arrayList = new ArrayList<>(parts.length);
            int length = parts.length;
            int i = 0;
            while (i < length) {
                // The whole parameter is lowercased, value included, so "Utm_Content=ABC" matches
                // the prefix and stores "abc".
                arrayList.add(parts[i].toLowerCase(Util.DEFAULT_LOCALE));
                i++;
            }
            Counters.CounterKey counterKey = Counters.Misc.OPEN_CONTACT_AFTER_LOGIN;
            if (arrayList.contains("pid=invite")) {
                // List.remove drops only the first "pid=invite"; any duplicate stays in the list
                // but matches neither prefix.
                arrayList.remove("pid=invite");
                counterKey = Counters.Misc.OPEN_CHAT_AFTER_LOGIN;
                new EventBuilder(StatEvent.Invite_received).send();
            }
            // The loop stops at the first parameter starting with either prefix, even if its value
            // is empty: for "c=&utm_content=x" the "c=" entry stops the loop and nothing is
            // stored.
            for (String str : arrayList) {
                if (!trackReferrerParam(str, "utm_content=", counterKey)) {
                    if (trackReferrerParam(str, "c=", counterKey)) {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Returns true whenever the prefix matches, so the caller stops searching even when the value
     * after the prefix is empty and nothing was written.
     */
    private static boolean trackReferrerParam(String str, String prefix, Counters.CounterKey counterKey) {
        if (!str.startsWith(prefix)) {
            return false;
        }
        String substring = str.substring(prefix.length());
        if (!TextUtils.isEmpty(substring)) {
            Counters.setStringCounter(counterKey, substring);
        }
        return true;
    }
}

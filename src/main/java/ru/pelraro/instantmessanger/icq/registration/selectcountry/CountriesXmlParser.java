/*
 * Loads the country list once in the background and publishes it through the volatile countries
 * field, which stays an empty list until parse finishes. parse walks the XML pull events, turns
 * every country start tag into a Country, and returns an unmodifiable list. Country derives its
 * display name from the ISO code. Readers such as the country dialog get whichever list is current
 * when they read the field.
 */
package ru.pelraro.instantmessanger.icq.registration.selectcountry;

import android.content.res.XmlResourceParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.concurrency.ThreadPool;

/**
 * Reads the phone countries from res/xml/countries.xml (&lt;country iso="RU" code="7"/&gt; rows)
 * in the background; names are in the device language.
 */
public final class CountriesXmlParser {
    public static volatile List<Country> countries = Collections.emptyList();

    private CountriesXmlParser() {
    }

    public static void initialize() {
        ThreadPool.getInstance().getShortTaskThreads().execute(new Runnable() {
            @Override
            public void run() {
                // The finished list is assigned to the volatile field in one write, so other
                // threads see either the empty list or the complete one, never a partly filled
                // list.
                countries = parse();
            }
        });
    }

    static List<Country> parse() {
        List<Country> list = new ArrayList<>();
        XmlResourceParser parser = App.getInstance().getResources().getXml(R.xml.countries);
        try {
            // getEventType gives the current event and next advances until END_DOCUMENT; other tag
            // names and text events are skipped.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "country".equals(parser.getName())) {
                    list.add(new Country(parser.getAttributeValue(null, "iso"), parser.getAttributeValue(null, "code")));
                }
            }
        } catch (Exception e) {
            // Any error ends the walk, and the rows read before it are still returned.
            DebugUtils.logException(e);
        } finally {
            // The parser is closed on every path, including after an error.
            parser.close();
        }
        return Collections.unmodifiableList(list);
    }

    public static final class Country {
        public final String iso;
        public final String code;
        public final String name;

        Country(String iso, String code) {
            this.iso = iso;
            this.code = code;
            // An empty language with the ISO region, displayed in the default locale, so "RU"
            // reads as that region's name in the device language.
            this.name = new Locale("", iso).getDisplayCountry();
        }
    }
}

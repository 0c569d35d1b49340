package com.my.mcsocial;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The settings of the socials: res/xml/mcsocial.xml of the application. Each element whose name is
 * the name of a registered ExternalSDK is handed to that reader.
 */
class MCSConfig {

    private static final String SETTINGS_RESOURCE = "mcsocial";

    /**
     * Keyed by element name, so a second SDK registered under the same name replaces the first.
     */
    private static final Map<String, ExternalSDK> mSDKs = new HashMap<String, ExternalSDK>();

    /** Names of the SDKs whose element was read by the last read(). */
    private static final Set<String> mReadSDKs = new HashSet<String>();

    static synchronized void registerSDK(ExternalSDK sdk) {
        mSDKs.put(sdk.getSdkName(), sdk);
    }

    /**
     * Reads the settings file; an element of an SDK that fails to read leaves that SDK unread and
     * ends the reading.
     */
    static synchronized void read(Context context) {
        // Cleared first, so a missing or failed file leaves no SDK marked as read, not even those
        // from an earlier read.
        mReadSDKs.clear();
        int id = context.getResources().getIdentifier(SETTINGS_RESOURCE, "xml", context.getPackageName());
        // getIdentifier gives 0 when the application has no such resource.
        if (id == 0) {
            MCSLog.error("MCSocial settings res/xml/" + SETTINGS_RESOURCE + ".xml not found");
            return;
        }

        XmlResourceParser xpp = context.getResources().getXml(id);
        try {
            // A start tag with a registered name is handed over at any depth. readSettings has to
            // stop on its own END_TAG, so next() moves past the element.
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG) {
                    ExternalSDK sdk = mSDKs.get(xpp.getName());
                    if (sdk != null) {
                        MCSLog.v("MCSConfig reading %s settings", sdk.getSdkName());
                        sdk.readSettings(xpp);
                        // Marked only once readSettings returns; an exception skips this, and the
                        // catch below ends the loop.
                        mReadSDKs.add(sdk.getSdkName());
                    }
                }
            }
        } catch (XmlPullParserException ex) {
            MCSLog.error("Fail to parse MCSocial settings", ex);
        } catch (IOException ex) {
            MCSLog.error("Fail to read MCSocial settings", ex);
        } finally {
            // The parser is closed on every path, the failed ones included.
            xpp.close();
        }
    }

    /** Whether the settings of the named SDK have been read. */
    static synchronized boolean isRead(String sdkName) {
        return mReadSDKs.contains(sdkName);
    }

    /**
     * Reader of one SDK's element of the settings file.
     */
    interface ExternalSDK {
        /** Reads the element the parser stands on (its START_TAG) and leaves the parser on its END_TAG. */
        void readSettings(XmlPullParser xpp) throws XmlPullParserException, IOException;

        /** The name of the SDK's element. */
        String getSdkName();
    }
}

package dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Stand-in for the vendored Smack XMPP client (stubs/android, see README): a small client over a
 * real socket with only the members the app calls.
 */
public class ProviderManager {

    private static final ProviderManager instance = new ProviderManager();
    private final Map<String, IQProvider> iqProviders = new ConcurrentHashMap<String, IQProvider>();

    public static ProviderManager getInstance() {
        return instance;
    }

    /** Parses iq children with this element name and namespace ("" for none). */
    public void addIQProvider(String elementName, String namespace, IQProvider provider) {
        iqProviders.put(elementName + "#" + namespace, provider);
    }

    public IQProvider getIQProvider(String elementName, String namespace) {
        return iqProviders.get(elementName + "#" + (namespace == null ? "" : namespace));
    }
}

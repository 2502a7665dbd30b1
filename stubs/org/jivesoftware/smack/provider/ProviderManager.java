// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.provider.ProviderManager.
package org.jivesoftware.smack.provider;

import java.util.concurrent.ConcurrentHashMap;

/** The IQ providers by child element name and namespace, shared by every connection. */
public class ProviderManager {

    private static final ProviderManager INSTANCE = new ProviderManager();

    private final ConcurrentHashMap<String, IQProvider> iqProviders = new ConcurrentHashMap<String, IQProvider>();

    public static ProviderManager getInstance() {
        return INSTANCE;
    }

    private static String key(String elementName, String namespace) {
        return "<" + elementName + "/><" + namespace + "/>";
    }

    public void addIQProvider(String elementName, String namespace, IQProvider provider) {
        iqProviders.put(key(elementName, namespace), provider);
    }

    public void removeIQProvider(String elementName, String namespace) {
        iqProviders.remove(key(elementName, namespace));
    }

    public IQProvider getIQProvider(String elementName, String namespace) {
        return iqProviders.get(key(elementName, namespace));
    }
}

// Stand-in for the host server's adapter runtime: reads the adapter's own ListResourceBundle classes, written for this project's callers; not the original.
package com.wm.adk.i18n;

import com.wm.adk.util.AdapterUtil;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class AdapterResourceBundleManager {
    private final String name;
    private final ClassLoader loader;

    public AdapterResourceBundleManager(String bundleName, ClassLoader loader) {
        this.name = bundleName;
        this.loader = loader;
        ResourceBundle.getBundle(name, AdapterUtil.getServerLocale(), loader);
    }

    public String getStringResource(String key, Object[] args, Locale locale) {
        String s;
        try {
            s = ResourceBundle.getBundle(name, locale, loader).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        return args == null ? s : new MessageFormat(s, locale).format(args);
    }

    public String getStringResourceClientLocale(String key) { return getStringResource(key, null, AdapterUtil.getServerLocale()); }
    public String getStringResourceClientLocale(String key, Object[] args) { return getStringResource(key, args, AdapterUtil.getServerLocale()); }
}

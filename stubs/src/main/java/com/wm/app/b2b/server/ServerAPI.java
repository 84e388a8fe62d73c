// Stand-in for the host server's API: content handler factories kept by content type; not the original.
package com.wm.app.b2b.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerAPI {
    private static final Map<String, ContentHandlerFactory> HANDLERS = new ConcurrentHashMap<>();

    public static void registerContentHandler(String contentType, ContentHandlerFactory f) { HANDLERS.put(contentType.toLowerCase(), f); }

    public static ContentHandlerFactory getContentHandler(String contentType) {
        return contentType == null ? null : HANDLERS.get(contentType.split(";")[0].trim().toLowerCase());
    }
}

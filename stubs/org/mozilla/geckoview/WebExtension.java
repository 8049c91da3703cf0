// Part of the stand-in for GeckoView (org.mozilla.geckoview), the browser engine, which the
// registries here don't serve and which is not rebuilt. It holds only the members that the web
// view calls; it renders and loads nothing.
package org.mozilla.geckoview;

import org.json.JSONObject;

public class WebExtension {
    public final String location;
    public final String id;

    WebExtension(String location, String id) {
        this.location = location;
        this.id = id;
    }

    public interface MessageDelegate {
        default void onConnect(Port port) {
        }
    }

    public interface PortDelegate {
        default void onPortMessage(Object message, Port port) {
        }

        default void onDisconnect(Port port) {
        }
    }

    public static class MessageSender {
        private final boolean topLevel;

        public MessageSender(boolean topLevel) {
            this.topLevel = topLevel;
        }

        public boolean isTopLevel() {
            return topLevel;
        }
    }

    public static class Port {
        public final MessageSender sender;
        private PortDelegate delegate;

        public Port(MessageSender sender) {
            this.sender = sender;
        }

        public void postMessage(JSONObject message) {
        }

        public void setDelegate(PortDelegate delegate) {
            this.delegate = delegate;
        }
    }

    public static class SessionController {
        public void setMessageDelegate(WebExtension extension, MessageDelegate delegate, String nativeApp) {
        }
    }
}

package com.htc.viveport.platform.android;

// The host app's message channel: one JSON message request in, one JSON response out.
interface IChannel {
    String request(String message);
}

/*
 * Sends a WebView's JavaScript console messages to the app logger, under a logger created from the
 * tag given to the constructor. Each message is formatted with its text, line number and source,
 * and logged at a level chosen from the console level.
 */
package com.zenveria.android.ui.fragment.interactive;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.zenveria.android.logger.Logger;

class WebChromeClientEx extends WebChromeClient {

    private final String tag;
    private final Logger L;

    public WebChromeClientEx(String tag) {
        this.tag = tag;
        this.L = Logger.getLogger(tag);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // forward console messages to the logger
        String logStr = "Console: " + consoleMessage.message()
                + " -- line " + consoleMessage.lineNumber()
                + " of " + consoleMessage.sourceId();
        // ERROR maps to e, WARNING to w, and LOG, DEBUG and TIP to d; any other level is not
        // logged.
        switch (consoleMessage.messageLevel()) {
            case ERROR:
                L.e(logStr);
                break;
            case WARNING:
                L.w(logStr);
                break;
            case LOG:
                L.d(logStr);
                break;
            case DEBUG:
                L.d(logStr);
                break;
            case TIP:
                L.d(logStr);
                break;
            default:
                break;
        }
        // Returning true tells the WebView the message was handled.
        return true;
    }

}

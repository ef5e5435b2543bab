/*
 * Wraps the platform WebChromeClient so that, while the public debug flag is true, each overridden
 * callback writes an info log entry under the tag "WebChromeClient" and then hands the same
 * arguments to the superclass. Return values and behaviour always come from the superclass, so
 * turning logging on or off never changes how the WebView responds. The flag is read on every
 * callback, so setting it through the constructor, setDebugOn or the field itself takes effect on
 * the next event.
 */
package com.lannetia.android.lib.web;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebChromeClientDebug extends WebChromeClient
{
    /**
     * Starts false, so the no-argument constructor gives a client that logs nothing until enabled.
     */
    public boolean debug = false;
    
    public WebChromeClientDebug()
    {
        super();
    }
    
    public WebChromeClientDebug(boolean debug)
    {
        super();
        this.debug = debug;
    }

    public void setDebugOn(boolean on)
    {
        debug = on;
    }

    @Override
    public void onCloseWindow(WebView window)
    {
        if (debug) Log.i("WebChromeClient", "onCloseWindow");
        super.onCloseWindow(window);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage)
    {
        // The message is read only when logging is on, so the extra call costs nothing otherwise.
        if (debug) Log.i("WebChromeClient", "onConsoleMessage: " + consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID)
    {
        if (debug) Log.i("WebChromeClient", "onConsoleMessage: String: " + message);
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
    {
        // The format call and resultMsg.toString() run only when debug is true, so with logging
        // off a null resultMsg is passed straight to the superclass.
        if (debug) Log.i("WebChromeClient", String.format("onCreateWindow: isDialog: %b, isUserGesture: %b, Message: %s", isDialog, isUserGesture, resultMsg.toString()));
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        // Same guard as onCreateWindow: result.toString() is evaluated only while logging is on.
        if (debug) Log.i("WebChromeClient", String.format("onJsAlert: Url: %s, Message: %s, JsResult: %s", url, message, result.toString()));
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result)
    {
        if (debug) Log.i("WebChromeClient", String.format("onJsBeforeUnload: Url: %s, Message: %s, JsResult: %s", url, message, result.toString()));
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
    {
        if (debug) Log.i("WebChromeClient", String.format("onJsConfirm: Url: %s, Message: %s, JsResult: %s", url, message, result.toString()));
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
    {
        // Includes the prompt's default value as well, since onJsPrompt is the only dialog
        // callback that carries one.
        if (debug) Log.i("WebChromeClient", String.format("onJsPrompt: Url: %s, Message: %s, DefaultValue: %s, JsResult: %s", url, message, defaultValue, result.toString()));
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsTimeout()
    {
        if (debug) Log.i("WebChromeClient", "onJsTimeout");
        return super.onJsTimeout();
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback)
    {
        if (debug) Log.i("WebChromeClient", "onShowCustomView1");
        super.onShowCustomView(view, callback);
    }

}

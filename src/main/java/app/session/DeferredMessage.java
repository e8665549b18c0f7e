/*
 * One small object serves three callback roles, and the integer kind picks the behaviour in each.
 * As a log message, build returns the upload-flow text for kind 0 and the offline-session text for
 * any other kind. As an object constructor, construct never returns: it throws a JsonIOException
 * whose message is the stored string. As a channel reply, reply turns a List reply into a
 * FlutterApiError and sends any other reply to ChannelErrors.connectionError.
 */
package app.session;

import app.bridge2.PluginBridge;
import app.recording.StringFormatter;

import channels.ChannelErrors;

import com.uxcam.screenaction.log.LogMessage;

import flutterapi.FlutterApiError;

import java.util.List;

import io.flutter.plugin.common.BasicMessageChannel;


/**
 * Implements three unrelated interfaces, so one instance per kind can be handed to a logger, to
 * Gson or to a message channel.
 */
public final class DeferredMessage implements LogMessage, BasicMessageChannel.Reply, com.google.gson.internal.ObjectConstructor {
    /**
     * Selects the branch in all three methods; reply treats every value alike, while build only
     * tells 0 apart from the rest.
     */
    public final int kind;
    /**
     * Embedded in the build text, used as the JsonIOException message, and passed to
     * connectionError on a non-List reply.
     */
    public final String sessionId;

    /**
     * Stores only the kind and the string; the bridge argument is not kept.
     */
    public DeferredMessage(PluginBridge pluginBridge, String str, int i) {
        this.kind = i;
        this.sessionId = str;
    }

    @Override
    public String build() {
        // Example: kind 0 with id s1 yields the no-tokens cleanup text naming s1, while kind 1 or
        // kind 5 yields the offline-session text.
        switch (this.kind) {
            case 0:
                return StringFormatter.concat("[UPLOAD-FLOW] Session ", this.sessionId, " cannot be uploaded (no tokens from backend): Backend verification succeeded but did not provide upload tokens (session may be too old or rejected by policy) - cleaning up");
            default:
                return StringFormatter.concat("[OFFLINE-SESSION] Created offline session state: ", this.sessionId);
        }
    }

    @Override
    public Object construct() {
        // Both branches throw the same exception, so callers never get an object back and kind
        // makes no difference here.
        switch (this.kind) {
            case 17:
                // The exception message is the stored string rather than a fixed text.
                throw new com.google.gson.JsonIOException(this.sessionId);
            default:
                throw new com.google.gson.JsonIOException(this.sessionId);
        }
    }

    @Override
    public void reply(Object o) {
        // Every case from 2 to 15, and the default, runs the same body, so the outcome depends
        // only on the reply and never on kind.
        switch (this.kind) {
            case 2:
                // A null reply is not a List, so it takes the connectionError branch.
                if (o instanceof List) {
                    List list = (List) o;
                    // A List with zero or one element does nothing at all: no error object is
                    // built and connectionError is not called.
                    if (list.size() > 1) {
                        // The first two elements are cast to String, so a non-String value there
                        // throws ClassCastException out of reply.
                        String code = (String) list.get(0);
                        String message = (String) list.get(1);
                        // The third element is read by index and may be of any type.
                        Object details = list.get(2);
                        // Example: a reply of ["E1", "bad input", null] builds an error with code
                        // E1, message bad input and null details.
                        new FlutterApiError(details, code, message);
                    }
                } else {
                    // Any non-List reply, such as a plain String, reports a connection error for
                    // the stored string.
                    ChannelErrors.connectionError(this.sessionId);
                }
                // Each case returns here, so no case falls into the next one.
                return;
            case 3:
                // Kind 3 repeats the kind 2 handling: List replies go to FlutterApiError and all
                // other replies go to connectionError.
                if (o instanceof List) {
                    List list = (List) o;
                    if (list.size() > 1) {
                        String code = (String) list.get(0);
                        String message = (String) list.get(1);
                        Object details = list.get(2);
                        new FlutterApiError(details, code, message);
                    }
                } else {
                    ChannelErrors.connectionError(this.sessionId);
                }
                return;
            // Same body as kind 2; changing only one case's body would make kinds behave
            // differently on the same reply.
            case 4:
                if (o instanceof List) {
                    List list = (List) o;
                    if (list.size() > 1) {
                        String code = (String) list.get(0);
                        String message = (String) list.get(1);
                        Object details = list.get(2);
                        new FlutterApiError(details, code, message);
                    }
                } else {
                    ChannelErrors.connectionError(this.sessionId);
                }
                return;
            case 5:
                if (o instanceof List) {
                    List list = (List) o;
                    if (list.size() > 1) {
                        String code = (String) list.get(0);
                        String message = (String) list.get(1);
                        Object details = list.get(2);
                        new FlutterApiError(details, code, message);
                    }
                } else {
                    ChannelErrors.connectionError(this.sessionId);
                }
                return;
            case 6:
                if (o instanceof List) {
                    List list = (List) o;
                    if (list.size() > 1) {
                        String code = (String) list.get(0);
                        String message = (String) list.get(1);
                        Object details = list.get(2);
                        new FlutterApiError(details, code, message);
                    }
                } else {
                    ChannelErrors.connectionError(this.sessionId);
                }
                return;
            case 7:
                if (o instanceof List) {
                    List list = (List) o;
                    if (list.size() > 1) {
                        String code = (String) list.get(0);
                        String message = (String) list.get(1);
                        Object details = list.get(2);
                        new FlutterApiError(details, code, message);
                    }
                } else {
                    ChannelErrors.connectionError(this.sessionId);
                }
                return;
            case 8:
                if (o instanceof List) {
                    List list = (List) o;
                    if (list.size() > 1) {
                        String code = (String) list.get(0);
                        String message = (String) list.get(1);
                        Object details = list.get(2);
                        new FlutterApiError(details, code, message);
                    }
                } else {
                    ChannelErrors.connectionError(this.sessionId);
                }
                return;
            case 9:
                if (o instanceof List) {
                    List list = (List) o;
                    if (list.size() > 1) {
                        String code = (String) list.get(0);
                        String message = (String) list.get(1);
                        Object details = list.get(2);
                        new FlutterApiError(details, code, message);
                    }
                } else {
                    ChannelErrors.connectionError(this.sessionId);
                }
                return;
            case 10:
                if (o instanceof List) {
                    List list = (List) o;
                    if (list.size() > 1) {
                        String code = (String) list.get(0);
                        String message = (String) list.get(1);
                        Object details = list.get(2);
                        new FlutterApiError(details, code, message);
                    }
                } else {
                    ChannelErrors.connectionError(this.sessionId);
                }
                return;
            case 11:
                if (o instanceof List) {
                    List list = (List) o;
                    if (list.size() > 1) {
                        String code = (String) list.get(0);
                        String message = (String) list.get(1);
                        Object details = list.get(2);
                        new FlutterApiError(details, code, message);
                    }
                } else {
                    ChannelErrors.connectionError(this.sessionId);
                }
                return;
            case 12:
                if (o instanceof List) {
                    List list = (List) o;
                    if (list.size() > 1) {
                        String code = (String) list.get(0);
                        String message = (String) list.get(1);
                        Object details = list.get(2);
                        new FlutterApiError(details, code, message);
                    }
                } else {
                    ChannelErrors.connectionError(this.sessionId);
                }
                return;
            case 13:
                if (o instanceof List) {
                    List list = (List) o;
                    if (list.size() > 1) {
                        String code = (String) list.get(0);
                        String message = (String) list.get(1);
                        Object details = list.get(2);
                        new FlutterApiError(details, code, message);
                    }
                } else {
                    ChannelErrors.connectionError(this.sessionId);
                }
                return;
            case 14:
                if (o instanceof List) {
                    List list = (List) o;
                    if (list.size() > 1) {
                        String code = (String) list.get(0);
                        String message = (String) list.get(1);
                        Object details = list.get(2);
                        new FlutterApiError(details, code, message);
                    }
                } else {
                    ChannelErrors.connectionError(this.sessionId);
                }
                return;
            case 15:
                if (o instanceof List) {
                    List list = (List) o;
                    if (list.size() > 1) {
                        String code = (String) list.get(0);
                        String message = (String) list.get(1);
                        Object details = list.get(2);
                        new FlutterApiError(details, code, message);
                    }
                } else {
                    ChannelErrors.connectionError(this.sessionId);
                }
                return;
            // Kinds outside 2 to 15, including 0 and 1, land here and are treated the same way.
            default:
                if (o instanceof List) {
                    List list = (List) o;
                    if (list.size() > 1) {
                        String code = (String) list.get(0);
                        String message = (String) list.get(1);
                        Object details = list.get(2);
                        new FlutterApiError(details, code, message);
                    }
                } else {
                    ChannelErrors.connectionError(this.sessionId);
                }
                return;
        }
    }

    /**
     * Builds the same object without a bridge; the other two arguments keep the same order as in
     * the first constructor.
     */
    public DeferredMessage(String str, int i) {
        this.kind = i;
        this.sessionId = str;
    }
}

/*
 * Turns a media save failure into a method-channel error reply: the exception's reason code picks
 * one of several fixed user-facing messages, and the reply always uses the code media_save_failed.
 * It runs as a deferred producer and returns the unit value.
 */
package bridge.notifications;

import bridge.media.MediaDownloadBridge;

import functions.Producer;

import channel.MethodResult;

import unit.UnitValue;

public final class MediaSaveFailureTask implements Producer {
    public final MethodResult result;
    public final MediaDownloadBridge mediaBridge;
    public final BridgeStateException error;

    public MediaSaveFailureTask(MethodResult result, MediaDownloadBridge mediaBridge, BridgeStateException error) {
        this.result = result;
        this.mediaBridge = mediaBridge;
        this.error = error;
    }

    @Override
    public final Object call() {
        String reason = this.error.reason;
        String message;
        // reason cannot be null here, because BridgeStateException checks it, and a switch on a
        // null string would throw. media_empty, media_truncated and media_timeout share one
        // message, and any unknown code gets the default message.
        switch(reason) {
            case "media_too_large":
                message = "\u5a92\u4f53\u6587\u4ef6\u8fc7\u5927\uff0c\u65e0\u6cd5\u4fdd\u5b58\u3002";
                break;
            case "media_type_unsupported":
                message = "\u5a92\u4f53\u683c\u5f0f\u4e0d\u53d7\u652f\u6301\u3002";
                break;
            case "media_empty":
                message = "\u5a92\u4f53\u4e0b\u8f7d\u4e0d\u5b8c\u6574\uff0c\u8bf7\u91cd\u8bd5\u3002";
                break;
            case "media_store_publish_failed":
                message = "\u5a92\u4f53\u4fdd\u5b58\u672a\u5b8c\u6210\uff0c\u8bf7\u91cd\u8bd5\u3002";
                break;
            case "media_truncated":
                message = "\u5a92\u4f53\u4e0b\u8f7d\u4e0d\u5b8c\u6574\uff0c\u8bf7\u91cd\u8bd5\u3002";
                break;
            case "media_timeout":
                message = "\u5a92\u4f53\u4e0b\u8f7d\u4e0d\u5b8c\u6574\uff0c\u8bf7\u91cd\u8bd5\u3002";
                break;
            default:
                message = "\u5a92\u4f53\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5\u3002";
                break;
        }

        // The reason code itself is not passed on; callers see only the shared error code and the
        // chosen message.
        this.result.error("media_save_failed", message, null);
        return UnitValue.INSTANCE;
    }
}

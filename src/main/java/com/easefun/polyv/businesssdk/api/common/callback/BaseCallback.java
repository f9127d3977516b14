package com.easefun.polyv.businesssdk.api.common.callback;

/**
 * Base of the player task callbacks; declares nothing itself.
 */
public interface BaseCallback {
}

/*
 * Adds nothing to PlayerEventHandler; implementers get exactly the same callbacks.
 */
package com.easefun.polyv.businesssdk.api.common.player.listener;

public interface PlayerEventListener extends PlayerEventHandler {}

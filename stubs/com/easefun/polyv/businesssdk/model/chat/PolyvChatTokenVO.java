// Stand-in for the video SDK's PolyvChatTokenVO model (SDK core, not served here): used only as a type.
package com.easefun.polyv.businesssdk.model.chat;

public class PolyvChatTokenVO {
}

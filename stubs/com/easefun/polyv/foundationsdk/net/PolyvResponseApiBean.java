// Stand-in for the video SDK's PolyvResponseApiBean response model (foundation library, not served here); nothing reads its fields.
package com.easefun.polyv.foundationsdk.net;

public class PolyvResponseApiBean {
}

// Stand-in for the video SDK's PolyvResponseBean response model (foundation library, not served here); nothing reads its fields.
package com.easefun.polyv.foundationsdk.net;

public class PolyvResponseBean {
}

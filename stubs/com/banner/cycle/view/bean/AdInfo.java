/*
 * Stand-in for the banner widget's ad item bean (the library is not served): one ad of the
 * index carousel, with only the members the app calls.
 */
package com.banner.cycle.view.bean;

public class AdInfo {
    private String url;
    private int adType;
    private int courseType;
    private String adJump;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getAdType() { return adType; }
    public void setAdType(int adType) { this.adType = adType; }
    public int getCourseType() { return courseType; }
    public void setCourseType(int courseType) { this.courseType = courseType; }
    public String getAdJump() { return adJump; }
    public void setAdJump(String adJump) { this.adJump = adJump; }
}

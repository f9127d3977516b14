// Stand-in for the video SDK's PolyvStatisticsBase model (SDK core, not served here): used only as a type.
package com.easefun.polyv.businesssdk.model.log;

public class PolyvStatisticsBase {
}

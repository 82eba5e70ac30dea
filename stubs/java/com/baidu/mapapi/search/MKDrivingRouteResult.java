// Stand-in for the Baidu map SDK's driving route result; never produced here.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}

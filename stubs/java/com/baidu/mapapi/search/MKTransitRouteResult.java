// Stand-in for the Baidu map SDK's transit route result; never produced here.
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}

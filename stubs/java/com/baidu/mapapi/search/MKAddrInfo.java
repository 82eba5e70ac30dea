// Stand-in for the Baidu map SDK's address result; never produced here.
package com.baidu.mapapi.search;

public class MKAddrInfo {
}

// Stand-in for the Baidu map SDK's share URL result; never produced here.
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}

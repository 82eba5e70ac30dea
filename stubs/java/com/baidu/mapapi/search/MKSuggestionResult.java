// Stand-in for the Baidu map SDK's suggestion result; never produced here.
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}

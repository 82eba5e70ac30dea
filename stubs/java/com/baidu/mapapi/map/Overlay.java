// Stand-in for the Baidu map SDK's Overlay base class.
package com.baidu.mapapi.map;

public class Overlay {
}

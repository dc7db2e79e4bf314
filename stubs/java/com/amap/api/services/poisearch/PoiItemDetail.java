// Stand-in for AMap search SDK's PoiItemDetail: the detail-search answer type; the stand-in runs no detail searches.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}

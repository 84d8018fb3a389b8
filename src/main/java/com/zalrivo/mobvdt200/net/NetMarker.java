package com.zalrivo.mobvdt200.net;

/**
 * 标识接口
 */
public interface NetMarker {

}

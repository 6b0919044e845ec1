/*
 * Declares one no-argument callback for implementers to run when notified.
 */
package com.dalnelix.util;

public interface IBtnCallListener {

	//自定义接口
	void transferMsg();
}

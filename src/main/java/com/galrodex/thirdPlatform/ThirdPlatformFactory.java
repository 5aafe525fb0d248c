/*
 * Returns a new ThirdPlatform on every call; nothing is cached here.
 */
package com.galrodex.thirdPlatform;

import com.galrodex.platform.IThirdPlatform;

/**
 * 创建本包对应的渠道实现
 */
public class ThirdPlatformFactory {

	public static IThirdPlatform create() {
		return new ThirdPlatform();
	}
}

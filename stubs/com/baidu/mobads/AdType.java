package com.baidu.mobads;

/**
 * Stand-in for the Baidu ad SDK's banner kinds, which can't be had here: the one the app asks for.
 */
public enum AdType {
	IMAGE
}

package com.renritia.platform.hgvulkanapi.crashsight;

public final class R {
	private R() {
	}

}

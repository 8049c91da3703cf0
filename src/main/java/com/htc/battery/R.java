package com.htc.battery;

public final class R {
	private R() {
	}
}

package com.htc.bluetooth;

public final class R {
	private R() {
	}
}

package com.htc.magnet.android.console;

/**
 * The Enum ClientGenericStatus.
 */
public enum ClientGenericStatus {

	/** Unknown. */
	Unknown,
	
	/** Ok. */
	Ok,

	/** Invalid data. */
	InvalidData,
	
	/** Invalid response. */
	InvalidResponse,
	
	/** Connection not ready. */
	ConnectionNotReady,
	
	/** Insufficient permission. */
	InsufficientPermission,
	
	/** Not available. */
	NotAvailable,

	/** Permission check pending. */
	PermissionCheckPending,
	
	/** Data not ready. */
	DataNotReady,

	/** Insufficient buffer. */
	InsufficientBuffer,
	
	/** Upgrade required. */
	UpgradeRequired,
	
	/** Invalid calling thread. */
	InvalidCallingThread,

}

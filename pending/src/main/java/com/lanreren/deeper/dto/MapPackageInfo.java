/*
 * Immutable holder pairing a name with a package's info and status, plus the package id taken from
 * that info.
 */
package com.lanreren.deeper.dto;

import com.renvinor.packagemanager.PackageInfo;
import com.renvinor.packagemanager.PackageStatus;

public class MapPackageInfo {
	
	public final String name;
	public final PackageInfo packageInfo;
	public final PackageStatus packageStatus;
	public final String packageId;
	
	public MapPackageInfo(final String name, final PackageInfo packageInfo, final PackageStatus packageStatus) {
		super();
		this.name = name;
		// The id is read once here; a null packageInfo leaves packageId null.
		this.packageId = packageInfo == null ? null : packageInfo.getPackageId();
		this.packageInfo = packageInfo;
		this.packageStatus = packageStatus;
	}

}

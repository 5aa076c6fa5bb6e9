/*
 * Stored record, in the private database's "NextScanInfo" table, describing what the next scan
 * should do for one requesting app. It is keyed by requestedAppName, so each app has at most one
 * record. The two boolean flags default to false until they are set, and readTime stays null until
 * set. The protostuff tags 200 to 203 fix the serialized field numbers that existing records
 * depend on. Setters return this so they can be chained before saving.
 */
package com.zennoza.android.sdk.services.resources.bluetooth.config;

import com.zennoza.android.sdk.data.annotations.FocusDataObject;
import com.zennoza.android.sdk.data.annotations.Ignore;
import com.zennoza.android.sdk.data.annotations.PrimaryKey;
import com.zennoza.android.sdk.data.core.CoreStorageObject;

import io.protostuff.Tag;

import java.util.Date;

@FocusDataObject(
		database = "private",
		tableName = "NextScanInfo"
)
public class NextScanInfo extends CoreStorageObject {

	@Ignore
	private static final long serialVersionUID = -5084943645679757523L;

	@Tag(200)
	private boolean bleScanRequired;

	@Tag(201)
	private Date readTime;

	/**
	 * Must be set before saving, since it is the primary key that identifies the app's record.
	 */
	@Tag(202)
	@PrimaryKey
	private String requestedAppName;
	
	/**
	 * Tag 203 follows the earlier tags, so this flag is read as false from a record that was
	 * written without it.
	 */
	@Tag(203)
	private boolean extraScanInfoNeeded;
	
	public boolean getBleScanRequired() {
		return bleScanRequired;
	}

	public NextScanInfo setBleScanRequired(boolean bleScanRequired) {
		this.bleScanRequired = bleScanRequired;
		return this;
	}

	public Date getReadTime() {
		return readTime;
	}

	public NextScanInfo setReadTime(Date readTime) {
		this.readTime = readTime;
		return this;
	}

	public String getRequestedAppName() {
		return requestedAppName;
	}

	public NextScanInfo setRequestedAppName(String requestedAppName) {
		this.requestedAppName = requestedAppName;
		return this;
	}

	public boolean getExtraScanInfoNeeded() {
		return extraScanInfoNeeded;
	}

	public NextScanInfo setExtraScanInfoNeeded(boolean extraScanInfoNeeded) {
		this.extraScanInfoNeeded = extraScanInfoNeeded;
		return this;
	}

	@Override
	public String toString() {
		return "NextScanInfo{" +
				"bleScanRequired=" + bleScanRequired +
				", readTime=" + readTime +
				", requestedAppName='" + requestedAppName + '\'' +
				", extraScanInfoNeeded=" + extraScanInfoNeeded +
				'}';
	}
}

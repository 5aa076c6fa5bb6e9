/*
 * Wraps one API call that sends a location key, scan time, scan mode and event parameters as an
 * AssociateLocationParamsRequest and reads the reply as an AssociateLocationParamsResponse. Values
 * come in through the four-argument constructor or the chained setters, and onPrepare copies them
 * into a new request, so they must be set before the request is prepared.
 */
package com.zennoza.android.sdk.services.impl;

import android.content.Context;

import com.zennoza.android.sdk.base.api.associateLocationParams.v0.AssociateLocationParamsRequest;
import com.zennoza.android.sdk.base.api.associateLocationParams.v0.AssociateLocationParamsResponse;
import com.zennoza.android.sdk.base.model.ScanMode;
import com.zennoza.android.sdk.services.exceptions.StatusCodeWrapperException;

import java.util.Date;
import java.util.Map;

public class FocusAssociateLocationParams {

	/**
	 * Private, so the outer class only holds the nested API type and is never created.
	 */
	private FocusAssociateLocationParams() {
		
	}
	
	static class AssociateLocationParamsApi extends FocusApi<AssociateLocationParamsRequest, AssociateLocationParamsResponse, Void> {
		
		private static final long serialVersionUID = 7895470457924899939L;
		
		public AssociateLocationParamsApi() {
			// Without arguments the call uses on-demand scanning, and the other fields stay null
			// until set.
			this.scanMode = ScanMode.ON_DEMAND;
		}

		public AssociateLocationParamsApi(ScanMode scanMode, 
				String locationKey, 
				Date scanTime,
				Map<String, String> eventParams) {
			this.scanMode = scanMode;
			
			this.locationKey = locationKey;
			this.scanTime = scanTime;
			this.eventParams = eventParams;
		}
		
		private ScanMode scanMode;
		
		private String locationKey;
		private Date scanTime;
		private Map<String, String> eventParams;
		
		/**
		 * Each setter returns this, so values can be chained before execution.
		 */
		public AssociateLocationParamsApi setScanMode(ScanMode scanMode) {
			this.scanMode = scanMode;
			return this;
		}
		
		public AssociateLocationParamsApi setLocationKey(String locationKey) {
			this.locationKey = locationKey;
			return this;
		}

		public AssociateLocationParamsApi setScanTime(Date scanTime) {
			this.scanTime = scanTime;
			return this;
		}
		
		public AssociateLocationParamsApi setEventParams(Map<String, String> eventParams) {
			this.eventParams = eventParams;
			return this;
		}

		@Override
		public void execute(Context applicationContext, AssociateLocationParamsRequest request)
				throws StatusCodeWrapperException {
			
			// Delegates to the inherited three-argument execute and names the type the reply is
			// read as.
			execute(applicationContext, request, AssociateLocationParamsResponse.class);
			
		}

		@Override
		protected AssociateLocationParamsRequest onPrepare(Context applicationContext)
				throws StatusCodeWrapperException {
			// scanTime is sent as the request's read time, and any field still null is passed to
			// its setter as null.
			return new AssociateLocationParamsRequest()
				.setLocationKey(locationKey)
				.setReadTime(scanTime)
				.setScanMode(scanMode)
				.setEventParams(eventParams);
		}

		@Override
		public void onPostExecute(Context applicationContext) {
			
		}
		
	}
	
}

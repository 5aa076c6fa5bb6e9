/*
 * Static helpers that read and write location state through the DataHelper store.
 * storeLocationScanKey keeps a single LocationKey record and replaces it only when the new scan is
 * not older than the stored one. saveNextScheduleDuration replaces the NextScheduleDuration record
 * in the same way. getLocationObject maps a request id to its location key through getLocationKey,
 * then combines the stored LocationRequestInfo and FALocationObjectCache into an FAInfoWrapper,
 * falling back to a "0.FALNF" not-found location. Storage and serialization exceptions are
 * swallowed, printed only in debuggable builds, and lead to a null result or a skipped write. The
 * synchronized methods share the class lock, and getLocationObject re-enters it through
 * getLocationKey.
 */
package com.zennoza.android.sdk.services.impl;

import android.content.Context;

import com.zennoza.android.sdk.androidbase.common.gps.GPSReading;
import com.zennoza.android.sdk.base.model.FALocationObject;
import com.zennoza.android.sdk.common.FAInfoWrapper;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.CollectionUtils;
import com.zennoza.android.sdk.common.internal.utils.MathUtils;
import com.zennoza.android.sdk.common.location.FAGPSData;
import com.zennoza.android.sdk.common.location.FALocation;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.exceptions.CoreStorageInitializationException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageKeyReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageObjectDeleteException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageUnknownClassException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageWriteException;
import com.zennoza.android.sdk.data.utils.ServerDate;
import com.zennoza.android.sdk.services.configurations.ClientConfiguration;
import com.zennoza.android.sdk.services.consensus.FALocationObjectCache;
import com.zennoza.android.sdk.services.consensus.LocationKey;
import com.zennoza.android.sdk.services.consensus.LocationRequestInfo;
import com.zennoza.android.sdk.services.consensus.NextScheduleDuration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationUtils {

	/**
	 * A null scanTime is replaced by the current server date before the comparison below, so the
	 * new key then counts as the latest scan.
	 */
	static void storeLocationScanKey(Context context, String locationKey, boolean availabilityStatus, Date scanTime, GPSReading gpsReading, boolean isServerReachable) {
        if(scanTime==null) {
            scanTime = ServerDate.getInstance(context).getDate();
        }
        // Stays null if the read throws, and the null is then treated like an empty store, so the
        // new key is written anyway.
        List<LocationKey> lastStoredLocKey = null;
        try {
        	//We need to get the locationKey of type LocationKey
            lastStoredLocKey = DataHelper.getInstance().getAll(LocationKey.class,0,1);
        } catch (CoreStorageReadException e) {
            if (BaseContextUtils.isDebuggable())
                e.printStackTrace();
        } catch (CoreStorageInitializationException e) {
            if (BaseContextUtils.isDebuggable())
                e.printStackTrace();
        } catch (CoreStorageUnknownClassException e) {
            if (BaseContextUtils.isDebuggable())
                e.printStackTrace();
        }

        //Only store the key if no newer key has been stored already
        if(CollectionUtils.isEmpty(lastStoredLocKey)
         || lastStoredLocKey.get(0) ==null || lastStoredLocKey.get(0).getScanTime().compareTo(scanTime)<=0){
   		 // The comparison above uses <= 0, so a scan at the same time as the stored one still
   		 // replaces it. For example, with a stored scan at 10:00, a new scan at 09:59 is skipped
   		 // and one at 10:00 is written. createdAt is the server time of this write and is separate
   		 // from scanTime.
   		 LocationKey userCurrentLocation = new LocationKey().setLocationKey(locationKey).setScanTime(scanTime).setAvailability(availabilityStatus)
   				 .setCreatedAt(ServerDate.getInstance(context).getDate()).setIsServerRechable(isServerReachable).setScannedApp(context.getPackageName());
        if(gpsReading!=null) {
            userCurrentLocation.setGpsReading(gpsReading);
        }
        try {
            //There should always be at most one LocationKey in store, replace the previous locKey (if any) with the new one

            DataHelper.getInstance().removeAndSave(LocationKey.class, userCurrentLocation);

        } catch (SerializationException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        } catch (CoreStorageUnknownClassException e) {
            if (BaseContextUtils.isDebuggable())
                e.printStackTrace();
        } catch (CoreStorageKeyReadException e) {
            if (BaseContextUtils.isDebuggable())
                e.printStackTrace();
        } catch (CoreStorageWriteException e) {
            if (BaseContextUtils.isDebuggable())
                e.printStackTrace();
        } catch (CoreStorageInitializationException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
        }
	}
	/**
	 * trackDuration is taken in seconds and stored in milliseconds, so 300 becomes 300000. The
	 * saved object is returned, or null if building or saving it fails with any of the caught
	 * exceptions.
	 */
	static NextScheduleDuration saveNextScheduleDuration(Context context, String locationKey, long trackDuration, Date scanTime) {
		try {
			NextScheduleDuration duration = new NextScheduleDuration().setNextTrackDurationInMillis(trackDuration*1000L)
					.setLocationKey(locationKey).setScanTime(scanTime)
					.setCreatedAt(ServerDate.getInstance(context).getDate());

            DataHelper.getInstance().removeAndSave(NextScheduleDuration.class, duration);
            return duration;
		} catch (CoreStorageUnknownClassException e) {
			if (BaseContextUtils.isDebuggable())
				e.printStackTrace();
		} catch (CoreStorageInitializationException e) {
			if (BaseContextUtils.isDebuggable())
				e.printStackTrace();
		} catch (CoreStorageWriteException e) {
			if (BaseContextUtils.isDebuggable()) {
				e.printStackTrace();
			}
		} catch (CoreStorageKeyReadException e) {
			if (BaseContextUtils.isDebuggable()) {
				e.printStackTrace();
			}
		} catch (SerializationException e) {
			if (BaseContextUtils.isDebuggable()) {
				e.printStackTrace();
			}
		}
		// Reached only when one of the catch blocks above has run.
		return null;
	}
	/**
	 * This method will read location from location cache for the given request.
	 */
    public static synchronized FAInfoWrapper getLocationObject(Context context, String requestId) {
        // The result stays null when requestId is null, when no location key or request record is
        // found, or when a storage exception is caught.
        FAInfoWrapper locationInfo = null;

        if (requestId != null) {
            String locKey = getLocationKey(context, requestId);
            if (locKey != null) {

                try {
                    LocationRequestInfo request = DataHelper.getInstance().get(LocationRequestInfo.class, requestId);
                    // A key can be found while the request record is missing. In that case the
                    // method returns null rather than a not-found location.
                    if (request == null) {
                    	return locationInfo;
                    }
                    //Look up the location cache unless LocationKey is 0
                    if (!locKey.equals("0")) {
                        FALocationObjectCache faLocObj = DataHelper.getInstance().get(FALocationObjectCache.class, locKey);
                        if (faLocObj != null && faLocObj.getFaLocation() != null) {
                            FALocationObject baseFALObj = faLocObj.getFaLocation();
                            // If the conversion yields nothing, a placeholder location with id "0"
                            // is built. It carries the request's GPS reading only when both
                            // latitude and longitude are present, with accuracy 0 if the radius is
                            // missing.
                            FALocation commonsFALObj = FocusLocationDataManagementService.GetLocationByClientApi.baseToCommonsLocation(baseFALObj,"0",null);
                            if (commonsFALObj == null) {
                                commonsFALObj = new FALocation("0", "");
                                if (request.getGpsReading()!=null
                                        && request.getGpsReading().getLatitude() != null
                                        && request.getGpsReading().getLongitude() != null) {
                                    FAGPSData faGps = new FAGPSData();
                                    faGps.setLatitude(request.getGpsReading().getLatitude())
                                            .setLongitude(request.getGpsReading().getLongitude())
                                            .setAccuracy(request.getGpsReading().getLocationRadius()==null?0:request.getGpsReading().getLocationRadius().doubleValue());
                                    commonsFALObj.setGpsData(faGps);
                                }
                            }
                            commonsFALObj.setLocationKey(locKey);
                            // This runs for both the cached location and the placeholder. For the
                            // placeholder the GPS came from the same reading, so the distance is 0
                            // and nothing changes.
                            validateAndCorrectLocationGPS(commonsFALObj,request.getGpsReading());
							locationInfo = FAInfoWrapper.newBuilder().setLocationObject(commonsFALObj).setReadTime(request.getScanTime()).build();
                        }
                    }
                    //In case location key is 0 or location object is not present inside locationCache, a not-found location is returned, with GPS data if requested
                    if (locationInfo == null) {
                        ClientConfiguration config  = ClientConfiguration.getConfiguration(context);
                        FALocation noLocObj = new FALocation("0.FALNF", null);
                        if(config!=null && config.getRequestGpsData() && request.getGpsReading() != null
                                && request.getGpsReading().getLatitude() != null
                                && request.getGpsReading().getLongitude() != null) {
                            GPSReading gpsScanData = request.getGpsReading();

                            noLocObj.setGpsData(new FAGPSData(gpsScanData.getLatitude(),
                                    gpsScanData.getLongitude(), gpsScanData.getLocationRadius() == null ? 0D : gpsScanData.getLocationRadius().doubleValue()));
                            locationInfo = FAInfoWrapper.newBuilder().setReadTime(request.getScanTime()).setLocationObject(noLocObj).build();
                        } else {
							locationInfo = FAInfoWrapper.newBuilder().setLocationObject(noLocObj).setReadTime(request.getScanTime()).build();
						}
					}
                } catch (CoreStorageUnknownClassException e) {
                    if (BaseContextUtils.isDebuggable())
                        e.printStackTrace();
                } catch (com.zennoza.android.sdk.data.exceptions.CoreStorageReadException e) {
                    if (BaseContextUtils.isDebuggable())
                        e.printStackTrace();
                } catch (SerializationException e) {
                    if (BaseContextUtils.isDebuggable())
                        e.printStackTrace();
                } catch (CoreStorageInitializationException e) {
                    if (BaseContextUtils.isDebuggable())
                        e.printStackTrace();
                }
            }
        }
        return locationInfo;
    }

	/**
	 * This method corrects the location GPS (corrects it to the GPS which was read by scanner) if the GPS read from the
	 * location is in conflict with the GPS which was read by scanner.
	 * @param faLocation
	 * @param gpsReading
	 */
	private static void validateAndCorrectLocationGPS(FALocation faLocation, GPSReading gpsReading)
	{
		// Nothing is corrected when either side has no GPS or the device reading lacks a
		// coordinate.
		if(faLocation != null && faLocation.getGpsData() != null && gpsReading != null && gpsReading.getLatitude()!= null && gpsReading.getLongitude() != null)
		{
			FAGPSData locationGPS = faLocation.getGpsData();
			GPSReading deviceGpsReading = gpsReading;
			// The permissible radius is floored at 1 km. For example, a device radius of 0.5 gives
			// a 1 km threshold, so a cached point 1500 m away (1.5 km) is replaced. The
			// replacement keeps the device's own radius of 0.5 as its accuracy, not the floored
			// value.
			double distanceBetweenGPSs = MathUtils.calculateHaversineDistance(deviceGpsReading.getLatitude(), deviceGpsReading.getLongitude(), locationGPS.getLatitude(), locationGPS.getLongitude());
			//The permissible radius cannot be less than 1
			Double gpsRadiuswithMinAllowed = deviceGpsReading.getLocationRadius() != null && deviceGpsReading.getLocationRadius().doubleValue() > 1 ? deviceGpsReading.getLocationRadius().doubleValue() : 1;
			//The distanceBetweenGPSs is in meter and gpsRadius is in KM,
			//so the distance is converted to KM before comparing.
			if(distanceBetweenGPSs/ 1000 > gpsRadiuswithMinAllowed)
			{
				//The GPS read from DB is conflicting with the GPS read by scanner, so we need to take scanner GPS
				faLocation.setGpsData(new FAGPSData(deviceGpsReading.getLatitude(), deviceGpsReading.getLongitude(), deviceGpsReading.getLocationRadius() == null ? 0D : deviceGpsReading.getLocationRadius().doubleValue()));
			}
		}
	}

    /**
     * This method deletes location cache entries older than the configured cache duration
     * and returns the remaining ones.
     */
    static synchronized List<FALocationObjectCache> performCacheCleanUp(Context context, List<FALocationObjectCache> locationCacheList) {
        // locationCacheList must be non-null, and every entry must have a non-null lastUpdatedAt.
        // The list passed in is modified and the same instance is returned.
        List<FALocationObjectCache> tobeRemovedLoc = new ArrayList<>();
        ClientConfiguration clientConfig = null;
        try {
        	// If the configuration cannot be read, a default ClientConfiguration supplies the
        	// cache duration.
        	clientConfig = ClientConfiguration.getConfiguration(context);
		} catch (CoreStorageReadException e) {
			clientConfig = new ClientConfiguration();
		}
        for (FALocationObjectCache locCache : locationCacheList) {
            // Age is the server time minus lastUpdatedAt, in milliseconds. The comparison is
            // strict, so with a duration of 3600000 an age of exactly 3600000 is kept and 3600001
            // is deleted. Entries whose delete fails stay in the returned list.
            if (ServerDate.getInstance(context).getTime() - locCache.getLastUpdatedAt().getTime() > clientConfig.getLocationDataCacheDuration()) {
                try {
                    locCache.delete();
                    tobeRemovedLoc.add(locCache);
                } catch (CoreStorageObjectDeleteException e) {
                    if (BaseContextUtils.isDebuggable())
                        e.printStackTrace();
                }
            }
        }
        //those are deleted need to remove from locationCacheList.
        locationCacheList.removeAll(tobeRemovedLoc);
        return locationCacheList;
    }

    /**
     * Initializes DataHelper on first use. getLocationObject calls this before its own
     * DataHelper.getInstance calls, so it relies on that initialization. Returns null when there
     * is no request record or a caught exception occurs.
     */
    static synchronized String getLocationKey(Context context, String requestId) {
        try {
            if (!DataHelper.isInitialized()) {
                DataHelper.initialize(context);
            }
            LocationRequestInfo request = DataHelper.getInstance().get(LocationRequestInfo.class, requestId);
            if (request != null) {
                return request.getLocationKey();
            }
        } catch (SerializationException e) {
            if (BaseContextUtils.isDebuggable())
                e.printStackTrace();
        } catch (com.zennoza.android.sdk.data.exceptions.CoreStorageUnknownClassException e) {
            if (BaseContextUtils.isDebuggable())
                e.printStackTrace();
        } catch (com.zennoza.android.sdk.data.exceptions.CoreStorageReadException e) {
            if (BaseContextUtils.isDebuggable())
                e.printStackTrace();
        } catch (CoreStorageInitializationException e) {
            if (BaseContextUtils.isDebuggable())
                e.printStackTrace();
        }
        return null;
    }
}

// A small stand-in for the Focus server, which cannot be had here: its place store and prediction.
package stub.focusserver;

import com.zennoza.android.sdk.androidbase.common.gps.GPSReading;
import com.zennoza.android.sdk.androidbase.common.gsm.GSMReading;
import com.zennoza.android.sdk.androidbase.common.wifi.AccessPoint;
import com.zennoza.android.sdk.androidbase.common.wifi.WifiReading;
import com.zennoza.android.sdk.base.model.FACategoryObject;
import com.zennoza.android.sdk.base.model.FAFence;
import com.zennoza.android.sdk.base.model.FALocationObject;
import com.zennoza.android.sdk.base.model.SectionType;
import com.zennoza.android.sdk.common.internal.utils.MathUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The places of places.csv and the prediction of a place from a scan's readings: Wi-Fi BSSIDs
 * first, then the GSM cell id, then a GPS fix within {@link #GPS_RADIUS_METRES} (plus the fix's
 * own accuracy) of a place.
 */
final class Places {

    static final String FILE_NAME = "places.csv";

    /**
     * How far from a place's coordinates a GPS fix may lie and still be taken for that place.
     */
    static final double GPS_RADIUS_METRES = 200;


    /**
     * One row of places.csv.
     */
    static final class Place {
        final String locationKey;
        final String name;
        final String category;
        final String country;
        final String state;
        final String city;
        final double latitude;
        final double longitude;
        final Set<String> bssids = new HashSet<>();
        final Set<Integer> cellIds = new HashSet<>();

        private Place(String[] columns) {
            locationKey = columns[0].trim();
            name = columns[1].trim();
            category = columns[2].trim();
            country = columns[3].trim();
            state = columns[4].trim();
            city = columns[5].trim();
            latitude = Double.parseDouble(columns[6].trim());
            longitude = Double.parseDouble(columns[7].trim());
            for (String bssid : columns[8].split(";")) {
                if (!bssid.trim().isEmpty()) {
                    bssids.add(bssid.trim().toLowerCase(Locale.ROOT));
                }
            }
            for (String cellId : columns[9].split(";")) {
                if (!cellId.trim().isEmpty()) {
                    cellIds.add(Integer.valueOf(cellId.trim()));
                }
            }
        }

        /**
         * The place as the SDK receives it: area, a fence with the name and category, the place's
         * own id and its coordinates (radius in km, as the SDK reads it).
         */
        FALocationObject toLocationObject() {
            return new FALocationObject()
                    .setCountry(country)
                    .setState(state)
                    .setCity(city)
                    .setClientLocationIdentifier(locationKey)
                    .setFence(new FAFence()
                            .setName(name)
                            .setAddress(name + ", " + city + ", " + state + ", " + country)
                            .setSectionType(SectionType.INSIDE)
                            .setCategoryList(Collections.singletonList(new FACategoryObject().setName(category))))
                    .setGpsReading(new GPSReading()
                            .setLatitude(latitude)
                            .setLongitude(longitude)
                            .setLocationRadius(GPS_RADIUS_METRES / 1000.0));
        }
    }

    private final Map<String, Place> placesByKey = new LinkedHashMap<>();

    /**
     * Reads dir/places.csv: lines starting with '#' are comments; each other line is
     * key,name,category,country,state,city,latitude,longitude,bssids,cellIds, with the last two
     * lists separated by ';'.
     */
    Places(File dir) throws IOException {
        for (String line : Files.readAllLines(new File(dir, FILE_NAME).toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            Place place = new Place(line.split(",", -1));
            placesByKey.put(place.locationKey, place);
        }
    }

    /**
     * @return the place with that key, or null.
     */
    Place get(String locationKey) {
        return locationKey == null ? null : placesByKey.get(locationKey);
    }

    /**
     * @return the place the readings point to, or null when none does. Any reading may be null.
     */
    Place predict(WifiReading wifiReading, GSMReading gsmReading, GPSReading gpsReading) {
        // Wi-Fi: the place sharing the most BSSIDs with the scan; the first in the file on a tie.
        Place best = null;
        int bestMatches = 0;
        if (wifiReading != null && wifiReading.getAccessPointsList() != null) {
            for (Place place : placesByKey.values()) {
                int matches = 0;
                for (AccessPoint accessPoint : wifiReading.getAccessPointsList()) {
                    if (accessPoint != null && accessPoint.getBssid() != null
                            && place.bssids.contains(accessPoint.getBssid().toLowerCase(Locale.ROOT))) {
                        matches++;
                    }
                }
                if (matches > bestMatches) {
                    best = place;
                    bestMatches = matches;
                }
            }
        }
        if (best != null) {
            return best;
        }
        // GSM: the place listing the serving cell's id.
        if (gsmReading != null) {
            for (Place place : placesByKey.values()) {
                if (place.cellIds.contains(gsmReading.getCid())) {
                    return place;
                }
            }
        }
        // GPS: the nearest place within the radius, widened by the fix's accuracy (sent in km).
        if (gpsReading != null && gpsReading.getLatitude() != null && gpsReading.getLongitude() != null) {
            double accuracyMetres = gpsReading.getLocationRadius() == null ? 0 : gpsReading.getLocationRadius() * 1000.0;
            double bestDistance = Double.MAX_VALUE;
            for (Place place : placesByKey.values()) {
                double distance = MathUtils.calculateHaversineDistance(gpsReading.getLatitude(), gpsReading.getLongitude(),
                        place.latitude, place.longitude);
                if (distance <= GPS_RADIUS_METRES + accuracyMetres && distance < bestDistance) {
                    best = place;
                    bestDistance = distance;
                }
            }
        }
        return best;
    }
}

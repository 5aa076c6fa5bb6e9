/*
 * Round-trips a RegisterServiceRequest and a RegisterServiceResponse through ProtostuffSerializer
 * and checks that every field set comes back equal. Nothing here touches Android, so it runs as a
 * plain JUnit test without Robolectric. The response nests a UserConfiguration and a
 * ClientConfiguration, so nested messages, enums, Date, Boolean and Long values are all covered.
 */
package com.zennoza.android.sdk;

import com.zennoza.android.sdk.androidbase.common.configuration.ClientConfiguration;
import com.zennoza.android.sdk.androidbase.common.configuration.ClientServiceLevel;
import com.zennoza.android.sdk.androidbase.common.configuration.UserConfiguration;
import com.zennoza.android.sdk.androidbase.common.configuration.UserServiceLevel;
import com.zennoza.android.sdk.base.api.registerService.v0.RegisterServiceRequest;
import com.zennoza.android.sdk.base.api.registerService.v0.RegisterServiceResponse;
import com.zennoza.android.sdk.common.internal.serialize.plugins.ProtostuffSerializer;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;

/** A request and its response through the project's Protostuff serializer. */
public class ModelsTest {

    @Test
    public void requestAndResponseSurviveProtostuff() throws Exception {
        ProtostuffSerializer serializer = new ProtostuffSerializer();
        RegisterServiceRequest request = new RegisterServiceRequest().setOsVersion("15:35").setModelInfo("robolectric")
                .setKernelVersion("6.1").setDeviceIdentifier("device-1").setAdvertisingId("ad-1");
        // The track time and udcmCode are set in a second statement and checked on their own after
        // the round trip.
        request.setTrackTime(1700000000123L).setUdcmCode("UDCM-1");

        RegisterServiceRequest readRequest = serializer.inflate(RegisterServiceRequest.class, serializer.serialize(request));
        assertEquals(1700000000123L, readRequest.getTrackTime());
        assertEquals("UDCM-1", readRequest.getUdcmCode());
        // The five strings are joined with "|" in one assert, so a mismatch shows every field at
        // once; the expected value is built in the same order.
        assertEquals("15:35|robolectric|6.1|device-1|ad-1", readRequest.getOsVersion() + "|" + readRequest.getModelInfo()
                + "|" + readRequest.getKernelVersion() + "|" + readRequest.getDeviceIdentifier() + "|" + readRequest.getAdvertisingId());

        // Date equality compares milliseconds, so 1700000000456 must come back exactly.
        Date serverTime = new Date(1700000000456L);
        RegisterServiceResponse response = new RegisterServiceResponse().setServerTime(serverTime).setShouldToggleWifi(Boolean.FALSE)
                .setUserConfiguration(new UserConfiguration().setUdcmCode("UDCM-1").setUserDefaultTrackingDuration(900000L)
                        .setUserServiceLevel(UserServiceLevel.USER_DEVICE_DISABLED))
                .setClientConfiguration(new ClientConfiguration().setClientServiceLevel(ClientServiceLevel.BACKGROUND_TRACKING_OFF)
                        .setRequestGpsData(Boolean.TRUE).setPostProcessTimeLimitInMins(30L));
        // The status code and message are set apart from the chained setters and checked together
        // as "0 OK".
        response.setCode("0").setMessage("OK");

        RegisterServiceResponse read = serializer.inflate(RegisterServiceResponse.class, serializer.serialize(response));
        assertEquals("0 OK", read.getCode() + " " + read.getMessage());
        assertEquals(serverTime, read.getServerTime());
        // Boolean.FALSE is set explicitly, so it must come back as FALSE and not null.
        assertEquals(Boolean.FALSE, read.getShouldToggleWifi());
        assertEquals("UDCM-1", read.getUserConfiguration().getUdcmCode());
        // Long.valueOf makes both sides boxed Longs, so 900000 is compared as an object.
        assertEquals(Long.valueOf(900000L), read.getUserConfiguration().getUserDefaultTrackingDuration());
        // The enums must keep their exact constants; the values chosen here differ from the ones
        // the initialize tests expect.
        assertEquals(UserServiceLevel.USER_DEVICE_DISABLED, read.getUserConfiguration().getUserServiceLevel());
        assertEquals(ClientServiceLevel.BACKGROUND_TRACKING_OFF, read.getClientConfiguration().getClientServiceLevel());
        assertEquals(Boolean.TRUE, read.getClientConfiguration().getRequestGpsData());
        // A small Long inside the nested client configuration, the last field checked.
        assertEquals(Long.valueOf(30L), read.getClientConfiguration().getPostProcessTimeLimitInMins());
    }
}

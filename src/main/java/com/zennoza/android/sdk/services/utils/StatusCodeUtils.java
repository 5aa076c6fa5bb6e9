/*
 * Builds the SDK's StatusCode values, each pairing a fixed code string with a message, and tests a
 * StatusCode for the server-unreachable code. Initialization and server failures are wrapped the
 * same way, so callers get one result type.
 */
package com.zennoza.android.sdk.services.utils;

import com.zennoza.android.sdk.common.messaging.StatusCode;
import com.zennoza.android.sdk.communications.exceptions.ServerStatusCodeException;

public class StatusCodeUtils {

  /**
   * The exception's message is appended, so an exception with message "timeout" gives "SDK
   * Initialization Failure: timeout".
   */
  public static StatusCode sdkInitializationFailure(Exception e) {
    return StatusCode.newStatusCode(
        "1.SIF",
        "SDK Initialization Failure: " + e.getMessage());
  }

  public static StatusCode serverUnreachableFailure() {
    return StatusCode.newStatusCode(
        "2.NF.SU",
        "Server Unreachable, We have saved your request");
  }

  /**
   * Check if the provided status code marks a server not reachable failure
   * @param statusCode Check whether server un-reachable failure
   * @return boolean value
   */
  public static boolean isServerNotReachableFailure(StatusCode statusCode) {
    // Matches the code produced by serverUnreachableFailure; a null status code gives false
    // instead of throwing.
    return (statusCode != null)
        && (statusCode.getCode().equals("2.NF.SU"));
  }

  /**
   * Passes the server's own code and message through unchanged, so codes here are not limited to
   * the fixed ones in this class.
   */
  public static StatusCode serverStatusCodeException(
      ServerStatusCodeException apiExecutionException) {
    return StatusCode.newStatusCode(
        apiExecutionException.getCode(),
        apiExecutionException.getMessage()
    );
  }

  public static StatusCode predictLocationEventParamCountExceededException() {
    return StatusCode.newStatusCode(
        "2.PF.PCE",
        "Event Parameter Count Exceeded"
    );
  }

  public static StatusCode clientAccessRevoked() {
    return StatusCode.newStatusCode(
        "1.ICK.CAR",
        "Client access revoked, please contact proper authority"
    );
  }

  public static StatusCode clientKeyExpired() {
    return StatusCode.newStatusCode(
        "1.ICK.ECK",
        "Illegal or expired client key sent in request"
    );
  }
}

package com.zennoza.android.sdk.services.resources.bluetooth.config;

import com.zennoza.android.sdk.data.annotations.FocusDataObject;
import com.zennoza.android.sdk.data.annotations.Ignore;
import com.zennoza.android.sdk.data.annotations.PrimaryKey;
import com.zennoza.android.sdk.data.core.CoreStorageObject;

import io.protostuff.Tag;

import java.util.Date;

/**
 * <p><h1>Internal Use ONLY</h1></p>
 * <p>This model object tracks the BLUETOOTH permission details set by the user
 * for every requesting client application</p>
 */
@FocusDataObject(
				 database = "private",
				 tableName = "BluetoothPermissionDetails"
				)
public class BluetoothPermissionDetails extends CoreStorageObject
{

  /**
   * Excluded from storage; only Java serialization uses this value.
   */
  @Ignore
  private static final long serialVersionUID = 706876128586743332L;

  /**
   * whether the permission requested by a client app was accepted
   */
  @Tag(200)
  private boolean permissionAccepted;

  /**
   * a flag to reflect if the permission was remembered by user
   */
  @Tag(201)
  private boolean permissionRemembered;

  /**
   * time at which the permission was last requested
   */
  @Tag(202)
  private Date    lastTimePermissionRequested;


  /**
   * application name that has requested for permission
   */
  @Tag(203)
  @PrimaryKey
  private String  requestingAppName;


  /**
   * time when user responded to the permission request
   */
  @Tag(204)
  private Date    lastTimePermissionResponded;

  public boolean getPermissionAccepted()
  {
    return permissionAccepted;
  }

  public BluetoothPermissionDetails setPermissionAccepted(boolean permissionAccepted)
  {
    this.permissionAccepted = permissionAccepted;
    return this;
  }

  public boolean getPermissionRemembered()
  {
    return permissionRemembered;
  }

  public BluetoothPermissionDetails setPermissionRemembered(boolean permissionRemembered)
  {
    this.permissionRemembered = permissionRemembered;
    return this;
  }

  public Date getLastTimePermissionRequested()
  {
    return lastTimePermissionRequested;
  }

  public BluetoothPermissionDetails setLastTimePermissionRequested(Date lastTimePermissionRequested)
  {
    this.lastTimePermissionRequested = lastTimePermissionRequested;
    return this;
  }

  public String getRequestingAppName()
  {
    return requestingAppName;
  }

  public BluetoothPermissionDetails setRequestingAppName(String requestingAppName)
  {
    this.requestingAppName = requestingAppName;
    return this;
  }

  public Date getLastTimePermissionResponded()
  {
    return lastTimePermissionResponded;
  }

  public BluetoothPermissionDetails setLastTimePermissionResponded(Date lastTimePermissionResponded)
  {
    this.lastTimePermissionResponded = lastTimePermissionResponded;
    return this;
  }

  @Override
  public String toString()
  {
    return "BluetoothPermissionDetails{" +
        "permissionAccepted=" + permissionAccepted +
        ", permissionRemembered=" + permissionRemembered +
        ", lastTimePermissionRequested=" + lastTimePermissionRequested +
        ", requestingAppName='" + requestingAppName + '\'' +
        ", lastTimePermissionResponded=" + lastTimePermissionResponded +
        '}';
  }
}

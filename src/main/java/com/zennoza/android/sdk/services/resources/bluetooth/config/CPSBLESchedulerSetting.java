/*
 * Stored record for one named scheduler setting, kept through CoreStorageObject in the
 * "CPSBLEScheduler" table with schedulerName as its primary key. The protostuff tags 300 to 302
 * fix each field's serialized number, so changing them breaks reading records already stored. The
 * period and the set time are boxed Longs and may be null. Setters return this so a record can be
 * built in one chained expression before it is saved.
 */
package com.zennoza.android.sdk.services.resources.bluetooth.config;

import com.zennoza.android.sdk.data.annotations.FocusDataObject;
import com.zennoza.android.sdk.data.annotations.Ignore;
import com.zennoza.android.sdk.data.annotations.PrimaryKey;
import com.zennoza.android.sdk.data.core.CoreStorageObject;

import io.protostuff.Tag;

@FocusDataObject(
                 tableName = "CPSBLEScheduler"
                )
public class CPSBLESchedulerSetting extends CoreStorageObject
{

  @Ignore
  private static final long serialVersionUID = 1820010856272626103L;

  /**
   * Being the primary key, a second record with the same name takes the place of the first in the
   * table rather than adding a row.
   */
  @PrimaryKey
  @Tag(300)
  private String schedulerName;

  /**
   * The stored values carry no unit here; callers must agree on it when comparing the period with
   * the set time.
   */
  @Tag(301)
  private Long schedulerTimePeriod;
  @Tag(302)
  private Long timeAtWhichSchedulerWasSet;

  public String getSchedulerName()
  {
    return schedulerName;
  }

  public CPSBLESchedulerSetting setSchedulerName(String schedulerName)
  {
    this.schedulerName = schedulerName;
    return this;
  }

  public Long getSchedulerTimePeriod()
  {
    return schedulerTimePeriod;
  }

  public CPSBLESchedulerSetting setSchedulerTimePeriod(Long schedulerTimePeriod)
  {
    this.schedulerTimePeriod = schedulerTimePeriod;
    return this;
  }

  public Long getTimeAtWhichSchedulerWasSet()
  {
    return timeAtWhichSchedulerWasSet;
  }

  public CPSBLESchedulerSetting setTimeAtWhichSchedulerWasSet(Long timeWhenSchedulerWasSet)
  {
    this.timeAtWhichSchedulerWasSet = timeWhenSchedulerWasSet;
    return this;
  }

  /**
   * Unlike the other models, the output also includes the superclass's toString text.
   */
  @Override
  public String toString()
  {
    return "CPSBLESchedulerSetting{" +
        "schedulerName='" + schedulerName + '\'' +
        ", schedulerTimePeriod=" + schedulerTimePeriod +
        ", timeAtWhichSchedulerWasSet=" + timeAtWhichSchedulerWasSet +
        "} " + super.toString();
  }
}

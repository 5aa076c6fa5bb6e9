/*
 * Stores the last-used time of one app package as a record in the private database's focusProcsses
 * table, keyed by package name through the primary-key field.
 */
package com.zennoza.android.sdk.services.consensus;

import com.zennoza.android.sdk.data.annotations.FocusDataObject;
import com.zennoza.android.sdk.data.annotations.Ignore;
import com.zennoza.android.sdk.data.annotations.PrimaryKey;
import com.zennoza.android.sdk.data.core.CoreStorageObject;

import io.protostuff.Tag;

import java.util.Date;

@FocusDataObject(database = "private", tableName = "focusProcsses")
public class ProcessData extends CoreStorageObject {

  @Ignore
  private static final long serialVersionUID = 7151281195022342205L;

  /**
   * The Tag numbers are protostuff field ids, so changing one makes data written under the old id
   * unreadable as this field.
   */
  @Tag(200)
  @PrimaryKey
  private String packageName;

  @Tag(202)
  private Date lastUsed;

  public ProcessData() {
  }

  public ProcessData(String packageName, Date lastUsed) {
    this.packageName = packageName;
    this.lastUsed = lastUsed;
  }

  public String getPackageName() {
    return packageName;
  }

  public ProcessData setPackageName(String packageName) {
    this.packageName = packageName;
    return this;
  }

  public Date getLastUsed() {
    return lastUsed;
  }

  public ProcessData setLastUsed(Date lastUsed) {
    this.lastUsed = lastUsed;
    return this;
  }

  @Override
  public String toString() {
    return "ProcessData{" +
      "packageName='" + packageName + '\'' +
      ", lastUsed=" + lastUsed +
      "} " + super.toString();
  }
}

package com.zennoza.android.sdk.services.buffer;

import com.zennoza.android.sdk.data.annotations.FocusDataObject;
import com.zennoza.android.sdk.data.annotations.Ignore;
import com.zennoza.android.sdk.data.annotations.PrimaryKey;
import com.zennoza.android.sdk.data.core.CoreStorageObject;

import io.protostuff.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * The buffered requests of one request class, stored under the simple name of that class
 * ("BatchPredictLocationRequest" holds the buffered predictions).
 */
@FocusDataObject(database = "private")
public class SyncContainer extends CoreStorageObject {

    /**
     * The constant is kept out of the stored fields; the tags identify fields in stored data and
     * must stay as they are.
     */
    @Ignore
    private final static long serialVersionUID = 7317385305922416263L;

    /**
     * The simple class name is the key, so two request classes with the same simple name in
     * different packages share one container.
     */
    @Tag(200)
    @PrimaryKey
    private String apiRequestClass;

    /**
     * Starts as an empty list, so a new container can take requests at once. The setter can still
     * replace it with null.
     */
    @Tag(201)
    private List<BaseRequestBufferObject> baseRequestBufferObjectList = new ArrayList<>();

    public SyncContainer() {
    }

    public String getApiRequestClass() {
        return apiRequestClass;
    }

    public SyncContainer setApiRequestClass(String apiRequestClass) {
        this.apiRequestClass = apiRequestClass;
        return this;
    }

    /**
     * @return the stored list itself, so requests added to it are saved with the container
     */
    public List<BaseRequestBufferObject> getBaseRequestBufferObjectList() {
        return baseRequestBufferObjectList;
    }

    /**
     * The list passed in is kept as it is, not copied.
     */
    public SyncContainer setBaseRequestBufferObjectList(List<BaseRequestBufferObject> baseRequestBufferObjectList) {
        this.baseRequestBufferObjectList = baseRequestBufferObjectList;
        return this;
    }

    @Override
    public String toString() {
        return "SyncContainer{" +
                "apiRequestClass='" + apiRequestClass + '\'' +
                ", baseRequestBufferObjectList=" + baseRequestBufferObjectList +
                '}';
    }
}

// Stand-in for the QuickBlox SDK class QBCustomObject.
package com.quickblox.customobjects.model;

import java.util.HashMap;
import java.util.Map;

public class QBCustomObject {

    private final String className;
    private String customObjectId;
    private final Map<String, Object> fields = new HashMap<>();
    private QBPermissions permission;

    public QBCustomObject(String className) {
        this(className, null);
    }

    public QBCustomObject(String className, String customObjectId) {
        this.className = className;
        this.customObjectId = customObjectId;
    }

    public String getClassName() {
        return className;
    }

    public String getCustomObjectId() {
        return customObjectId;
    }

    public void setCustomObjectId(String customObjectId) {
        this.customObjectId = customObjectId;
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public void put(String field, Object value) {
        fields.put(field, value);
    }

    public QBPermissions getPermission() {
        return permission;
    }

    public void setPermission(QBPermissions permission) {
        this.permission = permission;
    }
}

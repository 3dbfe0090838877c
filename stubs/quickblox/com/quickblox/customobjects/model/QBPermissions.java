// Stand-in for the QuickBlox SDK class QBPermissions.
package com.quickblox.customobjects.model;

import java.util.ArrayList;

public class QBPermissions {

    private String readLevel, updateLevel, deleteLevel;
    private ArrayList<String> readUsers, updateUsers, deleteUsers;

    public QBPermissions() {
    }

    public QBPermissions(QBPermissions other) {
        setReadPermission(other.readLevel, other.readUsers);
        setUpdatePermission(other.updateLevel, other.updateUsers);
        setDeletePermission(other.deleteLevel, other.deleteUsers);
    }

    private static ArrayList<String> copy(ArrayList<String> users) {
        return users == null ? null : new ArrayList<>(users);
    }

    public void setReadPermission(String level, ArrayList<String> userIds) {
        readLevel = level;
        readUsers = copy(userIds);
    }

    public void setUpdatePermission(String level, ArrayList<String> userIds) {
        updateLevel = level;
        updateUsers = copy(userIds);
    }

    public void setDeletePermission(String level, ArrayList<String> userIds) {
        deleteLevel = level;
        deleteUsers = copy(userIds);
    }

    public ArrayList<String> getUpdateUsers() {
        return updateUsers;
    }
}

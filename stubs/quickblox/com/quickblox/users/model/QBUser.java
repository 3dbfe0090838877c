// Stand-in for the QuickBlox SDK class QBUser.
package com.quickblox.users.model;

import com.quickblox.core.helper.StringifyArrayList;

public class QBUser {

    private Integer id;
    private String login, password, oldPassword, fullName;
    private StringifyArrayList<String> tags;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Copied along, but nothing here compares it, and updateUser never changes a password. The
     * service needs the old password to match when a password changes.
     */
    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public StringifyArrayList<String> getTags() {
        return tags;
    }

    public void setTags(StringifyArrayList<String> tags) {
        this.tags = tags;
    }

    // Copies only the fields that are set
    public void copyFieldsTo(QBUser user) {
        if (id != null) user.id = id;
        if (login != null) user.login = login;
        if (password != null) user.password = password;
        if (oldPassword != null) user.oldPassword = oldPassword;
        if (fullName != null) user.fullName = fullName;
        if (tags != null) {
            user.tags = new StringifyArrayList<>();
            user.tags.addAll(tags);
        }
    }
}

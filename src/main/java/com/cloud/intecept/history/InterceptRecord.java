/*
 * A plain Serializable value object for one intercept entry. It is filled through a constructor or
 * setters and read back through getters. It does no validation, so any text field may stay null.
 */
package com.cloud.intecept.history;

import java.io.Serializable;

public final class InterceptRecord implements Serializable {
    private String id = null;
    private String phoneNum = null;
    private String company = null;
    private String region = null;
    /**
     * Starts at 1 under the no-argument constructor; the full constructor overwrites it with its
     * argument.
     */
    private int count = 1;
    private String type = null;
    private String group = null;
    private String time = null;
    private String description = null;
    /**
     * The name the cloud gives for the number.
     */
    private String name = null;
    /**
     * Set once the detail card has changed the record's list (favourites or blacklist).
     */
    private boolean modified = false;

    /**
     * Leaves every text field null and count at 1, for callers that fill the record through
     * setters.
     */
    public InterceptRecord() {

    }

    /**
     * Takes the columns that identify and describe an intercept. description, name and modified
     * keep their defaults of null, null and false.
     */
    public InterceptRecord(String id, String phoneNum, String company,
            String region, int count, String type, String group, String time) {
        this.id = id;
        this.phoneNum = phoneNum;
        this.company = company;
        this.region = region;
        this.count = count;
        this.type = type;
        this.group = group;
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * No method here clears the flag once it is set.
     */
    public void markModified() {
        modified = true;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getId() {
        return id;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCompany() {
        return company;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRegion() {
        return region;
    }

    public int getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }

}

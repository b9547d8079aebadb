package com.lanrevia.xianblcsgl;

/**
 * One store found by the store search: its id, name and address.
 */
public class Store {
    String id;
    /**
     * Holds the business_name from the search results.
     */
    String username;
    String address;

    public Store(String id, String username, String address) {
        this.id = id;
        this.username = username;
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAddress() {
        return address;
    }
}

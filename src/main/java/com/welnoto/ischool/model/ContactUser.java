package com.welnoto.ischool.model;

/**
 * A user in a contact list, with the initial it is sorted and indexed by.
 */
public class ContactUser {
    public User user;
    public String username_initial;
}

/*
 * Holds the Facebook permission names as a shared public static array.
 */
package com.lanreren.registration.service;

public class SocialNetworksConstants {

    public static final String[] facebookPermissions=new String[]{"publish_actions","read_stream","email"};
}

// Stand-in for the VK Android SDK (com.vk:androidsdk 1.x), whose served build (1.6.9) is built on the
// old Android support library, which no registry here serves. VK is an outside service:
// the user profile that users.get answers with (the fields the app reads; the real class spreads
// them over VKApiOwner and VKApiUser).
package com.vk.sdk.api.model;

public class VKApiUserFull {

    public int id;
    public String first_name;
    public String last_name;
    public String photo_max_orig;
    public String bdate;
    public VKApiCity city;
    public VKApiCountry country;
    /** 0 unknown, 1 female, 2 male. */
    public int sex;
}

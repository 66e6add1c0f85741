/*
 * Constants for the shop web API, grouped by use: request key names, endpoint paths, a full URL, a
 * target value and fixed registration values. Most nested classes and fields are package-private,
 * so only this package sees them; Targets and Values.WEBSITE_ID are public.
 */
package at.valvanix.amliebstenimmer.data.source.remote;

public class ReschApiConstants {

  abstract static class Param {
    /**
     * CUSTOMER_EMAIL and EMAIL hold the same key string.
     */
    static final String CUSTOMER = "customer";
    static final String CUSTOMER_EMAIL = "email";
    static final String CUSTOMER_GROUP_ID = "group_id";
    static final String CUSTOMER_FIRSTNAME = "firstname";
    static final String CUSTOMER_LASTNAME = "lastname";
    static final String CUSTOMER_DOB = "dob";
    static final String CUSTOMER_GENDER = "gender";
    static final String CUSTOMER_PASSWORD = "password";
    static final String CUSTOMER_STORE_ID = "store_id";
    static final String CUSTOMER_WEBSITE_ID = "website_id";
    static final String EMAIL = "email";
    static final String TOKEN = "token";
    static final String WEBSITE_ID = "websiteId";
    static final String TEMPLATE = "template";
  }

  abstract static class Urls {
    static final String MAGE_VERSION_URL = "https://www.bakery-shop.example/mage-version";
  }

  abstract static class Methods {
    /**
     * The paths have no leading slash, so resolving them against a base URL appends them to its
     * path instead of replacing it.
     */
    static final String LOGIN = "integration/customer/token";
    static final String REGISTER = "customers";
    static final String RESET_PASSWORD = "customers/password";
    static final String USER = "customers/me";
  }

  public abstract static class Targets {
    public static final String EDIT_ACCOUNT = "Y3VzdG9tZXIvYWNjb3VudA==";
  }

  public abstract static class Values {
    public static final Integer WEBSITE_ID = 1;
    /**
     * The store id reuses the website id, so both are 1; changing WEBSITE_ID also changes
     * UserEntity's c_website_id default.
     */
    static final Integer STORE_ID = WEBSITE_ID;
    static final Integer CUSTOMER_GROUP_ID = 4;
    static final String TEMPLATE = "email_reset";
  }
}

/*
 * Gson fills these private fields by reflection from the JSON keys named in each annotation. The
 * getters hand them out unchanged as the DistributionOffice view of the data.
 */
package at.valvanix.amliebstenimmer.data.source.remote;

import at.valvanix.amliebstenimmer.domain.interfaces.DistributionOffice;

import com.google.gson.annotations.SerializedName;

/**
 * The distribution office of a customer as the shop sends it; every field may be missing.
 */
class DistributionOfficeEntity implements DistributionOffice {

  /**
   * Each value is held as a string; Gson's string reading also takes a JSON number here and keeps
   * its text.
   */
  @SerializedName("id")
  private String id;

  @SerializedName("name")
  private String name;

  @SerializedName("street")
  private String street;

  @SerializedName("zipcode")
  private String zipcode;

  @SerializedName("city")
  private String city;

  @SerializedName("country")
  private String country;

  @SerializedName("phone")
  private String phone;

  @SerializedName("fax")
  private String fax;

  @SerializedName("mail")
  private String mail;

  /**
   * The getters do no conversion, so a missing key shows up as null.
   */
  @Override
  public String id() {
    return id;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public String street() {
    return street;
  }

  @Override
  public String zipcode() {
    return zipcode;
  }

  @Override
  public String city() {
    return city;
  }

  @Override
  public String country() {
    return country;
  }

  @Override
  public String phone() {
    return phone;
  }

  @Override
  public String fax() {
    return fax;
  }

  @Override
  public String mail() {
    return mail;
  }
}

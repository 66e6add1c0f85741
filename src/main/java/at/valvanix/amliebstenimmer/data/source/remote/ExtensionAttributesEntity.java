package at.valvanix.amliebstenimmer.data.source.remote;

import com.google.gson.annotations.SerializedName;

/**
 * The customer's extension_attributes; only the distribution office is read.
 */
class ExtensionAttributesEntity {

  @SerializedName("c_distribution_office")
  private DistributionOfficeEntity cDistributionOffice;

  DistributionOfficeEntity getCDistributionOffice() {
    return cDistributionOffice;
  }
}

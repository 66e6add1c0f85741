/*
 * Holds a customer record parsed from the API's JSON and exposes it as a UserItem. Gson fills the
 * annotated fields by their JSON key names. The class is also its own deserializer, registered by
 * the remote data source, and it hands the actual parsing to a plain Gson instance. Most getters
 * return raw fields, while the distribution office is chosen from nested or top-level data and the
 * next tour date is derived from the custom attributes.
 */
package at.valvanix.amliebstenimmer.data.source.remote;

import static at.valvanix.amliebstenimmer.data.source.remote.ReschApiConstants.Values.WEBSITE_ID;

import android.util.Log;

import at.valvanix.amliebstenimmer.domain.interfaces.DistributionOffice;
import at.valvanix.amliebstenimmer.domain.interfaces.UserItem;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.List;

class UserEntity implements UserItem, JsonDeserializer<UserEntity> {

  private static final String TAG = "UserEntity";
  @SerializedName("firstname")
  private String firstname;

  @SerializedName("lastname")
  private String lastname;

  @SerializedName("email")
  private String email;

  @SerializedName("gender")
  private String gender;

  @SerializedName("c_telephone")
  private String cTelephone;

  @SerializedName("c_mobilephone")
  private String cMobilephone;

  @SerializedName("c_address_type")
  private String cAddressType;

  @SerializedName("c_website_id")
  private final Integer cWebsiteId = WEBSITE_ID;

  @SerializedName("c_distribution_office")
  private DistributionOfficeEntity cDistributionOffice;

  @SerializedName("extension_attributes")
  private ExtensionAttributesEntity extensionAttributes;

  @SerializedName("c_food_intolerance_lactose")
  private String cFoodIntoleranceLactose;

  @SerializedName("c_food_intolerance_gluten")
  private String cFoodIntoleranceGluten;

  @SerializedName("c_food_intolerance_diabetic")
  private String cFoodIntoleranceDiabetic;

  @SerializedName("c_food_intolerance_other")
  private String cFoodIntoleranceOther;

  @SerializedName("c_next_tour_date")
  private String cNextTourDate;

  @SerializedName("c_reward_points_updated_at")
  private String cRewardPointsUpdatedAt;

  @SerializedName("mailchimp_store_view")
  private String mailchimpStoreView;

  @SerializedName("c_has_microwave")
  private String cHasMicrowave;

  @SerializedName("c_has_oven_snack")
  private String cHasOvenSnack;

  @SerializedName("c_has_steamcooker")
  private String cHasSteamcooker;

  @SerializedName("c_freezer_type")
  private String cFreezerType;

  @SerializedName("c_has_grill")
  private String cHasGrill;

  @SerializedName("c_has_oven")
  private String cHasOven;

  @SerializedName("c_allow_calls")
  private String cAllowCalls;

  @SerializedName("custom_attributes")
  private List<UserCustomAttributesEntity> customAttributes;

  @Override
  public UserEntity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    // Only a JSON object is parsed; any other element is logged and yields null, which getUser
    // then reports as an error.
    if (json.isJsonObject()) {
      JsonObject itemObject = json.getAsJsonObject();
      // A fresh Gson without the registered adapter is used, because a Gson that has this adapter
      // would call deserialize again and recurse without end.
      UserEntity user = new Gson().fromJson(itemObject, UserEntity.class);
      if (user != null) {
        return user;
      }
    }

    Log.v(TAG, "[deserialize] couldn't deserialize");

    return null;
  }

  @Override
  public String email() {
    return email;
  }

  @Override
  public String firstName() {
    return firstname;
  }

  @Override
  public String lastName() {
    return lastname;
  }

  @Override
  public String gender() {
    return gender;
  }

  @Override
  public int storeId() {
    // Unboxes cWebsiteId, which is 1 unless Gson filled it with a different value.
    return cWebsiteId;
  }

  @Override
  public DistributionOffice distributionOffice() {
    // The office under extension_attributes wins, then the top-level c_distribution_office; if
    // both are missing, an empty entity is returned instead of null.
    if (extensionAttributes != null && extensionAttributes.getCDistributionOffice() != null) {
      return extensionAttributes.getCDistributionOffice();
    } else {
      return cDistributionOffice != null ? cDistributionOffice : new DistributionOfficeEntity();
    }
  }

  @Override
  public String nextTourDate() {
    // customAttributes is null when the JSON has no custom_attributes key, and it is passed on as
    // it is.
    return CustomAttributesHelper.INSTANCE.getNextTourDate(customAttributes);
  }
}

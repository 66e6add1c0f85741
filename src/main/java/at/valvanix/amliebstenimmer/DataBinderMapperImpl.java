/*
 * Lets the data-binding library turn layout resource IDs and root-view tags into binding objects
 * for the one layout this module binds, activity_insufficient_magento_version. The single-view
 * getDataBinder first maps the resource ID to a local constant through INTERNAL_LAYOUT_ID_LOOKUP,
 * then checks the root view's tag before building ActivityInsufficientMagentoVersionBindingImpl.
 * getLayoutId and convertBrIdToString do the reverse lookups from the two nested holder tables.
 * collectDependencies hands back the base-adapters mapper as this mapper's one dependency.
 */
package at.valvanix.amliebstenimmer;

public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {
  /**
   * Must stay above 0: SparseIntArray.get returns 0 for an unknown key, so 0 is read as "not a
   * layout of this mapper".
   */
  private static final int LAYOUT_ACTIVITYINSUFFICIENTMAGENTOVERSION = 1;

  private static final  android.util.SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new android.util.SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(at.valvanix.amliebstenimmer.R.layout.activity_insufficient_magento_version, LAYOUT_ACTIVITYINSUFFICIENTMAGENTOVERSION);
  }

  @Override
  public androidx.databinding.ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, android.view.View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Layout IDs missing from the table give 0 and fall through to return null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new java.lang.RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYINSUFFICIENTMAGENTOVERSION: {
          // Only the exact tag "layout/activity_insufficient_magento_version_0" is accepted; a
          // view whose tag is any other non-null object makes this method throw instead of
          // returning null.
          if ("layout/activity_insufficient_magento_version_0".equals(tag)) {
            return new at.valvanix.amliebstenimmer.databinding.ActivityInsufficientMagentoVersionBindingImpl(component, view);
          }
          throw new java.lang.IllegalArgumentException("The tag for activity_insufficient_magento_version is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public androidx.databinding.ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, android.view.View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A known layout still needs a tagged first view, or this throws; after that check every path
    // returns null, since no case here builds a binding from several root views.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new java.lang.RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(java.lang.String tag) {
    if (tag == null) {
      return 0;
    }
    // A tag not in the table gives null, mapped to 0 rather than unboxed.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public java.lang.String convertBrIdToString(int localId) {
    // Any ID other than 0 returns null.
    java.lang.String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public java.util.List<androidx.databinding.DataBinderMapper> collectDependencies() {
    java.util.ArrayList<androidx.databinding.DataBinderMapper> result = new java.util.ArrayList<androidx.databinding.DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holders are set up only when first used, by Java's rules for initializing a class.
   */
  private static class InnerBrLookup {
    static final android.util.SparseArray<java.lang.String> sKeys = new android.util.SparseArray<java.lang.String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final java.util.HashMap<java.lang.String, Integer> sKeys = new java.util.HashMap<java.lang.String, Integer>(1);

    static {
      sKeys.put("layout/activity_insufficient_magento_version_0", at.valvanix.amliebstenimmer.R.layout.activity_insufficient_magento_version);
    }
  }
}

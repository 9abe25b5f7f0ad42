/*
 * Catalog entry for a natural satellite, tied to the PlanetInfo of its system: the short name
 * comes from that system, while the icon and localized name are set afterwards by setIconName and
 * setNameAndLocalize.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.R;

public class MoonObject extends CatalogObject {
  private final PlanetInfo moonSystem;
  private String iconName;
  private String systemKey;
  private String localizedName;

  private MoonObject(MoonObject obj) {
    super(obj);
    // The copy shares the same PlanetInfo reference rather than duplicating it.
    this.moonSystem = obj.moonSystem;
    this.iconName = obj.iconName;
    this.systemKey = obj.systemKey;
    this.localizedName = obj.localizedName;
  }

  public MoonObject(PlanetInfo moonSystem) {
    super("ID80Moon" + moonSystem.getName());
    this.moonSystem = moonSystem;
  }

  public void setNameAndLocalize(Context context, String planetMoonName) {
    this.systemKey = planetMoonName;
    // The display name comes from a catalog object built from planetMoonName, so the stored key
    // and the localized text stay paired.
    this.localizedName = ObjectFactory.createFromId(context, planetMoonName, null).getDisplayName(context);
  }

  public void setIconName(String iconName) {
    this.iconName = iconName;
  }

  @Override public int getTypeText(Context context) {
    String packageName = context.getPackageName();
    // The drawable is resolved by name at run time from iconName; Resources.getIdentifier returns
    // 0 when no such drawable exists.
    return context.getResources().getIdentifier(iconName, "drawable", packageName);
  }

  @Override public String getShortName() {
    return moonSystem.getShortName();
  }

  @Override public int getTypeCode() {
    // One fixed drawable for every moon, independent of iconName.
    return R.drawable.small_image_jupiter_moon_callisto;
  }

  @Override public String getDescription(Context context) {
    return context.getString(R.string.NaturalSatellites);
  }

  public MoonObject copy() {
    return new MoonObject(this);
  }

  public String getLocalizedName() {
    return localizedName;
  }

  public PlanetInfo getMoonSystem() {
    return moonSystem;
  }

  public int getSmallImageResource(Context context) {
    String packageName = context.getPackageName();
    // Same lookup as getTypeText but with the small_image_ prefix added to iconName.
    String resId = "small_image_" + iconName;
    return context.getResources().getIdentifier(resId, "drawable", packageName);
  }
}

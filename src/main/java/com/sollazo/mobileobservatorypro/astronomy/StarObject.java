/*
 * Catalog entry for one star, holding a spectral type code, a secondary designation and binary and
 * variable flags on top of the inherited position, scale, size and magnitude. Objects are built by
 * the full constructor or refilled in place with setFromValues, and the spectral type code drives
 * the glow bitmap, the drawable and the description text.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;
import android.graphics.Bitmap;

import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;

public class StarObject extends CatalogObject {
  private byte spectralType;
  private String designation2;
  private boolean binary;
  private boolean variableFlag;
  private int index;

  public StarObject() {
  }

  protected StarObject(StarObject obj) {
    // Copies every field declared here after the superclass copies its own; copy() relies on it.
    super(obj);
    this.spectralType = obj.spectralType;
    this.designation2 = obj.designation2;
    this.binary = obj.binary;
    this.variableFlag = obj.variableFlag;
    this.index = obj.index;
  }

  public StarObject(String catalog, int index, float ra, float dec, float s, float z, float m, byte spType, String designation2, boolean bina, boolean variableFlag, String name) {
    // The id joins the fixed prefix, the catalog and the index; designation2 is trimmed, so a null
    // designation throws.
    super("ID40Star" + catalog + index);
    this.index = index;
    this.ra = ra;
    this.dec = dec;
    this.scale = s;
    this.size = z;
    this.magnitude = m;
    this.spectralType = spType;
    this.designation2 = designation2.trim();
    this.binary = bina;
    this.variableFlag = variableFlag;
    this.name = name;
  }

  public static String makeId(int index) {
    // Unlike the ids built by the constructor and setFromValues, this one has no catalog part.
    return "ID40Star" + index;
  }

  public void setFromValues(String catalog, int index, double ra, double dec, double s, double z, float m, byte spType, String name) {
    // Refills this instance in place: designation2 is cleared, while binary and variableFlag keep
    // their previous values.
    super.setDesignation("ID40Star" + catalog + index);
    this.ra = (float) ra;
    this.dec = (float) dec;
    this.scale = (float) s;
    this.size = (float) z;
    this.magnitude = m;
    this.spectralType = spType;
    this.designation2 = "";
    this.name = name;
    this.index = index;
  }

  public boolean isBinary() {
    return binary;
  }

  public boolean isVariable() {
    return variableFlag;
  }

  public void setBinary(boolean bina) {
    this.binary = bina;
  }

  @Override public Bitmap getBitmap(ObjectCoordinatesManager objectCoordinatesManager) {
    // The glow bitmap is chosen by the spectral type code.
    return objectCoordinatesManager.getGlowBitmap(spectralType);
  }

  @Override public int getTypeText(Context context) {
    // Codes 0 to 6 select the O, B, A, F, G, K and M drawables; code 2 and any other value fall
    // back to A, and binary stars use the binary variants. The context is never read.
    if (binary) {
      switch (spectralType) {
        case 1:
          return R.drawable.image_star_small_b_binary;
        case 3:
          return R.drawable.image_star_small_f_binary;
        case 4:
          return R.drawable.image_star_small_g_binary;
        case 5:
          return R.drawable.image_star_small_k_binary;
        case 6:
          return R.drawable.image_star_small_m_binary;
        case 0:
          return R.drawable.image_star_small_o_binary;
        case 2:
        default:
          return R.drawable.image_star_small_a_binary;
      }
    }
    switch (spectralType) {
      case 1:
        return R.drawable.image_star_small_b;
      case 3:
        return R.drawable.image_star_small_f;
      case 4:
        return R.drawable.image_star_small_g;
      case 5:
        return R.drawable.image_star_small_k;
      case 6:
        return R.drawable.image_star_small_m;
      case 0:
        return R.drawable.image_star_small_o;
      case 2:
      default:
        return R.drawable.image_star_small_a;
    }
  }

  @Override public String getShortName() {
    return designation2;
  }

  @Override public int getOrder() {
    return 20;
  }

  @Override public int getTypeCode() {
    // Passing null works because getTypeText never uses its context.
    return getTypeText(null);
  }

  @Override public byte getFlags() {
    return spectralType;
  }

  @Override public String getDescription(Context context) {
    // spectralType indexes SpectralClassNames.names directly, with no fallback for unknown codes
    // as in getTypeText.
    return SpectralClassNames.names[spectralType] + "-" + context.getString(R.string.Star);
  }

  @Override public String getExtraText(Context context) {
    return context.getString(binary ? R.string.yes : R.string.no);
  }

  public StarObject copy() {
    return new StarObject(this);
  }

  public String getBinaryDescription(Context context) {
    // Null for a star not marked binary.
    return binary ? context.getString(R.string.Binary) : null;
  }

  public int getIndex() {
    return index;
  }
}

/*
 * Looks up moons matching a text query in the shared object database and wraps each catalog entry
 * in a Moon3, returning them as a plain list rather than as a SearchResults collection.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.BodyList;
import com.sollazo.mobileobservatorypro.astronomy.CatalogObject;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Moon3;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.database.ObjectDatabase;

import java.util.List;

public class SearchResults extends ObjectCollection
{
   public static List<CelestialObject> searchObjects(Context context, String query)
   {
      ObjectDatabase db = ObjectDatabase.getInstance (context);

      BodyList listMoons = db.getMoons (context, query);
      SkyObjectList objects1 = new SkyObjectList();
      for (CatalogObject catalogObject : listMoons)
      {
         // Results keep the order of the database result, and a query with no matches yields an
         // empty list.
         objects1.add (new Moon3 (catalogObject));
      }
      return objects1.getList();
   }

   protected SearchResults ()
   {
      super(null);
   }
}

/*
 * Holds an ordered list of sky objects together with the context used to render them, and turns
 * that list into per-row icon resources or a list of HTML detail labels. The copy constructor
 * duplicates the list and the location, while filter and category are shared by reference;
 * subCollection builds on that copy and then replaces the list with a slice. Equality and hashing
 * look only at the object list, so collections with different titles or sort keys compare equal
 * when their objects do.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;
import android.text.Html;

import java.util.ArrayList;
import java.util.Iterator;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.tools.ObjectLabel;
import com.sollazo.mobileobservatorypro.tools.ObjectListFilter2;

public class ObjectCollection implements Iterable<CelestialObject>
{
   DatePosition location;
   short sortKey;
   DatePositionModel filter;
   ObjectCategory category;
   int index;
   private int version;

   short flags;

   String title;

   // the objects in this collection
   SkyObjectList objects = new SkyObjectList ();

   final Context context;

   public ObjectCollection (Context c, SkyObjectList list)
   {
      objects = list;
      context = c;
   }

   /**
    * Creates a copy of the given collection.
    */
   ObjectCollection (ObjectCollection in)
   {
      // The object list and location go through their own copy() calls, while filter and category
      // below are assigned by reference; a null location stays null.
      objects = in.objects.copy ();
      context = in.context;
      if (in.location != null)
      {
         location = in.location.copy ();
      }
      sortKey = in.sortKey;
      filter = in.filter;
      category = in.category;
      index = in.index;
      version = in.version;
      flags = in.flags;
      title = in.title;
   }

   public ObjectCollection copy2 ()
   {
      return new ObjectCollection (this);
   }

   public SkyObjectList getObjects ()
   {
      return objects;
   }

   public int getVersion ()
   {
      return version;
   }

   @Override
   public boolean equals (Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      // Requires the exact class, so an instance of a subclass such as SearchResults never equals
      // a plain ObjectCollection, even with the same objects.
      if (ObjectCollection.class != obj.getClass ())
         return false;
      ObjectCollection other = (ObjectCollection) obj;
      if (objects == null)
      {
         if (other.objects != null)
            return false;
      }
      else if (!objects.equals (other.objects))
         return false;
      return true;
   }

   public ArrayList<Integer> getRowImages ()
   {
      ArrayList<Integer> result = new ArrayList<Integer> ();
      for (CelestialObject o : objects)
      {
         // Adds one entry per object in iteration order, so the icon at index i belongs to object
         // i.
         result.add (o.getIconResource (context));
      }
      return result;
   }

   public ObjectListFilter2 createHelper ()
   {
      return new ObjectListFilter2 (context, this);
   }

   @Override
   public int hashCode ()
   {
      final int prime = 31;
      int result = 1;
      // Only objects feeds the hash, matching equals; a null list hashes to 31 * 1 + 0 = 31.
      result = prime * result
            + ((objects == null) ? 0 : objects.hashCode ());
      return result;
   }

   public InfoItemList toDescriptionList ()
   {
      InfoItemList result = new InfoItemList (context);
      for (CelestialObject object : objects)
      {
         // Each object's detail text is parsed as HTML before wrapping, so markup in it becomes
         // styled text in the label.
         result.addRawItem (new ObjectLabel (Html.fromHtml (object.getDetailText (context))));
      }
      return result;
   }

   @Override
   public Iterator<CelestialObject> iterator ()
   {
      return objects.iterator ();
   }

   public ObjectCollection subCollection (int start, int end)
   {
      // Copies every field first, then swaps in the range start to end of this list, so the result
      // keeps this collection's title, flags and settings but holds only that slice.
      ObjectCollection result = copy2 ();
      result.objects = objects.subList (start, end);
      return result;
   }

   public int size ()
   {
      return objects.size ();
   }
}

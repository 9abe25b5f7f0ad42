/*
 * Holds tables of series terms for eight bodies as float arrays and fills them from eight raw
 * resources read as streams of binary records. One shared singleton owns every table: getInstance
 * hands it out possibly empty, while loadInstance also runs loadVsopFiles when Earth's first
 * latitude table is still empty. loadVsopFiles reads each resource record by record and builds a
 * float array of three floats per term. It passes that array and the record's descriptor to the
 * store method for the resource's body, which copies it into the matching table and sets the
 * matching count. Readers then use the public fields directly.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Singleton holder of the tables. The constructor only builds the eight table objects and reads
 * nothing, so every count starts at zero and every term array at null until loadVsopFiles fills
 * them.
 */
public class VsopEphemeris {
    /**
     * Earth's tables are created with the outer object and filled in place by storeEarthTerm. The
     * shown code never reassigns this field, so a reference taken before loading sees the loaded
     * data afterwards.
     */
    public EarthSeries earthSeries = new EarthSeries();

    /**
     * This is an inner class, so each instance belongs to one VsopEphemeris. Unlike PlanetSeries
     * it has no fifth latitude table, and storeEarthTerm has no B5 case, so a B5 record in the
     * Earth resource is read and then dropped.
     */
    public class EarthSeries {
        /**
         * Each count is the number of three-float terms in the array of the same name and is set
         * together with it. Radius counts come from records R0 to R5, with the digit picking the
         * field. A count of zero means either that no matching record was read or that the record
         * held no terms.
         */
        public int 	radius0Count;
        public int 	radius1Count;
        public int 	radius2Count;
        public int 	radius3Count;
        public int 	radius4Count;
        public int 	radius5Count;
        /**
         * Longitude counts are filled from records L0 to L5.
         */
        public int 	longitude0Count;
        public int 	longitude1Count;
        public int 	longitude2Count;
        public int 	longitude3Count;
        public int 	longitude4Count;
        public int 	longitude5Count;
        /**
         * Latitude counts come from B0 to B4. latitude0Count also serves as the marker that
         * loadInstance tests to decide whether loading is needed.
         */
        public int 	latitude0Count;
        public int 	latitude1Count;
        public int 	latitude2Count;
        public int 	latitude3Count;
        public int 	latitude4Count;
        /**
         * Terms sit back to back, three floats each, so term k occupies indices 3k to 3k+2 and the
         * array length is three times its count. Each array stays null until a record with the
         * matching descriptor arrives.
         */
        public float[] radius0Terms;
        public float[] radius1Terms;
        public float[] radius2Terms;
        public float[] radius3Terms;
        public float[] radius4Terms;
        public float[] radius5Terms;
        /**
         * The longitude arrays follow the same layout; each is replaced wholesale when a later
         * record with the same descriptor is stored.
         */
        public float[] longitude0Terms;
        public float[] longitude1Terms;
        public float[] longitude2Terms;
        public float[] longitude3Terms;
        public float[] longitude4Terms;
        public float[] longitude5Terms;
        /**
         * The latitude arrays for Earth stop at order 4; there is no field that a B5 record could
         * fill.
         */
        public float[] latitude0Terms;
        public float[] latitude1Terms;
        public float[] latitude2Terms;
        public float[] latitude3Terms;
        public float[] latitude4Terms;
    }
    
    /**
     * There is one table set per other body, each created eagerly with the singleton and filled in
     * place by the store method named after that body.
     */
    public PlanetSeries mercurySeries = new PlanetSeries();
    public PlanetSeries venusSeries = new PlanetSeries();
    public PlanetSeries marsSeries = new PlanetSeries();
    public PlanetSeries jupiterSeries = new PlanetSeries();
    public PlanetSeries saturnSeries = new PlanetSeries();
    public PlanetSeries uranusSeries = new PlanetSeries();
    public PlanetSeries neptuneSeries = new PlanetSeries();

    /**
     * Same layout as EarthSeries plus latitude5Count and latitude5Terms, which are filled from B5
     * records. Seven fields of the outer class each hold their own instance.
     */
    public class PlanetSeries {
        /**
         * Radius counts mirror the radius arrays below and are set from R0 to R5.
         */
        public int 	radius0Count;
        public int 	radius1Count;
        public int 	radius2Count;
        public int 	radius3Count;
        public int 	radius4Count;
        public int 	radius5Count;
        /**
         * Longitude counts are set from L0 to L5, each equal to its array length divided by three.
         */
        public int 	longitude0Count;
        public int 	longitude1Count;
        public int 	longitude2Count;
        public int 	longitude3Count;
        public int 	longitude4Count;
        public int 	longitude5Count;
        /**
         * Latitude counts run from B0 to B5 here, one more than Earth has.
         */
        public int 	latitude0Count;
        public int 	latitude1Count;
        public int 	latitude2Count;
        public int 	latitude3Count;
        public int 	latitude4Count;
        /**
         * The latitude5 pair exists only in this class; EarthSeries has no counterpart.
         */
        public int 	latitude5Count;
        /**
         * Radius term arrays hold three floats per term, so each length is three times its count;
         * they are null until their record is read.
         */
        public float[] radius0Terms;
        public float[] radius1Terms;
        public float[] radius2Terms;
        public float[] radius3Terms;
        public float[] radius4Terms;
        public float[] radius5Terms;
        /**
         * The longitude term arrays use the same three-floats-per-term layout and are null until
         * their record is read.
         */
        public float[] longitude0Terms;
        public float[] longitude1Terms;
        public float[] longitude2Terms;
        public float[] longitude3Terms;
        public float[] longitude4Terms;
        public float[] longitude5Terms;
        /**
         * The latitude term arrays include the order-5 table that only these bodies carry.
         */
        public float[] latitude0Terms;
        public float[] latitude1Terms;
        public float[] latitude2Terms;
        public float[] latitude3Terms;
        public float[] latitude4Terms;
        public float[] latitude5Terms;
    }
    
    /**
     * The one shared instance is created lazily by either factory method. Both methods are static
     * and synchronized, so they hold the class lock while reading or setting it.
     */
    private static VsopEphemeris instance = null;

    /**
     * Returns the shared instance, creating an empty one if needed, but never loads data. If it is
     * called before loadInstance, every count is zero and every term array is null. It shares the
     * class lock with loadInstance, so a call made while loading is in progress waits until the
     * load finishes.
     */
    public static synchronized VsopEphemeris getInstance() 
    {
        // The check and the creation happen under the class lock, so two threads cannot each
        // create an instance.
        if (instance == null) {
            // The new instance is empty: the constructor builds the table objects and reads no
            // resources.
            instance = new VsopEphemeris();
        }
		return instance;
    }
 
	/**
	 * Returns the shared instance after making sure the tables are loaded from the app's raw
	 * resources through the given context. The whole load runs under the class lock, so the first
	 * caller pays for reading all eight resources, and other callers of either method block until
	 * it is done. A read failure surfaces as an Error, not an Exception.
	 */
	public static synchronized VsopEphemeris loadInstance(Context context) {
        // This is the same lazy creation as getInstance, so a caller that used getInstance first
        // gets that same object filled here.
        if (instance == null) {
			instance = new VsopEphemeris();
		}
		
        // Earth's B0 count acts as the marker for a finished load. If the Earth resource gave a B0
        // record with at least one term, loading is skipped. If it gave none, or zero terms, every
        // call reads all resources again and replaces every table it finds a record for.
        if (VsopEphemeris.instance.earthSeries.latitude0Count == 0)
		{
			// This fills the tables of the existing instance in place, so references obtained
			// earlier from getInstance see the data once it returns.
			VsopEphemeris.instance.loadVsopFiles(context);
		}

		return instance;
	}
	
	/**
	 * Copies one decoded record into the Earth table chosen by its descriptor: L0 to L5 go to
	 * longitude, B0 to B4 to latitude, and R0 to R5 to radius. A descriptor with no case, such as
	 * B5 or a lower-case or misspelt name, matches nothing and is ignored without error. A second
	 * record with the same descriptor replaces the first.
	 */
	private void storeEarthTerm(String descriptor, float[] array) {
		// A switch on a string compares with equals, so matching is exact and case-sensitive.
		switch (descriptor) {
			case "L0":
				// A new array of the same length receives the copy, so the table does not share
				// storage with the argument.
				earthSeries.longitude0Terms = new float[array.length];
				System.arraycopy(array, 0, earthSeries.longitude0Terms, 0, array.length);
				// Worked example: a record whose length field is 4 arrives as 12 floats, so the
				// count becomes 12 / 3 = 4, matching the number in the file.
				earthSeries.longitude0Count = array.length / 3;
				break;
			case "L1":
				earthSeries.longitude1Terms = new float[array.length];
				System.arraycopy(array, 0, earthSeries.longitude1Terms, 0, array.length);
				earthSeries.longitude1Count = array.length / 3;
				break;
			case "L2":
				earthSeries.longitude2Terms = new float[array.length];
				System.arraycopy(array, 0, earthSeries.longitude2Terms, 0, array.length);
				earthSeries.longitude2Count = array.length / 3;
				break;
			case "L3":
				earthSeries.longitude3Terms = new float[array.length];
				System.arraycopy(array, 0, earthSeries.longitude3Terms, 0, array.length);
				earthSeries.longitude3Count = array.length / 3;
				break;
			case "L4":
				earthSeries.longitude4Terms = new float[array.length];
				System.arraycopy(array, 0, earthSeries.longitude4Terms, 0, array.length);
				earthSeries.longitude4Count = array.length / 3;
				break;
			case "L5":
				earthSeries.longitude5Terms = new float[array.length];
				System.arraycopy(array, 0, earthSeries.longitude5Terms, 0, array.length);
				earthSeries.longitude5Count = array.length / 3;
				break;
	
			// The latitude cases stop at B4 because EarthSeries has no fifth latitude table.
			case "B0":
				earthSeries.latitude0Terms = new float[array.length];
				System.arraycopy(array, 0, earthSeries.latitude0Terms, 0, array.length);
				earthSeries.latitude0Count = array.length / 3;
				break;
			case "B1":
				earthSeries.latitude1Terms = new float[array.length];
				System.arraycopy(array, 0, earthSeries.latitude1Terms, 0, array.length);
				earthSeries.latitude1Count = array.length / 3;
				break;
			case "B2":
				earthSeries.latitude2Terms = new float[array.length];
				System.arraycopy(array, 0, earthSeries.latitude2Terms, 0, array.length);
				earthSeries.latitude2Count = array.length / 3;
				break;
			case "B3":
				earthSeries.latitude3Terms = new float[array.length];
				System.arraycopy(array, 0, earthSeries.latitude3Terms, 0, array.length);
				earthSeries.latitude3Count = array.length / 3;
				break;
			case "B4":
				earthSeries.latitude4Terms = new float[array.length];
				System.arraycopy(array, 0, earthSeries.latitude4Terms, 0, array.length);
				earthSeries.latitude4Count = array.length / 3;
				break;
	
			// In the radius cases each branch sets only its own array and count and leaves the
			// others as they were.
			case "R0":
				earthSeries.radius0Terms = new float[array.length];
				System.arraycopy(array, 0, earthSeries.radius0Terms, 0, array.length);
				earthSeries.radius0Count = array.length / 3;
				break;
			case "R1":
				earthSeries.radius1Terms = new float[array.length];
				System.arraycopy(array, 0, earthSeries.radius1Terms, 0, array.length);
				earthSeries.radius1Count = array.length / 3;
				break;
			case "R2":
				earthSeries.radius2Terms = new float[array.length];
				System.arraycopy(array, 0, earthSeries.radius2Terms, 0, array.length);
				earthSeries.radius2Count = array.length / 3;
				break;
			case "R3":
				earthSeries.radius3Terms = new float[array.length];
				System.arraycopy(array, 0, earthSeries.radius3Terms, 0, array.length);
				earthSeries.radius3Count = array.length / 3;
				break;
			case "R4":
				earthSeries.radius4Terms = new float[array.length];
				System.arraycopy(array, 0, earthSeries.radius4Terms, 0, array.length);
				earthSeries.radius4Count = array.length / 3;
				break;
			case "R5":
				earthSeries.radius5Terms = new float[array.length];
				System.arraycopy(array, 0, earthSeries.radius5Terms, 0, array.length);
				earthSeries.radius5Count = array.length / 3;
				break;
		}
	}
	
	/**
	 * Same dispatch as storeEarthTerm, writing into neptuneSeries, plus a B5 case for latitude5.
	 * Unknown descriptors are ignored, and a repeated descriptor replaces the earlier table.
	 */
	private void storeNeptuneTerm(String descriptor, float[] array) {
		// As in every store method, descriptor matching is exact and case-sensitive.
		switch (descriptor) {
			case "L0":
				neptuneSeries.longitude0Terms = new float[array.length];
				System.arraycopy(array, 0, neptuneSeries.longitude0Terms, 0, array.length);
				neptuneSeries.longitude0Count = array.length / 3;
				break;
			case "L1":
				neptuneSeries.longitude1Terms = new float[array.length];
				System.arraycopy(array, 0, neptuneSeries.longitude1Terms, 0, array.length);
				neptuneSeries.longitude1Count = array.length / 3;
				break;
			case "L2":
				neptuneSeries.longitude2Terms = new float[array.length];
				System.arraycopy(array, 0, neptuneSeries.longitude2Terms, 0, array.length);
				neptuneSeries.longitude2Count = array.length / 3;
				break;
			case "L3":
				neptuneSeries.longitude3Terms = new float[array.length];
				System.arraycopy(array, 0, neptuneSeries.longitude3Terms, 0, array.length);
				neptuneSeries.longitude3Count = array.length / 3;
				break;
			case "L4":
				neptuneSeries.longitude4Terms = new float[array.length];
				System.arraycopy(array, 0, neptuneSeries.longitude4Terms, 0, array.length);
				neptuneSeries.longitude4Count = array.length / 3;
				break;
			case "L5":
				neptuneSeries.longitude5Terms = new float[array.length];
				System.arraycopy(array, 0, neptuneSeries.longitude5Terms, 0, array.length);
				neptuneSeries.longitude5Count = array.length / 3;
				break;
	
			case "B0":
				neptuneSeries.latitude0Terms = new float[array.length];
				System.arraycopy(array, 0, neptuneSeries.latitude0Terms, 0, array.length);
				neptuneSeries.latitude0Count = array.length / 3;
				break;
			case "B1":
				neptuneSeries.latitude1Terms = new float[array.length];
				System.arraycopy(array, 0, neptuneSeries.latitude1Terms, 0, array.length);
				neptuneSeries.latitude1Count = array.length / 3;
				break;
			case "B2":
				neptuneSeries.latitude2Terms = new float[array.length];
				System.arraycopy(array, 0, neptuneSeries.latitude2Terms, 0, array.length);
				neptuneSeries.latitude2Count = array.length / 3;
				break;
			case "B3":
				neptuneSeries.latitude3Terms = new float[array.length];
				System.arraycopy(array, 0, neptuneSeries.latitude3Terms, 0, array.length);
				neptuneSeries.latitude3Count = array.length / 3;
				break;
			case "B4":
				neptuneSeries.latitude4Terms = new float[array.length];
				System.arraycopy(array, 0, neptuneSeries.latitude4Terms, 0, array.length);
				neptuneSeries.latitude4Count = array.length / 3;
				break;
			// The B5 case exists for every PlanetSeries body but not for Earth.
			case "B5":
				neptuneSeries.latitude5Terms = new float[array.length];
				System.arraycopy(array, 0, neptuneSeries.latitude5Terms, 0, array.length);
				neptuneSeries.latitude5Count = array.length / 3;
				break;
	
			// As in the other branches, the count equals the record's length field, since the
			// array always holds three floats per term.
			case "R0":
				neptuneSeries.radius0Terms = new float[array.length];
				System.arraycopy(array, 0, neptuneSeries.radius0Terms, 0, array.length);
				neptuneSeries.radius0Count = array.length / 3;
				break;
			case "R1":
				neptuneSeries.radius1Terms = new float[array.length];
				System.arraycopy(array, 0, neptuneSeries.radius1Terms, 0, array.length);
				neptuneSeries.radius1Count = array.length / 3;
				break;
			case "R2":
				neptuneSeries.radius2Terms = new float[array.length];
				System.arraycopy(array, 0, neptuneSeries.radius2Terms, 0, array.length);
				neptuneSeries.radius2Count = array.length / 3;
				break;
			case "R3":
				neptuneSeries.radius3Terms = new float[array.length];
				System.arraycopy(array, 0, neptuneSeries.radius3Terms, 0, array.length);
				neptuneSeries.radius3Count = array.length / 3;
				break;
			case "R4":
				neptuneSeries.radius4Terms = new float[array.length];
				System.arraycopy(array, 0, neptuneSeries.radius4Terms, 0, array.length);
				neptuneSeries.radius4Count = array.length / 3;
				break;
			case "R5":
				neptuneSeries.radius5Terms = new float[array.length];
				System.arraycopy(array, 0, neptuneSeries.radius5Terms, 0, array.length);
				neptuneSeries.radius5Count = array.length / 3;
				break;
		}
	}
		
	/**
	 * Uranus counterpart of storeNeptuneTerm, with the same cases and the same copy-then-count
	 * steps, writing into uranusSeries.
	 */
	private void storeUranusTerm(String descriptor, float[] array) {
		switch (descriptor) {
			case "L0":
				uranusSeries.longitude0Terms = new float[array.length];
				System.arraycopy(array, 0, uranusSeries.longitude0Terms, 0, array.length);
				uranusSeries.longitude0Count = array.length / 3;
				break;
			case "L1":
				uranusSeries.longitude1Terms = new float[array.length];
				System.arraycopy(array, 0, uranusSeries.longitude1Terms, 0, array.length);
				uranusSeries.longitude1Count = array.length / 3;
				break;
			case "L2":
				uranusSeries.longitude2Terms = new float[array.length];
				System.arraycopy(array, 0, uranusSeries.longitude2Terms, 0, array.length);
				uranusSeries.longitude2Count = array.length / 3;
				break;
			case "L3":
				uranusSeries.longitude3Terms = new float[array.length];
				System.arraycopy(array, 0, uranusSeries.longitude3Terms, 0, array.length);
				uranusSeries.longitude3Count = array.length / 3;
				break;
			case "L4":
				uranusSeries.longitude4Terms = new float[array.length];
				System.arraycopy(array, 0, uranusSeries.longitude4Terms, 0, array.length);
				uranusSeries.longitude4Count = array.length / 3;
				break;
			case "L5":
				uranusSeries.longitude5Terms = new float[array.length];
				System.arraycopy(array, 0, uranusSeries.longitude5Terms, 0, array.length);
				uranusSeries.longitude5Count = array.length / 3;
				break;

			case "B0":
				uranusSeries.latitude0Terms = new float[array.length];
				System.arraycopy(array, 0, uranusSeries.latitude0Terms, 0, array.length);
				uranusSeries.latitude0Count = array.length / 3;
				break;
			case "B1":
				uranusSeries.latitude1Terms = new float[array.length];
				System.arraycopy(array, 0, uranusSeries.latitude1Terms, 0, array.length);
				uranusSeries.latitude1Count = array.length / 3;
				break;
			case "B2":
				uranusSeries.latitude2Terms = new float[array.length];
				System.arraycopy(array, 0, uranusSeries.latitude2Terms, 0, array.length);
				uranusSeries.latitude2Count = array.length / 3;
				break;
			case "B3":
				uranusSeries.latitude3Terms = new float[array.length];
				System.arraycopy(array, 0, uranusSeries.latitude3Terms, 0, array.length);
				uranusSeries.latitude3Count = array.length / 3;
				break;
			case "B4":
				uranusSeries.latitude4Terms = new float[array.length];
				System.arraycopy(array, 0, uranusSeries.latitude4Terms, 0, array.length);
				uranusSeries.latitude4Count = array.length / 3;
				break;
			case "B5":
				uranusSeries.latitude5Terms = new float[array.length];
				System.arraycopy(array, 0, uranusSeries.latitude5Terms, 0, array.length);
				uranusSeries.latitude5Count = array.length / 3;
				break;

			case "R0":
				uranusSeries.radius0Terms = new float[array.length];
				System.arraycopy(array, 0, uranusSeries.radius0Terms, 0, array.length);
				uranusSeries.radius0Count = array.length / 3;
				break;
			case "R1":
				uranusSeries.radius1Terms = new float[array.length];
				System.arraycopy(array, 0, uranusSeries.radius1Terms, 0, array.length);
				uranusSeries.radius1Count = array.length / 3;
				break;
			case "R2":
				uranusSeries.radius2Terms = new float[array.length];
				System.arraycopy(array, 0, uranusSeries.radius2Terms, 0, array.length);
				uranusSeries.radius2Count = array.length / 3;
				break;
			case "R3":
				uranusSeries.radius3Terms = new float[array.length];
				System.arraycopy(array, 0, uranusSeries.radius3Terms, 0, array.length);
				uranusSeries.radius3Count = array.length / 3;
				break;
			case "R4":
				uranusSeries.radius4Terms = new float[array.length];
				System.arraycopy(array, 0, uranusSeries.radius4Terms, 0, array.length);
				uranusSeries.radius4Count = array.length / 3;
				break;
			case "R5":
				uranusSeries.radius5Terms = new float[array.length];
				System.arraycopy(array, 0, uranusSeries.radius5Terms, 0, array.length);
				uranusSeries.radius5Count = array.length / 3;
				break;
		}
	}
	
	/**
	 * Saturn counterpart of storeNeptuneTerm, writing into saturnSeries, with B5 filling latitude5
	 * and unknown descriptors ignored.
	 */
	private void storeSaturnTerm(String descriptor, float[] array) {
		switch (descriptor) {
			case "L0":
				saturnSeries.longitude0Terms = new float[array.length];
				System.arraycopy(array, 0, saturnSeries.longitude0Terms, 0, array.length);
				saturnSeries.longitude0Count = array.length / 3;
				break;
			case "L1":
				saturnSeries.longitude1Terms = new float[array.length];
				System.arraycopy(array, 0, saturnSeries.longitude1Terms, 0, array.length);
				saturnSeries.longitude1Count = array.length / 3;
				break;
			case "L2":
				saturnSeries.longitude2Terms = new float[array.length];
				System.arraycopy(array, 0, saturnSeries.longitude2Terms, 0, array.length);
				saturnSeries.longitude2Count = array.length / 3;
				break;
			case "L3":
				saturnSeries.longitude3Terms = new float[array.length];
				System.arraycopy(array, 0, saturnSeries.longitude3Terms, 0, array.length);
				saturnSeries.longitude3Count = array.length / 3;
				break;
			case "L4":
				saturnSeries.longitude4Terms = new float[array.length];
				System.arraycopy(array, 0, saturnSeries.longitude4Terms, 0, array.length);
				saturnSeries.longitude4Count = array.length / 3;
				break;
			case "L5":
				saturnSeries.longitude5Terms = new float[array.length];
				System.arraycopy(array, 0, saturnSeries.longitude5Terms, 0, array.length);
				saturnSeries.longitude5Count = array.length / 3;
				break;

			case "B0":
				saturnSeries.latitude0Terms = new float[array.length];
				System.arraycopy(array, 0, saturnSeries.latitude0Terms, 0, array.length);
				saturnSeries.latitude0Count = array.length / 3;
				break;
			case "B1":
				saturnSeries.latitude1Terms = new float[array.length];
				System.arraycopy(array, 0, saturnSeries.latitude1Terms, 0, array.length);
				saturnSeries.latitude1Count = array.length / 3;
				break;
			case "B2":
				saturnSeries.latitude2Terms = new float[array.length];
				System.arraycopy(array, 0, saturnSeries.latitude2Terms, 0, array.length);
				saturnSeries.latitude2Count = array.length / 3;
				break;
			case "B3":
				saturnSeries.latitude3Terms = new float[array.length];
				System.arraycopy(array, 0, saturnSeries.latitude3Terms, 0, array.length);
				saturnSeries.latitude3Count = array.length / 3;
				break;
			case "B4":
				saturnSeries.latitude4Terms = new float[array.length];
				System.arraycopy(array, 0, saturnSeries.latitude4Terms, 0, array.length);
				saturnSeries.latitude4Count = array.length / 3;
				break;
			case "B5":
				saturnSeries.latitude5Terms = new float[array.length];
				System.arraycopy(array, 0, saturnSeries.latitude5Terms, 0, array.length);
				saturnSeries.latitude5Count = array.length / 3;
				break;

			case "R0":
				saturnSeries.radius0Terms = new float[array.length];
				System.arraycopy(array, 0, saturnSeries.radius0Terms, 0, array.length);
				saturnSeries.radius0Count = array.length / 3;
				break;
			case "R1":
				saturnSeries.radius1Terms = new float[array.length];
				System.arraycopy(array, 0, saturnSeries.radius1Terms, 0, array.length);
				saturnSeries.radius1Count = array.length / 3;
				break;
			case "R2":
				saturnSeries.radius2Terms = new float[array.length];
				System.arraycopy(array, 0, saturnSeries.radius2Terms, 0, array.length);
				saturnSeries.radius2Count = array.length / 3;
				break;
			case "R3":
				saturnSeries.radius3Terms = new float[array.length];
				System.arraycopy(array, 0, saturnSeries.radius3Terms, 0, array.length);
				saturnSeries.radius3Count = array.length / 3;
				break;
			case "R4":
				saturnSeries.radius4Terms = new float[array.length];
				System.arraycopy(array, 0, saturnSeries.radius4Terms, 0, array.length);
				saturnSeries.radius4Count = array.length / 3;
				break;
			case "R5":
				saturnSeries.radius5Terms = new float[array.length];
				System.arraycopy(array, 0, saturnSeries.radius5Terms, 0, array.length);
				saturnSeries.radius5Count = array.length / 3;
				break;
		}
	}
	
	/**
	 * Mars counterpart of storeNeptuneTerm, writing into marsSeries; each case allocates a fresh
	 * table and derives its count as length divided by three.
	 */
	private void storeMarsTerm(String descriptor, float[] array) {
		switch (descriptor) {
			case "L0":
				marsSeries.longitude0Terms = new float[array.length];
				System.arraycopy(array, 0, marsSeries.longitude0Terms, 0, array.length);
				marsSeries.longitude0Count = array.length / 3;
				break;
			case "L1":
				marsSeries.longitude1Terms = new float[array.length];
				System.arraycopy(array, 0, marsSeries.longitude1Terms, 0, array.length);
				marsSeries.longitude1Count = array.length / 3;
				break;
			case "L2":
				marsSeries.longitude2Terms = new float[array.length];
				System.arraycopy(array, 0, marsSeries.longitude2Terms, 0, array.length);
				marsSeries.longitude2Count = array.length / 3;
				break;
			case "L3":
				marsSeries.longitude3Terms = new float[array.length];
				System.arraycopy(array, 0, marsSeries.longitude3Terms, 0, array.length);
				marsSeries.longitude3Count = array.length / 3;
				break;
			case "L4":
				marsSeries.longitude4Terms = new float[array.length];
				System.arraycopy(array, 0, marsSeries.longitude4Terms, 0, array.length);
				marsSeries.longitude4Count = array.length / 3;
				break;
			case "L5":
				marsSeries.longitude5Terms = new float[array.length];
				System.arraycopy(array, 0, marsSeries.longitude5Terms, 0, array.length);
				marsSeries.longitude5Count = array.length / 3;
				break;

			case "B0":
				marsSeries.latitude0Terms = new float[array.length];
				System.arraycopy(array, 0, marsSeries.latitude0Terms, 0, array.length);
				marsSeries.latitude0Count = array.length / 3;
				break;
			case "B1":
				marsSeries.latitude1Terms = new float[array.length];
				System.arraycopy(array, 0, marsSeries.latitude1Terms, 0, array.length);
				marsSeries.latitude1Count = array.length / 3;
				break;
			case "B2":
				marsSeries.latitude2Terms = new float[array.length];
				System.arraycopy(array, 0, marsSeries.latitude2Terms, 0, array.length);
				marsSeries.latitude2Count = array.length / 3;
				break;
			case "B3":
				marsSeries.latitude3Terms = new float[array.length];
				System.arraycopy(array, 0, marsSeries.latitude3Terms, 0, array.length);
				marsSeries.latitude3Count = array.length / 3;
				break;
			case "B4":
				marsSeries.latitude4Terms = new float[array.length];
				System.arraycopy(array, 0, marsSeries.latitude4Terms, 0, array.length);
				marsSeries.latitude4Count = array.length / 3;
				break;
			case "B5":
				marsSeries.latitude5Terms = new float[array.length];
				System.arraycopy(array, 0, marsSeries.latitude5Terms, 0, array.length);
				marsSeries.latitude5Count = array.length / 3;
				break;

			case "R0":
				marsSeries.radius0Terms = new float[array.length];
				System.arraycopy(array, 0, marsSeries.radius0Terms, 0, array.length);
				marsSeries.radius0Count = array.length / 3;
				break;
			case "R1":
				marsSeries.radius1Terms = new float[array.length];
				System.arraycopy(array, 0, marsSeries.radius1Terms, 0, array.length);
				marsSeries.radius1Count = array.length / 3;
				break;
			case "R2":
				marsSeries.radius2Terms = new float[array.length];
				System.arraycopy(array, 0, marsSeries.radius2Terms, 0, array.length);
				marsSeries.radius2Count = array.length / 3;
				break;
			case "R3":
				marsSeries.radius3Terms = new float[array.length];
				System.arraycopy(array, 0, marsSeries.radius3Terms, 0, array.length);
				marsSeries.radius3Count = array.length / 3;
				break;
			case "R4":
				marsSeries.radius4Terms = new float[array.length];
				System.arraycopy(array, 0, marsSeries.radius4Terms, 0, array.length);
				marsSeries.radius4Count = array.length / 3;
				break;
			case "R5":
				marsSeries.radius5Terms = new float[array.length];
				System.arraycopy(array, 0, marsSeries.radius5Terms, 0, array.length);
				marsSeries.radius5Count = array.length / 3;
				break;
		}
	}
	
	/**
	 * Jupiter counterpart of storeNeptuneTerm, writing into jupiterSeries with the same eighteen
	 * descriptor cases.
	 */
	private void storeJupiterTerm(String descriptor, float[] array) {
		switch (descriptor) {
			case "L0":
				jupiterSeries.longitude0Terms = new float[array.length];
				System.arraycopy(array, 0, jupiterSeries.longitude0Terms, 0, array.length);
				jupiterSeries.longitude0Count = array.length / 3;
				break;
			case "L1":
				jupiterSeries.longitude1Terms = new float[array.length];
				System.arraycopy(array, 0, jupiterSeries.longitude1Terms, 0, array.length);
				jupiterSeries.longitude1Count = array.length / 3;
				break;
			case "L2":
				jupiterSeries.longitude2Terms = new float[array.length];
				System.arraycopy(array, 0, jupiterSeries.longitude2Terms, 0, array.length);
				jupiterSeries.longitude2Count = array.length / 3;
				break;
			case "L3":
				jupiterSeries.longitude3Terms = new float[array.length];
				System.arraycopy(array, 0, jupiterSeries.longitude3Terms, 0, array.length);
				jupiterSeries.longitude3Count = array.length / 3;
				break;
			case "L4":
				jupiterSeries.longitude4Terms = new float[array.length];
				System.arraycopy(array, 0, jupiterSeries.longitude4Terms, 0, array.length);
				jupiterSeries.longitude4Count = array.length / 3;
				break;
			case "L5":
				jupiterSeries.longitude5Terms = new float[array.length];
				System.arraycopy(array, 0, jupiterSeries.longitude5Terms, 0, array.length);
				jupiterSeries.longitude5Count = array.length / 3;
				break;

			case "B0":
				jupiterSeries.latitude0Terms = new float[array.length];
				System.arraycopy(array, 0, jupiterSeries.latitude0Terms, 0, array.length);
				jupiterSeries.latitude0Count = array.length / 3;
				break;
			case "B1":
				jupiterSeries.latitude1Terms = new float[array.length];
				System.arraycopy(array, 0, jupiterSeries.latitude1Terms, 0, array.length);
				jupiterSeries.latitude1Count = array.length / 3;
				break;
			case "B2":
				jupiterSeries.latitude2Terms = new float[array.length];
				System.arraycopy(array, 0, jupiterSeries.latitude2Terms, 0, array.length);
				jupiterSeries.latitude2Count = array.length / 3;
				break;
			case "B3":
				jupiterSeries.latitude3Terms = new float[array.length];
				System.arraycopy(array, 0, jupiterSeries.latitude3Terms, 0, array.length);
				jupiterSeries.latitude3Count = array.length / 3;
				break;
			case "B4":
				jupiterSeries.latitude4Terms = new float[array.length];
				System.arraycopy(array, 0, jupiterSeries.latitude4Terms, 0, array.length);
				jupiterSeries.latitude4Count = array.length / 3;
				break;
			case "B5":
				jupiterSeries.latitude5Terms = new float[array.length];
				System.arraycopy(array, 0, jupiterSeries.latitude5Terms, 0, array.length);
				jupiterSeries.latitude5Count = array.length / 3;
				break;

			case "R0":
				jupiterSeries.radius0Terms = new float[array.length];
				System.arraycopy(array, 0, jupiterSeries.radius0Terms, 0, array.length);
				jupiterSeries.radius0Count = array.length / 3;
				break;
			case "R1":
				jupiterSeries.radius1Terms = new float[array.length];
				System.arraycopy(array, 0, jupiterSeries.radius1Terms, 0, array.length);
				jupiterSeries.radius1Count = array.length / 3;
				break;
			case "R2":
				jupiterSeries.radius2Terms = new float[array.length];
				System.arraycopy(array, 0, jupiterSeries.radius2Terms, 0, array.length);
				jupiterSeries.radius2Count = array.length / 3;
				break;
			case "R3":
				jupiterSeries.radius3Terms = new float[array.length];
				System.arraycopy(array, 0, jupiterSeries.radius3Terms, 0, array.length);
				jupiterSeries.radius3Count = array.length / 3;
				break;
			case "R4":
				jupiterSeries.radius4Terms = new float[array.length];
				System.arraycopy(array, 0, jupiterSeries.radius4Terms, 0, array.length);
				jupiterSeries.radius4Count = array.length / 3;
				break;
			case "R5":
				jupiterSeries.radius5Terms = new float[array.length];
				System.arraycopy(array, 0, jupiterSeries.radius5Terms, 0, array.length);
				jupiterSeries.radius5Count = array.length / 3;
				break;
		}
	}
		
	/**
	 * Mercury counterpart of storeNeptuneTerm, writing into mercurySeries; a repeated descriptor
	 * overwrites the earlier table and count.
	 */
	private void storeMercuryTerm(String descriptor, float[] array) {
		switch (descriptor) {
			case "L0":
				mercurySeries.longitude0Terms = new float[array.length];
				System.arraycopy(array, 0, mercurySeries.longitude0Terms, 0, array.length);
				mercurySeries.longitude0Count = array.length / 3;
				break;
			case "L1":
				mercurySeries.longitude1Terms = new float[array.length];
				System.arraycopy(array, 0, mercurySeries.longitude1Terms, 0, array.length);
				mercurySeries.longitude1Count = array.length / 3;
				break;
			case "L2":
				mercurySeries.longitude2Terms = new float[array.length];
				System.arraycopy(array, 0, mercurySeries.longitude2Terms, 0, array.length);
				mercurySeries.longitude2Count = array.length / 3;
				break;
			case "L3":
				mercurySeries.longitude3Terms = new float[array.length];
				System.arraycopy(array, 0, mercurySeries.longitude3Terms, 0, array.length);
				mercurySeries.longitude3Count = array.length / 3;
				break;
			case "L4":
				mercurySeries.longitude4Terms = new float[array.length];
				System.arraycopy(array, 0, mercurySeries.longitude4Terms, 0, array.length);
				mercurySeries.longitude4Count = array.length / 3;
				break;
			case "L5":
				mercurySeries.longitude5Terms = new float[array.length];
				System.arraycopy(array, 0, mercurySeries.longitude5Terms, 0, array.length);
				mercurySeries.longitude5Count = array.length / 3;
				break;

			case "B0":
				mercurySeries.latitude0Terms = new float[array.length];
				System.arraycopy(array, 0, mercurySeries.latitude0Terms, 0, array.length);
				mercurySeries.latitude0Count = array.length / 3;
				break;
			case "B1":
				mercurySeries.latitude1Terms = new float[array.length];
				System.arraycopy(array, 0, mercurySeries.latitude1Terms, 0, array.length);
				mercurySeries.latitude1Count = array.length / 3;
				break;
			case "B2":
				mercurySeries.latitude2Terms = new float[array.length];
				System.arraycopy(array, 0, mercurySeries.latitude2Terms, 0, array.length);
				mercurySeries.latitude2Count = array.length / 3;
				break;
			case "B3":
				mercurySeries.latitude3Terms = new float[array.length];
				System.arraycopy(array, 0, mercurySeries.latitude3Terms, 0, array.length);
				mercurySeries.latitude3Count = array.length / 3;
				break;
			case "B4":
				mercurySeries.latitude4Terms = new float[array.length];
				System.arraycopy(array, 0, mercurySeries.latitude4Terms, 0, array.length);
				mercurySeries.latitude4Count = array.length / 3;
				break;
			case "B5":
				mercurySeries.latitude5Terms = new float[array.length];
				System.arraycopy(array, 0, mercurySeries.latitude5Terms, 0, array.length);
				mercurySeries.latitude5Count = array.length / 3;
				break;

			case "R0":
				mercurySeries.radius0Terms = new float[array.length];
				System.arraycopy(array, 0, mercurySeries.radius0Terms, 0, array.length);
				mercurySeries.radius0Count = array.length / 3;
				break;
			case "R1":
				mercurySeries.radius1Terms = new float[array.length];
				System.arraycopy(array, 0, mercurySeries.radius1Terms, 0, array.length);
				mercurySeries.radius1Count = array.length / 3;
				break;
			case "R2":
				mercurySeries.radius2Terms = new float[array.length];
				System.arraycopy(array, 0, mercurySeries.radius2Terms, 0, array.length);
				mercurySeries.radius2Count = array.length / 3;
				break;
			case "R3":
				mercurySeries.radius3Terms = new float[array.length];
				System.arraycopy(array, 0, mercurySeries.radius3Terms, 0, array.length);
				mercurySeries.radius3Count = array.length / 3;
				break;
			case "R4":
				mercurySeries.radius4Terms = new float[array.length];
				System.arraycopy(array, 0, mercurySeries.radius4Terms, 0, array.length);
				mercurySeries.radius4Count = array.length / 3;
				break;
			case "R5":
				mercurySeries.radius5Terms = new float[array.length];
				System.arraycopy(array, 0, mercurySeries.radius5Terms, 0, array.length);
				mercurySeries.radius5Count = array.length / 3;
				break;
		}
	}
		
	/**
	 * Venus counterpart of storeNeptuneTerm; only the parameter names differ, with string carrying
	 * the descriptor and floatArray the decoded terms.
	 */
	private void storeVenusTerm(String string, float[] floatArray) {
		// An exact, case-sensitive match on the descriptor picks which venusSeries table is
		// replaced.
		switch (string) {
			case "L0":
				venusSeries.longitude0Terms = new float[floatArray.length];
				System.arraycopy(floatArray, 0, venusSeries.longitude0Terms, 0, floatArray.length);
				venusSeries.longitude0Count = floatArray.length / 3;
				break;
			case "L1":
				venusSeries.longitude1Terms = new float[floatArray.length];
				System.arraycopy(floatArray, 0, venusSeries.longitude1Terms, 0, floatArray.length);
				venusSeries.longitude1Count = floatArray.length / 3;
				break;
			case "L2":
				venusSeries.longitude2Terms = new float[floatArray.length];
				System.arraycopy(floatArray, 0, venusSeries.longitude2Terms, 0, floatArray.length);
				venusSeries.longitude2Count = floatArray.length / 3;
				break;
			case "L3":
				venusSeries.longitude3Terms = new float[floatArray.length];
				System.arraycopy(floatArray, 0, venusSeries.longitude3Terms, 0, floatArray.length);
				venusSeries.longitude3Count = floatArray.length / 3;
				break;
			case "L4":
				venusSeries.longitude4Terms = new float[floatArray.length];
				System.arraycopy(floatArray, 0, venusSeries.longitude4Terms, 0, floatArray.length);
				venusSeries.longitude4Count = floatArray.length / 3;
				break;
			case "L5":
				venusSeries.longitude5Terms = new float[floatArray.length];
				System.arraycopy(floatArray, 0, venusSeries.longitude5Terms, 0, floatArray.length);
				venusSeries.longitude5Count = floatArray.length / 3;
				break;

			case "B0":
				venusSeries.latitude0Terms = new float[floatArray.length];
				System.arraycopy(floatArray, 0, venusSeries.latitude0Terms, 0, floatArray.length);
				venusSeries.latitude0Count = floatArray.length / 3;
				break;
			case "B1":
				venusSeries.latitude1Terms = new float[floatArray.length];
				System.arraycopy(floatArray, 0, venusSeries.latitude1Terms, 0, floatArray.length);
				venusSeries.latitude1Count = floatArray.length / 3;
				break;
			case "B2":
				venusSeries.latitude2Terms = new float[floatArray.length];
				System.arraycopy(floatArray, 0, venusSeries.latitude2Terms, 0, floatArray.length);
				venusSeries.latitude2Count = floatArray.length / 3;
				break;
			case "B3":
				venusSeries.latitude3Terms = new float[floatArray.length];
				System.arraycopy(floatArray, 0, venusSeries.latitude3Terms, 0, floatArray.length);
				venusSeries.latitude3Count = floatArray.length / 3;
				break;
			case "B4":
				venusSeries.latitude4Terms = new float[floatArray.length];
				System.arraycopy(floatArray, 0, venusSeries.latitude4Terms, 0, floatArray.length);
				venusSeries.latitude4Count = floatArray.length / 3;
				break;
			case "B5":
				venusSeries.latitude5Terms = new float[floatArray.length];
				System.arraycopy(floatArray, 0, venusSeries.latitude5Terms, 0, floatArray.length);
				venusSeries.latitude5Count = floatArray.length / 3;
				break;

			case "R0":
				venusSeries.radius0Terms = new float[floatArray.length];
				System.arraycopy(floatArray, 0, venusSeries.radius0Terms, 0, floatArray.length);
				venusSeries.radius0Count = floatArray.length / 3;
				break;
			case "R1":
				venusSeries.radius1Terms = new float[floatArray.length];
				System.arraycopy(floatArray, 0, venusSeries.radius1Terms, 0, floatArray.length);
				venusSeries.radius1Count = floatArray.length / 3;
				break;
			case "R2":
				venusSeries.radius2Terms = new float[floatArray.length];
				System.arraycopy(floatArray, 0, venusSeries.radius2Terms, 0, floatArray.length);
				venusSeries.radius2Count = floatArray.length / 3;
				break;
			case "R3":
				venusSeries.radius3Terms = new float[floatArray.length];
				System.arraycopy(floatArray, 0, venusSeries.radius3Terms, 0, floatArray.length);
				venusSeries.radius3Count = floatArray.length / 3;
				break;
			case "R4":
				venusSeries.radius4Terms = new float[floatArray.length];
				System.arraycopy(floatArray, 0, venusSeries.radius4Terms, 0, floatArray.length);
				venusSeries.radius4Count = floatArray.length / 3;
				break;
			case "R5":
				venusSeries.radius5Terms = new float[floatArray.length];
				System.arraycopy(floatArray, 0, venusSeries.radius5Terms, 0, floatArray.length);
				venusSeries.radius5Count = floatArray.length / 3;
				break;
		}
	}
		    
    /**
     * Reads the eight raw resources in list order and hands every record to the store method for
     * the body that the resource ID belongs to. Each resource is a sequence of records. A record
     * is a descriptor in DataInputStream's modified UTF-8 form with a two-byte length prefix, then
     * a four-byte big-endian int giving the term count, then that many terms of three big-endian
     * four-byte floats. Reading stops cleanly only at the end of a resource. Any exception ends
     * the whole load with an Error, and tables from records already stored stay in place.
     */
    private void loadVsopFiles(Context context) {
    	// IDs are kept as boxed Integers and unboxed one at a time in the loop. Each body has its
    	// own tables, so the order only decides which tables are already filled if a later
    	// resource fails.
    	ArrayList<Integer> fileList = new ArrayList<Integer>();

    	// The mapping from file to body lives in the switch further down, not in this list, so
    	// adding a body needs an entry here, a case there and a store method.
    	fileList.add(R.raw.vsop_mercury);
    	fileList.add(R.raw.vsop_venus);
    	fileList.add(R.raw.vsop_earth);
    	fileList.add(R.raw.vsop_mars);
    	fileList.add(R.raw.vsop_jupiter);
    	fileList.add(R.raw.vsop_saturn);
    	fileList.add(R.raw.vsop_uranus);
    	fileList.add(R.raw.vsop_neptune);
    	
    	// There is one pass per resource, each with its own stream. A failure in any one ends the
    	// whole method instead of moving on to the next resource.
    	for (Integer integer : fileList) {
    		int fileId = integer;
	    	try {
		    	// openRawResource throws Resources.NotFoundException for an unknown ID; that is a
		    	// RuntimeException, so the catch below turns it into the same Error as a bad file.
		    	InputStream is = context.getResources().openRawResource(fileId);	
				// DataInputStream reads big-endian ints and floats and modified UTF-8 strings, so
				// the resources must be written in that encoding.
				DataInputStream dataStream = new DataInputStream(is);
				// The loop runs once per record, and its only normal exit is the break taken when
				// readUTF reaches the end of the stream.
				while (true) {
					String descriptor;
					// only the end of the file ends reading; a truncated term fails the load
					try {
					  // readUTF reads a two-byte length and then that many bytes. An end of stream
					  // inside either part also throws EOFException, so a cut-off descriptor is
					  // treated as a normal end and quietly dropped. Malformed bytes throw
					  // UTFDataFormatException instead, which fails the load.
					  descriptor = dataStream.readUTF();
			        } catch (EOFException eof) {
			           // Closing the DataInputStream also closes the stream it wraps.
			           dataStream.close();
			           is.close();
			           // This leaves only the record loop, so the for loop goes on with the next
			           // resource.
			           break;
			        }
					  
					  // The term count for this record is read as a signed big-endian int. A
					  // negative value makes the array allocation throw
					  // NegativeArraySizeException, which the outer catch turns into the load
					  // Error.
					  int length = dataStream.readInt();
					  
					  // each term consists of three floats
					  float[] termArray = new float[length *3 ];
	
					  // Reads length times three floats in file order, so term k's values land at
					  // indices 3k, 3k+1 and 3k+2; a length of 2 reads six floats into indices 0
					  // to 5. An end of stream here throws EOFException outside the inner try, so
					  // it fails the load instead of ending it.
					  for (int i = 0; i < length*3; i++) {
						  termArray[i]  = dataStream.readFloat();
					  }
					  
					  // Dispatch goes by resource ID, not by anything in the record, so the body a
					  // record belongs to is fixed by the resource it came from. The labels must
					  // be compile-time constant ints for the switch to accept them.
					  switch (fileId) {
					  	// Earth alone goes to storeEarthTerm, whose tables have no B5 slot.
					  	case R.raw.vsop_earth:
					  		storeEarthTerm(descriptor, termArray);
					  		break;
					  	case R.raw.vsop_jupiter:
							storeJupiterTerm(descriptor, termArray);
					  		break;
					  	case R.raw.vsop_mars:
							storeMarsTerm(descriptor, termArray);
					  		break;
					  	case R.raw.vsop_mercury:
					  		storeMercuryTerm(descriptor, termArray);
					  		break;
					  	case R.raw.vsop_neptune:
							storeNeptuneTerm(descriptor, termArray);
					  		break;
					  	case R.raw.vsop_saturn:
							storeSaturnTerm(descriptor, termArray);
					  		break;
					  	case R.raw.vsop_uranus:
							storeUranusTerm(descriptor, termArray);
					  		break;
					  	case R.raw.vsop_venus:
							storeVenusTerm(descriptor, termArray);
					  		break;
					  }
				}
			} catch (Exception e1) {
				// Any Exception from opening, reading or storing becomes an Error with a fixed
				// message, and neither the cause nor the resource is attached. An Error is not an
				// Exception, so callers that catch Exception do not stop it. Errors raised during
				// reading, such as OutOfMemoryError for a huge length, are not caught here and
				// pass through unchanged.
				throw new Error("Could not read vsop file");
			} 
    	}
    }
}

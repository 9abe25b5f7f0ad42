/*
 * Draws a star field as textured points plus name labels, choosing how many elements to draw from
 * the sky's current log magnitude. Construction stores the context, sets the point scale via
 * setHalfResolution, builds the program and creates a LabelRenderer that shares the shapes and sky
 * parameters. initLabels optionally builds label meshes from the star catalog and then calls
 * loadStarData, which registers the star shape and the "starlabels" shape with SkyViewRenderer.
 * Per frame, updatePosition refreshes cameraVector and the label renderer's date, setMatrices
 * passes the camera to both drawers, and drawStars uploads uniforms and draws points and labels
 * with counts taken from the two static tables.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;
import android.util.Log;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateConverter;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.StarCatalog;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;
import com.sollazo.mobileobservatorypro.opengl2.ShaderProgram;
import com.sollazo.mobileobservatorypro.text.BitmapFont;
import com.sollazo.mobileobservatorypro.text.MeshData;
import com.sollazo.mobileobservatorypro.text.TextLabel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public class StarSkyView extends ShaderProgram {
   public static final StarSkyView.Companion companion = new StarSkyView.Companion((DefaultConstructorMarker)null);
   /**
    * Static lookup from a clamped magnitude step (0..15) to the element count drawStars passes to
    * the LabelRenderer.
    */
   private static final Map<Integer, Integer> magnitudeBuckets;
   /**
    * Static lookup from a clamped brightness key to the number of star points drawn;
    * brightnessBucket shows how the key is formed.
    */
   private static final Map<Integer, Integer> brightnessBuckets;
   /**
    * Filled by updatePosition and uploaded as the zetaZThetaRad uniform; all three values stay
    * zero until updatePosition runs.
    */
   private final float[] cameraVector = new float[3];
   /**
    * The four level values feed the per-attribute size array in loadStarData, which with the
    * constructor's values becomes {1, 2, 1, 1, 1}.
    */
   private final int starLevelOne;
   private final int starLevelTwo;
   private final int starLevelThree;
   private final int starLevelFour;
   private final int shapeIndex;
   /**
    * Names this star shape in SkyViewRenderer and is the key whose element count loadStarData
    * reads back.
    */
   private final String shapeKey;
   /**
    * Holds the value loadShapeFromRaw returns in loadStarData.
    */
   private int starProgramId;
   /**
    * Selects, in initLabels and loadStarData, between building label meshes from the catalog and
    * loading the packaged starlabels resource.
    */
   private boolean labelsEnabled;
   private Context context;
   /**
    * Set to the catalog size in initLabels, then overwritten by loadStarData with the element
    * count stored for shapeKey.
    */
   private int labelCount;
   private LabelRenderer starLabelDrawer;
   /**
    * Mesh from the latest createMesh call in initLabels; loadStarData uploads and exports it when
    * labels are enabled, so it must be non-null by then.
    */
   private MeshData currentLabel;
   private boolean smallMode;

   public StarSkyView(@NotNull Context context, @NotNull DatePosition datePosition, float scaleFactor, boolean smallMode, @NotNull SkyViewParameters skyViewDrawer, @NotNull SkyViewRenderer openGLLoader, int shapeIndex, @NotNull String shapeName) {
      super();
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(datePosition, "datePosition");
      Intrinsics.checkNotNullParameter(skyViewDrawer, "skyViewDrawer");
      Intrinsics.checkNotNullParameter(openGLLoader, "openGLLoader");
      Intrinsics.checkNotNullParameter(shapeName, "shapeName");
      this.starLevelOne = 1;
      this.starLevelTwo = 2;
      this.starLevelThree = 1;
      this.starLevelFour = 1;
      // The context is stored before buildProgram; both shader getters fail their not-null check
      // on context without it.
      this.context = context;
      // Also sets scaleFactor, 0.4 in small mode, which drawStars later multiplies into
      // uRadiusFactor.
      this.setHalfResolution(smallMode);
      this.setShapes(openGLLoader);
      this.setSkyParams(skyViewDrawer);
      this.shapeIndex = shapeIndex;
      // e.g. shapeName "A" gives the key "starsA", so different names give distinct shape keys in
      // the renderer.
      this.shapeKey = "stars" + shapeName;
      this.buildProgram();
      this.starLabelDrawer = new LabelRenderer(context, datePosition, 1.0F, smallMode, skyViewDrawer, openGLLoader, R.raw.vertex_shader_font_stars, -1, 0);
   }

    /**
     * Registers the star point data under shapeKey, then label data under "starlabels", and
     * finally reads back the element count for shapeKey. Intrinsics.checkNotNull throws
     * NullPointerException if shapes, currentLabel or that count is missing, so shapes must be set
     * and, with labels enabled, initLabels must have built a mesh first.
     */
    private final void loadStarData() {
        SkyViewRenderer shapes = this.getShapes();
        Intrinsics.checkNotNull(shapes);
        // The size array resolves to {1, 2, 1, 1, 1}, paired with five true flags; the returned id
        // is kept in starProgramId.
        this.starProgramId = shapes.loadShapeFromRaw(this.shapeKey, this.shapeIndex, new int[]{1, this.starLevelTwo, this.starLevelOne, this.starLevelThree, this.starLevelFour}, new boolean[]{true, true, true, true, true});
        if (this.labelsEnabled) {
            shapes = this.getShapes();
            Intrinsics.checkNotNull(shapes);
            MeshData label = this.currentLabel;
            Intrinsics.checkNotNull(label);
            // The generated mesh is uploaded and exported under the same "starlabels" key the else
            // branch uses, so drawStars looks up labels by one name either way.
            shapes.uploadTextMeshSimple("starlabels", label);
            shapes = this.getShapes();
            Intrinsics.checkNotNull(shapes);
            label = this.currentLabel;
            Intrinsics.checkNotNull(label);
            shapes.exportTextMesh(label, "starlabels");
        } else {
            shapes = this.getShapes();
            Intrinsics.checkNotNull(shapes);
            // Without generated labels, the packaged starlabels resource is loaded with component
            // sizes {2, 2, 2, 1}.
            shapes.loadShape("starlabels", R.raw.starlabels, new int[]{2, 2, 2, 1});
        }

        shapes = this.getShapes();
        Intrinsics.checkNotNull(shapes);
        Object count = shapes.getElementCounts().get(this.shapeKey);
        Intrinsics.checkNotNull(count);
        this.labelCount = ((Number)count).intValue();
    }

   /**
    * Draws stars then labels for one frame; the caller's matrix is copied into modelMatrix, so
    * later writes to the caller's array leave the stored copy unchanged. logMagnitude is read once
    * and sets both draw counts.
    */
   public void drawStars(@NotNull float[] matrix) {
      Intrinsics.checkNotNullParameter(matrix, "matrix");
      float[] matrixCopy = Arrays.copyOf(matrix, matrix.length);
      Intrinsics.checkNotNullExpressionValue(matrixCopy, "java.util.Arrays.copyOf(this, size)");
      this.modelMatrix = matrixCopy;
      SkyViewParameters skyParams = this.getSkyParams();
      Intrinsics.checkNotNull(skyParams);
      float logMagnitude = skyParams.getLogMagnitude();
      this.useProgram();
      this.enableAdditiveAlphaBlend();
      this.disableDepthTest();
      // computeMatrices runs before the uniform uploads; cameraVector holds whatever
      // updatePosition last wrote.
      this.computeMatrices();
      this.setUniformVec3("zetaZThetaRad", this.cameraVector);
      skyParams = this.getSkyParams();
      Intrinsics.checkNotNull(skyParams);
      this.setUniformFloat("uRadiusPower", skyParams.getExtinctionValue());
      skyParams = this.getSkyParams();
      Intrinsics.checkNotNull(skyParams);
      // e.g. small mode gives scaleFactor 0.4, so a sizeScale of 2 uploads 0.8; full mode would
      // upload 2.
      this.setUniformFloat("uRadiusFactor", scaleFactor * skyParams.getSizeScale());
      this.uploadCenterOffset();
      skyParams = this.getSkyParams();
      Intrinsics.checkNotNull(skyParams);
      this.setUniformMatrix4("u_MMatrix", skyParams.getModelMatrix());
      skyParams = this.getSkyParams();
      Intrinsics.checkNotNull(skyParams);
      this.setUniformMatrix4("u_MMatrixInverse", skyParams.getModelMatrixInverse());
      // Point count comes from brightnessBucket: logMagnitude 9.6 gives key rint(96) + 1 = 97,
      // which maps to 271031.
      this.drawTexturedPointsCount("star", this.shapeKey, this.brightnessBucket(logMagnitude));
      LabelRenderer labelDrawer = this.starLabelDrawer;
      Intrinsics.checkNotNull(labelDrawer);
      // Labels use a limit 7 below the point limit: 9.6 - 7 = 2.6, rint gives 3, key 4, count
      // 17316. The original matrix, not the copy, goes to the label renderer.
      int bucket = this.magnitudeBucket(logMagnitude - (float)7);
      labelDrawer.drawLabel(matrix, "starlabels", bucket);
      this.disableRenderStates();
   }

   /**
    * Rounds with Math.rint (ties to even), adds 1 and clamps to 0..15, so every key exists in
    * magnitudeBuckets and the unboxing never meets null. e.g. -3 gives -2, clamped to 0, count 78;
    * 20 gives 21, clamped to 15, count 180858.
    */
   public final int magnitudeBucket(float magnitude) {
         return ((Number)magnitudeBuckets.get(
            Math.min(15, Math.max(0, (int) Math.rint(magnitude) + 1))
         )).intValue();
   }

   /**
    * Scales by 10 for tenth-of-a-step resolution, rounds with Math.rint, adds 1 and clamps to
    * 0..100. e.g. 4.25 gives 42.5, rint to 42 (tie to even), key 43, count 729; anything at 9.9 or
    * above lands on key 100, count 366319.
    */
   public final int brightnessBucket(float brightness) {
         return ((Number)brightnessBuckets.get(
            Math.min(100, Math.max(0, (int) Math.rint(brightness * 10) + 1))
         )).intValue();
   }

   /**
    * Nothing is done after linking; drawStars sets its uniforms by name each frame.
    */
   @Override
   protected void onProgramLinked(int programID) {
   }

   @Override
   protected void setHalfResolution(boolean shouldUse) {
      this.smallMode = shouldUse;
      float scale = this.smallMode ? 0.4F : 1.0F;
      this.scaleFactor = scale;
   }

   @Override
   public void setMatrices(@NotNull float[] view, @NotNull float[] projection) {
      Intrinsics.checkNotNullParameter(view, "viewMatrix");
      Intrinsics.checkNotNullParameter(projection, "mProjectionMatrix");
      // The label renderer then gets the inherited viewMatrix field as read after
      // super.setMatrices, together with the given projection.
      super.setMatrices(view, projection);
      LabelRenderer labelDrawer = this.starLabelDrawer;
      Intrinsics.checkNotNull(labelDrawer);
      labelDrawer.setMatrices(this.viewMatrix, projection);
   }

    /**
     * With labels enabled, builds one label mesh per star for the first 10000 catalog stars,
     * ordered by a crowding-adjusted magnitude, then always ends in loadStarData. The
     * nearest-neighbour search compares each star with every earlier one, about 50 million angle
     * computations in total, so its cost grows with the square of the star count.
     */
    public void initLabels(@NotNull DatePosition datePosition) {
        Intrinsics.checkNotNullParameter(datePosition, "datePosition");
        if (this.labelsEnabled) {
            StarCatalog starArray = ObjectCoordinatesManager.getInstance(this.context, datePosition).starArray;
            float[] raDec = new float[2];
            ArrayList starMagnitudes = new ArrayList(10000);
            this.labelCount = starArray.getSize();

            for (int i = 0; i < 10000; i++) {
                Log.d("labels", String.valueOf(10000 - i));
                float magnitude = starArray.getMagnitude(i);
                // Sentinel far above any central angle; star 0 has no earlier neighbour, keeps it
                // and is never adjusted.
                float nearestNeighborAngle = 10000.0F;

                for (int j = 0; j < i; j++) {
                    float distanceAngle = CoordinateMath.centralAngleFloat(
                            starArray.getRa(i), starArray.getDec(i),
                            starArray.getRa(j), starArray.getDec(j)
                    );
                    if (distanceAngle < nearestNeighborAngle) {
                        nearestNeighborAngle = distanceAngle;
                    }
                }

                // Stars closer than 0.1 degree to an earlier star get a fainter label magnitude
                if (nearestNeighborAngle < 0.0017453292F) {
                    // The penalty grows as the gap shrinks: 0.00017453292 is 0.01 degree in
                    // radians, so a neighbour at 0.05 degree adds 0.2 and one at 0.001 degree adds
                    // 10, the cap; a zero gap gives infinity, also capped at 10.
                    magnitude += Math.min(10.0F, 0.00017453292F / nearestNeighborAngle);
                }

                Integer index = i;
                Float adjustedMagnitude = magnitude;
                starMagnitudes.add(new Pair(index, adjustedMagnitude));
            }

            // Ascending by adjusted magnitude, so bright, uncrowded stars come first.
            CollectionsKt.sortWith(starMagnitudes, (Comparator)(new MagnitudeComparator()));
            SkyViewRenderer shapes = this.getShapes();
            Intrinsics.checkNotNull(shapes);
            BitmapFont font = shapes.getSettings();
            Intrinsics.checkNotNull(font);
            font.dispose();
            float lastMagnitude = -100.0F;
            Iterator iterator = starMagnitudes.iterator();

            while (iterator.hasNext()) {
                Pair entry = (Pair) iterator.next();
                int starIndex = ((Number) entry.getFirst()).intValue();
                float magnitudeValue = ((Number) entry.getSecond()).floatValue();
                Log.d("initViaStarArray", String.valueOf(starIndex) + ", " + magnitudeValue);
                raDec[0] = starArray.getRa(starIndex);
                raDec[1] = starArray.getDec(starIndex);
                String starName = starArray.getNames()[starIndex];
                Intrinsics.checkNotNull(starName);
                shapes = this.getShapes();
                Intrinsics.checkNotNull(shapes);
                font = shapes.getSettings();
                Intrinsics.checkNotNull(font);
                // Each label carries the star's position, catalog index and adjusted magnitude.
                TextLabel label = new TextLabel(starName, 0.8F, font, raDec, starIndex, magnitudeValue, 0.01F, 1.0F, false);
                shapes = this.getShapes();
                Intrinsics.checkNotNull(shapes);
                font = shapes.getSettings();
                Intrinsics.checkNotNull(font);
                this.currentLabel = font.createMesh(label);
                MeshData mesh = this.currentLabel;
                Intrinsics.checkNotNull(mesh);
                int vertexCount = mesh.getVertexCount();

                // lastMagnitude starts at -100 so the first star always logs; after that a line is
                // logged each time the rounded magnitude changes, with the current mesh's vertex
                // count.
                if (lastMagnitude != (float) Math.rint(magnitudeValue)) {
                    Log.d("maglimits", String.valueOf(lastMagnitude) + " to " + vertexCount + ",");
                }

                lastMagnitude = (float) Math.rint(magnitudeValue);
            }
        }

        // Runs whether or not labels are enabled, so the star shape is registered on every call.
        this.loadStarData();
    }

   public final void updatePosition(@NotNull DatePosition datePosition) {
      Intrinsics.checkNotNullParameter(datePosition, "datePosition");
      datePosition.copyTo(this.getObserver());
      // Refreshes cameraVector, which drawStars uploads as the zetaZThetaRad uniform.
      CoordinateConverter.Companion.getInstance(datePosition).computeZetaZThetaRad(this.cameraVector);
      LabelRenderer labelDrawer = this.starLabelDrawer;
      Intrinsics.checkNotNull(labelDrawer);
      // Keeps the label renderer on the same date and position as the stars.
      labelDrawer.setDatePosition(datePosition);
   }

   @Override
   @NotNull
   public String getVertexShaderSource() {
      Context context = this.context;
      Intrinsics.checkNotNull(context);
      return RawResourceReader.readRawResource(context, R.raw.vertex_shader_stars_skyview);
   }

   @Override
   @NotNull
   public String getFragmentShaderSource() {
      Context context = this.context;
      Intrinsics.checkNotNull(context);
      return RawResourceReader.readRawResource(context, R.raw.fragment_shader_stars_skyview);
   }

   // Element counts to draw, indexed by the limiting magnitude step
   static {
      // Keys 0..15 cover every value magnitudeBucket can produce, and the counts never decrease,
      // so a higher limit never draws fewer elements.
      Pair[] entries = new Pair[]{TuplesKt.to(0, 78), TuplesKt.to(1, 642), TuplesKt.to(2, 2016), TuplesKt.to(3, 6726), TuplesKt.to(4, 17316), TuplesKt.to(5, 51594), TuplesKt.to(6, 178086), TuplesKt.to(7, 178656), TuplesKt.to(8, 178986), TuplesKt.to(9, 179238), TuplesKt.to(10, 179382), TuplesKt.to(11, 179664), TuplesKt.to(12, 179760), TuplesKt.to(13, 179994), TuplesKt.to(14, 180348), TuplesKt.to(15, 180858)};
      magnitudeBuckets = MapsKt.mapOf(entries);
      // Keys run 0..159 and counts never decrease, so a higher brightness key never draws fewer
      // points.
      entries = new Pair[]{TuplesKt.to(0, 2), TuplesKt.to(1, 6), TuplesKt.to(2, 7), TuplesKt.to(3, 7), TuplesKt.to(4, 7), TuplesKt.to(5, 10), TuplesKt.to(6, 10), TuplesKt.to(7, 11), TuplesKt.to(8, 13), TuplesKt.to(9, 14), TuplesKt.to(10, 15), TuplesKt.to(11, 16), TuplesKt.to(12, 18), TuplesKt.to(13, 20), TuplesKt.to(14, 22), TuplesKt.to(15, 22), TuplesKt.to(16, 26), TuplesKt.to(17, 31), TuplesKt.to(18, 37), TuplesKt.to(19, 42), TuplesKt.to(20, 50), TuplesKt.to(21, 62), TuplesKt.to(22, 65), TuplesKt.to(23, 79), TuplesKt.to(24, 85), TuplesKt.to(25, 94), TuplesKt.to(26, 102), TuplesKt.to(27, 115), TuplesKt.to(28, 132), TuplesKt.to(29, 158), TuplesKt.to(30, 177), TuplesKt.to(31, 194), TuplesKt.to(32, 217), TuplesKt.to(33, 236), TuplesKt.to(34, 261), TuplesKt.to(35, 293), TuplesKt.to(36, 329), TuplesKt.to(37, 367), TuplesKt.to(38, 415), TuplesKt.to(39, 475), TuplesKt.to(40, 528), TuplesKt.to(41, 586), TuplesKt.to(42, 639), TuplesKt.to(43, 729), TuplesKt.to(44, 827), TuplesKt.to(45, 928), TuplesKt.to(46, 1034), TuplesKt.to(47, 1152), TuplesKt.to(48, 1293), TuplesKt.to(49, 1457), TuplesKt.to(50, 1641), TuplesKt.to(51, 1849), TuplesKt.to(52, 2077), TuplesKt.to(53, 2323), TuplesKt.to(54, 2581), TuplesKt.to(55, 2869), TuplesKt.to(56, 3246), TuplesKt.to(57, 3606), TuplesKt.to(58, 4103), TuplesKt.to(59, 4533), TuplesKt.to(60, 5071), TuplesKt.to(61, 5623), TuplesKt.to(62, 6310), TuplesKt.to(63, 7064), TuplesKt.to(64, 7984), TuplesKt.to(65, 8937), TuplesKt.to(66, 10017), TuplesKt.to(67, 11233), TuplesKt.to(68, 12512), TuplesKt.to(69, 14001), TuplesKt.to(70, 15641), TuplesKt.to(71, 17408), TuplesKt.to(72, 19437), TuplesKt.to(73, 21723), TuplesKt.to(74, 24150), TuplesKt.to(75, 26852), TuplesKt.to(76, 30038), TuplesKt.to(77, 33561), TuplesKt.to(78, 37311), TuplesKt.to(79, 41489), TuplesKt.to(80, 46180), TuplesKt.to(81, 51402), TuplesKt.to(82, 57317), TuplesKt.to(83, 63755), TuplesKt.to(84, 70954), TuplesKt.to(85, 78716), TuplesKt.to(86, 87314), TuplesKt.to(87, 97168), TuplesKt.to(88, 107581), TuplesKt.to(89, 119565), TuplesKt.to(90, 132439), TuplesKt.to(91, 146809), TuplesKt.to(92, 163040), TuplesKt.to(93, 180381), TuplesKt.to(94, 200063), TuplesKt.to(95, 221072), TuplesKt.to(96, 244675), TuplesKt.to(97, 271031), TuplesKt.to(98, 299600), TuplesKt.to(99, 331268), TuplesKt.to(100, 366319), TuplesKt.to(101, 404944), TuplesKt.to(102, 448112), TuplesKt.to(103, 495013), TuplesKt.to(104, 548530), TuplesKt.to(105, 606854), TuplesKt.to(106, 670452), TuplesKt.to(107, 737486), TuplesKt.to(108, 808725), TuplesKt.to(109, 888311), TuplesKt.to(110, 972961), TuplesKt.to(111, 1064398), TuplesKt.to(112, 1164936), TuplesKt.to(113, 1270808), TuplesKt.to(114, 1385439), TuplesKt.to(115, 1502357), TuplesKt.to(116, 1619348), TuplesKt.to(117, 1731539), TuplesKt.to(118, 1835424), TuplesKt.to(119, 1938870), TuplesKt.to(120, 2035250), TuplesKt.to(121, 2124118), TuplesKt.to(122, 2203869), TuplesKt.to(123, 2271356), TuplesKt.to(124, 2327942), TuplesKt.to(125, 2372385), TuplesKt.to(126, 2406054), TuplesKt.to(127, 2431457), TuplesKt.to(128, 2449229), TuplesKt.to(129, 2461667), TuplesKt.to(130, 2470525), TuplesKt.to(131, 2476254), TuplesKt.to(132, 2480671), TuplesKt.to(133, 2483683), TuplesKt.to(134, 2485982), TuplesKt.to(135, 2488180), TuplesKt.to(136, 2489729), TuplesKt.to(137, 2491091), TuplesKt.to(138, 2492032), TuplesKt.to(139, 2492680), TuplesKt.to(140, 2493260), TuplesKt.to(141, 2493669), TuplesKt.to(142, 2493984), TuplesKt.to(143, 2494265), TuplesKt.to(144, 2494443), TuplesKt.to(145, 2494659), TuplesKt.to(146, 2494793), TuplesKt.to(147, 2494918), TuplesKt.to(148, 2495020), TuplesKt.to(149, 2495075), TuplesKt.to(150, 2495123), TuplesKt.to(151, 2495139), TuplesKt.to(152, 2495160), TuplesKt.to(153, 2495169), TuplesKt.to(154, 2495177), TuplesKt.to(155, 2495182), TuplesKt.to(156, 2495187), TuplesKt.to(157, 2495188), TuplesKt.to(158, 2495189), TuplesKt.to(159, 2495192)};
      brightnessBuckets = MapsKt.mapOf(entries);
   }

   /**
    * Holds no state; the marker-taking constructor only delegates to the private one so the static
    * companion field can be created.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}

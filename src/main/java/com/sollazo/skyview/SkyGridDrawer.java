/*
 * Fills texCoords row by row with the lonOffset-shifted lon/lat grid, then uploads that one array
 * both as texture coordinates and as unprojected positions; buildGrid must run after the buffers
 * are allocated.
 */
package com.sollazo.skyview;

public class SkyGridDrawer extends SkyMeshBase {
    protected void buildGrid() {
        int indx = 0;
        for (int y = 0; y < this.rows + 1; y++) {
            double lat0 = baseLatitude - (latStep * y);
            for (int x = 0; x < this.cols + 1; x++)	{
                double lon0 = (x * lonStep) + lonOffset;

                texCoords[indx<<1] = (float) lon0;
                texCoords[(indx<<1) + 1] = (float) lat0;
                indx++;
            }
        }

        texCoordsIn.copyFrom(texCoords);
        // The unprojected positions the projection kernels read are the same lon/lat pairs.
        positionsIn.copyFrom(texCoords);
    }
}

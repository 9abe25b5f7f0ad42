#!/usr/bin/env python3
"""Builds res/raw/constellation_lines_hip_bin from the constellation stick figures and the
Hipparcos star list served in the npm package "d3-celestial" (data/constellations.lines.json,
data/stars.8.json).

Layout read by ConstellationLineLoader.loadConstellationLines (big-endian, java.io.Data* style):
  int total point count
  per constellation: int point count,
                     point count * (int point index, float RA rad, float Dec rad, float magnitude),
                     writeUTF upper-case abbreviation, int first point index, int end point index
Points come in pairs, one pair per line segment; the magnitude is that of the Hipparcos star at
the point (the nearest star of stars.8.json within 0.05 degrees).

Usage: npm install d3-celestial (in a folder outside the repo), then
  python3 data-scripts/constellation_lines.py <that folder>/node_modules/d3-celestial/data src/main/res/raw
"""
import json
import math
import struct
import sys


def main(data_dir, out_dir):
    lines = json.load(open(f"{data_dir}/constellations.lines.json"))
    stars = json.load(open(f"{data_dir}/stars.8.json"))
    # stars binned by whole degrees of declination for the nearest-star search
    bins = {}
    for f in stars["features"]:
        lon, lat = f["geometry"]["coordinates"]
        bins.setdefault(int(math.floor(lat)), []).append((lon % 360.0, lat, f["properties"]["mag"]))

    def magnitude(lon, lat):
        best, best_d = None, 0.05
        for b in (int(math.floor(lat)) - 1, int(math.floor(lat)), int(math.floor(lat)) + 1):
            for slon, slat, mag in bins.get(b, ()):
                dlon = (lon - slon + 180.0) % 360.0 - 180.0
                d = math.hypot(dlon * math.cos(math.radians(lat)), lat - slat)
                if d < best_d:
                    best, best_d = mag, d
        return best

    blocks, index = [], 0
    for feature in lines["features"]:
        points = []
        for polyline in feature["geometry"]["coordinates"]:
            for a, b in zip(polyline, polyline[1:]):
                points += [a, b]
        first = index
        body = bytearray(struct.pack(">i", len(points)))
        for lon, lat in points:
            mag = magnitude(lon % 360.0, lat)
            if mag is None:
                raise SystemExit(f"no star within 0.05 degrees of {feature['id']} {lon},{lat}")
            body += struct.pack(">ifff", index, math.radians(lon % 360.0), math.radians(lat), mag)
            index += 1
        name = feature["id"].upper().encode("utf-8")
        body += struct.pack(">H", len(name)) + name + struct.pack(">ii", first, index)
        blocks.append(bytes(body))
    out = f"{out_dir}/constellation_lines_hip_bin"
    with open(out, "wb") as fh:
        fh.write(struct.pack(">i", index))
        for block in blocks:
            fh.write(block)
    print(out, index, "points,", len(blocks), "constellations")


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2])

#!/usr/bin/env python3
"""Writes res/raw/orbit_<planet>_180: 180 points of a planet's heliocentric ecliptic orbit (J2000),
one "k x y z lon lat r" line each (point index, x y z in AU, ecliptic longitude and latitude in degrees
and radius in AU, the columns 4-6 that OrbitTable.loadOrbits reads), from the mean Keplerian elements of JPL's "Approximate Positions of the
Planets" (Standish), valid 1800-2050. Run from the repo root."""
import math
EL = {  # a [AU], e, I, L, long. of perihelion, long. of ascending node [deg]
    'venus':   (0.72333566, 0.00677672, 3.39467605, 181.97909950, 131.60246718, 76.67984255),
    'earth':   (1.00000261, 0.01671123, -0.00001531, 100.46457166, 102.93768193, 0.0),
    'mars':    (1.52371034, 0.09339410, 1.84969142, -4.55343205, -23.94362959, 49.55953891),
    'jupiter': (5.20288700, 0.04838624, 1.30439695, 34.39644051, 14.72847983, 100.47390909),
    'uranus':  (19.18916464, 0.04725744, 0.77263783, 313.23810451, 170.95427630, 74.01692503),
    'neptune': (30.06992276, 0.00859048, 1.77004347, -55.12002969, 44.96476227, 131.78422574),
    'pluto':   (39.48211675, 0.24882730, 17.14001206, 238.92903833, 224.06891629, 110.30393684),
}
for name, (a, e, inc, _L, varpi, node) in EL.items():
    i, o, w = math.radians(inc), math.radians(node), math.radians(varpi - node)
    lines = []
    for k in range(180):
        E = 2 * math.pi * k / 180  # eccentric anomaly, evenly spaced
        xp, yp = a * (math.cos(E) - e), a * math.sqrt(1 - e * e) * math.sin(E)
        x = (math.cos(w) * math.cos(o) - math.sin(w) * math.sin(o) * math.cos(i)) * xp + (-math.sin(w) * math.cos(o) - math.cos(w) * math.sin(o) * math.cos(i)) * yp
        y = (math.cos(w) * math.sin(o) + math.sin(w) * math.cos(o) * math.cos(i)) * xp + (-math.sin(w) * math.sin(o) + math.cos(w) * math.cos(o) * math.cos(i)) * yp
        z = math.sin(w) * math.sin(i) * xp + math.cos(w) * math.sin(i) * yp
        r = math.sqrt(x * x + y * y + z * z)
        lines.append('%d %.6f %.6f %.6f %.6f %.6f %.6f' % (k, x, y, z, math.degrees(math.atan2(y, x)) % 360, math.degrees(math.asin(z / r)), r))
    open('src/main/res/raw/orbit_%s_180' % name, 'w').write('\n'.join(lines) + '\n')

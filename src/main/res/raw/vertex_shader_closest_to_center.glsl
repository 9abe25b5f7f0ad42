#version 300 es
precision highp float;
precision highp int;
layout(location = 0) in vec2 a_RADec;
layout(location = 1) in float a_Magnitude;
uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;
uniform mat4 u_MMatrix;
uniform mat4 u_MMatrixInverse;
uniform vec2 u_centerOffset;
uniform vec3 zetaZThetaRad;
uniform float uRadiusPower;
uniform float uRadiusFactor;

// Unit vector of right ascension and declination (radians).
vec3 raDecToCartesian(vec2 raDec) {
    return vec3(cos(raDec.y) * cos(raDec.x), cos(raDec.y) * sin(raDec.x), sin(raDec.y));
}

// Precession from J2000 to the date with the angles zeta, z and theta (radians).
vec3 precess(vec3 v) {
    float zeta = zetaZThetaRad.x;
    float z = zetaZThetaRad.y;
    float theta = zetaZThetaRad.z;
    v = vec3(cos(zeta) * v.x - sin(zeta) * v.y, sin(zeta) * v.x + cos(zeta) * v.y, v.z);
    v = vec3(cos(theta) * v.x - sin(theta) * v.z, v.y, sin(theta) * v.x + cos(theta) * v.z);
    return vec3(cos(z) * v.x - sin(z) * v.y, sin(z) * v.x + cos(z) * v.y, v.z);
}

// Lifts a direction by the atmospheric refraction at its altitude: to the horizon frame with
// u_MMatrix, altitude raised (Saemundsson), back with u_MMatrixInverse.
vec3 refractDir(vec3 eq) {
    vec3 h = (u_MMatrix * vec4(eq, 0.0)).xyz;
    float alt = asin(clamp(h.z, -1.0, 1.0));
    float altDeg = degrees(alt);
    if (altDeg > -2.0) {
        float r = 1.02 / tan(radians(altDeg + 10.3 / (altDeg + 5.11))) / 60.0;
        float newAlt = alt + radians(max(r, 0.0));
        float horizontal = length(h.xy);
        vec2 az = horizontal > 0.0 ? h.xy / horizontal : vec2(1.0, 0.0);
        h = vec3(az * cos(newAlt), sin(newAlt));
    }
    return (u_MMatrixInverse * vec4(h, 0.0)).xyz;
}

// Clip position of a direction, shifted by the view's centre offset.
vec4 project(vec3 eq) {
    vec4 p = u_MVPMatrix * vec4(eq, 1.0);
    p.xy += u_centerOffset * p.w;
    return p;
}

// Star disc radius in pixels for a magnitude: uRadiusFactor * 10^(uRadiusPower * magnitude).
float starSize(float magnitude) {
    return uRadiusFactor * pow(10.0, uRadiusPower * magnitude);
}
out vec4 v_Color;

// Stars around the view centre, drawn as points; the object picker reads the result back.
void main() {
    gl_Position = project(refractDir(precess(raDecToCartesian(a_RADec))));
    float radius = starSize(a_Magnitude);
    gl_PointSize = clamp(2.0 * radius, 1.0, 64.0);
    v_Color = vec4(1.0, 1.0, 1.0, clamp(radius, 0.0, 1.0));
}

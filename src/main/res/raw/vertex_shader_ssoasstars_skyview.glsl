#version 300 es
precision highp float;
precision highp int;
layout(location = 0) in vec2 a_RADec;
layout(location = 1) in vec3 a_Color;
layout(location = 2) in float a_Distance;
layout(location = 3) in float a_Radius;
uniform float uPixelScale;
uniform float uRASun;
uniform float uDecSun;
uniform float uRadiusSun;
uniform float uRAMoon;
uniform float uDecMoon;
uniform float uRadiusMoon;
uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;
uniform mat4 u_MMatrix;
uniform mat4 u_MMatrixInverse;
uniform vec2 u_centerOffset;
uniform float uRadiusPower;
uniform float uRadiusFactor;

// Unit vector of right ascension and declination (radians).
vec3 raDecToCartesian(vec2 raDec) {
    return vec3(cos(raDec.y) * cos(raDec.x), cos(raDec.y) * sin(raDec.x), sin(raDec.y));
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

float separation(vec2 a, vec2 b) {
    return acos(clamp(dot(raDecToCartesian(a), raDecToCartesian(b)), -1.0, 1.0));
}

// Solar system bodies as star points: a_Distance is the magnitude-like brightness, a_Radius
// the angular radius (radians). Bodies behind the Sun's or the Moon's disc are hidden.
void main() {
    gl_Position = project(refractDir(raDecToCartesian(a_RADec)));
    float radius = max(starSize(a_Distance), a_Radius * uPixelScale);
    gl_PointSize = clamp(2.0 * radius, 1.0, 64.0);
    float alpha = clamp(radius, 0.0, 1.0);
    float sunSeparation = separation(a_RADec, vec2(uRASun, uDecSun));
    float moonSeparation = separation(a_RADec, vec2(uRAMoon, uDecMoon));
    if ((sunSeparation > 1e-6 && sunSeparation < uRadiusSun) || (moonSeparation > 1e-6 && moonSeparation < uRadiusMoon)) {
        alpha = 0.0;
    }
    v_Color = vec4(a_Color, alpha);
}

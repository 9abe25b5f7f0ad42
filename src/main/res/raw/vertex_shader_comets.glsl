#version 300 es
precision highp float;
precision highp int;
layout(location = 0) in vec3 a_Position;
layout(location = 1) in vec2 a_TexCoordinate;
layout(location = 2) in float a_Index;
uniform mat4 u_RADecMatrix[32];
uniform vec2 u_RADec;
uniform float uPixelScale;
uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;
uniform mat4 u_MMatrix;
uniform mat4 u_MMatrixInverse;
uniform vec2 u_centerOffset;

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
out vec2 v_TexCoordinate;

// Comet tails: a patch around +x turned onto each comet (and along its tail) by its matrix.
void main() {
    vec3 eq = (u_RADecMatrix[int(a_Index + 0.5)] * vec4(a_Position, 0.0)).xyz;
    gl_Position = project(refractDir(normalize(eq)));
    v_TexCoordinate = a_TexCoordinate;
}

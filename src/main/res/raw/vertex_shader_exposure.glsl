#version 300 es
precision highp float;
precision highp int;
layout(location = 0) in vec2 a_Position;
layout(location = 1) in float a_Weight;
uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;
uniform mat4 u_MVPInverseMatrix;
uniform float exposureTime;
uniform vec4 skyColor;
uniform float sunIntensity;
uniform float moonIntensity;
uniform float u_azSun;
uniform float u_altSun;
uniform float u_azMoon;
uniform float u_altMoon;

vec3 azAltToCartesian(float az, float alt) {
    return vec3(cos(alt) * cos(az), cos(alt) * sin(az), sin(alt));
}

// Sky brightness (linear RGB) in a horizon direction: Rayleigh scattering of sunlight and
// moonlight along an air mass that grows towards the horizon, and the sun's twilight glow.
vec3 skyLight(vec3 dir) {
    vec3 rayleigh = vec3(0.18, 0.42, 1.0);
    float airMass = 1.0 / (max(dir.z, 0.0) + 0.15);
    vec3 total = vec3(0.0);
    vec3 sun = azAltToCartesian(u_azSun, u_altSun);
    float cosSun = dot(dir, sun);
    float sunUp = smoothstep(-0.3, 0.05, sun.z);
    total += sunIntensity * sunUp * rayleigh * (0.75 * (1.0 + cosSun * cosSun)) * (1.0 - exp(-0.12 * airMass));
    total += sunIntensity * sunUp * vec3(1.0, 0.6, 0.3) * pow(max(cosSun, 0.0), 8.0) * 0.3;
    vec3 moon = azAltToCartesian(u_azMoon, u_altMoon);
    float cosMoon = dot(dir, moon);
    float moonUp = smoothstep(-0.05, 0.05, moon.z);
    total += moonIntensity * moonUp * rayleigh * (0.75 * (1.0 + cosMoon * cosMoon)) * (1.0 - exp(-0.12 * airMass));
    return total;
}
// Captured by transform feedback: the weighted sky brightness at the sample.
out vec3 exposureVec;

// Brightness meter: each sample point on the screen is turned back into a sky direction with
// the inverse MVP matrix and weighted.
void main() {
    vec4 nearPoint = u_MVPInverseMatrix * vec4(a_Position, -1.0, 1.0);
    vec4 farPoint = u_MVPInverseMatrix * vec4(a_Position, 1.0, 1.0);
    vec3 dir = normalize(farPoint.xyz / farPoint.w - nearPoint.xyz / nearPoint.w);
    vec3 light = (skyLight(dir) + skyColor.rgb * 0.0) * exposureTime;
    exposureVec = a_Weight * light;
    gl_Position = vec4(a_Position, 0.0, 1.0);
    gl_PointSize = 1.0;
}

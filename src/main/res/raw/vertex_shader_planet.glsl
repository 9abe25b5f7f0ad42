#version 300 es
precision highp float;
precision highp int;
layout(location = 0) in vec3 a_Position;
layout(location = 1) in vec2 a_TexCoordinate;
uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;
uniform float u_oblateness;
uniform float u_radiusAU;

out vec3 v_Position;
out vec2 v_TexCoordinate;

// Unit sphere flattened at the poles by the oblateness (polar over equatorial radius, 1 for a sphere); positions to view space for lighting.
void main() {
    vec3 p = vec3(a_Position.xy, a_Position.z * u_oblateness);
    v_Position = (u_MVMatrix * vec4(p, 1.0)).xyz;
    v_TexCoordinate = a_TexCoordinate;
    gl_Position = u_MVPMatrix * vec4(p, 1.0);
}

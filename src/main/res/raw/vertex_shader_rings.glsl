#version 300 es
precision highp float;
precision highp int;
layout(location = 0) in vec3 a_Position;
layout(location = 1) in vec2 a_TexCoordinate;
uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;
uniform mat4 u_MVMatrixLight;
uniform float u_radiusAU;
out vec3 v_Position;
out vec2 v_TexCoordinate;

void main() {
    v_Position = (u_MVMatrix * vec4(a_Position, 1.0)).xyz;
    v_TexCoordinate = a_TexCoordinate;
    gl_Position = u_MVPMatrix * vec4(a_Position, 1.0);
}

#version 300 es
precision highp float;
precision highp int;
in vec4 a_Position;
in float a_PointSize;
in vec4 a_Color;
uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;
out vec4 v_Color;

// Background stars and glows of the 3D solar system: brighter stars are bigger.
void main() {
    gl_Position = u_MVPMatrix * a_Position;
    gl_PointSize = a_PointSize;
    v_Color = a_Color;
}

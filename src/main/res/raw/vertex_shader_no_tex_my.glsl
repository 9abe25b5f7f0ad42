#version 300 es
precision highp float;
precision highp int;
in vec4 a_Position;
uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;

void main() {
    gl_Position = u_MVPMatrix * a_Position;
}

#version 300 es
precision highp float;
precision highp int;
uniform vec4 u_Color;
out vec4 fragColor;

// Orbit lines in one colour.
void main() {
    fragColor = u_Color;
}

#version 300 es
precision highp float;
precision highp int;
out vec4 fragColor;

void main() {
    fragColor = vec4(0.0);
}

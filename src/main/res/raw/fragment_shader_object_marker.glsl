#version 300 es
precision highp float;
precision highp int;
out vec4 fragColor;

void main() {
    fragColor = vec4(1.0, 0.3, 0.3, 0.9);
}

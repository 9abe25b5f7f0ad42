#version 300 es
precision highp float;
precision highp int;
uniform float uAlpha;
uniform float uExposure;
out vec4 fragColor;

void main() {
    fragColor = vec4(0.6, 0.45, 0.3, uAlpha * clamp(uExposure, 0.0, 1.0));
}

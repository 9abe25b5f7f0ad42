#version 300 es
precision highp float;
precision highp int;
uniform float uAlpha;
uniform float uExposure;
out vec4 fragColor;

void main() {
    fragColor = vec4(0.35, 0.55, 0.9, uAlpha * clamp(uExposure, 0.0, 1.0));
}

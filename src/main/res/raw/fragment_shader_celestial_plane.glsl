#version 300 es
precision highp float;
precision highp int;
uniform vec3 uColor;
out vec4 fragColor;

void main() {
    fragColor = vec4(uColor, 0.8);
}

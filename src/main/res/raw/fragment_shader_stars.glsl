#version 300 es
precision highp float;
precision highp int;
uniform sampler2D u_baseMap;
in vec4 v_Color;
out vec4 fragColor;

void main() {
    fragColor = texture(u_baseMap, gl_PointCoord) * v_Color;
}

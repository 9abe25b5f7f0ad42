#version 300 es
precision highp float;
precision highp int;
uniform sampler2D u_Texture;
uniform float uAlpha;
uniform float u_exposureTime;
uniform float u_zoomLevel;
in vec2 v_TexCoordinate;
out vec4 fragColor;

void main() {
    vec4 c = texture(u_Texture, v_TexCoordinate);
    fragColor = vec4(c.rgb, c.a * uAlpha);
}

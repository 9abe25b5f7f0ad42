#version 300 es
precision highp float;
precision highp int;
uniform sampler2D u_Texture;
in vec2 v_TexCoordinate;
in float v_Alpha;
in vec3 v_Color;
out vec4 fragColor;

// Bitmap font: the glyph's coverage (alpha) tinted with the label colour.
void main() {
    float coverage = texture(u_Texture, v_TexCoordinate).a;
    fragColor = vec4(v_Color, coverage * v_Alpha);
}

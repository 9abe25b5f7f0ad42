#version 300 es
precision highp float;
precision highp int;
uniform sampler2D u_Texture;
in vec2 v_TexCoordinate;
in float v_Alpha;
out vec4 fragColor;

void main() {
    vec4 c = texture(u_Texture, v_TexCoordinate);
    fragColor = vec4(c.rgb, c.a * v_Alpha);
}

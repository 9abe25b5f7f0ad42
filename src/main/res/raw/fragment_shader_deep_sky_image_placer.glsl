#version 300 es
precision highp float;
precision highp int;
uniform sampler2D u_Texture;
in vec2 v_TexCoordinate;
out vec4 fragColor;

void main() {
    fragColor = texture(u_Texture, v_TexCoordinate);
}

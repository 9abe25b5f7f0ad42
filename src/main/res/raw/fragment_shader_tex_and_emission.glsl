#version 300 es
precision highp float;
precision highp int;
uniform sampler2D u_Texture;
uniform vec4 u_Color;
in vec3 v_Position;
in vec3 v_Normal;
in vec2 v_TexCoordinate;
out vec4 fragColor;

// Self-luminous body (the Sun): texture only, no lighting.
void main() {
    fragColor = texture(u_Texture, v_TexCoordinate) * u_Color;
}
